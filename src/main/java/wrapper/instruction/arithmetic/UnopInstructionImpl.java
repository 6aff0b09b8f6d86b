/*
 * Wraps a unary arithmetic instruction over two registers, tagged UNOP and dispatched to
 * visitUnop. It reports that it cannot throw or jump and always falls through to the next
 * instruction.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.arithmetic.UnopInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class UnopInstructionImpl extends TwoRegisterInstructionImpl
		implements UnopInstruction {

	public UnopInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.UNOP;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	/**
	 * The caller's argument is passed straight through, and whatever visitUnop returns is returned
	 * unchanged.
	 */
	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitUnop(this, arg);
	}

	@Override
	public boolean canJump() {
		return false;
	}

	@Override
	public boolean canFallThrough() {
		return true;
	}
	
	/**
	 * Registers 7 and 8 print as "unop v7, v8, uop".
	 */
	@Override	
	public String toString() {
		return "unop" + " " + printRegisters() + ", " + "uop";
	}
}
