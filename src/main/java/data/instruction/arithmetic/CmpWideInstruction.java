/*
 * Like CmpInstruction, it has three registers, no operation getter and no members of its own.
 */
package data.instruction.arithmetic;

import data.instruction.ThreeRegisterInstruction;

public interface CmpWideInstruction extends ThreeRegisterInstruction {

}
