/*
 * Holds a method's return security level as a signature value, ordered and joined through
 * SecurityLevel.
 */
package flowanalysis.IF;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureValue;

public class IFSignatureValue implements SignatureValue {
	private SecurityLevel returnLevel;
	
	public IFSignatureValue(SecurityLevel returnLevel) {
		this.returnLevel = returnLevel;
	}
	
	public SecurityLevel getReturnLevel() {
		return returnLevel;
	}
	
	@Override
	public SignatureValue leastUpperBound(SignatureValue signatureValue) {
		// Changes this object in place and returns it rather than a new value; passing a value
		// that is not IF throws ClassCastException.
		returnLevel = returnLevel.leastUpperBound(((IFSignatureValue) signatureValue).returnLevel);
		return this;
	}

	@Override
	public boolean isLessOrEqual(SignatureValue signatureValue) {
		return returnLevel.isLessOrEqual(((IFSignatureValue) signatureValue).returnLevel);
	}

	@Override
	public String toString() {
		return returnLevel.toString();
	}
}
