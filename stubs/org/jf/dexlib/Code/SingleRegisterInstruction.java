package org.jf.dexlib.Code;

/** Stand-in for old smali dexlib 1.x's SingleRegisterInstruction. */
public interface SingleRegisterInstruction {
    int getRegisterA();
}
