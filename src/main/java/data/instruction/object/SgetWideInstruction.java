/*
 * One-register type that is also a FieldAccessInstruction, shaped the same as SgetInstruction.
 */
package data.instruction.object;

import data.instruction.FieldAccessInstruction;
import data.instruction.OneRegisterInstruction;

public interface SgetWideInstruction extends OneRegisterInstruction, FieldAccessInstruction {

}
