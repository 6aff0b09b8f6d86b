package org.jf.dexlib.Code;

/** Stand-in for old smali dexlib 1.x's ThreeRegisterInstruction. */
public interface ThreeRegisterInstruction extends TwoRegisterInstruction {
    int getRegisterC();
}
