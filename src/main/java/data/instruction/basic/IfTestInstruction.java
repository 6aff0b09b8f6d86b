/*
 * Two-register marker type that also belongs to the BranchInstruction family of types.
 */
package data.instruction.basic;

import data.instruction.BranchInstruction;
import data.instruction.TwoRegisterInstruction;

public interface IfTestInstruction extends TwoRegisterInstruction, BranchInstruction {

}
