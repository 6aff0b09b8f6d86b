/*
 * Supplies the data-flow types to the shared flow-graph code: a certification result that keeps
 * one forbidden flow per category pair, and DataFlow objects built from the source and sink
 * category nodes and the path between them.
 */
package flowanalysis.DF.reports;

import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.Flow;
import flowanalysis.reports.flowgraph.IFDFFlowGraph;
import flowanalysis.reports.flowgraph.nodes.CategoryNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;

import java.util.LinkedList;

public class DFFlowGraph extends IFDFFlowGraph {

	@Override
	public CertificationResult createCertificationResult() {
		return new DFCertificationResult();
	}

	@Override
	public Flow createPotentialForbiddenFlow(CategoryNode sourceNode, CategoryNode sinkNode,
			LinkedList<FlowGraphNode> currentPath) {
		return new DataFlow(sourceNode.getCategory(), sinkNode.getCategory(), currentPath);
	}

}
