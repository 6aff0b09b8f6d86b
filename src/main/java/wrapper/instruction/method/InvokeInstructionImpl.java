/*
 * Shared base for the non-range invoke instructions, which resolves argument positions against the
 * inherited five-slot registers array and fixes control flow as no jump with fall-through.
 */
package wrapper.instruction.method;

import data.instruction.InvokeInstruction;

import wrapper.instruction.FiveRegisterInstructionImpl;

public abstract class InvokeInstructionImpl extends FiveRegisterInstructionImpl implements InvokeInstruction {

    public InvokeInstructionImpl(int id, int codeLine){
        super(id, codeLine);
    }

    @Override
    public int getRegisterAtArgumentPosition(int position){
        // Position n maps to registers[n] for 0 to 4, so position 2 yields registers[2]; 5 or a
        // negative position throws a RuntimeException with an empty message.
        switch(position){
            case 0: return registers[0];
            case 1: return registers[1];
            case 2: return registers[2];
            case 3: return registers[3];
            case 4: return registers[4];
            default: throw new RuntimeException("");
        }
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
