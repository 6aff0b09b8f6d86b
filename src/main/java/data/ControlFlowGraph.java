package data;

import data.instruction.AbstractInstruction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unsorted.graphs.Graph;

import utils.MultiMap;

public class ControlFlowGraph implements Graph<AbstractInstruction> {
	
	private List<AbstractInstruction> instructions;
	private Map<AbstractInstruction,List<AbstractInstruction>> successors = new HashMap<AbstractInstruction,List<AbstractInstruction>>();
	private Map<AbstractInstruction,List<AbstractInstruction>> predecessors = new HashMap<AbstractInstruction,List<AbstractInstruction>>();
	private List<AbstractInstruction> entries;
	private List<AbstractInstruction> exits;
	
	public ControlFlowGraph(Code code) {
		
		// Read-only view over the Code's list; the handler ranges below are read as positions in
		// it through instruction ids.
		this.instructions = Collections.unmodifiableList(code.getInstructions());
		this.successors = new HashMap<>();
		this.predecessors = new HashMap<>();
		
		// Maps each instruction to every handler whose range covers it; a range runs from the
		// first to the last instruction's id inclusive, so a handler over ids 3 to 5 is recorded
		// for three instructions.
		MultiMap<AbstractInstruction,ExceptionHandler> instructionHandlers = new MultiMap<>();
		for (ExceptionHandler handler : code.getExceptionHandlers()) {
			int firstInstructionPos = handler.getFirstInstruction().getId();
			int lastInstructionPos = handler.getLastInstruction().getId();
			for (int i = firstInstructionPos; i <= lastInstructionPos; i++) 
				instructionHandlers.put(this.instructions.get(i), handler);
		}
		
		// One-element look-ahead: each loop turn takes the current instruction while already
		// holding the next one, which the fall-through edge needs. After the last instruction next
		// is null, which ends the loop and gives the last instruction no fall-through edge.
		Iterator<AbstractInstruction> insIterator = instructions.iterator();
		AbstractInstruction nextInstruction;
		if (insIterator.hasNext()) {
			nextInstruction = insIterator.next();
		} else {
			nextInstruction = null;
		}
		
		while (nextInstruction != null) {
			
			AbstractInstruction instruction = nextInstruction;
			if (insIterator.hasNext()) {
				nextInstruction = insIterator.next();
			} else {
				nextInstruction = null;
			}
			
			List<AbstractInstruction> successorList = new ArrayList<AbstractInstruction>();
			
			if (instruction.canJump()) {
				List<AbstractInstruction> targets = instruction.getTargets();
				if (targets != null) {
					for (AbstractInstruction target : targets) {
						// A target that getTargets lists more than once is added only once.
						if (!successorList.contains(target)) successorList.add(target);
					}
				}
			}
			
			if (instruction.canFallThrough() && nextInstruction != null) {
				successorList.add(nextInstruction);
			}
			
			// A null set means no handler covers this instruction; covered instructions get
			// handler edges only if they can throw.
			Set<ExceptionHandler> handlers = instructionHandlers.get(instruction);
			if (handlers != null)
				for (ExceptionHandler handler : handlers)
					if (instruction.canThrow())
						successorList.add(handler.getHandler());
			
			successors.put(instruction, successorList);
			
		}		
		// Entries and exits are read from both maps, so predecessors must be computed first.
		computePredecessors();
		collectEntriesAndExits();
	}
	
	
	private void computePredecessors() {
		
		// Every instruction first gets an empty list so the second pass can append without null
		// checks; each successor must itself be one of these instructions.
		for (AbstractInstruction instruction : this.instructions) {
			predecessors.put(instruction, new ArrayList<AbstractInstruction>());
		}

		for (AbstractInstruction instruction : this.instructions) {
			for (AbstractInstruction successor : successors.get(instruction)) {
				predecessors.get(successor).add(instruction);
			}
		}
	}


	private void collectEntriesAndExits() {
		
		entries = new ArrayList<AbstractInstruction>();
		exits = new ArrayList<AbstractInstruction>();
		
		// A single instruction can land in both lists.
		for (AbstractInstruction unit : this.instructions) {
			if (predecessors.get(unit).isEmpty())
				entries.add(unit);
			if (successors.get(unit).isEmpty())
				exits.add(unit);
		}
		
	}

	@Override
	public List<AbstractInstruction> getNodes() {
		return this.instructions;
	}

	
	@Override
	public Iterator<AbstractInstruction> iterator() {
		return this.instructions.iterator();
	}
	
	@Override
	public List<AbstractInstruction> getEntries() {
		return this.entries;
	}

	@Override
	public List<AbstractInstruction> getPredecessorsOf(AbstractInstruction node) {
		return this.predecessors.get(node);
	}

	@Override
	public List<AbstractInstruction> getSuccessorsOf(AbstractInstruction node) {
		return this.successors.get(node);
	}
	
	/**
	 * Writes label + ".dot" relative to the working directory. Nodes are numbered n0, n1, ... in
	 * hash-map order, so the numbering can differ between runs, and each node is labelled with its
	 * id and its text with double quotes escaped. Write errors are printed and not rethrown.
	 */
	public void toDotFile(String label) {
		
		HashMap<AbstractInstruction, String> names = new HashMap<>();
		StringBuilder sb = new StringBuilder("digraph G {\n");
		int i = 0;
		for (AbstractInstruction ins : successors.keySet()) {
			String id = "n" + i;
			names.put(ins,id);
			String insString = ins.getId() + ": " + ins.toString().replace("\"", "\\\"");
			sb.append("\n\t").append(id).append(" ").append("[label = \"" + insString + "\"]");
			i++;
		}
		
		sb.append("\n");
		
		for (Map.Entry<AbstractInstruction, List<AbstractInstruction>> entry : successors.entrySet()) {
			String id = names.get(entry.getKey());
			if (entry.getValue() != null) {
				for (AbstractInstruction ins : entry.getValue()) {
					sb.append("\n\t").append(id).append(" -> ").append(names.get(ins));
				}
			}
		}
		
		sb.append("\n\n}");
		
		File graph = new File(label + ".dot");
		try (Writer output = new BufferedWriter(new FileWriter(graph))) {
			output.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
