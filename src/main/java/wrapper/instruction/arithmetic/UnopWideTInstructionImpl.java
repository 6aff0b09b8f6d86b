/*
 * Two-register unary arithmetic wrapper, tagged UNOP_WIDET and dispatched by accept to
 * visitUnopWideT. Its flow flags match the other unop wrappers: no throw, no jump, always falls
 * through.
 */
package wrapper.instruction.arithmetic;

import data.instruction.AbstractOpcode;
import data.instruction.arithmetic.UnopWideTInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.TwoRegisterInstructionImpl;

public class UnopWideTInstructionImpl extends TwoRegisterInstructionImpl
		implements UnopWideTInstruction {

	public UnopWideTInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.UNOP_WIDET;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	/**
	 * Gets its own visit method, so visitors can handle it apart from visitUnopWide and
	 * visitUnopWideS.
	 */
	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A arg) {
		return visitor.visitUnopWideT(this, arg);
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
	 * Registers 5 and 6 print as "unop-wideT v5, v6, uop".
	 */
	@Override
	public String toString() {
		return "unop-wideT" + " " + printRegisters() + ", " + "uop";
	}
}
