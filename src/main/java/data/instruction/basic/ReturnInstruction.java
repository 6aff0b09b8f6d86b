/*
 * One-register marker type that declares no members beyond those of OneRegisterInstruction.
 */
package data.instruction.basic;

import data.instruction.OneRegisterInstruction;

public interface ReturnInstruction extends OneRegisterInstruction {

}
