/*
 * Represents an invoke-direct call with up to five argument registers, inherited from
 * InvokeInstructionImpl, plus a called method reference given at construction. It reports that it
 * can throw and inherits the no-jump, fall-through behaviour; accept dispatches to
 * visitInvokeDirect.
 */
package wrapper.instruction.method;

import data.DexMethodReference;
import data.instruction.AbstractOpcode;
import data.instruction.method.InvokeDirectInstruction;

import unsorted.InstructionVisitor;

public class InvokeDirectInstructionImpl extends InvokeInstructionImpl implements InvokeDirectInstruction {

    /**
     * Set once in the constructor, returned unchanged by getMethod and printed by toString.
     */
    private DexMethodReference method;

    public InvokeDirectInstructionImpl(int id, int codeLine, DexMethodReference method){
        super(id, codeLine);
        this.method = method;
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.INVOKE_DIRECT;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitInvokeDirect(this, arg);
    }

    public DexMethodReference getMethod(){
        return method;
    }

    @Override
    public String toString() {
        return "invoke-direct " + printRegisters() + ", " + method;
    }

}
