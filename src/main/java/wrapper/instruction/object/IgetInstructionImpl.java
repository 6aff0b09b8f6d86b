/*
 * Represents an iget on two registers: the destination and the object whose instance field, named
 * by the field reference, is read.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.IgetInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class IgetInstructionImpl extends TwoRegisterInstructionImpl implements IgetInstruction {

	private DexFieldReference field;

	public IgetInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.IGET;
	}

	@Override
	public boolean canThrow() {
		// Reported as able to throw, as an instance field read on a null object does in Dalvik.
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
		// Double dispatch to visitIget, passing the caller's argument through and returning the
		// visitor's result.
		return visitor.visitIget(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// Prints the registers, then the field reference through its toString.
		return "iget " + printRegisters() + ", " + field;
	}
}
