/*
 * Represents the range form of invoke-static: the argument registers run consecutively from the
 * inherited start register, and the target method reference is set at construction. canThrow is
 * true, control flow comes from InvokeRangeInstructionImpl, and accept dispatches to
 * visitInvokeStaticRange.
 */
package wrapper.instruction.method;

import data.DexMethodReference;
import data.instruction.AbstractOpcode;
import data.instruction.method.InvokeStaticRangeInstruction;

import unsorted.InstructionVisitor;

public class InvokeStaticRangeInstructionImpl extends InvokeRangeInstructionImpl implements InvokeStaticRangeInstruction {

    private DexMethodReference method;

    /**
     * The method reference is kept as passed; a null would be stored as is and printed as null by
     * toString.
     */
    public InvokeStaticRangeInstructionImpl(int id, int codeLine, DexMethodReference method){
        super(id, codeLine);
        this.method = method;
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.INVOKE_STATIC_RANGE;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitInvokeStaticRange(this, arg);
    }

    @Override
    public DexMethodReference getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "invoke-static-range " + printRegisters() + ", " + method;
    }
}
