package flowanalysis.reports.flowgraph.nodes;

import data.DexMethod;
import data.instruction.AbstractInstruction;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

/**
 * <code>RegisterNode</code> for representing information flows between two
 * smali registers that are part of one method.
 *
 */
public class RegisterNode implements FlowGraphNode
{
  
  /** Instruction number of instruction for this node. */
  private int instructionNumber;
  
  /** Register/smali register of this node. */
  private int register;
  
  /** Signature of method for this node. */
  private SignatureKey signatureKey;
  
  
  
  /**
   * Creates a <code>RegisterNode</code> for a certain signature method and
   * register.
   *
   * @param instructionNumber Instruction number of the node.
   * @param register Register to store.
   * @param signatureKey Signature key for the signature method of the node.
   */
  public RegisterNode(final int instructionNumber, final int register,
      final SignatureKey signatureKey)
  {
    this.instructionNumber = instructionNumber;
    this.register = register;
    this.signatureKey = signatureKey;
  }
  
  
  
  /**
   * instructionNumber indexes the method's instruction list and must lie within it. The builder
   * passes instruction ids here, which assumes that an id equals its position in that list.
   */
  public AbstractInstruction getInstruction()
  {
    return this.signatureKey.getMethod().getCode().getInstructions().
        get(this.instructionNumber);
  }
  
  public int getCodeLine()
  {
    return this.signatureKey.getMethod().getCode().getInstructions().
        get(this.instructionNumber).getCodeLine();
  }
  
  
  public int getRegister()
  {
    return this.register;
  }
  
  
  public DexMethod getMethod()
  {
    return this.signatureKey.getMethod();
  }
  
  
  /**
   * Returns a representation of this <code>RegisterNode</code> that
   * consists of the register and the instruction number, e.g. "v1, 3".
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    final AbstractInstruction instruction = this.signatureKey.getMethod()
        .getCode().getInstructions().get(this.instructionNumber);
    instruction.toString().replace("\"", "''");
    // This yields e.g. "v1, 3" for register 1 at instruction 3.
    return "v" + this.register + ", " +
        this.instructionNumber;
  }
  
  
  /**
   * Returns the DOT representation of this node.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#toDot()
   */
  @Override
  public String toDot()
  {
    // A white box marks a register location in the DOT output.
    return (new StringBuilder(" [label=<").append(
        "beginQuote").append(toString()).append(
        "<endQuote>, style=filled, color=white,"
            + " shape=box]")).toString();
  }
  
  
  
  /**
   * Visitors are not supported; returns null.
   *
   * @see FlowGraphNode#accept(FlowGraphNodeVisitor,
   *      java.lang.Object).
   */
  @Override
  public Object accept(final FlowGraphNodeVisitor visitor,
      final Object arg)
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
   * Returns the method name of this <code>RegisterNode</code>'s
   * signature followed by a key of its argument levels,
   * from which the certain signature can be inferred.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getMethodName()
   */
  @Override
  public String getMethodName()
  {
    // The argument-level key keeps register nodes of different signatures of one method apart.
    return new StringBuilder(
        String.valueOf(this.signatureKey.getMethod().getName())).append(
            SecurityLevel.toKey(this.signatureKey.getArgumentLevels())).
        toString();
  }
  
  
  
  /**
   * Returns the string representation of the instruction.
   *
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionName()
   */
  @Override
  public String getInstructionName()
  {
    return this.signatureKey.getMethod().getCode().getInstructions()
        .get(this.instructionNumber).toString();
  }
  
  
  
  /**
   * @return The instruction number of this node's instruction.
   * @see flowanalysis.reports.flowgraph.nodes.FlowGraphNode#getInstructionNumber()
   */
  @Override
  public int getInstructionNumber()
  {
    return this.instructionNumber;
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
    // All three fields that equals compares are hashed, so the same register at another
    // instruction or under another signature is a different node.
    result = prime * result + this.instructionNumber;
    result = prime * result + this.register;
    result = prime * result + this.signatureKey.hashCode();
    return result;
  }
  
  
  
  /**
   * Returns true, if the instruction numbers, registers and signatures
   * equal for both <code>RegisterNode</code>s.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof RegisterNode)
    {
      RegisterNode other = (RegisterNode) obj;
      if (this.instructionNumber == other.instructionNumber &&
          this.register == other.register &&
          this.signatureKey.equals(other.signatureKey))
      {
        result = true;
      }
    }
    return result;
  }
}
