package org.jf.dexlib.Code;

/** Stand-in for old smali dexlib 1.x's OffsetInstruction: code units, relative to the instruction. */
public interface OffsetInstruction {
    int getTargetAddressOffset();
}
