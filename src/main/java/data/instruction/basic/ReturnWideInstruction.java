/*
 * One-register marker type that is shaped like ReturnInstruction but kept as a separate type.
 */
package data.instruction.basic;

import data.instruction.OneRegisterInstruction;

public interface ReturnWideInstruction extends OneRegisterInstruction {

}
