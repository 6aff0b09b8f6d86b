package org.jf.dexlib;

import org.jf.dexlib2.iface.reference.FieldReference;

/** Stand-in for old smali dexlib 1.x's FieldIdItem, over dexlib2's field reference. */
public class FieldIdItem {

    private final FieldReference field;

    public FieldIdItem(FieldReference field) {
        this.field = field;
    }

    /**
     * A new item each call, not dexlib 1.x's shared one.
     */
    public TypeIdItem getContainingClass() {
        return new TypeIdItem(field.getDefiningClass());
    }

    public StringIdItem getFieldName() {
        return new StringIdItem(field.getName());
    }

    public TypeIdItem getFieldType() {
        return new TypeIdItem(field.getType());
    }
}
