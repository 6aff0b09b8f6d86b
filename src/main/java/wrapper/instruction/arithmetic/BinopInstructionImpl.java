/*
 * Wraps a binary arithmetic instruction over three registers, tagged BINOP, whose register fields
 * and printing come from ThreeRegisterInstructionImpl. It may throw, never jumps and falls
 * through, and accept dispatches it to visitBinop.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.ArithmeticOperation;
import data.instruction.arithmetic.BinopInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class BinopInstructionImpl extends ThreeRegisterInstructionImpl
		implements BinopInstruction {

	public BinopInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.BINOP;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitBinop(this, arg);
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
	public ArithmeticOperation getOperation() {
		return null;
	}
	
	/**
	 * Registers 0, 1 and 2 print as "binop v0, v1, v2, bop".
	 */
	@Override
	public String toString() {
		return "binop" + " " + printRegisters() + ", " + "bop" ;
	}
}
