/*
 * One-register marker type that, unlike CheckCastInstruction, declares no Type getter.
 */
package data.instruction.object;

import data.instruction.OneRegisterInstruction;

public interface ConstClassInstruction extends OneRegisterInstruction {

}
