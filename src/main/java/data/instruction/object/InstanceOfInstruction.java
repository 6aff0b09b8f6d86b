/*
 * Two-register marker type that declares no members beyond those of TwoRegisterInstruction.
 */
package data.instruction.object;

import data.instruction.TwoRegisterInstruction;

public interface InstanceOfInstruction extends TwoRegisterInstruction {

}
