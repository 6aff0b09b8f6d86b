/*
 * Two-register marker type that differs from UnopInstruction only in being a separate type.
 */
package data.instruction.arithmetic;

import data.instruction.TwoRegisterInstruction;

public interface UnopWideInstruction extends TwoRegisterInstruction {

}
