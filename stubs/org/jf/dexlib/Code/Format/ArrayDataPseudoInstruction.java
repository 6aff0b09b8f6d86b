package org.jf.dexlib.Code.Format;

import org.jf.dexlib.Code.Instruction;
import org.jf.dexlib.Code.Opcode;

/** Stand-in for old smali dexlib 1.x's ArrayDataPseudoInstruction: the payload of fill-array-data. */
public class ArrayDataPseudoInstruction extends Instruction {

    public ArrayDataPseudoInstruction(org.jf.dexlib2.iface.instruction.Instruction instruction) {
        super(instruction, Opcode.NOP);
    }
}
