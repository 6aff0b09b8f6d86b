/*
 * Instructions that access a field expose the referenced field.
 */
package data.instruction;

import data.DexFieldReference;

public interface FieldAccessInstruction extends AbstractInstruction {
    DexFieldReference getField();
}
