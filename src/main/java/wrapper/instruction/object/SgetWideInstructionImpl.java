/*
 * Models the Dalvik sget-wide instruction, a static-field read into one register that keeps its
 * field reference. It answers the flow queries like the other field instructions: it can throw,
 * falls through and never jumps. Dispatch goes through visitSgetWide, so visitors can treat the
 * wide read apart from sget.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.SgetWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class SgetWideInstructionImpl extends OneRegisterInstructionImpl implements SgetWideInstruction {

	/**
	 * Held for getField and toString; nothing else in the class reads it.
	 */
	private DexFieldReference field;

	public SgetWideInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.SGET_WIDE;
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
		return visitor.visitSgetWide(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// Only the one register the base class holds is printed before the field.
		return "sget-wide " + printRegisters() + ", " + field;
	}
}
