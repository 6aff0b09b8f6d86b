/*
 * Reports an invalid security environment, with fixed texts and no stored details. Its property
 * map is always empty, so the nested Factory returns a fresh instance regardless of the map or the
 * DexWrapper. deserialize afterwards restores the location read from JSON.
 */
package flowanalysis.problem;

import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.HashMap;
import java.util.Map;

public class InvalidSecurityEnvironmentProblem extends FlowAnalysisProblem
{
	public InvalidSecurityEnvironmentProblem()
	{
		super(new UnspecifiedLocation());
	}
	
	@Override public String getName() { return "Invalid Security Environment"; }
	@Override public String getShortDescription() { return "Invalid security environment."; }
	@Override public String getProblemString() { return "The security level of the contents of the register [...] the return security level declared by the signature"; }
	@Override public String getType() { return "InvalidSecurityEnvironment"; }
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
			return new InvalidSecurityEnvironmentProblem();
		}
	}
}
