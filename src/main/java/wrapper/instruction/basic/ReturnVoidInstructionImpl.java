/*
 * Represents return-void without operands. It reports RETURN_VOID, cannot throw, neither jumps nor
 * falls through, dispatches to visitReturnVoid, and prints the bare mnemonic.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.ReturnVoidInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.AbstractInstructionImpl;

public class ReturnVoidInstructionImpl extends AbstractInstructionImpl implements ReturnVoidInstruction {

	public ReturnVoidInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.RETURN_VOID;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitReturnVoid(this, argument);
	}

	@Override
	public boolean canJump() {
		return false;
	}

	/**
	 * With no fall-through and no jump, no later instruction in the method is reached from here.
	 */
	@Override
	public boolean canFallThrough() {
		return false;
	}

	@Override
	public String toString() {
		return "return-void";
	}

}
