/*
 * Flow graph for the IF analysis that produces IF certification results and marks each forbidden
 * flow explicit or implicit.
 */
package flowanalysis.IF.reports;

import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.Flow;
import flowanalysis.reports.flowgraph.IFDFFlowGraph;
import flowanalysis.reports.flowgraph.nodes.CategoryNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;
import flowanalysis.reports.flowgraph.nodes.SecurityEnvironmentNode;

import java.util.LinkedList;

public class IFFlowGraph extends IFDFFlowGraph {
	@Override
	public CertificationResult createCertificationResult() {
		return new IFCertificationResult();
	}
	
	@Override
	public Flow createPotentialForbiddenFlow(CategoryNode sourceNode, CategoryNode sinkNode,
			LinkedList<FlowGraphNode> currentPath) {
		// check whether flow is implicit or explicit
		boolean isImplicit = false;
		// A path counts as implicit if any node on it is a SecurityEnvironmentNode; for example,
		// argument, register, security environment, register, category gives an implicit flow.
		for(FlowGraphNode node : currentPath) {
			if(node instanceof SecurityEnvironmentNode) {
				isImplicit = true;
				break;
			}
		}
		return new InformationFlow(sourceNode.getCategory(), sinkNode.getCategory(), currentPath, isImplicit);
	}
}
