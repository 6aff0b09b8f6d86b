/*
 * Models the Dalvik new-instance instruction with only its destination register. No type is
 * stored, so getType gives nothing usable. Like the other object instructions, it may throw, falls
 * through and never jumps, and accept hands it to visitNewInstance.
 */
package wrapper.instruction.object;

import data.instruction.AbstractOpcode;
import data.instruction.object.NewInstanceInstruction;
import data.types.Type;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class NewInstanceInstructionImpl extends OneRegisterInstructionImpl implements NewInstanceInstruction {

	public NewInstanceInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.NEW_INSTANCE;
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
		return visitor.visitNewInstance(this, argument);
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
		// Only the register is printed, because no type reference is held that could follow it.
		return "new-instance " + printRegisters();
	}
}
