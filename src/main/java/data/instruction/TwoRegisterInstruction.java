/*
 * Adds register B to the one-register instruction form.
 */
package data.instruction;

public interface TwoRegisterInstruction extends OneRegisterInstruction {
    int getRegisterB();
}
