/*
 * Hook that binds a constraint checker to the signature key being typed.
 */
package flowanalysis.algorithm;

import flowanalysis.signatures.SignatureKey;

public interface ConstraintVerifier {

    void setAnnotations(SignatureKey key);

}
