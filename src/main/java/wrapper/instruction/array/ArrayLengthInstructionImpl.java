/*
 * Represents the array-length instruction over two registers. It reports the ARRAY_LENGTH opcode,
 * says it may throw, falls through without jumping, and dispatches to visitArrayLength.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.ArrayLengthInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

/**
 * Extends the two-register base rather than the three-register one used by aget and aput, so its
 * operand layout and printed registers come from TwoRegisterInstructionImpl.
 */
public class ArrayLengthInstructionImpl extends TwoRegisterInstructionImpl implements ArrayLengthInstruction {

	public ArrayLengthInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.ARRAY_LENGTH;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitArrayLength(this, argument);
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
	public String toString() {
		return "array-length " + this.printRegisters();
	}

}
