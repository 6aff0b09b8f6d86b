package org.gjt.jclasslib.structures;

/** Stand-in for jclasslib's CPInfo: an entry of the constant pool. */
public abstract class CPInfo {
}
