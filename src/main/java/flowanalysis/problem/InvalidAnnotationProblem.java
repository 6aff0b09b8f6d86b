/*
 * Reports an annotation that fails a check for one method signature, with no code location.
 * Outside this class, instances come only from the two static methods, and each of them fixes the
 * message. The nested Factory can still reach the private constructor, and it restores whatever
 * message was stored.
 */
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
 * The property map holds the key's method and argument levels and the message, which the factory
 * reads back.
 */
public class InvalidAnnotationProblem extends FlowAnalysisProblem
{
	private SignatureKey key;
	private String message;
	
	/**
	 * Private, so code outside this class can only get one of the two fixed messages.
	 */
	private InvalidAnnotationProblem(SignatureKey key, String message)
	{
		super(new UnspecifiedLocation());
		this.key = key;
		this.message = message;
	}
	
	public static InvalidAnnotationProblem invalidFirstAnnotation(SignatureKey key)
	{
		return new InvalidAnnotationProblem(key, "The level of the first instruction does not match to function arguments.");
	}
	
	public static InvalidAnnotationProblem invalidSuccessorAnnotation(SignatureKey key)
	{
		return new InvalidAnnotationProblem(key, "Invalid successor annotation.");
	}

	@Override public String getName() { return "Invalid Annotation"; }
	@Override public String getShortDescription() { return "Invalid annotation."; }
	/**
	 * The text chosen by whichever static method built this instance, or the stored text when
	 * rebuilt.
	 */
	@Override public String getProblemString() { return message; }
	@Override public String getType() { return "InvalidAnnotation"; }

	@Override
	public Map<String, String> getPropertyMap()
	{
		HashMap<String, String> description = new HashMap<String, String>();
		description.put("method", key.getMethod().getFullName());
		description.put("argumentLevels", SecurityLevel.toKey(key.getArgumentLevels()));
		description.put("message", message);
		return description;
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
			SecurityLevel[] argumentLevels = SecurityLevel.fromKey(argumentLevelsString);

			// Always rebuilt as a StaticSignatureKey, whatever kind of key the problem was created
			// with; only the method and the levels come back.
			StaticSignatureKey key = new StaticSignatureKey(method, argumentLevels);

			// The message is read back verbatim, so a restored problem keeps whichever of the two
			// texts it had.
			return new InvalidAnnotationProblem(key, propertyMap.get("message"));
		}
	}
}
