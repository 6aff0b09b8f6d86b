/*
 * Represents const-wide on one register and matches the const class except for its CONST_WIDE
 * opcode, its long-typed getConstant, its visitConstWide entry and its printed name. It cannot
 * throw, falls through and never jumps.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.ConstWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class ConstWideInstructionImpl extends OneRegisterInstructionImpl implements ConstWideInstruction {

	public ConstWideInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.CONST_WIDE;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public long getConstant() {
		throw new RuntimeException();
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		// Dispatch goes to visitConstWide, so visitors handle wide and narrow constants in
		// separate methods.
		return visitor.visitConstWide(this, argument);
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
	public String toString() {
		return "const-wide " + this.printRegisters();
	}

}
