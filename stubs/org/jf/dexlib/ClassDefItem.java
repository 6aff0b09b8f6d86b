package org.jf.dexlib;

import org.jf.dexlib2.dexbacked.DexBackedClassDef;

/** Stand-in for old smali dexlib 1.x's ClassDefItem, over dexlib2's class definition. */
public class ClassDefItem {

    private final DexBackedClassDef classDef;

    /** Read once: the wrapper asks for it again for each method. */
    private ClassDataItem classData;

    ClassDefItem(DexBackedClassDef classDef) {
        this.classDef = classDef;
    }

    public TypeIdItem getClassType() {
        return new TypeIdItem(classDef.getType());
    }

    /** Null for a class without a super class. */
    public TypeIdItem getSuperclass() {
        return classDef.getSuperclass() == null ? null : new TypeIdItem(classDef.getSuperclass());
    }

    public TypeListItem getInterfaces() {
        return new TypeListItem(classDef.getInterfaces());
    }

    public int getAccessFlags() {
        return classDef.getAccessFlags();
    }

    /**
     * Never null here: a class without members gets empty arrays, where old dexlib gives null.
     */
    public ClassDataItem getClassData() {
        if (classData == null)
            classData = new ClassDataItem(classDef);
        return classData;
    }
}
