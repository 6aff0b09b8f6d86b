package flowanalysis.reports.flowgraph.nodes;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

/**
 * Return value location of a signature method.
 *
 */
public class ReturnValueNode implements CategoryNode
{
  
  /** Signature key of method this return value is from. */
  private SignatureKey signatureKey;
  
  /**
   * Null for a plain return value node. Otherwise it holds the category, which changes the DOT
   * label and style.
   */
  private String category;
  
  
  
  /**
   * Creates a return value location for a certain signature method.
   *
   * @param signatureKey Signature key for which to create a return value node.
   * @param category Category of the return value, may be null.
   */
  public ReturnValueNode(final SignatureKey signatureKey,
      final String category)
  {
    this.signatureKey = signatureKey;
    this.category = category;
  }
  
  
  
  /**
   * Returns the category.
   *
   * @see flowanalysis.reports.flowgraph.nodes.CategoryNode#getCategory()
   */
  @Override
  public String getCategory()
  {
    return this.category;
  }
  
  
  
  /**
   * The category is not part of equals or hashCode, so setting it does not change the node's
   * identity in hashed collections.
   */
  public void setCategory(String category)
  {
    this.category = category;
  }
  
  
  
  /**
   * Returns the signature key of the method corresponding to this return value node.
   *
   * @return Signature key of this return value's method.
   */
  public SignatureKey getSignatureKey()
  {
    return this.signatureKey;
  }
  
  
  
  /**
   * Returns an identification of type <code>String</code> for this
   * <code>ReturnValueNode</code>.
   *
   * @return Identification of type <code>String</code> for this
   *         <code>ReturnValueNode</code>.
   */
  public String getID()
  {
    // The id is the signature key's string, which matches equality being based on the signature
    // key alone.
    return this.signatureKey.toString();
  }
  
  
  
  /**
   * Returns "returnValue, " followed by the signature key.
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "returnValue, " + this.signatureKey.toString();
  }
  
  
  
  /**
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#toDot()
   */
  @Override
  public String toDot()
  {
    final String dotRepr;
    // A null category gives a grey box. A set category gives a firebrick double octagon with the
    // category in parentheses directly after the label, without the space that ArgumentNode uses.
    if (this.category == null)
    {
      dotRepr = (new StringBuilder(" [label=<").append(
          "beginQuote").append(this.toString()).
          append("<endQuote>, style=filled, fontcolor=white, color=grey,"
              + " shape=box]"))
              .toString();
    }
    else
    {
      dotRepr = (new StringBuilder(" [label=<").append(
          "beginQuote").append(this.toString()).
          append("(").append(this.category).append(")").
          append("<endQuote>, style=filled, fontcolor=white, color=firebrick2,"
              + " shape=doubleoctagon]")).toString();
    }
    return dotRepr;
  }
  
  
  
  /**
   * Visitors are not supported; returns null.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#accept(flowanalysis.reports.
   * flowgraph.nodes.FlowGraphNodeVisitor, java.lang.Object)
   */
  @Override
  public Object accept(FlowGraphNodeVisitor visitor, Object arg)
  {
    return null;
  }
  
  
  
  /**
   * Returns the complete name of the class containing the method this return value
   * is from.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getClassName()
   */
  @Override
  public String getClassName()
  {
    return this.signatureKey.getMethod().getDeclaringClass().getName();
  }
  
  
  /**
   * Returns the method name. This method implementation returns the method name
   * followed by a key for the argument levels.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getMethodName()
   */
  @Override
  public String getMethodName()
  {
    return new StringBuilder(
        String.valueOf(this.signatureKey.getMethod().getName())).append(
            SecurityLevel.toKey(this.signatureKey.getArgumentLevels())).toString();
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
    // The hash depends only on the signature key, which keeps it consistent with equals. The +31
    // offset does not change which keys collide.
    return this.signatureKey.hashCode() + 31;
  }
  
  
  
  /**
   * Two return value nodes are equal if their signature keys are equal.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    final boolean result;
    if (!(obj instanceof ReturnValueNode))
    {
      result = false;
    }
    else
    {
      final ReturnValueNode other = (ReturnValueNode) obj;
      // There is one return value node per signature key, and the category is ignored.
      result = this.signatureKey.equals(other.signatureKey);
    }
    return result;
  }
  
}
