/*
 * Represents a const-class on one register. It reports that it can throw, never jumps and falls
 * through to the next instruction.
 */
package wrapper.instruction.object;

import data.instruction.AbstractOpcode;
import data.instruction.object.ConstClassInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class ConstClassInstructionImpl extends OneRegisterInstructionImpl implements ConstClassInstruction {

	public ConstClassInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.CONST_CLASS;
	}

	@Override
	public boolean canThrow() {
		return true;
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
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		// Sends the visitor to visitConstClass and returns whatever that call returns.
		return visitor.visitConstClass(this, argument);
	}

	@Override
	public String toString() {
		// No class is stored here, so only the register is printed.
		return "const-class " + printRegisters();
	}
}
