package flowanalysis.reports.flowgraph.nodes;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

/**
 * Node for a method argument of a signature method.
 *
 */
public class ArgumentNode implements CategoryNode
{
  
  /** Argument number, counting from 0. */
  private int argumentNumber;
  
  /** Signature key for whose method the argument is. */
  private SignatureKey signatureKey;
  
  /**
   * Null for a plain argument node. Otherwise it holds the source category, which changes the DOT
   * label and style.
   */
  private String category;
  
  
  
  /**
   * Constructor for <code>ArgumentNode</code>. Creates a node for a certain
   * argument with the class and method of the argument.
   *
   * @param argumentNumber Number of argument, counting from 0.
   * @param signatureKey Signature of the argument.
   * @param category Category of the argument, may be null.
   */
  public ArgumentNode(final int argumentNumber, final SignatureKey signatureKey,
      final String category)
  {
    this.argumentNumber = argumentNumber;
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
   * Returns the argument number.
   *
   * @return Argument number of the node.
   */
  public int getArgumentNumber()
  {
    return this.argumentNumber;
  }
  
  
  
  /**
   * Returns the signature key of the method the argument belongs to.
   *
   * @return Signature key of the method the argument belongs to.
   */
  public SignatureKey getSignatureKey()
  {
    return this.signatureKey;
  }
  
  
  
  /**
   * Returns the number of the argument, e.g. "1. arg".
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Numbering starts at 0, so the first argument prints as "0. arg".
    return new StringBuilder().append(this.argumentNumber).append(". arg").
        toString();
  }
  
  /**
   * Returns the DOT representation of this argument.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#toDot()
   */
  @Override
  public String toDot()
  {
    final String dotRepr;
    // A null category gives a grey box. A set category gives a firebrick double octagon with the
    // category in parentheses.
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
          append(" (").append(this.category).
          append(")").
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
   * Returns the complete name of the class containing the method this argument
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
    // The argument-level key separates signatures of the same method that were analyzed with
    // different argument levels.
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
    // -1 follows the FlowGraphNode rule for nodes that have no instruction.
    return -1;
  }
  
  
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // This hashes the same two fields that equals compares, and the category is left out of both.
    result = prime * result + this.argumentNumber;
    result = prime * result + this.signatureKey.hashCode();
    return result;
  }
  
  
  
  /**
   * Returns true, if the argument number equals and the other node belongs
   * to the same signature as this node. Returns false otherwise.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof ArgumentNode)
    {
      final ArgumentNode other = (ArgumentNode) obj;
      // Nodes for the same argument and signature are equal even if their categories differ.
      if (this.argumentNumber == other.argumentNumber &&
          this.signatureKey.equals(other.signatureKey))
      {
        result = true;
      }
    }
    return result;
  }
  
}
