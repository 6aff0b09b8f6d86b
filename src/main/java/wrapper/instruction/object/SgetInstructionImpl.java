/*
 * Models the Dalvik sget instruction, which reads a static field into one register, and keeps the
 * field reference it was built with. The flow queries report that it may throw, always falls
 * through and never jumps. accept routes it to visitSget.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.SgetInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class SgetInstructionImpl extends OneRegisterInstructionImpl implements SgetInstruction {

	/**
	 * Fixed at construction; getField and toString both read it.
	 */
	private DexFieldReference field;

	public SgetInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.SGET;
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
		return visitor.visitSget(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// Prints the mnemonic, the single register from the base class, then the field.
		return "sget " + printRegisters() + ", " + field;
	}
}
