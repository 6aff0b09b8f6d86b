/*
 * Represents the range form of invoke-interface, where argument registers run consecutively from
 * the inherited start register and the target method reference is fixed when the object is built.
 * It can throw, does not jump and falls through, and accept sends it to visitInvokeInterfaceRange.
 */
package wrapper.instruction.method;

import data.DexMethodReference;
import data.instruction.AbstractOpcode;
import data.instruction.method.InvokeInterfaceRangeInstruction;

import unsorted.InstructionVisitor;

public class InvokeInterfaceRangeInstructionImpl extends InvokeRangeInstructionImpl implements InvokeInterfaceRangeInstruction {

    /**
     * Only the constructor assigns this private field, so getMethod and toString report that
     * reference for the object's whole lifetime.
     */
    private DexMethodReference method;

    public InvokeInterfaceRangeInstructionImpl(int id, int codeLine, DexMethodReference method){
        super(id, codeLine);
        this.method = method;
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.INVOKE_INTERFACE_RANGE;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitInvokeInterfaceRange(this, arg);
    }


    @Override
    public DexMethodReference getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "invoke-interface-range " + printRegisters() + ", " + method;
    }
}
