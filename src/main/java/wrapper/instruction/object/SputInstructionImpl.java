/*
 * Models the Dalvik sput instruction, a static-field write from one register, and carries the
 * target field reference. It may throw, never jumps and always falls through, so it ends no block
 * on its own. accept forwards it to visitSput.
 */
package wrapper.instruction.object;

import data.DexFieldReference;
import data.instruction.AbstractOpcode;
import data.instruction.object.SputInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class SputInstructionImpl extends OneRegisterInstructionImpl implements SputInstruction {

	/**
	 * The field written to; it is set once in the constructor.
	 */
	private DexFieldReference field;

	public SputInstructionImpl(int id, int codeLine, DexFieldReference field) {
		super(id, codeLine);
		this.field = field;
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.SPUT;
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
		return visitor.visitSput(this, argument);
	}

	@Override
	public DexFieldReference getField() {
		return field;
	}

	@Override
	public String toString() {
		// Prints the mnemonic, then the register, then the field's own text.
		return "sput " + printRegisters() + ", " + field;
	}
}
