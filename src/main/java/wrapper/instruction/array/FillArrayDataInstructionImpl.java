/*
 * Represents fill-array-data on a single register. It reports FILL_ARRAY_DATA, may throw, falls
 * through, never jumps, and dispatches to visitFillArrayData.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.FillArrayDataInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

/**
 * The constructor takes only an id and a code line, and this class stores no element data.
 */
public class FillArrayDataInstructionImpl extends OneRegisterInstructionImpl implements FillArrayDataInstruction {

	public FillArrayDataInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.FILL_ARRAY_DATA;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitFillArrayData(this, argument);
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
		// The output is just the mnemonic and the register text.
		return "fill-array-data " + this.printRegisters();
	}
}
