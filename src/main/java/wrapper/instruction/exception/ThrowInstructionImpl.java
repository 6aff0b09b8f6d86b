/*
 * Represents a one-register throw instruction whose only way out is exceptional: canThrow is true
 * while canJump and canFallThrough are both false. accept routes it to visitThrow, and toString
 * prints the mnemonic followed by the inherited register text.
 */
package wrapper.instruction.exception;

import data.instruction.AbstractOpcode;
import data.instruction.exception.ThrowInstruction;

import unsorted.InstructionVisitor;

import wrapper.instruction.OneRegisterInstructionImpl;

public class ThrowInstructionImpl extends OneRegisterInstructionImpl implements ThrowInstruction {

    public ThrowInstructionImpl(int id, int codeLine){
        super(id, codeLine);
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.THROW;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitThrow(this, arg);
    }

    @Override
    public boolean canJump() {
        return false;
    }

    /**
     * With no fall-through and no jump, no ordinary instruction follows this one.
     */
    @Override
    public boolean canFallThrough() {
        return false;
    }

    @Override
    public String toString() {
        return "throw " + printRegisters();
    }
}
