/*
 * Two-register marker type with no members, adding only a distinct type to TwoRegisterInstruction.
 */
package data.instruction.arithmetic;

import data.instruction.TwoRegisterInstruction;

public interface UnopWideSInstruction extends TwoRegisterInstruction {

}
