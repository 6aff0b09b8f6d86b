/*
 * Two-register marker type that adds no members to those of TwoRegisterInstruction.
 */
package data.instruction.array;

import data.instruction.TwoRegisterInstruction;

public interface ArrayLengthInstruction extends TwoRegisterInstruction {

}
