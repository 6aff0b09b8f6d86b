/*
 * Represents a one-register move-result-wide instruction that differs from plain move-result only
 * in its opcode, its visitor method and its mnemonic. It cannot throw or jump and always falls
 * through; accept dispatches to visitMoveResultWide, and toString prints the mnemonic with the
 * inherited register text.
 */
package wrapper.instruction.method;

import data.instruction.AbstractOpcode;
import data.instruction.method.MoveResultWideInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class MoveResultWideInstructionImpl extends OneRegisterInstructionImpl implements MoveResultWideInstruction {

    public MoveResultWideInstructionImpl(int id, int codeLine) {
        super(id, codeLine);
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.MOVE_RESULT_WIDE;
    }

    public boolean canThrow() {
        return false;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitMoveResultWide(this, arg);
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
        return "move-result-wide " + printRegisters();
    }
}
