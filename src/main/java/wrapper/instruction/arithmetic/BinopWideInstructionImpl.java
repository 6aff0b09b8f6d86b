/*
 * Wide three-register binary arithmetic wrapper, tagged BINOP_WIDE and sent by accept to
 * visitBinopWide. Its flow flags match the other binop wrappers: it can throw, cannot jump and
 * always falls through.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.ArithmeticOperation;
import data.instruction.arithmetic.BinopWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class BinopWideInstructionImpl extends ThreeRegisterInstructionImpl
		implements BinopWideInstruction {

	public BinopWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}
	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.BINOP_WIDE;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitBinopWide(this, arg);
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
	 * Registers 2, 4 and 6 print as "binop-wide v2, v4, v6, bop".
	 */
	@Override
	public String toString() {
		return "binop-wide" + " " + printRegisters() + ", " + "bop";
	}

}
