/*
 * Three-register marker type that declares no members beyond those of ThreeRegisterInstruction.
 */
package data.instruction.array;

import data.instruction.ThreeRegisterInstruction;

public interface AgetInstruction extends ThreeRegisterInstruction {

}
