package flowanalysis.algorithm.framework;

import data.DexClass;
import data.DexMethod;

import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ProgramCertifier;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

/**
 * Decides wether a call to a framework method is allowed similar to
 * MultiLevelFrameworkSignatures. In addition if a call to a high framework
 * method is used in a low class the class is made high by the certifier.
 * 
 */
public class CertifyingMultiLevelSignatures extends MultiLevelFrameworkSignatures
		implements FrameworkSignatures {

	private ProgramCertifier certifier;

	public CertifyingMultiLevelSignatures(FrameworkSignatures low,
			FrameworkSignatures high, FrameworkSignatures neutral,
			ProgramCertifier certifier) {
		super(low, high, neutral, certifier);
		this.lowSignatures = low;
		this.highSignatures = high;
		this.neutralSignatures = neutral;
		this.certifier = certifier;
	}

	/**
	 * Unlike the parent, a low class whose call matches only a high signature is raised to high
	 * instead of finding nothing. Neutral is tried before high, so a neutral match never raises
	 * the class.
	 */
	@Override
	protected SignatureValue lookUpSignatureValue(SignatureKey key) {
		DexMethod method = key.getMethod();
		DexClass clazz = method.getDeclaringClass();
		SecurityLevel classLevel = annotation.getClassLevel(clazz);
		if (classLevel == null) {
			classLevel = SecurityLevel.LOW;
		}
		SignatureValue signatureValue;
		if (classLevel == SecurityLevel.LOW) {
			// Look in the low level signatures first.
			signatureValue = lowSignatures.getSignatureValue(key);
			if (signatureValue != null) {
				return signatureValue;
			}

			// Then look in the neutral signatures.
			signatureValue = neutralSignatures.getSignatureValue(key);
			if (signatureValue != null) {
				return signatureValue;

			}

			// Only a high signature matches: the class is made high and the
			// certifier is notified of the change.
			signatureValue = highSignatures.getSignatureValue(key);
			if (signatureValue != null) {
				// The new level is stored in the shared annotation, so later lookups for this
				// class take the high branch.
				annotation.setClassLevel(clazz, SecurityLevel.HIGH);
				certifier.setChanged();
				return signatureValue;
			}
			
		}

		// This tests the level read on entry, so a class raised above has already returned. A
		// level other than LOW or HIGH finds nothing.
		if (classLevel == SecurityLevel.HIGH) {
			// Look in the high level signatures first.
			signatureValue = highSignatures.getSignatureValue(key);
			if (signatureValue != null) {
				return signatureValue;
			}
			// Then look in the neutral signatures.
			signatureValue = neutralSignatures.getSignatureValue(key);
			if (signatureValue != null) {
				return signatureValue;
			}
		}

		return null;
	}

}
