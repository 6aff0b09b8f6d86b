/*
 * One-register instruction type that also reports a Type through its own getType method.
 */
package data.instruction.object;

import data.instruction.OneRegisterInstruction;
import data.types.Type;

public interface NewInstanceInstruction extends OneRegisterInstruction {

	public Type getType();

}
