/*
 * One-register marker type that is shaped like MoveResultInstruction but kept as a separate type.
 */
package data.instruction.method;

import data.instruction.OneRegisterInstruction;

public interface MoveResultWideInstruction extends OneRegisterInstruction {

}
