/*
 * Three-register marker type that, unlike BinopInstruction, exposes no arithmetic operation
 * getter.
 */
package data.instruction.arithmetic;

import data.instruction.ThreeRegisterInstruction;

public interface CmpInstruction extends ThreeRegisterInstruction {

}
