/*
 * Wide counterpart of the comparison wrapper, tagged CMP_WIDE and dispatched to visitCmpWide. It
 * uses the three inherited registers, never jumps and falls through.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.arithmetic.CmpWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class CmpWideInstructionImpl extends ThreeRegisterInstructionImpl
		implements CmpWideInstruction {

	public CmpWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.CMP_WIDE;
	}

	/**
	 * This wrapper says it cannot throw. Among the arithmetic wrappers in this package, only the
	 * binop ones say they can.
	 */
	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitCmpWide(this, arg);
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
	 * Registers 1, 2 and 3 print as "cmp-wide v1, v2, v3".
	 */
	@Override
	public String toString() {
		return "cmp-wide" + " " + printRegisters();
	}
}
