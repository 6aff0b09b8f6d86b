/*
 * Represents move-wide over two registers and differs from the move class only in its MOVE_WIDE
 * opcode, its visitMoveWide entry and its printed name. It cannot throw, falls through and never
 * jumps.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.MoveWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class MoveWideInstructionImpl extends TwoRegisterInstructionImpl implements MoveWideInstruction {

	public MoveWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.MOVE_WIDE;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		// Kept as a visitor method separate from visitMove.
		return visitor.visitMoveWide(this, argument);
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
		return "move-wide " + this.printRegisters();
	}
}
