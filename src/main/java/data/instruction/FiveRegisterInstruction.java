/*
 * Extends the three-register form with registers D and E and a register count.
 */
package data.instruction;

public interface FiveRegisterInstruction extends ThreeRegisterInstruction {
    int getNumRegisters();
    int getRegisterD();
    int getRegisterE();
}
