package org.jf.dexlib;

/** Stand-in for old smali dexlib 1.x's TypeIdItem: a type descriptor such as Lfoo/Bar;. */
public class TypeIdItem {

    private final String typeDescriptor;

    /**
     * Each call elsewhere makes a new item, and equals is identity here, so two items of one
     * descriptor differ; old dexlib's items compare equal.
     */
    public TypeIdItem(String typeDescriptor) {
        this.typeDescriptor = typeDescriptor;
    }

    public String getTypeDescriptor() {
        return typeDescriptor;
    }
}
