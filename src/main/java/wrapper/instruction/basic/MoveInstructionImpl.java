/*
 * Represents the move instruction over two registers. It reports MOVE, cannot throw, falls
 * through, never jumps, and dispatches to visitMove with the caller's argument.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.MoveInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class MoveInstructionImpl extends TwoRegisterInstructionImpl implements MoveInstruction {

	public MoveInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.MOVE;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitMove(this, argument);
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
		// The order of registers in the text is whatever printRegisters in the two-register base
		// produces.
		return "move " + this.printRegisters();
	}
}
