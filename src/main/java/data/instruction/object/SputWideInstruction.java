/*
 * One-register type that is also a FieldAccessInstruction, shaped the same as SputInstruction.
 */
package data.instruction.object;

import data.instruction.FieldAccessInstruction;
import data.instruction.OneRegisterInstruction;

public interface SputWideInstruction extends OneRegisterInstruction, FieldAccessInstruction {

}
