/*
 * Reports a method call made in a high security environment, naming only the called method. The
 * property map holds that method's full name. The nested Factory looks the name up again in the
 * DexWrapper. No call site is kept, so the location stays unspecified until deserialize sets the
 * stored one.
 */
package flowanalysis.problem;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.HashMap;
import java.util.Map;

public class InvalidMethodCallProblem extends FlowAnalysisProblem
{
	/**
	 * The only state; both the problem text and the property map read its full name.
	 */
	private DexMethod calledMethod;
	
	public InvalidMethodCallProblem(DexMethod calledMethod)
	{
		super(new UnspecifiedLocation());
		this.calledMethod = calledMethod;
	}

	@Override public String getName() { return "Invalid Method Call"; }
	@Override public String getShortDescription() { return "Method call in a high environment."; }
	@Override public String getProblemString() { return "Call of method " + calledMethod.getFullName() + " in a high environment."; }
	@Override public String getType() { return "InvalidMethodCall"; }

	@Override
	public Map<String, String> getPropertyMap()
	{
		Map<String, String> propertyMap = new HashMap<String, String>();
		propertyMap.put("calledMethod", calledMethod.getFullName());
		return propertyMap;
	}
	
	
	public static class Factory implements ProblemFactory
	{
		private Factory()
		{}
		
		public static Factory instance = new Factory();
		
		@Override
		public FlowAnalysisProblem createProblem(Map<String, String> propertyMap, DexWrapper dexFile)
		{
			String calledMethodName = propertyMap.get("calledMethod");
			// The method is found by the full name stored under calledMethod; nothing else is
			// needed to rebuild the problem.
			DexMethod calledMethod = dexFile.getMethod(calledMethodName);
			return new InvalidMethodCallProblem(calledMethod);
		}
	}
}
