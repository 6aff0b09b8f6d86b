package flowanalysis.reports.flowgraph;

import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.Flow;
import flowanalysis.reports.exceptions.FailedToComputeFlowsException;
import flowanalysis.reports.flowgraph.nodes.CategoryNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import utils.MultiMap;

/**
 * Data-flow graph whose edges run from a node to where its data flows. Flows are found by walking
 * backwards from the sinks along predecessor links.
 */
public abstract class FlowGraph {

	public static final String placeHolderBeginQuote = "<beginQuote";
	public static final String placeHolderEndQuote = "<endQuote>";
	protected Set<CategoryNode> sinkNodes;
	protected Set<CategoryNode> sourceNodes;
	protected Map<String, FlowGraphNode> flowGraphNodes;

	private MultiMap<FlowGraphNode, FlowGraphNode> edges;
	private MultiMap<FlowGraphNode, FlowGraphNode> predecessors;

	public FlowGraph() {
		this.sinkNodes = new HashSet<CategoryNode>();
		this.sourceNodes = new HashSet<CategoryNode>();
		this.flowGraphNodes = new HashMap<String, FlowGraphNode>();

		this.edges = new MultiMap<FlowGraphNode, FlowGraphNode>();
		this.predecessors = new MultiMap<FlowGraphNode, FlowGraphNode>();
	}

	public void addFlow(FlowGraphNode from, FlowGraphNode to) {
		edges.put(from, to);
		// toAbstractDot only gives ids to edge-map keys. Without this, a node that is only a
		// target would print as null in the edge list. The value stays null, so readers of edges
		// must check for it.
		if (edges.getKeySet().contains(to) == false) {
			// Make sure every "to" node is a key of the edge map.
			edges.set(to, null);
		}
		predecessors.put(to, from);
	}

	/**
	 * Never returns null. A node with no recorded predecessors yields an empty set.
	 */
	private Set<FlowGraphNode> getPredecessors(FlowGraphNode node) {
		Set<FlowGraphNode> nodePredecessors = predecessors.get(node);
		if (nodePredecessors == null) {
			nodePredecessors = Collections.emptySet();
		}
		return nodePredecessors;
	}

	/**
	 * Create the potentialForbiddenFlows
	 */
	public CertificationResult getCertificationResult() throws FailedToComputeFlowsException {
		// Truncating mutates the graph: nodes not reachable from a sink are removed from the edge
		// map before returning.
		return getCertificationResult(true);
	}

