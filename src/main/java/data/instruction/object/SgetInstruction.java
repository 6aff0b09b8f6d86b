/*
 * One-register type that is also a FieldAccessInstruction and adds no members of its own.
 */
package data.instruction.object;

import data.instruction.FieldAccessInstruction;
import data.instruction.OneRegisterInstruction;

public interface SgetInstruction extends OneRegisterInstruction, FieldAccessInstruction {

}
