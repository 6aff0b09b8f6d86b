/*
 * No-register marker type that declares no members beyond those of NoRegisterInstruction.
 */
package data.instruction.basic;

import data.instruction.NoRegisterInstruction;

public interface ReturnVoidInstruction extends NoRegisterInstruction {

}
