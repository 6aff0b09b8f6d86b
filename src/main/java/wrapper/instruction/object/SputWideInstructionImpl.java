/*
 * Models the Dalvik sput-wide instruction, a static-field write of a wide value from one register,
 * together with its field reference. The flow answers match the other field accesses: it can
 * throw, falls through and never jumps. Visitors reach it through visitSputWide.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.SputWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class SputWideInstructionImpl extends OneRegisterInstructionImpl implements SputWideInstruction {

	/**
	 * Returned by getField and appended by toString; it is never reassigned after construction.
	 */
	private DexFieldReference field;

	public SputWideInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.SPUT_WIDE;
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
		return visitor.visitSputWide(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// The text has the same shape as sget-wide, with only the mnemonic changed.
		return "sput-wide " + printRegisters() + ", " + field;
	}
}
