/*
 * Five-register instruction type that also reports a Type through its own getArrayType method.
 */
package data.instruction.array;

import data.instruction.FiveRegisterInstruction;
import data.types.Type;

public interface FilledNewArrayInstruction extends FiveRegisterInstruction {

	public Type getArrayType();

}
