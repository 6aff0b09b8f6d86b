/*
 * Two-register marker type with no operation getter and no members of its own.
 */
package data.instruction.arithmetic;

import data.instruction.TwoRegisterInstruction;

public interface UnopInstruction extends TwoRegisterInstruction {

}
