package org.jf.dexlib.Code;

import org.jf.dexlib.FieldIdItem;
import org.jf.dexlib.MethodIdItem;
import org.jf.dexlib.StringIdItem;
import org.jf.dexlib.TypeIdItem;
import org.jf.dexlib.Code.Format.ArrayDataPseudoInstruction;
import org.jf.dexlib2.iface.instruction.OneRegisterInstruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.instruction.SwitchElement;
import org.jf.dexlib2.iface.instruction.SwitchPayload;
import org.jf.dexlib2.iface.instruction.VariableRegisterInstruction;
import org.jf.dexlib2.iface.reference.FieldReference;
import org.jf.dexlib2.iface.reference.MethodReference;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.iface.reference.StringReference;
import org.jf.dexlib2.iface.reference.TypeReference;

/**
 * Stand-in for old smali dexlib 1.x's Instruction, over an instruction that dexlib2 has read. The
 * nested classes stand in for its instruction formats; payloads get opcode NOP, as they had there.
 */
public abstract class Instruction {

    public final Opcode opcode;

    protected final org.jf.dexlib2.iface.instruction.Instruction instruction;

    protected Instruction(org.jf.dexlib2.iface.instruction.Instruction instruction, Opcode opcode) {
        this.instruction = instruction;
        this.opcode = opcode;
    }

    /** In code units. The padding before a payload is an instruction of its own, so the address adds nothing. */
    public int getSize(int codeAddress) {
        return instruction.getCodeUnits();
    }

    public static Instruction of(org.jf.dexlib2.iface.instruction.Instruction instruction) {
        switch (instruction.getOpcode()) {
        case PACKED_SWITCH_PAYLOAD:
        case SPARSE_SWITCH_PAYLOAD:
            return new SwitchData(instruction);
        case ARRAY_PAYLOAD:
            return new ArrayDataPseudoInstruction(instruction);
        default:
            Opcode opcode = Opcode.valueOf(instruction.getOpcode().name());
            if (instruction instanceof org.jf.dexlib2.iface.instruction.FiveRegisterInstruction)
                return new FiveRegisters(instruction, opcode);
            return new Plain(instruction, opcode);
        }
    }

    /**
     * Every plain instruction implements all of these interfaces, so an instanceof test on them is
     * always true here, unlike old dexlib's format classes; a getter for an operand that the
     * instruction lacks fails its cast with a ClassCastException.
     */
    private static class Plain extends Instruction implements ThreeRegisterInstruction,
            RegisterRangeInstruction, OffsetInstruction, InstructionWithReference {

        Plain(org.jf.dexlib2.iface.instruction.Instruction instruction, Opcode opcode) {
            super(instruction, opcode);
        }

        public int getRegisterA() {
            return ((OneRegisterInstruction) instruction).getRegisterA();
        }

        public int getRegisterB() {
            return ((org.jf.dexlib2.iface.instruction.TwoRegisterInstruction) instruction).getRegisterB();
        }

        public int getRegisterC() {
            return ((org.jf.dexlib2.iface.instruction.ThreeRegisterInstruction) instruction).getRegisterC();
        }

        public int getStartRegister() {
            return ((org.jf.dexlib2.iface.instruction.RegisterRangeInstruction) instruction).getStartRegister();
        }

        public int getRegCount() {
            return ((VariableRegisterInstruction) instruction).getRegisterCount();
        }

        public int getTargetAddressOffset() {
            return ((org.jf.dexlib2.iface.instruction.OffsetInstruction) instruction).getCodeOffset();
        }

        public Object getReferencedItem() {
            Reference reference = ((ReferenceInstruction) instruction).getReference();
            if (reference instanceof MethodReference)
                return new MethodIdItem((MethodReference) reference);
            if (reference instanceof FieldReference)
                return new FieldIdItem((FieldReference) reference);
            if (reference instanceof StringReference)
                return new StringIdItem(((StringReference) reference).getString());
            return new TypeIdItem(((TypeReference) reference).getType());
        }
    }

    /** Old dexlib named the operands D, E, F, G, A where dexlib2 names them C, D, E, F, G. */
    private static class FiveRegisters extends Plain implements FiveRegisterInstruction {

        FiveRegisters(org.jf.dexlib2.iface.instruction.Instruction instruction, Opcode opcode) {
            super(instruction, opcode);
        }

        private org.jf.dexlib2.iface.instruction.FiveRegisterInstruction five() {
            return (org.jf.dexlib2.iface.instruction.FiveRegisterInstruction) instruction;
        }

        public int getRegisterD() {
            return five().getRegisterC();
        }

        public int getRegisterE() {
            return five().getRegisterD();
        }

        public int getRegisterF() {
            return five().getRegisterE();
        }

        public int getRegisterG() {
            return five().getRegisterF();
        }

        @Override
        public int getRegisterA() {
            return five().getRegisterG();
        }
    }

    private static class SwitchData extends Instruction implements MultiOffsetInstruction {

        SwitchData(org.jf.dexlib2.iface.instruction.Instruction instruction) {
            super(instruction, Opcode.NOP);
        }

        public int[] getTargets() {
            return ((SwitchPayload) instruction).getSwitchElements().stream().mapToInt(SwitchElement::getOffset).toArray();
        }
    }
}
