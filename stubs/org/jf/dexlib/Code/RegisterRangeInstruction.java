package org.jf.dexlib.Code;

/** Stand-in for old smali dexlib 1.x's RegisterRangeInstruction. */
public interface RegisterRangeInstruction {
    int getStartRegister();

    int getRegCount();
}
