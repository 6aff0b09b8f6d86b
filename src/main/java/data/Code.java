/*
 * Bundles a method body: its instruction list, register count and exception handlers, kept as the
 * references passed in. ControlFlowGraph and ExceptionHandler index the instruction list by
 * instruction id.
 */
package data;

import data.instruction.AbstractInstruction;

import java.util.List;

public class Code {
	
	private List<AbstractInstruction> instructions;
	private int numRegisters;
	private List<ExceptionHandler> exceptionHandlers;
	
	public Code(List<AbstractInstruction> instructions, int numRegisters, List<ExceptionHandler> exceptionHandlers) {
		this.instructions = instructions;
		this.numRegisters = numRegisters;
		this.exceptionHandlers = exceptionHandlers;
	}
	
	public List<AbstractInstruction> getInstructions() {
		return this.instructions;
	}
	
	public int getNumRegisters() {
		return this.numRegisters;
	}
	
	public List<ExceptionHandler> getExceptionHandlers() {
		return this.exceptionHandlers;
	}
}
