package org.gjt.jclasslib.structures.constants;

import org.gjt.jclasslib.structures.CPInfo;

/** Stand-in for jclasslib's ConstantClassInfo: a class entry of the constant pool. */
public class ConstantClassInfo extends CPInfo {

    private final String name;

    /**
     * Takes the name itself, where jclasslib's entry keeps the index of its name.
     */
    public ConstantClassInfo(String name) {
        this.name = name;
    }

    /** The internal name, with slashes, such as java/lang/Object. */
    public String getName() {
        return name;
    }
}
