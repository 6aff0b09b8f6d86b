/*
 * One-register marker type that is also a BranchInstruction, like IfTestZInstruction.
 */
package data.instruction.basic;

import data.instruction.BranchInstruction;
import data.instruction.OneRegisterInstruction;

public interface SwitchInstruction extends OneRegisterInstruction, BranchInstruction {

}
