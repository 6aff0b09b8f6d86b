/*
 * Two-register arithmetic marker type that declares no members beyond its two supertypes.
 */
package data.instruction.arithmetic;

import data.instruction.TwoRegisterInstruction;

public interface BinopLitInstruction extends TwoRegisterInstruction, ArithmeticInstruction {

}
