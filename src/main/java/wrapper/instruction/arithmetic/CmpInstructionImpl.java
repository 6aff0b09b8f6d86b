/*
 * Wraps a three-register comparison, tagged CMP and dispatched to visitCmp. It never jumps and
 * falls through to the next instruction.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.arithmetic.CmpInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.ThreeRegisterInstructionImpl;

public class CmpInstructionImpl extends ThreeRegisterInstructionImpl
		implements CmpInstruction {

	public CmpInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.CMP;
	}

	/**
	 * Returns false, unlike the binop wrappers in this package, which all return true.
	 */
	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitCmp(this, arg);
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
	 * No operator suffix is added, so registers 0, 1 and 2 print as "cmp v0, v1, v2".
	 */
	@Override
	public String toString() {
		return "cmp" + " " + printRegisters();
	}
}
