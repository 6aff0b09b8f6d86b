/*
 * Represents an invoke-super call with up to five argument registers and a target method reference
 * fixed at construction. It can throw and inherits no-jump and fall-through from
 * InvokeInstructionImpl; accept dispatches to visitInvokeSuper, and toString lists the mnemonic,
 * the registers and the method.
 */
package wrapper.instruction.method;

import data.DexMethodReference;
import data.instruction.AbstractOpcode;
import data.instruction.method.InvokeSuperInstruction;

import unsorted.InstructionVisitor;

public class InvokeSuperInstructionImpl extends InvokeInstructionImpl implements InvokeSuperInstruction {

    /**
     * Only the constructor assigns this; getMethod and toString read it.
     */
    private DexMethodReference method;

    public InvokeSuperInstructionImpl(int id, int codeLine, DexMethodReference method){
        super(id, codeLine);
        this.method = method;
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.INVOKE_SUPER;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitInvokeSuper(this, arg);
    }


    @Override
    public DexMethodReference getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "invoke-super " + printRegisters() + ", " + method;
    }
}
