/*
 * Represents the one-register move-exception instruction, reported as not throwing, not branching
 * and always falling through to the next instruction. accept passes it to visitMoveException, and
 * toString puts its mnemonic before the inherited register text.
 */
package wrapper.instruction.exception;

import data.instruction.AbstractOpcode;
import data.instruction.exception.MoveExceptionInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class MoveExceptionInstructionImpl extends OneRegisterInstructionImpl implements MoveExceptionInstruction {

    public MoveExceptionInstructionImpl(int id, int codeLine){
        super(id, codeLine);
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.MOVE_EXCEPTION;
    }

    /**
     * canThrow is false here, so this instruction is not counted as a point that can raise an
     * exception.
     */
    public boolean canThrow() {
        return false;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitMoveException(this, arg);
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
        return "move-exception " + printRegisters();
    }
}
