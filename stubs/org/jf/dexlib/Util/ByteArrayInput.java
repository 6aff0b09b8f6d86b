package org.jf.dexlib.Util;

import org.jf.dexlib2.dexbacked.DexBuffer;
import org.jf.dexlib2.dexbacked.DexReader;

/** Stand-in for old smali dexlib 1.x's ByteArrayInput: reads bytes and LEB128 values in turn. */
public class ByteArrayInput {

    private final DexReader<?> reader;

    public ByteArrayInput(byte[] bytes) {
        reader = new DexBuffer(bytes).readerAt(0);
    }

    public byte readByte() {
        return (byte) reader.readByte();
    }

    public int readUnsignedLeb128() {
        return reader.readBigUleb128();
    }

    public int readSignedLeb128() {
        return reader.readSleb128();
    }
}
