package flowanalysis.reports.flowgraph.nodes;

/**
 * <code>FlowGraphNode</code> that has a category. This applies usually to
 * source or sink nodes.
 *
 */
public interface CategoryNode extends FlowGraphNode
{
  
  /**
   * Returns the category of this <code>CategoryNode</code>.
   *
   * @return  Category string.
   */
  String getCategory();
  
}
