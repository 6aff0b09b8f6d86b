/*
 * Visitor whose argument and result share one type, mapping a value to another value.
 */
package unsorted;

public interface IdentityInstructionVisitor<T> extends InstructionVisitor<T, T>
{

}
