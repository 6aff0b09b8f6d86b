/*
 * Represents the const instruction on one register. It reports the CONST opcode, cannot throw,
 * falls through without jumping, and dispatches to visitConst.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.ConstInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

/**
 * Its single operand register and printRegisters come from OneRegisterInstructionImpl.
 */
public class ConstInstructionImpl extends OneRegisterInstructionImpl implements ConstInstruction {

	public ConstInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.CONST;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public int getConstant() {
		throw new RuntimeException();
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitConst(this, argument);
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
		// Only the mnemonic and the register text are printed.
		return "const " + this.printRegisters();
	}
}
