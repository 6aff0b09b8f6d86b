package org.jf.dexlib;

import org.jf.dexlib2.iface.reference.MethodReference;

/** Stand-in for old smali dexlib 1.x's MethodIdItem, over dexlib2's method reference. */
public class MethodIdItem {

    private final MethodReference method;

    public MethodIdItem(MethodReference method) {
        this.method = method;
    }

    /**
     * These getters make new items each call, not dexlib 1.x's shared ones.
     */
    public TypeIdItem getContainingClass() {
        return new TypeIdItem(method.getDefiningClass());
    }

    public StringIdItem getMethodName() {
        return new StringIdItem(method.getName());
    }

    public ProtoIdItem getPrototype() {
        return new ProtoIdItem(method);
    }
}
