package flowanalysis.algorithm.framework;

import data.DexClass;
import data.DexMethod;

import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ProgramAnnotation;
import flowanalysis.algorithm.ProgramVerifier;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

/**
 * Decides wether a call to a framework method is allowed, using low, high and
 * neutral signatures depending on the level of the declaring class.
 * 
 * 
 */
public class MultiLevelFrameworkSignatures implements FrameworkSignatures {

	protected FrameworkSignatures lowSignatures;

	protected FrameworkSignatures highSignatures;

	protected FrameworkSignatures neutralSignatures;

	protected ProgramAnnotation annotation;

	public MultiLevelFrameworkSignatures(FrameworkSignatures lowSignatures,
			FrameworkSignatures highSignatures,
			FrameworkSignatures neutralSignatures, ProgramVerifier verifier) {
		this.lowSignatures = lowSignatures;
		this.highSignatures = highSignatures;
		this.neutralSignatures = neutralSignatures;
		// Only the annotation is kept. Levels are read from it on each lookup, so changes made
		// after construction are seen.
		annotation = verifier.getAnnotation();
	}

	@Override
	public SignatureValue getSignatureValue(SignatureKey key) {
		DexMethod method = key.getMethod();
		return findSignatureValue(method.getDeclaringClass(), key);
	}

	/**
	 * Searches for a super signature of the given <code>dexClass</code>. First
	 * the current class is searched then all super classes and interface
	 * classes.
	 * 
	 * @param dexClass
	 *            the class where the search starts
	 * @param key
	 *            the key for which a super signature should be found
	 * @return the super signature if found
	 */
	private SignatureValue findSignatureValue(DexClass dexClass,
			SignatureKey key) {
		String methodName = key.getMethod().getName();
		SignatureValue signature;
		// The key is moved to this class's own method, so the lookup uses this class's level and
		// signatures.
		if (dexClass.declaresMethod(methodName)) {
			DexMethod newmethod = dexClass.getMethod(methodName);
			SignatureKey newKey = key.cloneWithMethod(newmethod);
			signature = lookUpSignatureValue(newKey);
			if (signature != null) {
				return signature;
			}
		}
		// Search order is this class, then the whole superclass chain (each superclass with its
		// interfaces), then this class's interfaces. The first hit wins.
		DexClass superClass = dexClass.getSuperClass();
		if (superClass != null) {
			signature = findSignatureValue(superClass, key);
			if (signature != null) {
				return signature;
			}
		}
		for (DexClass interfaze : dexClass.getInterfaces()) {
			signature = findSignatureValue(interfaze, key);
			if (signature != null) {
				return signature;
			}
		}
		return null;
	}

	/**
	 * Looks a super signature up in the level signature object corresponding
	 * to the level of the class declaring the method of the given key.
	 * 
	 * @param key
	 *            the key for which a super signature should be returned
	 * @return the super signature if found
	 */
	protected SignatureValue lookUpSignatureValue(SignatureKey key) {
		DexMethod method = key.getMethod();
		DexClass clazz = method.getDeclaringClass();

		SecurityLevel classLevel = annotation.getClassLevel(clazz);
		if (classLevel == null) {
			classLevel = SecurityLevel.LOW;
		}
		SignatureValue signature;
		// An unannotated class counts as low. Any level other than LOW uses the high signatures.
		if (classLevel == SecurityLevel.LOW) {
			signature = lowSignatures.getSignatureValue(key);
		} else {
			signature = highSignatures.getSignatureValue(key);
		}

		// Neutral signatures are the fallback for both levels.
		if (signature == null) {
			signature = neutralSignatures.getSignatureValue(key);
		}

		return signature;
	}

}
