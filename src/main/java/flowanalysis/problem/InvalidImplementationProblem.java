/*
 * Reports that an implementation of a method has a less restrictive signature than the method it
 * implements. Both methods are stored in the property map by full name, and the nested Factory
 * resolves them again through the DexWrapper.
 */
package flowanalysis.problem;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.HashMap;
import java.util.Map;

public class InvalidImplementationProblem extends FlowAnalysisProblem
{
	/**
	 * The method being implemented; the problem text names it second, after the implementation.
	 */
	private DexMethod method;
	private DexMethod implementation;

	public InvalidImplementationProblem(DexMethod method, DexMethod implementation)
	{
		super(new UnspecifiedLocation());
		this.method = method;
		this.implementation = implementation;
	}

	@Override public String getName() { return "Invalid Implementation Signature"; }
	@Override public String getShortDescription() { return "Invalid signature of implementation."; }
	@Override public String getProblemString() { return "The implementation " + implementation.getFullName() + " of " + method.getFullName() + " has a signature which is less restrictive."; }
	@Override public String getType() { return "InvalidImplementation"; }

	@Override
	public Map<String, String> getPropertyMap()
	{
		HashMap<String, String> description = new HashMap<String, String>();
		description.put("method", method.getFullName());
		description.put("implementation", implementation.getFullName());
		return description;
	}

	public static class Factory implements ProblemFactory
	{
		/**
		 * Reached through getInstance rather than through a public field.
		 */
		private static Factory instance = new Factory();
		private Factory()
		{}
		public static Factory getInstance()
		{
			return instance;
		}

		@Override
		public FlowAnalysisProblem createProblem(
				Map<String, String> propertyMap,
				DexWrapper dexFile)
		{
			String methodName = propertyMap.get("method");
			DexMethod method = dexFile.getMethod(methodName);

			String implementationName = propertyMap.get("implementation");
			// The lookups use the full names written by getPropertyMap, so both methods have to
			// exist under those names in the given DexWrapper.
			DexMethod implementation = dexFile.getMethod(implementationName);

			return new InvalidImplementationProblem(method, implementation);
		}
	}
}