	/**
	 * Depth-first backward walk from every sink. currentPath has the newest node at its head and
	 * the starting sink at its tail. branchDepths records the path size at each branch point, once
	 * for each further branch, and a 0 for each sink makes the dead end that ends the sink's walk
	 * clear the whole path.
	 */
	private CertificationResult getCertificationResult(boolean truncate) throws FailedToComputeFlowsException {
		CertificationResult result = createCertificationResult();

		boolean warnings = false;
		LinkedList<FlowGraphNode> worklist = new LinkedList<FlowGraphNode>();
		LinkedList<FlowGraphNode> currentPath = new LinkedList<FlowGraphNode>();

		/**
		 * contains the size of the current path if a branch occurrs in this path
		 */
		LinkedList<Integer> branchDepths = new LinkedList<Integer>();

		// Start the traversal of this flow graph on the sink
		for (CategoryNode sinkNode : sinkNodes) {
			worklist.push(sinkNode);
			branchDepths.push(0);
		}

		HashSet<FlowGraphNode> visited = new HashSet<FlowGraphNode>();
		while (worklist.isEmpty() == false) {

			FlowGraphNode node = worklist.pop();

			// Adds node to current path
			currentPath.push(node);
			if (truncate) {
				// visited only drives the pruning below. It never stops a node reached along
				// several paths from being walked again.
				visited.add(node);
			}

			if (sourceNodes.contains(node)) {
				CategoryNode sourceNode = (CategoryNode) node;
				// Save current path
				if (currentPath.getLast() instanceof CategoryNode) {
					CategoryNode sinkNode = (CategoryNode) (currentPath.getLast());
					result.addPotentialForbiddenFlow(createPotentialForbiddenFlow(sourceNode, sinkNode, currentPath));
				}
			}

			// We have reached a dead-end => path is incomplete (like a flow
			// from a secret source to a secret source).
			Set<FlowGraphNode> predecessors = getPredecessors(node);

			if (predecessors.isEmpty() && !branchDepths.isEmpty()) {
				// Check if all deadends have correct source
				currentPath.subList(0, currentPath.size() - branchDepths.pop()).clear();

				if (!(sourceNodes.contains(node))) {
					System.err.println("Warning: A node without predecessors has to be a source. node: "
							+ node.toString() + " in class " + node.getClassName() + " at method "
							+ node.getMethodName() + " with instruction " + node.getInstructionName());
					// Only flags the problem so every offending node is printed. The exception is
					// raised after the walk and after pruning.
					warnings = true;
				}
			} else {
				// calc if we have a branch, amount of predecessors that reached
				// the current node through a split path :
				int numberOfPredsInCurrentPath = 0;
				// Predecessors already on the path close a cycle and are not new branches.
				for (FlowGraphNode predecessor : predecessors) {
					if (currentPath.contains(predecessor)) {
						numberOfPredsInCurrentPath = numberOfPredsInCurrentPath + 1;
					}
				}
				// A branch point needs more than one unexplored predecessor. Example: 3
				// predecessors, 1 already on the path, leaves 2, so the depth is recorded once: the
				// dead end of each branch but the last returns to it.
				for (int branch = 1; branch < predecessors.size() - numberOfPredsInCurrentPath; branch++) {
					branchDepths.push(currentPath.size());
				}
				// With all predecessors on the path, the loop closes a dead end: back to the last branch.
				if (predecessors.size() == numberOfPredsInCurrentPath && !branchDepths.isEmpty()) {
					currentPath.subList(0, currentPath.size() - branchDepths.pop()).clear();
				}

				// If path is complete, continue on all predecessors. Order is
				// important. First element (head of list, bottom of stack) is on
				// longest (current) path
				for (FlowGraphNode predecessor : predecessors) {
					// Skipping nodes already on the path keeps cycles from looping forever.
					if (currentPath.contains(predecessor) == false) {
						worklist.push(predecessor);
					}
				}
			}
		}
		if (truncate) {
			// throw away not-visited nodes.
			edges.getKeySet().retainAll(visited);
			for (FlowGraphNode key : edges.getKeySet()) {
				Set<FlowGraphNode> values = edges.get(key);
				if (values != null) {
					values.retainAll(visited);
				}
			}
		}
		if (!worklist.isEmpty()) {
			throw new FailedToComputeFlowsException("There are still nodes on the heap, which should be visited.");
		}
		if (warnings) {
			throw new FailedToComputeFlowsException("A node without predecessors has to be a source.");
		}
		return result;
	}

