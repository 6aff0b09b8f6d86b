package org.jf.dexlib;

import java.util.ArrayList;
import java.util.List;

import org.jf.dexlib2.dexbacked.DexBackedClassDef;
import org.jf.dexlib2.dexbacked.DexBackedField;
import org.jf.dexlib2.dexbacked.DexBackedMethod;

/**
 * Stand-in for old smali dexlib 1.x's ClassDataItem: the members of a class in file order, duplicates
 * kept as there.
 */
public class ClassDataItem {

    private final EncodedMethod[] directMethods, virtualMethods;

    private final EncodedField[] instanceFields, staticFields;

    ClassDataItem(DexBackedClassDef classDef) {
        directMethods = methods(classDef.getDirectMethods(false));
        virtualMethods = methods(classDef.getVirtualMethods(false));
        instanceFields = fields(classDef.getInstanceFields(false));
        staticFields = fields(classDef.getStaticFields(false));
    }

    private static EncodedMethod[] methods(Iterable<? extends DexBackedMethod> methods) {
        List<EncodedMethod> list = new ArrayList<>();
        for (DexBackedMethod method : methods)
            list.add(new EncodedMethod(method));
        return list.toArray(new EncodedMethod[0]);
    }

    private static EncodedField[] fields(Iterable<? extends DexBackedField> fields) {
        List<EncodedField> list = new ArrayList<>();
        for (DexBackedField field : fields)
            list.add(new EncodedField(field));
        return list.toArray(new EncodedField[0]);
    }

    public EncodedMethod[] getDirectMethods() {
        return directMethods;
    }

    public EncodedMethod[] getVirtualMethods() {
        return virtualMethods;
    }

    public EncodedField[] getInstanceFields() {
        return instanceFields;
    }

    public EncodedField[] getStaticFields() {
        return staticFields;
    }

    public static class EncodedMethod {

        public final MethodIdItem method;

        public final int accessFlags;

        /** Null for a method without code. */
        public final CodeItem codeItem;

        EncodedMethod(DexBackedMethod method) {
            // Wraps the dexlib2 method itself, so each EncodedMethod gets its own new
            // MethodIdItem, unlike dexlib 1.x, where it is the one item the dex file holds.
            this.method = new MethodIdItem(method);
            accessFlags = method.getAccessFlags();
            CodeItem.Implementation code = (CodeItem.Implementation) method.getImplementation();
            codeItem = code == null ? null : new CodeItem(code);
        }
    }

    public static class EncodedField {

        public final FieldIdItem field;

        EncodedField(DexBackedField field) {
            this.field = new FieldIdItem(field);
        }
    }
}
