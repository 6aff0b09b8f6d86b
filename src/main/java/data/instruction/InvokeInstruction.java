package data.instruction;

import data.DexMethodReference;

/**
 * Both the five-register and range encodings implement this, so read arguments through
 * getRegisterAtArgumentPosition.
 */
public interface InvokeInstruction extends AbstractInstruction {
    /**
     * Get the method reference of this invoke instruction
     * @return DexMethodReference of this instruction
     */
    DexMethodReference getMethod();

    /**
     * Get the number of registers that are passed to the invoked method
     */
    int getNumRegisters();

    /**
     * Get the argument register at a specified argument position
     * @param argumentPosition position of the argument
     */
    int getRegisterAtArgumentPosition(int argumentPosition);
}
