/*
 * Represents a const-string that loads a string constant into one register. It keeps the constant
 * text, which getValue returns.
 */
package wrapper.instruction.object;

import data.instruction.AbstractOpcode;
import data.instruction.object.ConstStringInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class ConstStringInstructionImpl extends OneRegisterInstructionImpl implements ConstStringInstruction {

	private String value;

	public ConstStringInstructionImpl(int id, int codeLine, String value) {
		super(id, codeLine);
		this.value = value;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.CONST_STRING;
	}

	@Override
	public boolean canThrow() {
		// Reported as able to throw while still falling through to the next instruction, never
		// jumping.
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
		// Double dispatch to visitConstString, passing the caller's argument through.
		return visitor.visitConstString(this, argument);
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The constant is left out of the text; only the register appears.
		return "const-string " + printRegisters();
	}
}
