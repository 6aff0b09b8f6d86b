/*
 * Represents the register-range form of invoke-direct: its argument registers come from
 * InvokeRangeInstructionImpl as consecutive numbers from a start register, and the called method
 * reference is fixed at construction. It can throw, never jumps and falls through, and accept
 * dispatches to visitInvokeDirectRange.
 */
package wrapper.instruction.method;

import data.DexMethodReference;
import data.instruction.AbstractOpcode;
import data.instruction.method.InvokeDirectRangeInstruction;

import unsorted.InstructionVisitor;

public class InvokeDirectRangeInstructionImpl extends InvokeRangeInstructionImpl implements InvokeDirectRangeInstruction {

    /**
     * Stored by the constructor only; getMethod returns it and toString appends it after the
     * registers.
     */
    private DexMethodReference method;

    public InvokeDirectRangeInstructionImpl(int id, int codeLine, DexMethodReference method){
        super(id, codeLine);
        this.method = method;
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.INVOKE_DIRECT_RANGE;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitInvokeDirectRange(this, arg);
    }


    @Override
    public DexMethodReference getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "invoke-direct-range " + printRegisters() + ", " + method;
    }
}
