/*
 * Three-register arithmetic type that redeclares getOperation from ArithmeticInstruction without
 * changing its signature or return type.
 */
package data.instruction.arithmetic;

import data.instruction.ArithmeticOperation;
import data.instruction.ThreeRegisterInstruction;

public interface BinopInstruction extends ThreeRegisterInstruction, ArithmeticInstruction {

	@Override
	public ArithmeticOperation getOperation();

}
