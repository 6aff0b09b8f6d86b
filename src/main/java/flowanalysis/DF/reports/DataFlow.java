/*
 * Describes one forbidden data flow as two feature nodes, one for the source and one for the sink,
 * each holding its category and the place in the code where it occurs. The path's second node and
 * its next-to-last node must both be RegisterNodes, so the path needs at least two nodes. Only
 * argument and return-value sources are accepted, and any other kind of source node throws.
 */
package flowanalysis.DF.reports;

import data.instruction.AbstractInstruction;

import flowanalysis.reports.Flow;
import flowanalysis.reports.FlowNode;
import flowanalysis.reports.flowgraph.nodes.ArgumentNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;
import flowanalysis.reports.flowgraph.nodes.RegisterNode;
import flowanalysis.reports.flowgraph.nodes.ReturnValueNode;

import java.util.LinkedList;

public class DataFlow extends Flow {

	private static final long serialVersionUID = 1407134686832834190L;

	public DataFlow(String from, String to, LinkedList<FlowGraphNode> currentPath) {
		super(from, to);

		FlowNode sourceFeatureNode = new FlowNode();
		sourceFeatureNode.add("category", sourceCategory);

		FlowNode sinkFeatures = new FlowNode();
		sinkFeatures.add("category", sinkCategory);

		FlowGraphNode sourceNode = currentPath.get(0);
		RegisterNode registerNodeAfterSource = (RegisterNode) currentPath.get(1);

		if (sourceNode instanceof ArgumentNode) {
			sourceFeatureNode.add("class", registerNodeAfterSource.getMethod().getDeclaringClass().getName());
			sourceFeatureNode.add("method", registerNodeAfterSource.getMethod().getName());
		} else if (sourceNode instanceof ReturnValueNode) {
			sourceFeatureNode.add("class", registerNodeAfterSource.getMethod().getDeclaringClass().getName());
			sourceFeatureNode.add("method", registerNodeAfterSource.getMethod().getName());
			// For a return-value source, the reported instruction is the one just before the
			// register node's instruction, found by using its id minus one as a list index: a
			// register node at instruction 7 yields instruction 6.
			AbstractInstruction instr = registerNodeAfterSource.getMethod().getCode()
					.getInstructions().get(registerNodeAfterSource.getInstruction().getId() - 1);
			sourceFeatureNode.add("line", String.valueOf(instr.getCodeLine()));
			sourceFeatureNode.add("instr. num", String.valueOf(instr.getId()));
			sourceFeatureNode.add("instruction", instr.toString());
		} else {
			throw new RuntimeException("The node after the source is neigther of instance ArgumentNode nor of ReturnValueNode.");
		}

		// The next-to-last node is the register whose value reaches the sink.
		RegisterNode registerNodeBeforeSink = (RegisterNode) currentPath.get(currentPath.size() - 2);

		sinkFeatures.add("class", registerNodeBeforeSink.getMethod().getDeclaringClass().getName());
		sinkFeatures.add("method", registerNodeBeforeSink.getMethod().getName());
		sinkFeatures.add("line", String.valueOf(registerNodeBeforeSink.getInstruction().getCodeLine()));
		sinkFeatures.add("instr. num.", String.valueOf(registerNodeBeforeSink.getInstruction().getId()));
		sinkFeatures.add("instruction", registerNodeBeforeSink.getInstruction().toString());
		// The source features are added before the sink features, so the nodes list always holds
		// them in that order.
		getNodes().add(sourceFeatureNode);
		getNodes().add(sinkFeatures);
	}

	@Override
	public String getName() {
		return "Forbidden Flow";
	}

}
