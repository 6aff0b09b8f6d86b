/*
 * Wide form of the two-register binary arithmetic wrapper, tagged BINOP_2ADDR_WIDE and routed by
 * accept to visitBinop2AddrWide. Like the other binop wrappers, it reports that it can throw,
 * cannot jump and can fall through to the following instruction.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.ArithmeticOperation;
import data.instruction.arithmetic.Binop2AddrWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class Binop2AddrWideInstructionImpl extends TwoRegisterInstructionImpl
		implements Binop2AddrWideInstruction {

	public Binop2AddrWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.BINOP_2ADDR_WIDE;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitBinop2AddrWide(this, arg);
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
	 * Registers 4 and 6 print as "binop-2addr-wide v4, v6, bop".
	 */
	@Override
	public String toString() {
		return "binop-2addr-wide" + " " + printRegisters() + ", " + "bop";
	}

}
