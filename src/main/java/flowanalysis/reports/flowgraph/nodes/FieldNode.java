package flowanalysis.reports.flowgraph.nodes;

import data.DexField;

/**
 * FlowGraph node for a field of a dex file.
 *
 */
public class FieldNode implements FlowGraphNode
{

  /** Dex field for which this node was created. */
  private DexField dexField;

  /**
   * Creates a field node for a certain dex field.
   *
   * @param dexField Dex field.
   */
  public FieldNode(final DexField dexField)
  {
    this.dexField = dexField;
  }

  /**
   * The wrapped field is the only state that decides equality and hashing.
   */
  public DexField getDexField()
  {
    return this.dexField;
  }

  /**
   * Returns "FIELD: " followed by the full field name.
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "FIELD: " + this.dexField.getFullName();
  }

  /**
   * Returns the DOT representation of this field location node.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#toDot()
   */
  @Override
  public String toDot()
  {
    return (new StringBuilder(" [label=<").append(
        "beginQuote").append(toString()).append(
        "<endQuote>, style=filled, color=yellow,"
            + " shape=box]")).toString();
  }

  /* (non-Javadoc)
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#accept(flowanalysis.reports.flowgraph.nodes.FlowGraphNodeVisitor, java.lang.Object)
   */
  @Override
  public Object accept(final FlowGraphNodeVisitor visitor, final Object arg)
  {
    return null;
  }

  /**
   * Returns the complete name of the class the field is declared in.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getClassName()
   */
  @Override
  public String getClassName()
  {
    // Field nodes have a class but no method or instruction, so getMethodName and
    // getInstructionName return null and getInstructionNumber returns -1.
    return this.dexField.getDeclaringClass().getName();
  }

  /**
   *
   * @return null.
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getMethodName()
   */
  @Override
  public String getMethodName()
  {
    return null;
  }

  /**
   *
   * @return null.
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionName()
   */
  @Override
  public String getInstructionName()
  {
    return null;
  }

  /**
   *
   * @return -1.
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionNumber()
   */
  @Override
  public int getInstructionNumber()
  {
    return -1;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Hash and equality both delegate to the DexField, so separate FieldNode instances for one
    // field count as the same node.
    return this.dexField.hashCode();
  }


  /**
   * Two field nodes are equal, if they represent the same dex field even in
   * separate instances.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj)
  {
    final boolean result;
    if (!(obj instanceof FieldNode))
    {
      result = false;
    }
    else
    {
      final FieldNode other = (FieldNode) obj;
      result = this.dexField.equals(other.dexField);
    }
    return result;
  }
}
