/*
 * Represents a one-register switch instruction that never throws and can both branch and continue
 * to the next instruction; accept dispatches it to visitSwitch.
 */
package wrapper.instruction.basic;

import data.instruction.AbstractOpcode;
import data.instruction.basic.SwitchInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class SwitchInstructionImpl extends OneRegisterInstructionImpl implements SwitchInstruction {

    public SwitchInstructionImpl(int id, int codeLine){
        super(id, codeLine);
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.SWITCH;
    }

    public boolean canThrow() {
        return false;
    }

    /**
     * Both canJump and canFallThrough return true, so a switch has a branch exit as well as a
     * sequential exit.
     */
    @Override
    public boolean canJump() {
        return true;
    }

    @Override
    public boolean canFallThrough() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitSwitch(this, arg);
    }

    @Override
    public String toString() {
        return "switch " + printRegisters();
    }
}