	/**
	 * Overwrites fileName with the DOT text. I/O errors are printed, not thrown.
	 */
	public void toDotFile(String fileName) {
		File graph = new File(fileName);
		try (Writer output = new BufferedWriter(new FileWriter(graph))) {
			output.write(toDot());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String toDot() {
		// Literal double quotes in names are turned into '' first. The placeholders mark the
		// intended quotes and become real quotes only here.
		return toAbstractDot().replace(placeHolderBeginQuote, "\"").replace(placeHolderEndQuote, "\"");
	}

	/**
	 * Clusters nest class, then method, then instruction. A node goes into the deepest cluster its
	 * non-null names allow. "dummy" entries only make sure the enclosing cluster exists.
	 */
	private String toAbstractDot() {
		// Prepare
		HashMap<FlowGraphNode, String> names = new HashMap<FlowGraphNode, String>();
		MultiMap<String, String> classes = new MultiMap<String, String>();
		MultiMap<String, String> methods = new MultiMap<String, String>();
		MultiMap<String, String> instructions = new MultiMap<String, String>();

		// Start with the actual generation of the .dot string
		StringBuilder sb = new StringBuilder();
		if (edges.getKeySet().size() > 0) {
			sb.append("digraph G {\n");
		}

		int i = 0;
		// Generate the representations of the instructions and store their
		// corresponding keys
		for (FlowGraphNode location : edges.getKeySet()) {
			// Ids are n0, n1, ... in key-set iteration order. The edge section reuses them through
			// names.
			String id = new StringBuilder("n").append(i).toString();
			names.put(location, id);
			sb.append("\n\t").append(id).append(" ").append(location.toDot());
			i++;
			String className = location.getClassName();
			if (className != null) {
				className = className.replace("/", ".").replace("\"", "''");
				String methodName = location.getMethodName();
				if (methodName != null) {
					methodName = methodName.replace("/", ".").replace("\"", "''");
					String instructionName = location.getInstructionName();
					if (instructionName != null) {
						// dummy in any case is fine, but actually the value in
						// the map is not needed, because the "bottom" cluster
						// are the only elements and they are already stored in
						// the instructionCluster-Map

						// add node to class-cluster
						classes.put(className, "dummy");
						// add method node to methods cluster
						methods.put(className + "#" + methodName, "dummy");
						// get instructionName to ensure, that the same
						// instruction in different methods gets different
						// clusters
						String instrName = location.getInstructionName().replace("\"", "''");
						// add node to instruction cluster
						instructions.put(className + methodName + "#" + location.getInstructionNumber() + ":"
								+ instrName, id);
					} else {
						// add node to class-cluster
						classes.put(className, "dummy");
						// add node to method-cluster
						methods.put(className + "#" + methodName, id);
					}

				} else {
					// add node to class-cluster
					classes.put(className, id);
				}
			}

		}
		sb.append("\n\n");
		// generate subgraph for the classes
		int counterId = 0;
		// counterId is shared by class, method and instruction clusters, so every cluster name is
		// unique in the file.
		for (String classKey : classes.getKeySet()) {
			sb.append(
					"subgraph cluster_Class" + counterId + " {\n" + "  label = " + placeHolderBeginQuote + classKey
							+ placeHolderEndQuote + ";\n" + "  color=blue;\n  ");
			counterId++;
			// get all nodes, annotated to the class and place them in the
			// class-cluster
			for (String nodeOnClassLevel : classes.get(classKey)) {
				if (!nodeOnClassLevel.equals("dummy")) {
					sb.append(nodeOnClassLevel).append(";");
				}
			}
			sb.append("\n\n");
			// generate subgraphs for the methods which belong to this class
			for (String methodKey : methods.getKeySet()) {
				if (methodKey.startsWith(classKey + "#")) {
					// split methodname
					String methodName = methodKey.substring((methodKey.indexOf("#") + 1), methodKey.length());
					sb.append(
							"  subgraph cluster_Method" + counterId + " {\n" + "    label = " + placeHolderBeginQuote
									+ methodName + placeHolderEndQuote + ";\n" + "    color=green;\n    ");
					counterId++;
					// get all nodes, annotated to the methods and place them in
					// the method-cluster
					for (String nodeOnMethodLevel : methods.get(methodKey)) {
						if (!nodeOnMethodLevel.equals("dummy")) {
							sb.append(nodeOnMethodLevel).append(";");
						}
					}
					sb.append("\n\n");
					// generate subgraphs for the instructions, which belong to
					// this class and this method
					for (String instructionKey : instructions.getKeySet()) {
						// check if the instruction belongs to this class and method
						if (instructionKey.startsWith(classKey + methodName + "#")) {
							// if yes modify instructionName for
							// usability and name the subgraph
							String instructionName = instructionKey.substring((instructionKey.indexOf("#") + 1),
									instructionKey.length());
							if (instructionName.contains("invoke")) {
								// break the label before the first type descriptor
								int firstL = instructionName.indexOf("L");
								// Replaces the character just before the first 'L' with a DOT \n
								// escape, splitting the invoke label onto two lines.
								instructionName = instructionName.substring(0, firstL - 1) + "\\"
										+ "n" + instructionName.substring(firstL, instructionName.length());
							}
							sb.append(
									"    subgraph cluster_Instr" + counterId + " {\n" + "      style=filled;\n"
											+ "      color=lightgrey;\n" + "      label = " + placeHolderBeginQuote
											+ instructionName + placeHolderEndQuote + ";\n");
							counterId++;
							// add node to the instruction-cluster
							for (String nodeOnInstructionLevel : instructions.get(instructionKey)) {
								sb.append(nodeOnInstructionLevel).append(";");
							}
							sb.append("\n    }\n\n"); // end subgraph
						}
					}
					sb.append("  }\n\n"); // end subgraph
				}
			}
			sb.append("}\n\n"); // end subgraph
		}

		if (edges.getKeySet().size() > 0) {
			sb.append("\n");
		}
		// Generate the edge representation of the graph
		for (Map.Entry<FlowGraphNode, Set<FlowGraphNode>> entry : edges.entrySet()) {
			String id = names.get(entry.getKey());
			if (entry.getValue() != null) {
				for (FlowGraphNode location : entry.getValue()) {
					// Every target was made a key in addFlow, so names has an id for it.
					sb.append("\n\t").append(id).append(" -> ").append(names.get(location));
				}
			}
		}
		if (edges.getKeySet().size() > 0) {
			sb.append("\n\n}");
		}
		return sb.toString();
	}

	public abstract CertificationResult createCertificationResult();

	protected abstract Flow createPotentialForbiddenFlow(CategoryNode sourceNode, CategoryNode sinkNode,
			LinkedList<FlowGraphNode> path);
}
