/*
 * One-register marker type that declares no members beyond those of OneRegisterInstruction.
 */
package data.instruction.method;

import data.instruction.OneRegisterInstruction;

public interface MoveResultInstruction extends OneRegisterInstruction {

}
