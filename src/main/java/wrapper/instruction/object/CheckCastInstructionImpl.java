/*
 * Represents a Dalvik check-cast on one register. It reports its control flow as able to throw,
 * never jumping and always continuing with the next instruction.
 */
package wrapper.instruction.object;

import data.instruction.AbstractOpcode;
import data.instruction.object.CheckCastInstruction;
import data.types.Type;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class CheckCastInstructionImpl extends OneRegisterInstructionImpl implements CheckCastInstruction {

	public CheckCastInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.CHECK_CAST;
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
		// Double dispatch: runs the visitor's visitCheckCast with this instruction and the
		// caller's argument, and returns its result.
		return visitor.visitCheckCast(this, argument);
	}

	/**
	 * The factory does not read the referenced type, so this is null.
	 */
	@Override
	public Type getType() {
		return null;
	}

	@Override
	public String toString() {
		// Only the register is printed, since no type is kept.
		return "check-cast " + printRegisters();
	}
}
