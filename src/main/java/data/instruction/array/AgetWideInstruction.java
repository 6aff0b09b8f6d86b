/*
 * Three-register marker type that is shaped like AgetInstruction but kept as a separate type.
 */
package data.instruction.array;

import data.instruction.ThreeRegisterInstruction;

public interface AgetWideInstruction extends ThreeRegisterInstruction {

}
