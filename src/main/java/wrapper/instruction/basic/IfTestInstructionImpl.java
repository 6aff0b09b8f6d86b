/*
 * Represents the two-register if-test instruction. It reports IF_TEST, cannot throw, and reports
 * both jumping and falling through, so control can either go to a target or continue. It
 * dispatches to visitIfTest.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.IfTestInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class IfTestInstructionImpl extends TwoRegisterInstructionImpl implements IfTestInstruction {

	public IfTestInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.IF_TEST;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public boolean canJump() {
		return true;
	}

	/**
	 * Reports true together with canJump, unlike goto, which only jumps.
	 */
	@Override
	public boolean canFallThrough() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitIfTest(this, argument);
	}

	@Override
	public String toString() {
		// Requires a first target. The output ends in the fixed text ", rop" whatever the test is.
		return "if-test " + this.printRegisters() + ", " + this.getTargets().get(0).getId() + ", rop";
	}

}
