package flowanalysis.reports.flowgraph.nodes;

import data.DexMethod;
import data.instruction.AbstractInstruction;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

/**
 * SecurityEnvironmentNode to represent the security environment of a
 * certain instruction in a method with a certain signature.
 * 
 */
public class SecurityEnvironmentNode implements FlowGraphNode
{
  

  /** Instruction for which the security environment is stored. */
  private AbstractInstruction instruction;
  
  /** Signature key of the method of the instruction. */
  private SignatureKey signatureKey;
  
  
  
  /**
   * Creates a SecurityEnvironmentNode for a certain instruction.
   *
   * @param instruction Instruction for which the security environment lies.
   * @param signatureKey Signature key of the method of the instruction.
   */
  public SecurityEnvironmentNode(AbstractInstruction instruction, SignatureKey signatureKey)
  {  
    // This node stores the instruction object itself, whereas RegisterNode stores an index.
    this.instruction = instruction;
    this.signatureKey = signatureKey;
  }
  
  
  
  /**
   * Returns the instruction of this node.
   *
   * @return Instruction of this SecurityEnvironmentNode.
   */
  public AbstractInstruction getInstruction()
  {
    return this.instruction;
  }

  
  /**
   * Returns the method of this node.
   *
   * @return DexMethod of this SecurityEnvironmentNode.
   */
  public DexMethod getDexMethod()
  {
    return this.signatureKey.getMethod();
  }

  
  /**
   * Returns "se" followed by the instruction id in parentheses.
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // This prints e.g. "se(7)" for the instruction with id 7.
    return "se(" + this.instruction.getId() + ")";
  }
  
  
  
  /**
   * Returns the DOT representation of this security environment node.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#toDot()
   */
  @Override
  public String toDot()
  {
    // A green box marks security environment nodes in the DOT output.
    return (new StringBuilder(" [label=<").append(
        "beginQuote").append(this.toString()).
        append("<endQuote>, style=filled, color=green," +
            " shape=box]")).toString();
  }
  
  
  /* (non-Javadoc)
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#accept(flowanalysis.reports.flowgraph.nodes.FlowGraphNodeVisitor, java.lang.Object)
   */
  @Override
  public Object accept(FlowGraphNodeVisitor visitor, Object arg)
  {
    return null;
  }
  
  
  
  /**
   * Returns the complete name of the class the method of this node is located in.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getClassName()
   */
  @Override
  public String getClassName()
  {
    return this.signatureKey.getMethod().getDeclaringClass().getName();
  }
  
  
  /**
   * Returns the method name of the node.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getMethodName()
   */
  @Override
  public String getMethodName()
  {
    // The argument-level key separates one instruction's environment under different signatures.
    return new StringBuilder(
        String.valueOf(this.signatureKey.getMethod().getName())).append(
            SecurityLevel.toKey(this.signatureKey.getArgumentLevels())).toString();
  }
  
  
  
  /**
   *
   * @return The instruction name of this Node.
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionName()
   */
  @Override
  public String getInstructionName()
  {
    return this.instruction.toString();
  }
  
  
  
  /**
   * @return Instruction number of this node.
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionNumber()
   */
  @Override
  public int getInstructionNumber()
  {
    // The number is the instruction's id, not a separately stored index.
    return this.instruction.getId();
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
    // This hashes the instruction and the signature key, the same fields that equals compares.
    result = prime * result + this.instruction.hashCode();
    result = prime * result + this.signatureKey.hashCode();
    return result;
  }
  
  
  
  /**
   * Returns true, if the instructions and method signatures equal for
   * both <code>SecurityEnvironmentNode</code>s.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof SecurityEnvironmentNode)
    {
      SecurityEnvironmentNode other = (SecurityEnvironmentNode) obj;
      // The same instruction under two signature keys gives two distinct environment nodes.
      if (this.instruction.equals(other.instruction) &&
          this.signatureKey.equals(other.signatureKey))
      {
        result = true;
      }
    }
    return result;
  }

  
}
