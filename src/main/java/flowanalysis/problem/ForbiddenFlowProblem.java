/*
 * Reports a forbidden flow from a source category to a sink category, with no code location. Two
 * problems are equal when their flows are equal, and the hash uses only the two categories. The
 * nested Factory reverses getPropertyMap: it parses the stored node text back into FlowNode
 * objects in their original order and appends them to a new Flow.
 */
package flowanalysis.problem;

import data.DexWrapper;

import flowanalysis.problem.location.UnspecifiedLocation;
import flowanalysis.reports.Flow;
import flowanalysis.reports.FlowNode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import utils.Pair;

/**
 * All text comes from the wrapped Flow. The property map holds its categories and its nodes (as a
 * JSON array of [type, content] pairs per node), from which the factory rebuilds it.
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
		HashMap<String, String> description = new HashMap<String, String>();
		description.put("sourceCategory", flow.getSourceCategory());
		description.put("sinkCategory", flow.getSinkCategory());
		JSONArray nodes = new JSONArray();
		for (FlowNode node : flow.getNodes())
		{
			// Each detail pair becomes a two-element array, so a node with details (t1, c1) and
			// (t2, c2) is stored as [["t1","c1"],["t2","c2"]].
			JSONArray details = new JSONArray();
			for (Pair<String, String> detail : node.getDetails())
				details.put(new JSONArray().put(detail.first).put(detail.second));
			nodes.put(details);
		}
		// The array is kept as text because property values have to be strings; the factory parses
		// it again.
		description.put("nodes", nodes.toString());
		return description;
	}

	@Override
	public boolean equals(Object obj)
	{
		// instanceof is false for null, so equals(null) returns false.
		if(obj instanceof ForbiddenFlowProblem)
		{
			ForbiddenFlowProblem problem = (ForbiddenFlowProblem) obj;
			return problem.getFlow().equals(flow);
		} else
			return false;
	}

	@Override
	public int hashCode()
	{
		// Equal flows have equal categories.
		return 31 * flow.getSourceCategory().hashCode() + flow.getSinkCategory().hashCode();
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
			Flow flow = new Flow(propertyMap.get("sourceCategory"), propertyMap.get("sinkCategory"));
			try
			{
				JSONArray nodes = new JSONArray(propertyMap.get("nodes"));
				// Node order is kept: node i of the stored array becomes the i-th node added.
				for (int i = 0; i < nodes.length(); i++)
				{
					FlowNode node = new FlowNode();
					JSONArray details = nodes.getJSONArray(i);
					for (int j = 0; j < details.length(); j++)
						node.add(details.getJSONArray(j).getString(0), details.getJSONArray(j).getString(1));
					flow.getNodes().add(node);
				}
			} catch (JSONException e)
			{
				// Malformed node text surfaces as an unchecked exception, so createProblem
				// declares no checked exception.
				throw new RuntimeException(e);
			}
			return new ForbiddenFlowProblem(flow);
		}
	}
}
