/*
 * Adds registerC to the two inherited registers. printRegisters is overridden so all three print
 * in order, for example "v1, v2, v3".
 */
package wrapper.instruction;

import data.instruction.ThreeRegisterInstruction;

public abstract class ThreeRegisterInstructionImpl extends TwoRegisterInstructionImpl implements ThreeRegisterInstruction {
	protected int registerC;
	
	public ThreeRegisterInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}
	
	@Override
	public int getRegisterC() {
		return registerC;
	}

	public void setRegisterC(int registerC) {
		this.registerC = registerC;
	}

	@Override
	public String printRegisters() {
		return "v" + registerA + ", v" + registerB + ", v" + registerC;
	}
}
