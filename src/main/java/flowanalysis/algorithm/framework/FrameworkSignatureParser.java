/*
 * Reads a JSON policy template that maps class names to optional "neutral", "low" and "high"
 * objects, each mapping method names to arrays of level strings, and fills three
 * FrameworkSignatureSet instances from it. Both public entry points build the same three sets
 * through one shared parser and differ only in the wrapper returned: MultiLevelFrameworkSignatures
 * takes a verifier, and CertifyingMultiLevelSignatures takes a certifier that may raise a class to
 * high during lookups. Read and JSON errors surface as unchecked RuntimeExceptions.
 */
package flowanalysis.algorithm.framework;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ProgramCertifier;
import flowanalysis.algorithm.ProgramVerifier;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONWrapper;

public class FrameworkSignatureParser {

	/**
	 * Fills the three given sets in place; a class object may name any subset of the three levels,
	 * and a missing key is skipped.
	 */
	private static void parseTrustedMethodsInternal(DexWrapper dexFile,
			File policyTemplate, FrameworkSignatureSet neutralSet,
			FrameworkSignatureSet lowSet, FrameworkSignatureSet highSet) {
		try {

			JSONObject jsTrustedClasses = JSONWrapper.parseJSON(policyTemplate);

			Iterator<String> classNames = jsTrustedClasses.keys();
			while (classNames.hasNext()) {
				String className = classNames.next();

				final JSONObject jsClassSignatures = jsTrustedClasses
						.getJSONObject(className);

				if (jsClassSignatures.has("neutral")) {
					JSONObject jsNeutral = jsClassSignatures
							.getJSONObject("neutral");
					parseTrustedMethodsSet(dexFile, className, jsNeutral,
							neutralSet);
				}
				if (jsClassSignatures.has("low")) {
					JSONObject jsLow = jsClassSignatures.getJSONObject("low");
					parseTrustedMethodsSet(dexFile, className, jsLow, lowSet);
				}

				if (jsClassSignatures.has("high")) {
					JSONObject jsHigh = jsClassSignatures.getJSONObject("high");
					parseTrustedMethodsSet(dexFile, className, jsHigh, highSet);
				}

			}

		} catch (IOException e) {
			// IOException and JSONException are wrapped unchecked, so the public methods declare
			// no checked exceptions.
			throw new RuntimeException(
					"Error while reading the trusted method file.", e);
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error while reading the trusted method file.", e);
		}
	}

	public static FrameworkSignatures parseTrustedMethods(DexWrapper dexFile,
			File policyTemplate, ProgramVerifier verifier) {
		final FrameworkSignatureSet neutralSet = new FrameworkSignatureSet();
		final FrameworkSignatureSet lowSet = new FrameworkSignatureSet();
		final FrameworkSignatureSet highSet = new FrameworkSignatureSet();

		parseTrustedMethodsInternal(dexFile, policyTemplate, neutralSet,
				lowSet, highSet);

		// The verifier supplies the annotation used to pick the low or high set from the declaring
		// class's level.
		return new MultiLevelFrameworkSignatures(lowSet, highSet, neutralSet,
				verifier);	
	}

	public static FrameworkSignatures parseCertifyingTrustedMethods(
			DexWrapper dexFile, File policyTemplate, ProgramCertifier certifier) {
		final FrameworkSignatureSet neutralSet = new FrameworkSignatureSet();
		final FrameworkSignatureSet lowSet = new FrameworkSignatureSet();
		final FrameworkSignatureSet highSet = new FrameworkSignatureSet();

		parseTrustedMethodsInternal(dexFile, policyTemplate, neutralSet,
				lowSet, highSet);

		return new CertifyingMultiLevelSignatures(lowSet, highSet, neutralSet,
				certifier);	
	}

	/**
	 * Each method name maps to an array of level strings, and string i becomes alternative
	 * signature i through SecurityLevel.fromKey.
	 */
	private static void parseTrustedMethodsSet(DexWrapper dexFile,
			String className, JSONObject json,
			FrameworkSignatureSet trustedMethodsSet) throws JSONException {
		Iterator<String> methodNames = json.keys();
		// Iterate over methods
		while (methodNames.hasNext()) {
			final String methodName = methodNames.next();
			final JSONArray jsMethodLevels = json.getJSONArray(methodName);

			// If a method appears twice in one set, the later entry replaces the earlier one,
			// because putTrustedMethod stores into a HashMap.
			final DexMethod method = dexFile.getMethod(className, methodName);

			SecurityLevel[][] methodSignatures = new SecurityLevel[jsMethodLevels
					.length()][];

			// iterate over signatures for specific method
			for (int i = 0; i < jsMethodLevels.length(); i++) {
				final String levels = jsMethodLevels.getString(i);

				SecurityLevel[] levelArray = SecurityLevel.fromKey(levels);

				methodSignatures[i] = levelArray;
			}
			// Throws IllegalArgumentException if any signature's length differs from the method's
			// argument register count plus one, since the last slot is the return level.
			trustedMethodsSet.putTrustedMethod(method, methodSignatures);
		}
	}

}
