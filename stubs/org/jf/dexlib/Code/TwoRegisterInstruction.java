package org.jf.dexlib.Code;

/** Stand-in for old smali dexlib 1.x's TwoRegisterInstruction. */
public interface TwoRegisterInstruction extends SingleRegisterInstruction {
    int getRegisterB();
}
