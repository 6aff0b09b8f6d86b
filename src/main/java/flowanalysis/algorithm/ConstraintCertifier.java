package flowanalysis.algorithm;

import flowanalysis.signatures.SignatureKey;

/**
 * Adds the per-key MethodCertifier hand-off used while certifying.
 */
public interface ConstraintCertifier extends ConstraintVerifier {
    /**
     * Sets the MethodCertifier in charge of a context.
     */
    void setMethodCertifier(SignatureKey key, MethodCertifier certifier);
}
