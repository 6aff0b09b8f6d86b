/*
 * Models the Dalvik iput-wide instruction, a two-register instruction that also keeps the field it
 * writes. Control-flow analyses see it as able to throw and always falling through, and never
 * jumping. Visitors reach it through visitIputWide, so code that walks instructions never needs to
 * check their types.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.IputWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class IputWideInstructionImpl extends TwoRegisterInstructionImpl implements IputWideInstruction {

	/**
	 * Set once by the constructor and returned unchanged by getField; it may be null if the
	 * factory passed null.
	 */
	private DexFieldReference field;

	public IputWideInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.IPUT_WIDE;
	}

	@Override
	public boolean canThrow() {
		return true;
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
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitIputWide(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// The registers come from the base class's printRegisters, followed by the field's own
		// toString.
		return "iput-wide " + printRegisters() + ", " + field;
	}
}
