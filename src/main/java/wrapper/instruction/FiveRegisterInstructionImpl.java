/*
 * Stores up to five register numbers in one array, which must be given through setRegisters before
 * any getter, getNumRegisters or printRegisters is called. Each getRegisterX method checks the
 * array length first and throws a RuntimeException when that slot does not exist. getNumRegisters
 * reports the array length.
 */
package wrapper.instruction;

import data.instruction.FiveRegisterInstruction;

public abstract class FiveRegisterInstructionImpl extends AbstractInstructionImpl implements FiveRegisterInstruction {
	/**
	 * Null until setRegisters is called. Slots past the fifth can be stored but are never read by
	 * the getters or by printRegisters.
	 */
	protected int[] registers;

	public FiveRegisterInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public int getRegisterA() {
		if (registers.length < 1) {
			throw new RuntimeException();
		}
		return registers[0];
	}

	@Override
	public int getRegisterB() {
		if (registers.length < 2) {
			throw new RuntimeException();
		}
		return registers[1];
	}

	@Override
	public int getRegisterC() {
		if (registers.length < 3) {
			throw new RuntimeException();
		}
		return registers[2];
	}

	@Override
	public int getRegisterD() {
		if (registers.length < 4) {
			throw new RuntimeException();
		}
		return registers[3];
	}

	@Override
	public int getRegisterE() {
		if (registers.length < 5) {
			throw new RuntimeException();
		}
		return registers[4];
	}
	
	@Override
	public int getNumRegisters() {
		return registers.length;
	}
	
	public void setRegisters(int[] registers) {
		this.registers = registers;
	}
	
	/**
	 * Builds a comma-separated list from the first slots only. For example {3, 7} yields "v3, v7",
	 * and an empty array yields an empty string.
	 */
	public String printRegisters() {
		String string = "";
		if(registers.length >= 1) {
			string += "v" + registers[0];
		}
		if(registers.length >= 2) {
			string += ", v" + registers[1];
		}
		if(registers.length >= 3) {
			string += ", v" + registers[2];
		}
		if(registers.length >= 4) {
			string += ", v" + registers[3];
		}
		if(registers.length >= 5) {
			string += ", v" + registers[4];
		}
		return string;
	}

}
