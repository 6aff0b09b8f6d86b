/*
 * Represents an iput that writes one register's value into an instance field, named by the field
 * reference, of the object held in the other register.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.IputInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class IputInstructionImpl extends TwoRegisterInstructionImpl implements IputInstruction {

	private DexFieldReference field;

	public IputInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.IPUT;
	}

	@Override
	public boolean canThrow() {
		// Reported as able to throw, as a write to a null object does in Dalvik.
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
		// Double dispatch to visitIput, passing the caller's argument through and returning the
		// visitor's result.
		return visitor.visitIput(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// Prints the registers, then the field reference through its toString.
		return "iput " + printRegisters() + ", " + field;
	}
}
