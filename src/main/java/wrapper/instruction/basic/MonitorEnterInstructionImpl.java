/*
 * Represents monitor-enter without register operands. It reports MONITOR_ENTER, is marked as not
 * throwing, falls through without jumping, and dispatches to visitMonitorEnter.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.MonitorEnterInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.AbstractInstructionImpl;

public class MonitorEnterInstructionImpl extends AbstractInstructionImpl implements MonitorEnterInstruction {

	public MonitorEnterInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.MONITOR_ENTER;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		return visitor.visitMonitorEnter(this, argument);
	}

	@Override
	public boolean canJump() {
		return false;
	}

	@Override
	public boolean canFallThrough() {
		return true;
	}

	@Override
	public String toString() {
		// Prints only the mnemonic, because the class extends AbstractInstructionImpl directly and
		// never calls printRegisters.
		return "monitor-enter";
	}

}
