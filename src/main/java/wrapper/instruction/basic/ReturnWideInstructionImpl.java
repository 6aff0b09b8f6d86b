/*
 * Represents return-wide on one register. It matches the return class in its flags and differs in
 * its RETURN_WIDE opcode, its visitReturnWide entry and its printed name.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.ReturnWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class ReturnWideInstructionImpl extends OneRegisterInstructionImpl implements ReturnWideInstruction {

	public ReturnWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.RETURN_WIDE;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitReturnWide(this, argument);
	}

	@Override
	public boolean canJump() {
		return false;
	}

	@Override
	public boolean canFallThrough() {
		// Reports false just like canJump, so control leaves the method here instead of reaching
		// another instruction.
		return false;
	}

	@Override
	public String toString() {
		return "return-wide " + this.printRegisters();
	}
}
