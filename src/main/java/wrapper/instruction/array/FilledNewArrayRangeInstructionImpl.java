/*
 * Represents filled-new-array-range. Its registers come from the register-range base instead of a
 * fixed set of five. It stores the array type passed at construction, reports
 * FILLED_NEW_ARRAY_RANGE, may throw, falls through, never jumps, and dispatches to
 * visitFilledNewArrayRange.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.FilledNewArrayRangeInstruction;
import data.types.Type;

import unsorted.InstructionVisitor;

import wrapper.instruction.RegisterRangeInstructionImpl;

public class FilledNewArrayRangeInstructionImpl extends RegisterRangeInstructionImpl implements FilledNewArrayRangeInstruction {

	/**
	 * Fixed at construction and only read through getArrayType.
	 */
	private Type arrayType;

	public FilledNewArrayRangeInstructionImpl(int id, int codeLine, Type arrayType) {
		super(id, codeLine);
		this.arrayType = arrayType;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.FILLED_NEW_ARRAY_RANGE;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitFilledNewArrayRange(this, argument);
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
		// The register text is whatever the range base class prints. The type is not shown.
		return "filled-new-array-range " + this.printRegisters();
	}

}
