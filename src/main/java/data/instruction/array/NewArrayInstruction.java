/*
 * Two-register instruction type that also exposes a Type through its own getArrayType method.
 */
package data.instruction.array;

import data.instruction.TwoRegisterInstruction;
import data.types.Type;

public interface NewArrayInstruction extends TwoRegisterInstruction {

	Type getArrayType();

}
