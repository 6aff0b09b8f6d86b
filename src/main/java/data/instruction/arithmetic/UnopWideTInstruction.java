/*
 * Two-register marker type with no members, separate from UnopWideSInstruction but shaped the
 * same.
 */
package data.instruction.arithmetic;

import data.instruction.TwoRegisterInstruction;

public interface UnopWideTInstruction extends TwoRegisterInstruction {

}
