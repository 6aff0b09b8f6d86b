package org.jf.dexlib;

import org.jf.dexlib2.iface.reference.MethodReference;

/** Stand-in for old smali dexlib 1.x's ProtoIdItem: a method's parameter and return types. */
public class ProtoIdItem {

    private final MethodReference method;

    ProtoIdItem(MethodReference method) {
        this.method = method;
    }

    /**
     * Never null here: no parameters give an empty list, where old dexlib gives null.
     */
    public TypeListItem getParameters() {
        return new TypeListItem(method.getParameterTypes());
    }

    public TypeIdItem getReturnType() {
        return new TypeIdItem(method.getReturnType());
    }

    /** For example (ILjava/lang/String;)V. */
    public String getPrototypeString() {
        return "(" + String.join("", method.getParameterTypes()) + ")" + method.getReturnType();
    }
}
