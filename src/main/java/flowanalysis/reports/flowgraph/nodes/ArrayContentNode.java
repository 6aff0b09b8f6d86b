package flowanalysis.reports.flowgraph.nodes;

/**
 * FlowGraphNode to represent the content of all arrays (arrayContent node).
 *
 */
public class ArrayContentNode implements FlowGraphNode
{

  /**
   * Returns the String representation, which is just "ArrayLocation".
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // equals and hashCode are not overridden, so two ArrayContentNode instances are distinct
    // nodes, even though each stands for the content of all arrays.
    return "ArrayLocation";
  }

  /**
   * Returns the DOT representation of this array content node.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#toDot()
   */
  @Override
  public String toDot()
  {
    return (new StringBuilder(" [label=<").append(
        "beginQuote").append(this.toString()).append(
        "<endQuote>, style=filled, color=yellow,"
            + " shape=box]")).toString();
  }

  /*
   * (non-Javadoc)
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#accept(flowanalysis.reports.flowgraph.nodes.FlowGraphNodeVisitor, java.lang.Object)
   */
  @Override
  public Object accept(final FlowGraphNodeVisitor visitor, final Object arg)
  {
    return null;
  }

  /* (non-Javadoc)
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getClassName()
   */
  @Override
  public String getClassName()
  {
    // The array content node belongs to no class, method or instruction, so these getters return
    // null and -1.
    return null;
  }

  /* (non-Javadoc)
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getMethodName()
   */
  @Override
  public String getMethodName()
  {
    return null;
  }

  /**
   *
   * @return null
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionName()
   */
  @Override
  public String getInstructionName()
  {
    return null;
  }

  /**
   *
   * @return -1
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionNumber()
   */
  @Override
  public int getInstructionNumber()
  {
    return -1;
  }

}
