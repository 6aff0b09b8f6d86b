/*
 * Represents the aput instruction over three registers. It reports the APUT opcode, may throw,
 * falls through, never jumps, and dispatches to visitAput with the caller's argument, returning
 * the visitor's result.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.AputInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class AputInstructionImpl extends ThreeRegisterInstructionImpl implements AputInstruction {

	public AputInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.APUT;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitAput(this, argument);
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
		// Prints "aput" and the base class's register text, separated by a single space.
		return "aput " + this.printRegisters();
	}
}
