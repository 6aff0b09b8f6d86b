/*
 * One-register instruction type whose constant is a 32-bit int returned by getConstant.
 */
package data.instruction.basic;

import data.instruction.OneRegisterInstruction;

public interface ConstInstruction extends OneRegisterInstruction {

	public int getConstant();

}
