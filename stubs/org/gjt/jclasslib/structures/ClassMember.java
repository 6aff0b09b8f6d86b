package org.gjt.jclasslib.structures;

/** Stand-in for jclasslib's ClassMember: a field or method with its flags, name and descriptor. */
public abstract class ClassMember {

    private final int accessFlags;

    private final String name, descriptor;

    ClassMember(int accessFlags, String name, String descriptor) {
        this.accessFlags = accessFlags;
        this.name = name;
        this.descriptor = descriptor;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public String getName() {
        return name;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
