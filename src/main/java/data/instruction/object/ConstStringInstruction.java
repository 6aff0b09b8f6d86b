/*
 * One-register instruction type that exposes a String value through its own getValue method.
 */
package data.instruction.object;

import data.instruction.OneRegisterInstruction;

public interface ConstStringInstruction extends OneRegisterInstruction {

	public String getValue();

}
