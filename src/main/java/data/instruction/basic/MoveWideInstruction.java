/*
 * Two-register marker type that is shaped like MoveInstruction but kept as a separate type.
 */
package data.instruction.basic;

import data.instruction.TwoRegisterInstruction;

public interface MoveWideInstruction extends TwoRegisterInstruction {

}
