package flowanalysis.policy;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.SecurityLevel;
import flowanalysis.exception.InvalidPolicyException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONWrapper;

/**
 * Responsible for parsing a <code>Policy</code> from a json template.
 * 
 *
 */
public class JsonPolicyFactory{

	/**
	 * Returns a <code>Policy</code> for the given subcategories, dexfile and template file.
	 * @param sources set of enabled sources
	 * @param sinks set of enables sinks
	 * @param dexFile dexfile against which the policy should be parsed
	 * @param policyTemplate json policy template file
	 * @return policy for given subcategories, dexfile and template
	 * @throws InvalidPolicyException if the template cannot be read or parsed
	 */
	public static Policy parsePolicy(Set<String> sources, Set<String> sinks,
			DexWrapper dexFile, File policyTemplate)
			throws InvalidPolicyException {

		final PolicyImpl policy = new PolicyImpl(
				dexFile);
		try {
	

			// The four top-level objects "stringArgumentSensitiveGetters",
			// "uriArgumentSensitiveGetters", "sources" and "sinks" are all required. A missing one
			// throws JSONException and the whole parse fails.
			final JSONObject jsObject = JSONWrapper.parseJSON(policyTemplate);

			// parse string argument getters
			{
				JSONObject jsStringArgumentGetters = jsObject
						.getJSONObject("stringArgumentSensitiveGetters");

				Iterator<String> classes = jsStringArgumentGetters.keys();

				while (classes.hasNext()) {
					String className = classes.next();
					JSONObject jsClass = jsStringArgumentGetters
							.getJSONObject(className);

					Iterator<String> methodNames = jsClass.keys();

					while (methodNames.hasNext()) {
						// add methods of the specific class
						String methodName = methodNames.next();

						// get argument Strings
						JSONArray jsArguments = jsClass.getJSONArray(methodName);
						// Indices are kept in template order.
						int[] arguments = new int[jsArguments.length()];

						// parse argument indices
						for (int i = 0; i < jsArguments.length(); i++) {
							// Indices are written as strings in the template. A non-numeric one
							// throws NumberFormatException, which is not turned into
							// InvalidPolicyException.
							arguments[i] = Integer.valueOf(jsArguments
									.getString(i));
						}

						// add getter method to policy
						policy.addStringArgumentSensitiveGetter(
								dexFile.getMethod(className, methodName),
								arguments);

					}

				}
			}
			// parse uri argument getters
			{
				JSONObject jsUriArgumentGetters = jsObject
						.getJSONObject("uriArgumentSensitiveGetters");

				Iterator<String> classes = jsUriArgumentGetters.keys();

				while (classes.hasNext()) {
					String className = classes.next();
					JSONObject jsClass = jsUriArgumentGetters
							.getJSONObject(className);

					Iterator<String> methodNames = jsClass.keys();

					while (methodNames.hasNext()) {
						// add methods of the specific class
						String methodName = methodNames.next();

						// get argument Strings
						JSONArray jsArguments = jsClass.getJSONArray(methodName);
						int[] arguments = new int[jsArguments.length()];

						// parse argument indices
						for (int i = 0; i < jsArguments.length(); i++) {
							arguments[i] = Integer.valueOf(jsArguments
									.getString(i));
						}

						// add getter method to policy
						policy.addUriArgumentSensitiveGetter(
								dexFile.getMethod(className, methodName),
								arguments);

					}

				}
			}

			// Parse sources
			{

				JSONObject jsSources = jsObject.getJSONObject("sources");

				// Only the requested sources are read, and each must exist in "sources". Template
				// sources not asked for are ignored.
				for (String src : sources) {

					JSONObject jsSource = jsSources.getJSONObject(src);

					Iterator<String> classNames = jsSource.keys();

					while (classNames.hasNext()) {
						// add classes of the specific source
						String className = classNames.next();
						JSONObject jsClass = jsSource.getJSONObject(className);

						// add getter methods of a specific class to the policy
						if (jsClass.has("getters")) {

							JSONArray jsGetter = jsClass.getJSONArray("getters");
							for (int i = 0; i < jsGetter.length(); i++) {

								// add getter method to policy
								policy.addGetterMethod(dexFile.getMethod(
										className, jsGetter.getString(i)), src);

							}
						}

						// add entry methods of a specific class to the policy
						if (jsClass.has("entryPoints")) {

							JSONObject jsEntry = jsClass
									.getJSONObject("entryPoints");

							Iterator<String> methodNames = jsEntry.keys();
							while (methodNames.hasNext()) {
								// add methods of the specific class
								String methodName = methodNames.next();
								String attributes = jsEntry
										.getString(methodName);

								// The template string is parsed with a fixed "l" in front, so the
								// template itself never gives that leading level.
								SecurityLevel[] argumentLevels = SecurityLevel
										.fromKey("l" + attributes);
								DexMethod dexMethod = dexFile.getMethod(
										className, methodName);
								policy.addEntryPoint(dexMethod, argumentLevels,
										src);

							}

						}

						// add forbidden strings
						if (jsClass.has("forbiddenStrings")) {
							JSONArray jsArguments = jsClass
									.getJSONArray("forbiddenStrings");
							// add forbidden strings to policy
							for (int i = 0; i < jsArguments.length(); i++) {
								// Forbidden strings and uris are recorded per source category; the
								// class name is not passed on.
								policy.addForbiddenString(jsArguments
										.getString(i), src);
							}
						}

						// add forbidden uris
						if (jsClass.has("forbiddenUris")) {
							JSONArray jsArguments = jsClass
									.getJSONArray("forbiddenUris");
							// add forbidden uris to policy
							for (int i = 0; i < jsArguments.length(); i++) {
								policy.addForbiddenUri(
										jsArguments.getString(i), src);
							}
						}

					}
				}
			}
			// Parse sinks
			{
				JSONObject jsSinks = jsObject.getJSONObject("sinks");

				// Only the requested sinks are read, and each must exist in "sinks". Per class,
				// only "setters" is read.
				for (String sink : sinks) {
					JSONObject jsSink = jsSinks.getJSONObject(sink);

					Iterator<String> classNames = jsSink.keys();

					while (classNames.hasNext()) {
						String className = classNames.next();

						JSONObject jsClass = jsSink.getJSONObject(className);

						// add setter methods of a specific class to the policy
						if (jsClass.has("setters")) {

							JSONArray jsSetter = jsClass.getJSONArray("setters");
							for (int i = 0; i < jsSetter.length(); i++) {

								policy.addSetterMethod(dexFile.getMethod(
										className, jsSetter.getString(i)), sink);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// Read errors and malformed JSON both become InvalidPolicyException, so no partly
			// filled policy is returned.
			throw new InvalidPolicyException(
					"Error while reading the policy template file.", e);
		} catch (JSONException e) {
			throw new InvalidPolicyException(
					"Error while reading the policy template file.", e);
		}

		return policy;
	}

}
