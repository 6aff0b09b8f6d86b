/*
 * Wraps a binary arithmetic instruction that names two registers and is tagged with the
 * BINOP_2ADDR opcode. It reports that it may throw, never jumps and always continues to the next
 * instruction. accept hands it to visitBinop2Addr.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.ArithmeticOperation;
import data.instruction.arithmetic.Binop2AddrInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class Binop2AddrInstructionImpl extends TwoRegisterInstructionImpl
		implements Binop2AddrInstruction {

	public Binop2AddrInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.BINOP_2ADDR;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitBinop2Addr(this, arg);
	}

	@Override
	public boolean canFallThrough() {
		return true;
	}

	@Override
	public boolean canJump() {
		return false;
	}

	@Override
	public ArithmeticOperation getOperation() {
		return null;
	}
	
	/**
	 * Registers 1 and 2 print as "binop-2addr v1, v2, bop".
	 */
	@Override
	public String toString() {
		return "binop-2addr" + " " + printRegisters() + ", " + "bop";
	}
}
