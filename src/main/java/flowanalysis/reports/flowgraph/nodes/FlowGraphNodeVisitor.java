package flowanalysis.reports.flowgraph.nodes;

/**
 * Visitor for <code>FlowGraphNode</code>s.
 *
 */
public interface FlowGraphNodeVisitor
{}
