package flowanalysis.problem;

import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;
import flowanalysis.reports.Flow;

import java.util.HashMap;
import java.util.Map;

/**
 * All text comes from the wrapped Flow. The flow is not written to the property map.
 */
public class ForbiddenFlowProblem extends FlowAnalysisProblem
{
	private static final long serialVersionUID = -5614689957502550776L;
	private Flow flow;

	public ForbiddenFlowProblem(Flow flow)
	{
		super(new UnspecifiedLocation());
		this.flow = flow;
	}

	@Override public String getName() { return flow.getName(); }
	@Override public String getShortDescription() { return flow.getShortDescription(); }
	@Override public String getProblemString() { return flow.getProblemString(); }
	@Override public String getType() { return "ForbiddenFlow"; }

	public Flow getFlow()
	{
		return flow;
	}

	@Override
	public Map<String, String> getPropertyMap()
	{
		return new HashMap<String, String>();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two problems are equal when their flows are equal; the location is not compared.
		if(obj instanceof ForbiddenFlowProblem)
		{
			ForbiddenFlowProblem problem = (ForbiddenFlowProblem) obj;
			return problem.getFlow().equals(flow);
		} else
			return false;
	}

	public static class Factory implements ProblemFactory
	{
		private Factory()
		{}

		/**
		 * Shared instance; the constructor is private.
		 */
		public static Factory instance = new Factory();

		@Override
		public FlowAnalysisProblem createProblem(
				Map<String, String> propertyMap,
				DexWrapper dexFile)
		{
			return new ExceptionProblem();
		}
	}
}
