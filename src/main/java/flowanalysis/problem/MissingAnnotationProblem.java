/*
 * Reports that no annotation exists for a method's signature at one combination of argument
 * security levels. The property map holds the method's full name and the levels encoded by
 * SecurityLevel.toKey. The nested Factory decodes the levels with fromKey and looks the method up
 * by name to rebuild the key.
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

public class MissingAnnotationProblem extends FlowAnalysisProblem
{
	/**
	 * Any SignatureKey is accepted; the texts and the property map read only its method and
	 * argument levels.
	 */
	private SignatureKey key;
	
	public MissingAnnotationProblem(SignatureKey key)
	{
		super(new UnspecifiedLocation());
		this.key = key;
	}

	@Override public String getName() { return "Missing Annotation"; }
	@Override public String getShortDescription() { return "Missing annotation."; }
	@Override public String getProblemString() { return "An annotation is missing for the signature of method " + key.getMethod().getFullName()
			 											 + " when called with arguments of the security levels "
			 											 + SecurityLevel.toKey(key.getArgumentLevels()); }
	@Override public String getType() { return "MissingAnnotation"; }
	
	@Override
	public Map<String, String> getPropertyMap()
	{
		HashMap<String, String> description = new HashMap<String, String>();
		description.put("method", key.getMethod().getFullName());
		description.put("argumentLevels", SecurityLevel.toKey(key.getArgumentLevels()));
		return description;
	}
	
	
	public static class Factory implements ProblemFactory
	{
		private Factory()
		{}
		
		public static Factory instance = new Factory();
		
		@Override
		public FlowAnalysisProblem createProblem(Map<String, String> propertyMap, DexWrapper dexFile)
		{
			String methodName = propertyMap.get("method");
			DexMethod method = dexFile.getMethod(methodName);
			
			String argumentLevelsString = propertyMap.get("argumentLevels");
			SecurityLevel[] argumentLevels = SecurityLevel.fromKey(argumentLevelsString);
			
			// Rebuilt as a StaticSignatureKey whatever key type was reported, because only the
			// method and the levels are stored.
			StaticSignatureKey key = new StaticSignatureKey(method, argumentLevels);
			
			return new MissingAnnotationProblem(key);
		}
	}
}
