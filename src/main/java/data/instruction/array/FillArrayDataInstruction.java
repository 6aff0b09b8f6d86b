/*
 * One-register marker type that adds no members to those of OneRegisterInstruction.
 */
package data.instruction.array;

import data.instruction.OneRegisterInstruction;

public interface FillArrayDataInstruction extends OneRegisterInstruction {

}
