/*
 * Register-range type that, like FilledNewArrayInstruction, also reports a Type through
 * getArrayType.
 */
package data.instruction.array;

import data.instruction.RegisterRangeInstruction;
import data.types.Type;

public interface FilledNewArrayRangeInstruction extends RegisterRangeInstruction {

	public Type getArrayType();

}
