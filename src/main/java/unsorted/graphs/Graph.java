/*
 * Directed graph with entry nodes, all nodes, and per-node predecessor and successor lists.
 */
package unsorted.graphs;

import java.util.List;

public interface Graph<Node> extends Iterable<Node> {
	
	public List<Node> getEntries();
	public List<Node> getNodes();
	public List<Node> getPredecessorsOf(Node node);
	public List<Node> getSuccessorsOf(Node node);
}
