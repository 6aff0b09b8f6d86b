/*
 * Pairs the two-register shape with an arithmetic operation, as a type distinct from
 * Binop2AddrInstruction.
 */
package data.instruction.arithmetic;

import data.instruction.TwoRegisterInstruction;

public interface Binop2AddrWideInstruction extends TwoRegisterInstruction, ArithmeticInstruction {

}
