/*
 * Marker type for the five-register invoke shape that adds no members of its own.
 */
package data.instruction.method;

import data.instruction.FiveRegisterInvokeInstruction;

public interface InvokeVirtualInstruction extends FiveRegisterInvokeInstruction {

}
