package org.gjt.jclasslib.structures;

/** Stand-in for jclasslib's FieldInfo. */
public class FieldInfo extends ClassMember {

    /**
     * Takes the name and descriptor as text, where jclasslib keeps constant pool indexes.
     */
    FieldInfo(int accessFlags, String name, String descriptor) {
        super(accessFlags, name, descriptor);
    }
}
