/*
 * Describes a contiguous span of registers by its start and its count. Both are set through
 * setters after construction and are zero until then.
 */
package wrapper.instruction;

import data.instruction.RegisterRangeInstruction;

public abstract class RegisterRangeInstructionImpl extends AbstractInstructionImpl
		implements RegisterRangeInstruction {
	
	protected int numRegisters;
	protected int startRegister;

	public RegisterRangeInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public int getNumRegisters() {
		return numRegisters;
	}

	@Override
	public int getStartRegister() {
		return startRegister;
	}

	public void setStartRegister(int startRegister) {
		this.startRegister = startRegister;		
	}

	public void setNumberOfRegisters(int numRegisters) {
		this.numRegisters = numRegisters;
	}

	/**
	 * The upper bound printed is start plus count, so start 2 with count 3 prints "{2..5}".
	 */
	public String printRegisters() {
		return "{" + startRegister + ".." + (startRegister + numRegisters) + "}"; 
	}
}
