package flowanalysis.algorithm.framework;

import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

/**
 * Interface for all framework signatures 
 *
 */
public interface FrameworkSignatures {

	/**
	 * Return the signature value of the given signature key
	 * @param key the key for which the value has to be returned
	 * @return the signature value
	 */
    public SignatureValue getSignatureValue(SignatureKey key);
}
