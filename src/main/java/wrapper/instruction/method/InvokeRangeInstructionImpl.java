/*
 * Shared base for the range invoke instructions: argument positions are offsets from the inherited
 * startRegister, and control flow is fixed as no jump with fall-through.
 */
package wrapper.instruction.method;

import data.instruction.InvokeRangeInstruction;

import wrapper.instruction.RegisterRangeInstructionImpl;

public abstract class InvokeRangeInstructionImpl extends RegisterRangeInstructionImpl implements InvokeRangeInstruction {

    public InvokeRangeInstructionImpl(int id, int codeLine){
        super(id, codeLine);
    }

    @Override
    public int getRegisterAtArgumentPosition(int position){
        return startRegister + position;
    }

    @Override
    public boolean canJump() {
        return false;
    }

    @Override
    public boolean canFallThrough() {
        return true;
    }
}
