/*
 * Reports that an exception is thrown, with fixed texts and no location details. Its property map
 * is always empty, so the nested Factory ignores both arguments and returns a new instance;
 * deserialize then sets the location read from JSON.
 */
package flowanalysis.problem;

import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.HashMap;
import java.util.Map;

public class ExceptionProblem extends FlowAnalysisProblem
{
	private static final long serialVersionUID = -1446375643826053664L;

	public ExceptionProblem()
	{
		super(new UnspecifiedLocation());
	}

	@Override public String getName()
	{
		return "Exception Thrown";
	}

	@Override public String getShortDescription()
	{
		return "An exception is thrown.";
	}

	@Override public String getProblemString()
	{
		return "An exception is thrown";
	}
	
	@Override public String getType() { return "Exception"; }

	@Override
	public Map<String, String> getPropertyMap()
	{
		return new HashMap<String, String>();
	}
	
	public static class Factory implements ProblemFactory
	{
		private Factory()
		{}
		
		/**
		 * A public field rather than a getter; one instance is shared by every caller.
		 */
		public static Factory instance = new Factory();
		
		@Override
		public FlowAnalysisProblem createProblem(Map<String, String> propertyMap, DexWrapper dexFile)
		{
			return new ExceptionProblem();
		}
	}
}
