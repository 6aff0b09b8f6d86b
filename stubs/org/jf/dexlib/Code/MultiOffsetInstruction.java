package org.jf.dexlib.Code;

/** Stand-in for old smali dexlib 1.x's MultiOffsetInstruction: offsets relative to the switch. */
public interface MultiOffsetInstruction {
    int[] getTargets();
}
