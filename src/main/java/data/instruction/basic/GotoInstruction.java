/*
 * Marker type that uses no registers and declares no members of its own.
 */
package data.instruction.basic;

import data.instruction.NoRegisterInstruction;

public interface GotoInstruction extends NoRegisterInstruction {

}
