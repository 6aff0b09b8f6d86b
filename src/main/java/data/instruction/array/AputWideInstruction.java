/*
 * Three-register marker type that is shaped like AputInstruction but kept as a separate type.
 */
package data.instruction.array;

import data.instruction.ThreeRegisterInstruction;

public interface AputWideInstruction extends ThreeRegisterInstruction {

}
