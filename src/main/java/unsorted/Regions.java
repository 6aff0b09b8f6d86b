package unsorted;

import data.ControlFlowGraph;
import data.instruction.AbstractInstruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import utils.MultiMap;

/**
 * Models a region for each instruction: the instructions reachable from it before its immediate
 * post-dominator.
 */
public class Regions
{

	/**
	 * Holds only instructions with a non-empty region. Others get no key at all.
	 */
	private MultiMap<AbstractInstruction, AbstractInstruction> regions = new MultiMap<AbstractInstruction, AbstractInstruction>();

	public Regions(ControlFlowGraph cfg)
	{
		AbstractInstruction[] doms = new PostDominatorCalculator(cfg).computeDominators();

		for (AbstractInstruction instruction : cfg.getNodes())
		{
			List<AbstractInstruction> region = new ArrayList<AbstractInstruction>();

			// Performs a forward traversal from the instruction until it finds its postdominator.
			LinkedList<AbstractInstruction> workList = new LinkedList<AbstractInstruction>();
			// The start instruction is not added itself, so it is in its own region only when a
			// loop reaches it again.
			workList.add(instruction);

			while (!workList.isEmpty())
			{
				AbstractInstruction ins = workList.poll();
				for (AbstractInstruction successor : cfg.getSuccessorsOf(ins))
				{
					// The traversal stops at the immediate post-dominator and leaves it out of the
					// region. For exits the post-dominator is the fictitious node, which is never
					// a successor, so everything reachable counts. The contains check is linear.
					if (successor != doms[instruction.getId()] && !region.contains(successor))
					{
						region.add(successor);
						workList.add(successor);
					}
				}
			}

			// Adds all the instructions that are in the region.
			for (AbstractInstruction regionIns : region)
			{
				regions.put(instruction, regionIns);
			}
		}
	}

	/**
	 * Retrieves the instructions in the region of the given instruction.
	 * 
	 * @param instruction
	 *            The instruction whose region is requested.
	 * @return The set of instructions in its region, empty if it has none.
	 */
	public Set<AbstractInstruction> getRegion(AbstractInstruction instruction)
	{
		// A missing key means the region was empty. An immutable empty set is returned instead of
		// null.
		Set<AbstractInstruction> region = regions.get(instruction);

		if (region == null)
		{
			region = Collections.emptySet();
		}

		return region;
	}
}
