package data.instruction;

// an invoke instruction that is encoded with 5 registers
public interface FiveRegisterInvokeInstruction extends InvokeInstruction, FiveRegisterInstruction {
}
