/*
 * Represents aget-wide over three registers and matches the aget class except for its AGET_WIDE
 * opcode, its visitAgetWide entry and its printed name. It may throw, falls through and never
 * jumps.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.AgetWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class AgetWideInstructionImpl extends ThreeRegisterInstructionImpl implements AgetWideInstruction {

	public AgetWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.AGET_WIDE;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		// Dispatch goes to visitAgetWide rather than visitAget, so a visitor tells the two apart
		// by which method it receives rather than by checking the opcode.
		return visitor.visitAgetWide(this, argument);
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
		return "aget-wide " + this.printRegisters();
	}
}
