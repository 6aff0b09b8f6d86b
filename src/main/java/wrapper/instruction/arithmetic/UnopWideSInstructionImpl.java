/*
 * Two-register unary arithmetic wrapper, tagged UNOP_WIDES and dispatched by accept to
 * visitUnopWideS. It reports that it cannot throw or jump and always continues to the next
 * instruction.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.arithmetic.UnopWideSInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class UnopWideSInstructionImpl extends TwoRegisterInstructionImpl
		implements UnopWideSInstruction {

	public UnopWideSInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.UNOP_WIDES;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	/**
	 * Visitors see this type through its own visit method, separate from visitUnopWide and
	 * visitUnopWideT.
	 */
	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitUnopWideS(this, arg);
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
	 * Registers 0 and 1 print as "unop-wideS v0, v1, uop".
	 */
	@Override
	public String toString() {
		return "unop-wideS" + " " + printRegisters() + ", " + "uop";
	}
}
