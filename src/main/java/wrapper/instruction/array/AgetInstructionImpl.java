/*
 * Represents the aget instruction over three registers. It reports the AGET opcode, says it may
 * throw, falls through without jumping, and sends visitors to visitAget with the caller's
 * argument, returning whatever they produce.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.AgetInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class AgetInstructionImpl extends ThreeRegisterInstructionImpl implements AgetInstruction {

	public AgetInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.AGET;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitAget(this, argument);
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
		// The register text comes from printRegisters in the three-register base class.
		return "aget " + this.printRegisters();
	}
}
