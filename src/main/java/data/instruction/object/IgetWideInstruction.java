/*
 * Two-register type that is also a FieldAccessInstruction, shaped the same as IgetInstruction.
 */
package data.instruction.object;

import data.instruction.FieldAccessInstruction;
import data.instruction.TwoRegisterInstruction;

public interface IgetWideInstruction extends TwoRegisterInstruction, FieldAccessInstruction {

}
