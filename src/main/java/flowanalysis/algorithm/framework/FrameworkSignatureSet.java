package flowanalysis.algorithm.framework;

import data.DexMethod;

import flowanalysis.IF.IFSignatureValue;
import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

import java.util.HashMap;

/**
 * Holds signatures of trusted methods which are used to compute the "super
 * signature"
 * 
 * 
 */
class FrameworkSignatureSet implements FrameworkSignatures {
	/**
	 * Each method maps to its signatures. A signature holds one level per argument register, with
	 * the return level last. A null argument level accepts any level.
	 */
	private HashMap<DexMethod, SecurityLevel[][]> signatures;

	public FrameworkSignatureSet() {
		signatures = new HashMap<DexMethod, SecurityLevel[][]>();
	}

	/**
	 * The first signature in stored order whose argument levels match wins. The result is null if
	 * the method has no entry or nothing matches.
	 */
	@Override
	public SignatureValue getSignatureValue(SignatureKey key) {
		IFSignatureValue value = null;

		DexMethod method = key.getMethod();
		SecurityLevel[] argumentLevels = key.getArgumentLevels();

		SecurityLevel[][] argsList = signatures.get(method);
		// Get specific signature for method
		if (argsList != null) {
			// For each signature
			for (SecurityLevel[] args : argsList) {
				// Check all arguments if they lie in a level that is allowed by
				// the signature
				boolean match = true;
				// Only the first argumentLevels.length entries are compared, so the return slot is
				// not checked when the key has one level per register.
				for (int i = 0; i < argumentLevels.length; i++) {
					if (args[i] == null || args[i] == argumentLevels[i]) {
						// signature accepts the argument at position i
						continue;
					} else {
						// signature level differs from the argument level
						match = false;
						break;
					}
				}
				if (match) {
					// The last entry is the return level; a missing level
					// means low
					SecurityLevel level = args[args.length - 1];
					if (level == null) {
						return new IFSignatureValue(SecurityLevel.LOW);
					} else {
						return new IFSignatureValue(args[args.length - 1]);
					}
				}
			}
		}
		return value;
	}

	public void putTrustedMethod(DexMethod dexMethod,
			SecurityLevel[][] arguments) {
		// There is one slot per argument register plus the return level, e.g. 2 registers give
		// arrays of length 3.
		int length = dexMethod.getNumArgumentRegisters() + 1;
		for (SecurityLevel[] args : arguments) {
			if (args.length != length) {
				throw new IllegalArgumentException(dexMethod.getFullName());
			}
		}
		// This replaces any signatures stored earlier for the same method.
		signatures.put(dexMethod, arguments);
	}

}
