/*
 * One-register counterpart of IfTestInstruction that is likewise a BranchInstruction.
 */
package data.instruction.basic;

import data.instruction.BranchInstruction;
import data.instruction.OneRegisterInstruction;

public interface IfTestZInstruction extends OneRegisterInstruction, BranchInstruction {

}
