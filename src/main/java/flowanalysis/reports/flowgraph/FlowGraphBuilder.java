/*
 * Base for visitors that turn one method's instructions into flow graph nodes and edges.
 * setAnnotation must come before visiting, since it fills the method, its signature key, its
 * annotation and a control flow graph built from the method's code. Subclasses then visit
 * instructions and hand out the finished graph through getFlowGraph.
 */
package flowanalysis.reports.flowgraph;

import data.ControlFlowGraph;
import data.DexMethod;
import data.instruction.AbstractInstruction;

import flowanalysis.algorithm.MethodAnnotation;
import flowanalysis.signatures.SignatureKey;

import unsorted.IdentityInstructionVisitor;

public abstract class FlowGraphBuilder implements IdentityInstructionVisitor<Object> {

	protected MethodAnnotation annotation;
	protected ControlFlowGraph cfg;
	protected DexMethod method;
	protected SignatureKey signatureKey;

	public FlowGraphBuilder() {
	}

	/**
	 * Each call replaces all four fields and builds a fresh control flow graph, so one builder can
	 * be reused method by method.
	 */
	public void setAnnotation(SignatureKey signatureKey, MethodAnnotation annotation) {
		this.annotation = annotation;
		this.signatureKey = signatureKey;
		this.method = signatureKey.getMethod();
		this.cfg = new ControlFlowGraph(method.getCode());
	}

	public abstract FlowGraph getFlowGraph();

	public abstract void visit(AbstractInstruction instruction);

}
