package flowanalysis.reports.flowgraph.nodes;

/**
 * An <code>FlowGraphNode</code> is the base unit of a flow graph.
 * Different types of flow graphs hold different types of such nodes.
 *
 */
public interface FlowGraphNode
{
  
  /**
   * Performs the visit of a FlowGraphNodeVisitor.
   *
   * @param visitor Visitor to accept this FlowGraphNode.
   * @param arg Argument to the visit method of this FlowGraphNode to the visitor.
   * @return Object to return by the visits result.
   */
  Object accept(final FlowGraphNodeVisitor visitor, final Object arg);
  
  
  /**
   * Returns the name of the class this FlowGraphNode is in.
   *
   * @return The full name of the class the node is in. If there is no
   *         such class for the node, null is returned.
   */
  String getClassName();
  
  
  /**
   * Returns the name of the method this node is in, followed by a key for
   * the argument levels of its signature to distinguish between signatures.
   *
   * @return Name of the method the node is in. If there is no such
   *         method null is returned.
   */
  String getMethodName();
  
  
  /**
   * Returns the name of the instruction of the node.
   * Since a node may also be a field node, null is returned for such nodes.
   *
   * @return Name of the instruction of the node.
   *         If there is no such instruction, null is returned.
   */
  String getInstructionName();
  
  
  /**
   * Returns the instruction number of this node. If this node does not represent
   * an instruction, this method returns -1.
   *
   * @return Instruction number of this node, -1 if there is no instruction.
   */
  int getInstructionNumber();
  
  
  /**
   * Returns the DOT notation (Graphviz) representation of this
   * <code>FlowGraphNode</code>.
   *
   * @return DOT notation (Graphviz) representation
   *         of this <code>FlowGraphNode</code>.
   */
  String toDot();
  
}
