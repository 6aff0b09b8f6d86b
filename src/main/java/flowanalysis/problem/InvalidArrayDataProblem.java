/*
 * Reports data written into an array at a security level higher than the array's content level. It
 * has fixed texts, no fields and an empty property map. The nested Factory therefore just returns
 * a new instance, and deserialize sets the stored location afterwards.
 */
package flowanalysis.problem;

import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.HashMap;
import java.util.Map;

public class InvalidArrayDataProblem extends FlowAnalysisProblem
{
	public InvalidArrayDataProblem()
	{
		super(new UnspecifiedLocation());
	}
	
	@Override public String getName() { return "Invalid Array Data"; }
	@Override public String getShortDescription() { return "Invalid data was written to an array."; }
	@Override public String getProblemString() { return "Data with a security level higher than the array content security level was written into an array"; }
	@Override public String getType() { return "InvalidArrayData"; }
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
			return new InvalidArrayDataProblem();
		}
	}
}
