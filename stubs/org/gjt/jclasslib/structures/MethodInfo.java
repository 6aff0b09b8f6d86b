package org.gjt.jclasslib.structures;

/** Stand-in for jclasslib's MethodInfo. */
public class MethodInfo extends ClassMember {

    /**
     * Takes the name and descriptor as text, where jclasslib keeps constant pool indexes.
     */
    MethodInfo(int accessFlags, String name, String descriptor) {
        super(accessFlags, name, descriptor);
    }
}
