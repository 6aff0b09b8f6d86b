/*
 * Represents the range form of invoke-virtual: argument registers run consecutively from the
 * inherited start register, and the called method reference is fixed at construction. It can
 * throw, does not jump and falls through, and accept routes it to visitInvokeVirtualRange.
 */
package wrapper.instruction.method;

import data.DexMethodReference;
import data.instruction.AbstractOpcode;
import data.instruction.method.InvokeVirtualRangeInstruction;

import unsorted.InstructionVisitor;

public class InvokeVirtualRangeInstructionImpl extends InvokeRangeInstructionImpl implements InvokeVirtualRangeInstruction {

    /**
     * Assigned once by the constructor; getMethod and toString both read it.
     */
    private DexMethodReference method;

    public InvokeVirtualRangeInstructionImpl(int id, int codeLine, DexMethodReference method){
        super(id, codeLine);
        this.method = method;
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.INVOKE_VIRTUAL_RANGE;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitInvokeVirtualRange(this, arg);
    }


    @Override
    public DexMethodReference getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "invoke-virtual-range " + printRegisters() + ", " + method;
    }
}
