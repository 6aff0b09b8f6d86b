/*
 * Represents the nop instruction, which takes no operands. It reports NOP, cannot throw, falls
 * through without jumping, dispatches to visitNop, and prints as the bare word "nop".
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.NopInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.AbstractInstructionImpl;

public class NopInstructionImpl extends AbstractInstructionImpl implements NopInstruction {

	public NopInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.NOP;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitNop(this, argument);
	}

	@Override
	public boolean canJump() {
		return false;
	}

	@Override
	public boolean canFallThrough() {
		// Falling through is its only exit, because jumping and throwing are both reported false.
		return true;
	}

	@Override
	public String toString() {
		return "nop";
	}
}
