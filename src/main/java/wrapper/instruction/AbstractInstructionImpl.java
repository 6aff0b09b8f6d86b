/*
 * Base for instruction wrappers, holding an id, a code line and a list of target instructions that
 * is supplied after construction through setTargets.
 */
package wrapper.instruction;

import data.instruction.AbstractInstruction;

import java.util.List;

public abstract class AbstractInstructionImpl implements AbstractInstruction {
	/**
	 * Stays null until setTargets runs, and getTargets returns the stored list itself rather than
	 * a copy.
	 */
	private List<AbstractInstruction> targets;
	private int id;
	private int codeLine;
	
	public AbstractInstructionImpl(int id, int codeLine) {
		this.id = id;
		this.codeLine = codeLine;
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getCodeLine() {
		return codeLine;
	}
	
	public void setTargets(List<AbstractInstruction> targets) {
		this.targets = targets;
	}
	
	@Override
	public List<AbstractInstruction> getTargets() {
		return targets;
	}
	
	/**
	 * Any AbstractInstruction with the same id counts as equal, whatever its class or code line,
	 * which matches hashCode returning the id.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof AbstractInstruction && this.id == ((AbstractInstruction) obj).getId();
	}
	
	@Override
	public int hashCode() {
		return id;
	}
}
