/*
 * One-register marker type that declares no members beyond those of OneRegisterInstruction.
 */
package data.instruction.exception;

import data.instruction.OneRegisterInstruction;

public interface MoveExceptionInstruction extends OneRegisterInstruction {

}
