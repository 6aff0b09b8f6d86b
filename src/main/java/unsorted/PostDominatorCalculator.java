package unsorted;

import data.ControlFlowGraph;
import data.instruction.AbstractInstruction;

import java.util.List;

import unsorted.graphs.ReversePostorderer;

import wrapper.instruction.basic.NopInstructionImpl;

/**
 * Post-dominator tree calculator.
 */
class PostDominatorCalculator
{

	/**
	 * Indexed by instruction id. A null entry means no post-dominator has been found yet.
	 */
	private AbstractInstruction[] doms;

	private List<AbstractInstruction> reversePostorder;

	private ControlFlowGraph cfg;

	public PostDominatorCalculator(ControlFlowGraph cfg)
	{
		this.cfg = cfg;
	}

	/**
	 * Computes post-dominators for every node in the CFG.
	 * 
	 * @return The mapping between nodes and their immediate post-dominators.
	 */
	public AbstractInstruction[] computeDominators()
	{
		// One extra slot holds the fictitious exit node. This assumes node ids run from 0 to size
		// minus 1.
		doms = new AbstractInstruction[cfg.getNodes().size() + 1];

		// Creates a fictional NOP instruction at the end of the program to be the successor of
		// the exit instructions.
		AbstractInstruction eps = new NopInstructionImpl(cfg.getNodes().size(), -1);
		// The exit node post-dominates itself, which gives the walks in intersect a place to stop.
		doms[eps.getId()] = eps;

		// Computes the reverse postorder ordering.
		reversePostorder = new ReversePostorderer().computeOrder(cfg);

		boolean changed = true;

		while (changed)
		{
			changed = false;
			for (AbstractInstruction b : reversePostorder)
			{
				AbstractInstruction newIdom = null;
				// Instructions with no successors are post-dominated directly by the fictitious
				// exit node.
				if (cfg.getSuccessorsOf(b).isEmpty())
				{
					newIdom = eps;
					if (doms[b.getId()] != newIdom)
					{
						doms[b.getId()] = newIdom;
						changed = true;
					}
					continue;
				}
				else
				{
					// Starts from the first successor already given a post-dominator. If there is
					// none, the entry stays null until a later pass.
					for (AbstractInstruction p : cfg.getSuccessorsOf(b))
					{
						if (doms[p.getId()] != null)
						{
							newIdom = p;
							break;
						}
					}
				}

				// Narrows the candidate to the common post-dominator of all processed successors.
				for (AbstractInstruction p : cfg.getSuccessorsOf(b))
				{
					if (p != newIdom && doms[p.getId()] != null)
					{
						newIdom = intersect(p, newIdom);
					}
				}

				if (doms[b.getId()] != newIdom)
				{
					doms[b.getId()] = newIdom;
					changed = true;
				}
			}
		}

		return doms;
	}

	/**
	 * Walks both nodes up the current post-dominator links until they meet. The node ranked later
	 * in the order moves first. The exit node is not in the order, so its index of -1 ranks it
	 * ahead of every node. indexOf is linear, so each step costs O(n).
	 */
	private AbstractInstruction intersect(AbstractInstruction b1, AbstractInstruction b2)
	{
		{
			while (b1 != b2)
			{
				while (reversePostorder.indexOf(b1) > reversePostorder.indexOf(b2))
				{
					b1 = doms[b1.getId()];
				}
				while (reversePostorder.indexOf(b2) > reversePostorder.indexOf(b1))
				{
					b2 = doms[b2.getId()];
				}
			}
			return b1;
		}
	}

}
