/*
 * Represents the goto instruction without register operands. It reports GOTO, cannot throw, jumps
 * but never falls through, dispatches to visitGoto, and prints using the jump targets held by the
 * base class.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.GotoInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.AbstractInstructionImpl;

public class GotoInstructionImpl extends AbstractInstructionImpl implements GotoInstruction {

	public GotoInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.GOTO;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public boolean canJump() {
		return true;
	}

	@Override
	public boolean canFallThrough() {
		// The flag pair of jump true and fall-through false sets goto apart from the if
		// instructions, which report both as true.
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitGoto(this, argument);
	}

	@Override
	public String toString() {
		// Needs at least one target. The printed operand is that target's id, not a register.
		return "goto " + this.getTargets().get(0).getId();
	}

}
