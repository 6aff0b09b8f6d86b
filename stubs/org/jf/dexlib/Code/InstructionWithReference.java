package org.jf.dexlib.Code;

/**
 * Stand-in for old smali dexlib 1.x's InstructionWithReference: the item is a MethodIdItem, FieldIdItem,
 * StringIdItem or TypeIdItem.
 */
public interface InstructionWithReference {
    Object getReferencedItem();
}
