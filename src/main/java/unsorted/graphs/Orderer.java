/*
 * Strategy that turns a graph into a list ordering its nodes.
 */
package unsorted.graphs;

import java.util.List;

public interface Orderer {

	public <N> List<N> computeOrder(Graph<N> graph);
}
