/*
 * Arithmetic and bitwise operators an instruction may apply, including three shift kinds.
 */
package data.instruction;

public enum ArithmeticOperation {
    ADD, SUB, MUL, DIV, REM, AND, OR, XOR, SHL, SHR, USHR
}
