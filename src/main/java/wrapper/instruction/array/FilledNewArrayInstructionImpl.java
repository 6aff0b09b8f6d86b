/*
 * Represents filled-new-array on the five-register base and carries the array type given at
 * construction. It reports FILLED_NEW_ARRAY, may throw, falls through without jumping, and
 * dispatches to visitFilledNewArray.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.FilledNewArrayInstruction;
import data.types.Type;

import unsorted.InstructionVisitor;

import wrapper.instruction.FiveRegisterInstructionImpl;

public class FilledNewArrayInstructionImpl extends FiveRegisterInstructionImpl implements FilledNewArrayInstruction {

	/**
	 * Set once in the constructor and read back through getArrayType. No other member changes it.
	 */
	private Type arrayType;

	public FilledNewArrayInstructionImpl(int id, int codeLine, Type arrayType) {
		super(id, codeLine);
		this.arrayType = arrayType;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.FILLED_NEW_ARRAY;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitFilledNewArray(this, argument);
	}

	@Override
	public boolean canJump() {
		return false;
	}

	@Override
	public boolean canFallThrough() {
		return true;
	}

	@Override
	public Type getArrayType() {
		return arrayType;
	}

	@Override
	public String toString() {
		// The array type is left out of the printed text.
		return "filled-new-array " + this.printRegisters();
	}
}
