/*
 * One-register instruction type whose constant is a 64-bit long, unlike ConstInstruction's int.
 */
package data.instruction.basic;

import data.instruction.OneRegisterInstruction;

public interface ConstWideInstruction extends OneRegisterInstruction {

	public long getConstant();

}
