/*
 * Represents the one-register return instruction. It reports RETURN, cannot throw, and reports
 * neither jumping nor falling through, so no instruction in the method follows it. It dispatches
 * to visitReturn.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.ReturnInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class ReturnInstructionImpl extends OneRegisterInstructionImpl implements ReturnInstruction {

	public ReturnInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.RETURN;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitReturn(this, argument);
	}

	@Override
	public boolean canJump() {
		return false;
	}

	@Override
	public boolean canFallThrough() {
		// Return, return-void and return-wide are the only classes here that report both canJump
		// and canFallThrough as false.
		return false;
	}

	@Override
	public String toString() {
		return "return " + this.printRegisters();
	}

}
