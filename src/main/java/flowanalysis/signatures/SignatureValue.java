/*
 * Interface for signature values that are compared and joined as lattice elements; leastUpperBound
 * changes the receiver.
 */
package flowanalysis.signatures;

/**
 * The value of a method signature, an element of a lattice.
 */
public interface SignatureValue {

    /**
     * Joins the argument into this value and returns this value.
     */
    public SignatureValue leastUpperBound(SignatureValue signatureValue);

    public boolean isLessOrEqual(SignatureValue signatureValue);
}
