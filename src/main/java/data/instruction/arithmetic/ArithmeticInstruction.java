/*
 * Declares the operation getter shared by every type that extends this arithmetic interface.
 */
package data.instruction.arithmetic;

import data.instruction.AbstractInstruction;
import data.instruction.ArithmeticOperation;

public interface ArithmeticInstruction extends AbstractInstruction {

	public ArithmeticOperation getOperation();

}
