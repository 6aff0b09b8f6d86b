/*
 * Three-register arithmetic marker type that declares no members beyond its two supertypes.
 */
package data.instruction.arithmetic;

import data.instruction.ThreeRegisterInstruction;

public interface BinopWideInstruction extends ThreeRegisterInstruction, ArithmeticInstruction {

}
