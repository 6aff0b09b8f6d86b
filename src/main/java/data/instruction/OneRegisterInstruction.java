/*
 * Instructions with a single register operand, exposed as register A.
 */
package data.instruction;

public interface OneRegisterInstruction extends AbstractInstruction {
    int getRegisterA();
}
