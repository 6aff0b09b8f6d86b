package org.jf.dexlib.Util;

/** Stand-in for old smali dexlib 1.x's AccessFlags: the flags that the wrapper tests. */
public enum AccessFlags {
    STATIC(0x8), INTERFACE(0x200), ABSTRACT(0x400);

    private final int value;

    AccessFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
