/*
 * Represents an iget-wide, the variant that reads a 64-bit field into a register pair. It uses the
 * same two registers and field reference as iget.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.IgetWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class IgetWideInstructionImpl extends TwoRegisterInstructionImpl implements IgetWideInstruction {

	private DexFieldReference field;

	public IgetWideInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.IGET_WIDE;
	}

	@Override
	public boolean canThrow() {
		// Reported as able to throw, as a read on a null object does, while otherwise falling
		// through.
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
		// Double dispatch to visitIgetWide, so visitors can treat the wide read apart from iget.
		return visitor.visitIgetWide(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// Prints the registers, then the field reference through its toString.
		return "iget-wide " + printRegisters() + ", " + field;
	}
}
