package org.gjt.jclasslib.structures;

/** Stand-in for jclasslib's InvalidByteCodeException: the input is no class file. */
public class InvalidByteCodeException extends Exception {

    public InvalidByteCodeException(String message) {
        super(message);
    }
}
