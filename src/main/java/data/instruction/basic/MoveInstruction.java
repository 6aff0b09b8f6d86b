/*
 * Two-register marker type that declares no members beyond those of TwoRegisterInstruction.
 */
package data.instruction.basic;

import data.instruction.TwoRegisterInstruction;

public interface MoveInstruction extends TwoRegisterInstruction {

}
