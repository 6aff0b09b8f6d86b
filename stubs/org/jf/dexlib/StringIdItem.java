package org.jf.dexlib;

/** Stand-in for old smali dexlib 1.x's StringIdItem; it serves as its own string data item. */
public class StringIdItem {

    private final String value;

    public StringIdItem(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    public StringIdItem getStringDataItem() {
        return this;
    }
}
