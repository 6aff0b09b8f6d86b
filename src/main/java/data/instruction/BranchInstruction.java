/*
 * Marks branching instructions without adding methods to AbstractInstruction.
 */
package data.instruction;

public interface BranchInstruction extends AbstractInstruction {
}
