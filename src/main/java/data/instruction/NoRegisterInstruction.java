/*
 * Marks instructions that take no register operands.
 */
package data.instruction;

public interface NoRegisterInstruction extends AbstractInstruction {
}
