/*
 * Represents the new-array instruction over two registers. It reports NEW_ARRAY, may throw, falls
 * through, never jumps, and dispatches to visitNewArray.
 */
package wrapper.instruction.array;

import data.instruction.AbstractOpcode;
import data.instruction.array.NewArrayInstruction;
import data.types.Type;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class NewArrayInstructionImpl extends TwoRegisterInstructionImpl implements NewArrayInstruction {

	private Type arrayType;

	public NewArrayInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.NEW_ARRAY;
	}

	@Override
	public boolean canThrow() {
		return true;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		// Passes this instance and the caller's argument to visitNewArray and returns whatever
		// that visitor method produces.
		return visitor.visitNewArray(this, argument);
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
	public Type getArrayType() {
		return arrayType;
	}

	@Override
	public String toString() {
		// Prints the mnemonic followed by the two-register text from TwoRegisterInstructionImpl.
		// No type appears.
		return "new-array " + this.printRegisters();
	}

}
