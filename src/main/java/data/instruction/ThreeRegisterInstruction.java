/*
 * Adds register C to the two-register instruction form.
 */
package data.instruction;

public interface ThreeRegisterInstruction extends TwoRegisterInstruction {
    int getRegisterC();
}
