package org.jf.dexlib.Code;

/**
 * Stand-in for old smali dexlib 1.x's FiveRegisterInstruction: the registers in operand order are D, E, F,
 * G and then A.
 */
public interface FiveRegisterInstruction {
    int getRegCount();

    int getRegisterD();

    int getRegisterE();

    int getRegisterF();

    int getRegisterG();

    int getRegisterA();
}
