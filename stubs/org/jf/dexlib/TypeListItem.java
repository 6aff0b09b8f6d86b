package org.jf.dexlib;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for old smali dexlib 1.x's TypeListItem. */
public class TypeListItem {

    private final List<TypeIdItem> types = new ArrayList<>();

    /**
     * New items, not dexlib 1.x's shared ones.
     */
    TypeListItem(List<? extends CharSequence> typeDescriptors) {
        for (CharSequence descriptor : typeDescriptors)
            types.add(new TypeIdItem(descriptor.toString()));
    }

    public List<TypeIdItem> getTypes() {
        return types;
    }
}
