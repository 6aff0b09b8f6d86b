/*
 * Reports an invalid field security level, with fixed texts, no fields and no location details.
 * The property map is always empty, so the nested Factory ignores its arguments and returns a
 * fresh instance, which deserialize then relocates.
 */
package flowanalysis.problem;

import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.HashMap;
import java.util.Map;

public class InvalidFieldLevelProblem extends FlowAnalysisProblem
{
	public InvalidFieldLevelProblem()
	{
		super(new UnspecifiedLocation());
	}
	
	@Override public String getName() { return "Invalid Field Level"; }
	@Override public String getShortDescription() { return "Invalid field level."; }
	@Override public String getProblemString() { return "Invalid field level"; }
	@Override public String getType() { return "InvalidFieldLevel"; }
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
			return new InvalidFieldLevelProblem();
		}
	}
}
