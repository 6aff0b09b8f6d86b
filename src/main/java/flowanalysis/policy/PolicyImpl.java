package flowanalysis.policy;

import data.DexClass;
import data.DexMethod;
import data.DexWrapper;
import data.instruction.AbstractInstruction;
import data.instruction.InvokeInstruction;

import flowanalysis.ProgramPoint;
import flowanalysis.SecurityLevel;
import flowanalysis.signatures.ContextSignatureKey;
import flowanalysis.signatures.SignatureKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unsorted.StringPropagationAnalysis;
import unsorted.UriPropagationAnalysis;

import utils.MultiMap;

/**
 * A concrete Policy.
 */
public class PolicyImpl
	implements Policy, PolicyCategory
{

	/**
	 * Methods that return secret information (sources).
	 */
	private HashSet<DexMethod> getters = new HashSet<DexMethod>();

	/**
	 * Entry points and the security levels of their arguments.
	 */
	private HashMap<DexMethod, SecurityLevel[]> entryPoints = new HashMap<DexMethod, SecurityLevel[]>();

	/**
	 * Methods that should not receive secret arguments (sinks).
	 */
	private HashSet<DexMethod> setters = new HashSet<DexMethod>();

	/**
	 * Methods which return secrets depending on their string arguments.
	 */
	private HashMap<DexMethod, int[]> stringArgumentSensitiveGetters = new HashMap<DexMethod, int[]>();

	/**
	 * Methods which return secrets depending on their URI arguments.
	 */
	private HashMap<DexMethod, int[]> uriArgumentSensitiveGetters = new HashMap<DexMethod, int[]>();

	/**
	 * Strings which are forbidden for String-Analysis.
	 */
	private HashSet<String> forbiddenStrings = new HashSet<String>();

	/**
	 * Uris which are forbidden for URI-Analysis.
	 */
	private HashSet<String> forbiddenUris = new HashSet<String>();


	/**
	 * maps entry points to source categories
	 */
	private Map<DexMethod,Set<String>> sourceCategoriesOfEntryPoint = new HashMap<DexMethod, Set<String>>();

	/**
	 * maps getters to source categories
	 */
	private Map<DexMethod,Set<String>> sourceCategoriesOfGetter = new HashMap<DexMethod, Set<String>>();

	/**
	 * maps forbidden strings to their source categories
	 */
	private MultiMap<String, String> forbiddenStringCategories = new MultiMap<String, String>();

	/**
	 * maps forbidden URIs to their source categories
	 */
	private MultiMap<String, String> forbiddenUriCategories = new MultiMap<String, String>();

	/**
	 * maps setter to sink categories
	 */
	private Map<DexMethod,Set<String>> sinkCategoriesOfSetter = new HashMap<DexMethod, Set<String>>();


	/**
	 * Used to build the string and URI propagation analyses and to resolve entry-point classes in
	 * the hierarchy.
	 */
	private DexWrapper dexFile;


	/**
	 * @param dexFile the DexWrapper of the analyzed dex file
	 */
	public PolicyImpl (DexWrapper dexFile)
	{
		this.dexFile = dexFile;
	}


	/**
	 * Creates the category set on first use; the put is needed because a new set is not yet in the
	 * map.
	 */
	private void addSourceCategoryOfEntryPoint (DexMethod dexMethod, String sourceCategoryName)
	{
		Set<String> names = sourceCategoriesOfEntryPoint.get(dexMethod);
		if (names == null) names = new HashSet<String>();
		names.add(sourceCategoryName);
		sourceCategoriesOfEntryPoint.put(dexMethod, names);
	}

	@Override
	public Set<String> getSourceCategoriesOfEntryPoint(DexMethod dexMethod)
	{
		// The stored set itself is returned; a method with no categories gets an immutable empty
		// set.
		Set<String> result = sourceCategoriesOfEntryPoint.get(dexMethod);
		if (result == null) result = Collections.emptySet();
		return result;
	}


	private void addSourceCategoryOfGetter (DexMethod dexMethod, String sourceCategoryName)
	{
		Set<String> names = sourceCategoriesOfGetter.get(dexMethod);
		if (names == null) names = new HashSet<String>();
		names.add(sourceCategoryName);
		sourceCategoriesOfGetter.put(dexMethod, names);
	}

	@Override
	public Set<String> getSourceCategoriesOfGetter(DexMethod dexMethod)
	{
		Set<String> result = sourceCategoriesOfGetter.get(dexMethod);
		if (result == null) result = Collections.emptySet();
		return result;
	}

	@Override
	public Set<String> getSourceCategoriesOfStringArgumentSensitiveGetter (DexMethod method, DexMethod callingMethod, AbstractInstruction callInstruction)
	{
		Set<String> result;
		// Methods which return secrets depending on their arguments.
		if (!stringArgumentSensitiveGetters.containsKey(method)) result = Collections.emptySet();
		else
		{
			// A fresh analysis is built for each query, limited to the calling method and tracking
			// only the registered forbidden strings.
			StringPropagationAnalysis spa = new StringPropagationAnalysis(dexFile, callingMethod, forbiddenStrings);
			result = new HashSet<String>();
			for (int argumentPosition: stringArgumentSensitiveGetters.get(method))
			{
				// callInstruction must be an InvokeInstruction, otherwise the cast throws
				// ClassCastException.
				int register = ((InvokeInstruction) callInstruction).getRegisterAtArgumentPosition(argumentPosition);
				// Every string the analysis reports for the register adds all categories that
				// string was registered under with addForbiddenString.
				for (String argument: spa.getStrings(callInstruction, register)) result.addAll(forbiddenStringCategories.get(argument));
			}
		}
		return result;
	}

	@Override
	public Set<String> getSourceCategoriesOfUriArgumentSensitiveGetter (DexMethod method, DexMethod callingMethod, AbstractInstruction callInstruction)
	{
		Set<String> result;
		// Methods which return secrets depending on their arguments.
		if (!uriArgumentSensitiveGetters.containsKey(method)) result = Collections.emptySet();
		else
		{
			// Same scheme as the string case, but for the registered forbidden URIs and their
			// categories.
			UriPropagationAnalysis upa = new UriPropagationAnalysis(dexFile, callingMethod, forbiddenUris);
			result = new HashSet<String>();
			for (int argumentPosition: uriArgumentSensitiveGetters.get(method))
			{
				int register = ((InvokeInstruction) callInstruction).getRegisterAtArgumentPosition(argumentPosition);
				for (String argument: upa.getUris(callInstruction, register)) result.addAll(forbiddenUriCategories.get(argument));
			}
		}
		return result;
	}


	/**
	 * Creates the category set on first use; the put is needed because a new set is not yet in the
	 * map.
	 */
	private void addSinkCategoryOfSetter (DexMethod dexMethod, String sinkCategoryName)
	{
		Set<String> names = sinkCategoriesOfSetter.get(dexMethod);
		if (names == null) names = new HashSet<String>();
		names.add(sinkCategoryName);
		sinkCategoriesOfSetter.put(dexMethod, names);
	}

	@Override
	public Set<String> getSinkCategoriesOfSetter(DexMethod dexMethod)
	{
		Set<String> result = sinkCategoriesOfSetter.get(dexMethod);
		if (result == null) result = Collections.emptySet();
		return result;
	}

	@Override
	public boolean isForbiddenSinkCall (SignatureKey key)
	{
		boolean result = false;
		// Only ContextSignatureKey is accepted; any other SignatureKey throws ClassCastException
		// here.
		ContextSignatureKey csKey = ((ContextSignatureKey) key);
		DexMethod method = csKey.getMethod();
		SecurityLevel[] argumentLevels = csKey.getArgumentLevels();

		// Only registered setters can be forbidden. One argument above LOW is enough; for example,
		// levels [LOW, HIGH] give true.
		if (this.setters.contains(method))
		{
			// Report error if any argument is a secret.
			for (int i = 0; i < argumentLevels.length; i++)
			{
				if (!argumentLevels[i].isLessOrEqual(SecurityLevel.LOW))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}


	@Override
	public boolean returnsSecretInformation (SignatureKey key)
	{
		boolean result;

		ContextSignatureKey csKey = ((ContextSignatureKey) key);
		ProgramPoint callPoint = csKey.getCallPoint();
		DexMethod method = csKey.getMethod();

		DexMethod callingMethod = callPoint.getMethod();
		// The call point must hold an InvokeInstruction, otherwise the cast throws.
		InvokeInstruction callInstruction = (InvokeInstruction) (callPoint.getInstruction());

		// If the current method is a source we produce the secret
		// output for its return value.
		if (getters.contains(method))
		{
			// Plain getters are secret regardless of their arguments.
			result = true;
		}
		else
		{
			if (stringArgumentSensitiveGetters.keySet().contains(method))
			{
				StringPropagationAnalysis stringAnalysis = new StringPropagationAnalysis(dexFile, callingMethod, forbiddenStrings);
				for (int argumentPosition: stringArgumentSensitiveGetters.get(method))
				{
					int register = callInstruction.getRegisterAtArgumentPosition(argumentPosition);
					// Returns at the first argument that may carry a forbidden string, so the URI
					// check is then skipped.
					if (stringAnalysis.containsForbiddenArgument(callInstruction, register)) return true;
				}
			}

			// Reached only when no string argument matched; a method may be registered for both
			// kinds.
			if (uriArgumentSensitiveGetters.keySet().contains(method))
			{
				UriPropagationAnalysis uriAnalysis = new UriPropagationAnalysis(dexFile, callingMethod, forbiddenUris);
				for (int argumentPosition: uriArgumentSensitiveGetters.get(method))
				{
					int register = callInstruction.getRegisterAtArgumentPosition(argumentPosition);
					if (uriAnalysis.containsForbiddenArgument(callInstruction, register)) return true;
				}
			}

			result = false;
		}
		return result;
	}

	@Override
	public SecurityLevel[] getEntryPointArgumentLevels (DexMethod method)
	{
		// Get argument label information for defined entry points.
		SecurityLevel[] entryPointArgumentLevels = this.entryPoints.get(method);

		// Methods without registered levels get a new all-LOW array with one entry per argument
		// register; registered arrays are returned as stored.
		if (entryPointArgumentLevels == null)
		{
			// if not given we set all levels to 'low'
			entryPointArgumentLevels = new SecurityLevel[method.getNumArgumentRegisters()];
			Arrays.fill(entryPointArgumentLevels, SecurityLevel.LOW);
		}
		return entryPointArgumentLevels;
	}

	/**
	 * Adds a getter method to the policy.
	 *
	 * @param method The signature of a method whose return value is secretly provided to an app.
	 */
	public void addGetterMethod(DexMethod method, String sourceCategory)
	{
		this.getters.add(method);
		addSourceCategoryOfGetter(method, sourceCategory);
	}

	/**
	 * Adds a setter method to the policy.
	 *
	 * @param method The signature of a method that the analysis should not propagate secrets to.
	 */
	public void addSetterMethod (DexMethod method, String sinkCategory)
	{
		this.setters.add(method);
		addSinkCategoryOfSetter(method, sinkCategory);
	}

	/**
	 * Adds an entry point to the policy.
	 *
	 * @param dexMethod The method corresponding to the entry point.
	 * @param argumentLevels The information which of the arguments are a secret or public at the entry point.
	 */
	public void addEntryPoint (DexMethod dexMethod, SecurityLevel[] argumentLevels, String sourceCategory)
	{
		// Resolve the declaring class so that all invocation targets of the method are known in the hierarchy.
		dexFile.resolveClass(dexMethod.getDeclaringClass(), DexClass.HIERARCHY);
		// Every invocation target receives the levels and category. A target with levels of its
		// own gets a joined copy, so the array stored for the others stays as given.
		for (DexMethod implementation: dexFile.getHierarchy().getInvocationTargets(dexMethod))
		{
			setArgumentLevels(implementation, argumentLevels);
			addSourceCategoryOfEntryPoint(implementation, sourceCategory);
		}
	}


	/**
	 * Sets the levels for the arguments of the given method.
	 *
	 * @param dexMethod The method whose arguments are considered.
	 * @param argumentLevels The levels that should be set for the arguments.
	 *
	 */
	private void setArgumentLevels (DexMethod dexMethod, SecurityLevel[] argumentLevels)
	{
		// if some arguments are already set to a certain level, we take the lub of the old level and the new level for these arguments.
		SecurityLevel[] oldLevels = entryPoints.get(dexMethod);

		if (oldLevels != null)
		{
			// Registering the same method twice with arrays of different length fails here.
			if (oldLevels.length != argumentLevels.length) throw new RuntimeException();
			// Joins into a copy, e.g. old [LOW, HIGH] and new [HIGH, LOW] give [HIGH, HIGH].
			argumentLevels = argumentLevels.clone();
			for (int i=0; i<oldLevels.length; i++) argumentLevels[i] = argumentLevels[i].leastUpperBound(oldLevels[i]);
		}

		entryPoints.put(dexMethod, argumentLevels);
	}

	/**
	 * Adds a getter whose result is secret depending on the string arguments at the given positions.
	 */
	public void addStringArgumentSensitiveGetter (DexMethod dexMethod, int[] arguments)
	{
		// Replaces any positions registered earlier for this method; positions go to
		// getRegisterAtArgumentPosition.
		stringArgumentSensitiveGetters.put(dexMethod, arguments);
	}


	/**
	 * Adds a getter whose result is secret depending on the URI arguments at the given positions.
	 */
	public void addUriArgumentSensitiveGetter (DexMethod dexMethod, int[] arguments)
	{
		// Replaces any positions registered earlier for this method.
		uriArgumentSensitiveGetters.put(dexMethod, arguments);
	}


	/**
	 * Adds a forbidden string.
	 */
	public void addForbiddenString (String string, String category)
	{
		// The set feeds the propagation analysis and the multimap resolves categories, so both are
		// updated together.
		forbiddenStrings.add(string);
		forbiddenStringCategories.put(string, category);
	}


	/**
	 * Adds a forbidden URI.
	 */
	public void addForbiddenUri (String uri, String category)
	{
		// The set feeds the propagation analysis and the multimap resolves categories, so both are
		// updated together.
		forbiddenUris.add(uri);
		forbiddenUriCategories.put(uri, category);
	}

}
