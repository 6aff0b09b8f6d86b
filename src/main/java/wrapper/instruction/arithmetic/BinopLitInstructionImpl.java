/*
 * Wraps the literal form of binary arithmetic, tagged BINOP_LIT. Only two registers are stored
 * here, and this class keeps no literal value. It may throw, never jumps, falls through and
 * dispatches to visitBinopLit.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.ArithmeticOperation;
import data.instruction.arithmetic.BinopLitInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class BinopLitInstructionImpl extends TwoRegisterInstructionImpl
		implements BinopLitInstruction {

	public BinopLitInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.BINOP_LIT;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitBinopLit(this, arg);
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
	 * Registers 3 and 5 print as "binop-lit v3, v5, bop".
	 */
	@Override
	public String toString() {
		return "binop-lit" + " " + printRegisters() + ", " + "bop";
	}
}
