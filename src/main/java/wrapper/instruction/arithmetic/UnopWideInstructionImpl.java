/*
 * Wide two-register unary arithmetic wrapper, tagged UNOP_WIDE and routed by accept to
 * visitUnopWide. Like the other unop wrappers, it reports that it cannot throw, never jumps and
 * always falls through.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.arithmetic.UnopWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class UnopWideInstructionImpl extends TwoRegisterInstructionImpl
		implements UnopWideInstruction {

	public UnopWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.UNOP_WIDE;
	}

	/**
	 * Returns false, as do all the unop and cmp wrappers in this package.
	 */
	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitUnopWide(this, arg);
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
	 * Registers 2 and 3 print as "unop-wide v2, v3, uop".
	 */
	@Override
	public String toString() {
		return "unop-wide" + " " + printRegisters() + ", " + "uop";
	}
}
