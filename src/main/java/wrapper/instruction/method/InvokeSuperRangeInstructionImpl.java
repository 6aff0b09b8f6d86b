/*
 * Represents the range form of invoke-super, with argument registers taken consecutively from the
 * inherited start register and a method reference fixed when the object is built. It can throw,
 * never jumps and falls through, and accept sends it to visitInvokeSuperRange.
 */
package wrapper.instruction.method;

import data.DexMethodReference;
import data.instruction.AbstractOpcode;
import data.instruction.method.InvokeSuperRangeInstruction;

import unsorted.InstructionVisitor;

public class InvokeSuperRangeInstructionImpl extends InvokeRangeInstructionImpl implements InvokeSuperRangeInstruction {

    private DexMethodReference method;

    public InvokeSuperRangeInstructionImpl(int id, int codeLine, DexMethodReference method){
        super(id, codeLine);
        this.method = method;
    }

    public AbstractOpcode getAbstractOpcode() {
        return AbstractOpcode.INVOKE_SUPER_RANGE;
    }

    public boolean canThrow() {
        return true;
    }

    @Override
    public <A, R> R accept(InstructionVisitor<A, R> instructionVisitor, A arg) {
        return instructionVisitor.visitInvokeSuperRange(this, arg);
    }


    /**
     * Returns the reference passed to the constructor, which is also what toString prints after
     * the register text.
     */
    @Override
    public DexMethodReference getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "invoke-super-range " + printRegisters() + ", " + method;
    }
}
