/*
 * Represents an instance-of on two registers, the result and the object. The tested type is not
 * stored.
 */
package wrapper.instruction.object;

import data.instruction.AbstractOpcode;
import data.instruction.object.InstanceOfInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class InstanceOfInstructionImpl extends TwoRegisterInstructionImpl implements InstanceOfInstruction {

	public InstanceOfInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.INSTANCE_OF;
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
		// Double dispatch to visitInstanceOf, returning the visitor's result.
		return visitor.visitInstanceOf(this, argument);
	}

	@Override
	public String toString() {
		// Without a stored type, only the registers are printed.
		return "instance-of " + printRegisters();
	}
}
