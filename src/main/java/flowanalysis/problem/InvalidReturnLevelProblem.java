/*
 * Reports that the security level of a returned register's contents does not fit the return level
 * declared by the signature. It has fixed texts, no fields and an empty property map. The nested
 * Factory therefore returns a new instance, and deserialize then sets the stored location.
 */
package flowanalysis.problem;

import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.HashMap;
import java.util.Map;

public class InvalidReturnLevelProblem extends FlowAnalysisProblem
{
	public InvalidReturnLevelProblem()
	{
		super(new UnspecifiedLocation());
	}
	
	@Override public String getName() { return "Invalid Return Security Level"; }
	@Override public String getShortDescription() { return "Invalid return security level."; }
	@Override public String getProblemString() { return "The security level of the contents of the register [...] the return security level declared by the signature"; }
	@Override public String getType() { return "InvalidReturnLevel"; }
	@Override public Map<String, String> getPropertyMap()
	{
		return new HashMap<String, String>();
	}
	
	
	public static class Factory implements ProblemFactory
	{
		private Factory()
		{}
		
		public static Factory instance = new Factory();
		
		@Override
		public FlowAnalysisProblem createProblem(Map<String, String> propertyMap, DexWrapper dexFile)
		{
			return new InvalidReturnLevelProblem();
		}
	}
}
