/*
 * Adds registerB to the inherited registerA. printRegisters is overridden so both print in order,
 * so registerA 0 and registerB 5 give "v0, v5".
 */
package wrapper.instruction;

import data.instruction.TwoRegisterInstruction;

public abstract class TwoRegisterInstructionImpl extends OneRegisterInstructionImpl implements TwoRegisterInstruction {
	protected int registerB;
	
	public TwoRegisterInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}
	
	@Override
	public int getRegisterB() {
		return registerB;
	}

	public void setRegisterB(int registerB) {
		this.registerB = registerB;
	}

	@Override
	public String printRegisters() {
		return "v" + registerA + ", v" + registerB;
	}
}
