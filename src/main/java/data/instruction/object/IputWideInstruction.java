/*
 * Two-register type that is also a FieldAccessInstruction, shaped the same as IputInstruction.
 */
package data.instruction.object;

import data.instruction.FieldAccessInstruction;
import data.instruction.TwoRegisterInstruction;

public interface IputWideInstruction extends TwoRegisterInstruction, FieldAccessInstruction {

}
