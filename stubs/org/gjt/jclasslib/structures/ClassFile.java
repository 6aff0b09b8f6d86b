package org.gjt.jclasslib.structures;

import java.io.DataInputStream;
import java.io.IOException;

import org.gjt.jclasslib.structures.constants.ConstantClassInfo;

/**
 * Stand-in for jclasslib's ClassFile: the constant pool (indexed as in the file; only its class
 * entries are kept), flags, super class, interfaces, fields and methods. Attributes are skipped.
 */
public class ClassFile {

    private final CPInfo[] constantPool;

    private final int accessFlags;

    private final String superClassName;

    private final int[] interfaces;

    private final FieldInfo[] fields;

    private final MethodInfo[] methods;

    /**
     * The whole class is read in this constructor, while jclasslib's ClassFile is made empty and
     * then filled by its read method.
     */
    public ClassFile(DataInputStream in) throws IOException, InvalidByteCodeException {
        if (in.readInt() != 0xCAFEBABE)
            throw new InvalidByteCodeException("not a class file");
        // The versions are read and dropped here, where jclasslib's ClassFile keeps them.
        in.readInt(); // minor and major version
        int count = in.readUnsignedShort();
        String[] texts = new String[count];
        int[] classNames = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
            case 1: // Utf8, in the modified UTF-8 that readUTF reads
                texts[i] = in.readUTF();
                break;
            case 7: // Class
                classNames[i] = in.readUnsignedShort();
                break;
            case 5: // Long and Double take two entries
            case 6:
                in.readLong();
                i++;
                break;
            case 15: // MethodHandle
                in.skipNBytes(3);
                break;
            case 8: // String, MethodType, Module, Package
            case 16:
            case 19:
            case 20:
                in.skipNBytes(2);
                break;
            case 3: // Integer, Float, the member references, NameAndType, (Invoke)Dynamic
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
                in.skipNBytes(4);
                break;
            default:
                throw new InvalidByteCodeException("unknown constant pool tag " + tag);
            }
        }
        constantPool = new CPInfo[count];
        for (int i = 1; i < count; i++)
            if (classNames[i] != 0)
                constantPool[i] = new ConstantClassInfo(texts[classNames[i]]);
        accessFlags = in.readUnsignedShort();
        // The index of this class is dropped here, where jclasslib's ClassFile keeps it and gives
        // this class's name.
        in.readUnsignedShort(); // this class
        int superClass = in.readUnsignedShort();
        superClassName = superClass == 0 ? null : texts[classNames[superClass]];
        interfaces = new int[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++)
            interfaces[i] = in.readUnsignedShort();
        fields = new FieldInfo[in.readUnsignedShort()];
        for (int i = 0; i < fields.length; i++)
            fields[i] = new FieldInfo(in.readUnsignedShort(), texts[in.readUnsignedShort()], texts[readMember(in)]);
        methods = new MethodInfo[in.readUnsignedShort()];
        for (int i = 0; i < methods.length; i++)
            methods[i] = new MethodInfo(in.readUnsignedShort(), texts[in.readUnsignedShort()], texts[readMember(in)]);
    }

    /** Reads a member's descriptor index and skips its attributes. */
    private static int readMember(DataInputStream in) throws IOException {
        int descriptor = in.readUnsignedShort();
        for (int attributes = in.readUnsignedShort(); attributes > 0; attributes--) {
            in.readUnsignedShort();
            in.skipNBytes(in.readInt() & 0xffffffffL);
        }
        return descriptor;
    }

    public CPInfo[] getConstantPool() {
        return constantPool;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    /** The internal name, such as java/lang/Object; null for a class without a super class. */
    public String getSuperClassName() {
        return superClassName;
    }

    /** The constant pool indices of the interfaces' class entries. */
    public int[] getInterfaces() {
        return interfaces;
    }

    public FieldInfo[] getFields() {
        return fields;
    }

    public MethodInfo[] getMethods() {
        return methods;
    }
}
