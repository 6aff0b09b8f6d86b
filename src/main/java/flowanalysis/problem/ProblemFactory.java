/*
 * Rebuilds a problem from its stored property map, using the loaded dex data to resolve names.
 */
package flowanalysis.problem;

import data.DexWrapper;

import java.util.Map;

public interface ProblemFactory
{
	FlowAnalysisProblem createProblem(Map<String, String> propertyMap, DexWrapper dexFile);
}
