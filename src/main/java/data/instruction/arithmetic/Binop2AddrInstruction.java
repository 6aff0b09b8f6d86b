/*
 * Combines a two-register operand shape with an arithmetic operation and adds nothing else.
 */
package data.instruction.arithmetic;

import data.instruction.TwoRegisterInstruction;

public interface Binop2AddrInstruction extends TwoRegisterInstruction, ArithmeticInstruction {

}
