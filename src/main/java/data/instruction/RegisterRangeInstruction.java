/*
 * Instructions addressing a contiguous run of registers by start and count.
 */
package data.instruction;

public interface RegisterRangeInstruction extends AbstractInstruction {
    int getStartRegister();
    int getNumRegisters();
}
