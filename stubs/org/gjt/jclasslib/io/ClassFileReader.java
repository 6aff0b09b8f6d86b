package org.gjt.jclasslib.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

/** Stand-in for jclasslib's ClassFileReader: reads a class file and closes the stream. */
public class ClassFileReader {

    public static ClassFile readFromInputStream(InputStream stream) throws InvalidByteCodeException, IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(stream))) {
            return new ClassFile(in);
        }
    }
}
