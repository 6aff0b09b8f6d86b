/*
 * Represents aput-wide over three registers and differs from the aput class only in its APUT_WIDE
 * opcode, its visitAputWide entry and its printed name. It may throw and falls through but cannot
 * jump.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.AputWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class AputWideInstructionImpl extends ThreeRegisterInstructionImpl implements AputWideInstruction  {

	public AputWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.APUT_WIDE;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		// The generic A and R let one visitor take any argument type and return any result type.
		return visitor.visitAputWide(this, argument);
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
		return "aput-wide " + this.printRegisters();
	}
}
