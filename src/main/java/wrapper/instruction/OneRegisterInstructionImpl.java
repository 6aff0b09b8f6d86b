/*
 * Holds one register number, registerA, which the two- and three-register wrappers extend.
 * printRegisters renders it as "v" plus the number, so 4 gives "v4".
 */
package wrapper.instruction;

import data.instruction.OneRegisterInstruction;

public abstract class OneRegisterInstructionImpl extends AbstractInstructionImpl implements OneRegisterInstruction {
	protected int registerA;

	public OneRegisterInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public int getRegisterA() {
		return registerA;
	}

	public void setRegisterA(int registerA) {
		this.registerA = registerA;
	}

	public String printRegisters() {
		return "v" + registerA;
	}
}
