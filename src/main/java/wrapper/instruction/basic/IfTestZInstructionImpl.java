/*
 * Represents the one-register if-testz instruction. It matches if-test in its flags and print
 * format but takes a single register, reports IF_TESTZ and dispatches to visitIfTestZ.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.IfTestZInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class IfTestZInstructionImpl extends OneRegisterInstructionImpl implements IfTestZInstruction {

	public IfTestZInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.IF_TESTZ;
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
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitIfTestZ(this, argument);
	}

	@Override
	public String toString() {
		// Prints the register text, then the first target's id, then the literal ", rop". An empty
		// target list makes this call fail.
		return "if-testz " + this.printRegisters() + ", " + this.getTargets().get(0).getId() + ", rop";
	}

}
