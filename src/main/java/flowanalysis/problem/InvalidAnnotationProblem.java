package flowanalysis.problem;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.SecurityLevel;
import flowanalysis.problem.location.UnspecifiedLocation;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.StaticSignatureKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The property map is always empty, so nothing from the key is written out by serialize.
 */
public class InvalidAnnotationProblem extends FlowAnalysisProblem
{
	private SignatureKey key;
	
	/**
	 * Private; instances come from the two named methods below or from Factory.
	 */
	private InvalidAnnotationProblem(SignatureKey key, String message)
	{
		super(new UnspecifiedLocation());
		this.key = key;
	}
	
	/**
	 * For a first instruction whose level does not match the function arguments.
	 */
	public static InvalidAnnotationProblem invalidFirstAnnotation(SignatureKey key)
	{
		return new InvalidAnnotationProblem(key, "The level of the first instruction does not match to function arguments.");
	}
	
	/**
	 * For an invalid annotation on a successor instruction.
	 */
	public static InvalidAnnotationProblem invalidSuccessorAnnotation(SignatureKey key)
	{
		return new InvalidAnnotationProblem(key, "Invalid successor annotation.");
	}

	@Override public String getName() { return "Invalid Annotation"; }
	@Override public String getShortDescription() { return "Invalid annotation."; }
	@Override public String getProblemString() { return "Invalid annotation"; }
	@Override public String getType() { return "InvalidAnnotation"; }

	@Override
	public Map<String, String> getPropertyMap()
	{
		return new HashMap<String, String>();
	}

	public static class Factory implements ProblemFactory
	{
		private Factory()
		{}

		public static Factory instance = new Factory();

		@Override
		public FlowAnalysisProblem createProblem(
				Map<String, String> propertyMap,
				DexWrapper dexFile)
		{
			String methodName = propertyMap.get("method");
			DexMethod method = dexFile.getMethod(methodName);

			String argumentLevelsString = propertyMap.get("argumentLevels");
			// Expects the string format produced by SecurityLevel.toKey.
			SecurityLevel[] argumentLevels = SecurityLevel.fromKey(argumentLevelsString);

			// Rebuilt as a StaticSignatureKey, so no call point is involved.
			StaticSignatureKey key = new StaticSignatureKey(method, argumentLevels);

			return new InvalidAnnotationProblem(key, "");
		}
	}
}
