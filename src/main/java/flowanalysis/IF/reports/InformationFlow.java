/*
 * Turns a flow-graph path from a source category to a sink category into a report entry with two
 * feature nodes, one for the source and one for the sink, and records whether the flow is
 * implicit.
 */
package flowanalysis.IF.reports;

import data.instruction.AbstractInstruction;

import flowanalysis.reports.Flow;
import flowanalysis.reports.FlowNode;
import flowanalysis.reports.flowgraph.nodes.ArgumentNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;
import flowanalysis.reports.flowgraph.nodes.RegisterNode;
import flowanalysis.reports.flowgraph.nodes.ReturnValueNode;

import java.util.LinkedList;

public class InformationFlow extends Flow {
	private static final long serialVersionUID = -7456119164664743939L;
	
	private boolean isImplicit;

	public InformationFlow(String from, String to, LinkedList<FlowGraphNode> currentPath, boolean isImplicit) {
		super(from, to);
		
		this.isImplicit = isImplicit;
		
		// Each feature node starts with its category and is then filled with location details
		// taken from the path.
		FlowNode sourceFeatureNode = new FlowNode();
		sourceFeatureNode.add("category", sourceCategory);
		
		FlowNode sinkFeatures = new FlowNode();
		sinkFeatures.add("category", sinkCategory);
		
		// set source feature nodes
		FlowGraphNode sourceNode = currentPath.get(0);
		// The path must have a RegisterNode right after the source and right before the sink;
		// otherwise a ClassCastException is thrown.
		RegisterNode registerNodeAfterSource = (RegisterNode) currentPath.get(1);
		if(sourceNode instanceof ArgumentNode) {
			// source is method argument.
			// set class and method name
			sourceFeatureNode.add("class", registerNodeAfterSource.getMethod().getDeclaringClass().getName());
			sourceFeatureNode.add("method", registerNodeAfterSource.getMethod().getName());
		}
		else if(sourceNode instanceof ReturnValueNode) {
			// source is method return value.
			// set class and method name
			sourceFeatureNode.add("class", registerNodeAfterSource.getMethod().getDeclaringClass().getName());
			sourceFeatureNode.add("method", registerNodeAfterSource.getMethod().getName());
			// Reads the instruction whose id is one below the register's instruction, used as a
			// list index; for example, a register at instruction 5 gives index 4.
			AbstractInstruction instr = registerNodeAfterSource.getMethod().getCode()
					.getInstructions().get(registerNodeAfterSource.getInstruction().getId()-1);
			
			// set result/move-result instruction features
			sourceFeatureNode.add("line", String.valueOf(instr.getCodeLine()));
			sourceFeatureNode.add("instr. num", String.valueOf(instr.getId()));
			sourceFeatureNode.add("instruction", instr.toString());
		}
		else
			throw new RuntimeException("The node after the source is neigther of instance ArgumentNode nor of ReturnValueNode.");
		
		// set signature nodes
		RegisterNode registerNodeBeforeSink = (RegisterNode) currentPath.get(currentPath.size()-2);
		// Sink details come from the register just before the sink node, namely its method, line,
		// instruction number and instruction text.
		sinkFeatures.add("class", registerNodeBeforeSink.getMethod().getDeclaringClass().getName());
		sinkFeatures.add("method", registerNodeBeforeSink.getMethod().getName());
		
		// set instruction nodes
		sinkFeatures.add("line", String.valueOf(registerNodeBeforeSink.getInstruction().getCodeLine()));
		sinkFeatures.add("instr. num.", String.valueOf(registerNodeBeforeSink.getInstruction().getId()));
		sinkFeatures.add("instruction", registerNodeBeforeSink.getInstruction().toString());
		
		// Source features are added before sink features, so report readers see them in that
		// order.
		getNodes().add(sourceFeatureNode);
		getNodes().add(sinkFeatures);
	}
	
	public boolean isImplicit() {
		return isImplicit;
	}

	@Override
	public String getName() {
		// The display name depends only on the implicit flag given at construction.
		return isImplicit ? "Forbidden Implicit Flow" : "Forbidden Explicit Flow";
	}
}
