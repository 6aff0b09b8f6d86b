/*
 * Orders nodes by a breadth-first walk backward from the exit nodes, the ones without successors,
 * following predecessor edges.
 */
package unsorted.graphs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReversePostorderer implements Orderer {

	@Override
	public <N> List<N> computeOrder(Graph<N> graph) {

		List<N> reversePostorder = new ArrayList<>();
		LinkedList<N> queue = new LinkedList<>();
		
		for (N node: graph.getNodes()) {
			//if exit, no successors
			if (graph.getSuccessorsOf(node).isEmpty()) {
				queue.add(node);
			}
		} 

		// Each node is appended at most once, because the list and queue checks stop re-queuing;
		// nodes from which no exit is reachable never appear.
		while (!queue.isEmpty()) {
			N node = queue.pop();
			reversePostorder.add(node);
			
			for (N predecessor: graph.getPredecessorsOf(node)) {
				
				if (!reversePostorder.contains(predecessor) && !queue.contains(predecessor)) {
					queue.add(predecessor);
				}	
			}
		}
		return reversePostorder;
	}

}
