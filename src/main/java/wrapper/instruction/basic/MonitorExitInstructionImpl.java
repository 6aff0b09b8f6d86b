/*
 * Represents monitor-exit the same way as monitor-enter, apart from its MONITOR_EXIT opcode, its
 * visitMonitorExit entry and its printed name. It is marked as not throwing and falls through
 * without jumping.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.MonitorExitInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.AbstractInstructionImpl;

public class MonitorExitInstructionImpl extends AbstractInstructionImpl implements MonitorExitInstruction {

	public MonitorExitInstructionImpl(int id, int codeLine) {
		super(id, codeLine);
	}

	@Override
	public AbstractOpcode getAbstractOpcode() {
		return AbstractOpcode.MONITOR_EXIT;
	}

	@Override
	public boolean canThrow() {
		return false;
	}

	@Override
	public <A, R> R accept(InstructionVisitor<A, R> visitor, A argument) {
		// Visitors receive enter and exit through separate methods, and nothing in these classes
		// pairs one with the other.
		return visitor.visitMonitorExit(this, argument);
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
		return "monitor-exit";
	}

}
