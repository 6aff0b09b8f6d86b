/*
 * Invoke instructions whose arguments lie in a contiguous register range.
 */
package data.instruction;

public interface InvokeRangeInstruction extends InvokeInstruction, RegisterRangeInstruction {
}
