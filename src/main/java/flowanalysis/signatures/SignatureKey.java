/*
 * Base of the static and context keys. It holds the method and the levels and defines the
 * equality, hashing and text form that the subclasses extend.
 */
package flowanalysis.signatures;

import data.DexMethod;

import flowanalysis.SecurityLevel;

import java.util.Arrays;

/**
 * Identifies a method signature: the method and one level per argument register (the receiver
 * first). The type systems and flow builders build their own arrays for the same key, so the
 * levels are compared element by element.
 */
public abstract class SignatureKey {
    private DexMethod method;
    private SecurityLevel[] argumentLevels;

    protected SignatureKey(DexMethod method, SecurityLevel[] argumentLevels) {
        this.method = method;
        // The array is stored as given, not copied. Changing it after a key is stored in a hash
        // map changes the key's hash and equality.
        this.argumentLevels = argumentLevels;
    }

    public DexMethod getMethod() {
        return this.method;
    }

    public SecurityLevel[] getArgumentLevels() {
        return this.argumentLevels;
    }

    /**
     * The same key for another method, as used for dispatch to implementations.
     */
    public abstract SignatureKey cloneWithMethod(DexMethod method);

    @Override
    public boolean equals(Object obj) {
        // Exact class comparison keeps a StaticSignatureKey and a ContextSignatureKey for the same
        // method and levels unequal.
        if (obj == null || obj.getClass() != this.getClass())
            return false;

        SignatureKey other = (SignatureKey) obj;
        return this.method.equals(other.method) && Arrays.equals(this.argumentLevels, other.argumentLevels);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode agrees with Arrays.equals, so equal arrays built separately give equal
        // hashes.
        return 31 * this.method.hashCode() + Arrays.hashCode(this.argumentLevels);
    }

    /**
     * For example "Lcom/x/A;->m(I):lh"; fromString of the subclasses reads it back.
     */
    @Override
    public String toString() {
        return this.method.getFullName() + ":" + SecurityLevel.toKey(this.argumentLevels);
    }
}
