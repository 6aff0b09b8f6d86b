/*
 * Computes, for every instruction of one method, which URI strings each register may hold on
 * entry, using a forward worklist pass over the method's control flow graph. The constructor fills
 * a table of known framework URI constants and then runs the whole pass at once, so the query
 * methods can be called right after construction. Each visitor receives a private copy of a
 * register map and returns it updated. Values the pass cannot follow, such as instance fields,
 * array elements and results of unknown calls, are widened to the full set of tracked URIs.
 * Strings fed to Uri.parse and Uri.withAppendedPath come from a separate string propagation pass
 * over the same method.
 */
package unsorted;

import data.ControlFlowGraph;
import data.DexField;
import data.DexMethod;
import data.DexWrapper;
import data.instruction.AbstractInstruction;
import data.instruction.InvokeInstruction;
import data.instruction.arithmetic.Binop2AddrInstruction;
import data.instruction.arithmetic.Binop2AddrWideInstruction;
import data.instruction.arithmetic.BinopInstruction;
import data.instruction.arithmetic.BinopLitInstruction;
import data.instruction.arithmetic.BinopWideInstruction;
import data.instruction.arithmetic.CmpInstruction;
import data.instruction.arithmetic.CmpWideInstruction;
import data.instruction.arithmetic.UnopInstruction;
import data.instruction.arithmetic.UnopWideInstruction;
import data.instruction.arithmetic.UnopWideSInstruction;
import data.instruction.arithmetic.UnopWideTInstruction;
import data.instruction.array.AgetInstruction;
import data.instruction.array.AgetWideInstruction;
import data.instruction.array.AputInstruction;
import data.instruction.array.AputWideInstruction;
import data.instruction.array.ArrayLengthInstruction;
import data.instruction.array.FillArrayDataInstruction;
import data.instruction.array.FilledNewArrayInstruction;
import data.instruction.array.FilledNewArrayRangeInstruction;
import data.instruction.array.NewArrayInstruction;
import data.instruction.basic.ConstInstruction;
import data.instruction.basic.ConstWideInstruction;
import data.instruction.basic.GotoInstruction;
import data.instruction.basic.IfTestInstruction;
import data.instruction.basic.IfTestZInstruction;
import data.instruction.basic.MonitorEnterInstruction;
import data.instruction.basic.MonitorExitInstruction;
import data.instruction.basic.MoveInstruction;
import data.instruction.basic.MoveWideInstruction;
import data.instruction.basic.NopInstruction;
import data.instruction.basic.ReturnInstruction;
import data.instruction.basic.ReturnVoidInstruction;
import data.instruction.basic.ReturnWideInstruction;
import data.instruction.basic.SwitchInstruction;
import data.instruction.exception.MoveExceptionInstruction;
import data.instruction.exception.ThrowInstruction;
import data.instruction.method.InvokeDirectInstruction;
import data.instruction.method.InvokeDirectRangeInstruction;
import data.instruction.method.InvokeInterfaceInstruction;
import data.instruction.method.InvokeInterfaceRangeInstruction;
import data.instruction.method.InvokeStaticInstruction;
import data.instruction.method.InvokeStaticRangeInstruction;
import data.instruction.method.InvokeSuperInstruction;
import data.instruction.method.InvokeSuperRangeInstruction;
import data.instruction.method.InvokeVirtualInstruction;
import data.instruction.method.InvokeVirtualRangeInstruction;
import data.instruction.method.MoveResultInstruction;
import data.instruction.method.MoveResultWideInstruction;
import data.instruction.object.CheckCastInstruction;
import data.instruction.object.ConstClassInstruction;
import data.instruction.object.ConstStringInstruction;
import data.instruction.object.IgetInstruction;
import data.instruction.object.IgetWideInstruction;
import data.instruction.object.InstanceOfInstruction;
import data.instruction.object.IputInstruction;
import data.instruction.object.IputWideInstruction;
import data.instruction.object.NewInstanceInstruction;
import data.instruction.object.SgetInstruction;
import data.instruction.object.SgetWideInstruction;
import data.instruction.object.SputInstruction;
import data.instruction.object.SputWideInstruction;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Visitor whose argument and result are the same register map: register number to the set of URI
 * strings it may hold, with -2 and -1 as pseudo registers for the last call's result.
 */
public class UriPropagationAnalysis implements
		IdentityInstructionVisitor<HashMap<Integer, Set<String>>> {

	/**
	 * Shared immutable set for registers known to hold no URI; transfer copies every set before a
	 * visitor runs, so this set is never mutated in place.
	 */
	private static final Set<String> EMPTY_RESULT = Collections
			.<String> emptySet();

	/**
	 * State before each instruction, the union of its predecessors' exit maps; getUris and
	 * containsForbiddenArgument read only this map.
	 */
	private HashMap<AbstractInstruction, HashMap<Integer, Set<String>>> entryResults = new HashMap<AbstractInstruction, HashMap<Integer, Set<String>>>();
	/**
	 * State after each instruction, produced by transfer from that instruction's entry map and
	 * read by join for its successors.
	 */
	private HashMap<AbstractInstruction, HashMap<Integer, Set<String>>> exitResults = new HashMap<AbstractInstruction, HashMap<Integer, Set<String>>>();

	/**
	 * The analyzed method; compute reads its code, while visitInvoke declares a local of the same
	 * name for the callee.
	 */
	private DexMethod method;
	/**
	 * The URIs the pass reports, also used as the worst-case set wherever a value cannot be
	 * followed.
	 */
	private Set<String> trackedUris;
	/**
	 * Answers which strings a register may hold at an instruction; used for the arguments of
	 * Uri.parse and Uri.withAppendedPath.
	 */
	private StringPropagationAnalysis stringAnalysis;
	/**
	 * Maps framework static fields to the URI string they hold, read by visitSget; a framework
	 * field missing from this table yields no URI.
	 */
	private HashMap<DexField, String> fieldValues;

	public UriPropagationAnalysis(DexWrapper dexFile, DexMethod method,
			Set<String> trackedUris) {
		this.method = method;
		this.trackedUris = trackedUris;
		// Built before compute runs because visitInvoke queries it during the pass.
		this.stringAnalysis = new StringPropagationAnalysis(dexFile, method,
				trackedUris);

		fieldValues = new HashMap<DexField, String>();
		// Each entry is keyed by the field object dexFile returns, so visitSget matches only when
		// the resolved field of an sget equals one of these keys.
		fieldValues.put(
				dexFile.getField("Landroid/provider/Browser;",
						"BOOKMARKS_URI"), "content://browser/bookmarks");
		fieldValues.put(
				dexFile.getField("Landroid/provider/Browser;", "SEARCHES_URI"),
				"content://browser/searches");
		fieldValues.put(
				dexFile.getField("Landroid/provider/ContactsContract$Contacts;",
						"CONTENT_URI"),
				"content://com.android.contacts/contacts");
		fieldValues
				.put(dexFile.getField(
						"Landroid/provider/ContactsContract$Contacts;",
						"CONTENT_FILTER_URI"),
						"content://com.android.contacts/contacts/filter");
		fieldValues
				.put(dexFile.getField(
						"Landroid/provider/ContactsContract$Contacts;",
						"CONTENT_GROUP_URI"), "content://com.android.contacts/contacts/group");
		fieldValues
				.put(dexFile.getField(
						"Landroid/provider/ContactsContract$Contacts;",
						"CONTENT_LOOKUP_URI"), "content://com.android.contacts/contacts/lookup");
		fieldValues
				.put(dexFile.getField(
						"Landroid/provider/ContactsContract$Contacts;",
						"CONTENT_STREQUENT_FILTER_URI"), "content://com.android.contacts/contacts/strequent/filter");
		fieldValues
				.put(dexFile.getField(
						"Landroid/provider/ContactsContract$Contacts;",
						"CONTENT_STREQUENT_URI"), "content://com.android.contacts/contacts/strequent");
		fieldValues
				.put(dexFile.getField(
						"Landroid/provider/ContactsContract$Contacts;",
						"CONTENT_VCARD_URI"), "content://com.android.contacts/contacts/as_vcard");
		fieldValues
				.put(dexFile.getField(
						"Landroid/provider/ContactsContract$CommonDataKinds$Email;",
						"CONTENT_URI"), "content://com.android.contacts/data/emails");

		// Runs the analysis eagerly; both result maps are complete once the constructor returns.
		compute();
	}

	public boolean containsForbiddenArgument(AbstractInstruction instruction, int register) {
		for (String trackedUri : trackedUris)
			if (entryResults.get(instruction).get(register).contains(trackedUri))
				return true;
		return false;
	}

	/**
	 * Returns the possible URIs in a register on entry to the instruction, or an empty set when
	 * the map for that instruction has no entry for the register.
	 */
	public Set<String> getUris(AbstractInstruction instruction, int register) {
		Set<String> uris = entryResults.get(instruction).get(register);
		if (uris == null)
			uris = Collections.<String> emptySet();
		return uris;
	}

	/**
	 * Worklist fixpoint: seeds the first instruction, then repeatedly recomputes an instruction's
	 * entry as the join of its predecessors' exits until no entry changes.
	 */
	private void compute() {
		ControlFlowGraph cfg = new ControlFlowGraph(method.getCode());
		List<AbstractInstruction> instructions = method.getCode()
				.getInstructions();

		// Every instruction starts with empty maps so join and the equality check below always
		// find a map to work with.
		for (AbstractInstruction instruction : instructions) {
			entryResults.put(instruction, new HashMap<Integer, Set<String>>());
			exitResults.put(instruction, new HashMap<Integer, Set<String>>());
		}

		// initial setting
		entryResults.put(instructions.get(0), initial());

		// FIFO queue; the contains check below keeps each instruction in it at most once at a
		// time.
		Queue<AbstractInstruction> workList = new LinkedList<AbstractInstruction>();
		// The first instruction is transferred directly from the initial map instead of through
		// the loop, since its entry comes from the method arguments rather than from predecessors.
		exitResults.put(
				instructions.get(0),
				transfer(entryResults.get(instructions.get(0)),
						instructions.get(0)));
		workList.addAll(cfg.getSuccessorsOf(instructions.get(0)));

		while (!workList.isEmpty()) {
			AbstractInstruction instruction = workList.remove();
			HashMap<Integer, Set<String>> newResult = new HashMap<Integer, Set<String>>();

			// Join is a union, so a register gets every URI any predecessor may leave in it; a
			// register absent from all predecessors stays absent.
			for (AbstractInstruction predecessor : cfg
					.getPredecessorsOf(instruction)) {
				join(newResult, exitResults.get(predecessor));
			}

			// Only a changed entry forces a new transfer and re-queues successors; when the join
			// equals the stored map the successors' inputs are unchanged, which is what lets the
			// loop stop.
			if (!newResult.equals(entryResults.get(instruction))) {
				entryResults.put(instruction, newResult);
				// The exit is recomputed from the new entry at once so successors taken later from
				// the queue join against it.
				exitResults.put(instruction,
						transfer(entryResults.get(instruction), instruction));

				for (AbstractInstruction successor : cfg
						.getSuccessorsOf(instruction))
					if (!workList.contains(successor))
						workList.add(successor);
			}
		}
	}

	/**
	 * Gives the argument registers, which sit at the top of the frame, an empty set. With 5
	 * registers and 2 argument registers, maxRegister is 4 and the loop fills registers 2, 3 and
	 * 4.
	 */
	private HashMap<Integer, Set<String>> initial() {
		HashMap<Integer, Set<String>> initial = new HashMap<Integer, Set<String>>();
		int maxRegister = method.getCode().getNumRegisters() - 1;
		for (int i = maxRegister - method.getNumArgumentRegisters(); i <= maxRegister; i++)
			initial.put(i, new HashSet<String>());
		return initial;
	}

	/**
	 * Merges source into target in place, unioning per register; the sets in target are fresh
	 * copies made here, so source's stored sets are not changed.
	 */
	private void join(HashMap<Integer, Set<String>> target,
			HashMap<Integer, Set<String>> source) {
		HashSet<Integer> registers = new HashSet<Integer>(target.keySet());
		registers.addAll(source.keySet());

		for (int register : registers) {
			// Registers present only in target keep their current set.
			if (source.get(register) == null)
				continue;
			if (target.get(register) == null)
				target.put(register, new HashSet<String>(source.get(register)));
			else
				target.get(register).addAll(source.get(register));
		}
	}

	/**
	 * Deep-copies the entry map before the visitor edits it, so the stored entry map and its sets
	 * stay unaltered by the transfer.
	 */
	private HashMap<Integer, Set<String>> transfer(
			HashMap<Integer, Set<String>> oldResult, AbstractInstruction ins) {
		HashMap<Integer, Set<String>> newResult = new HashMap<Integer, Set<String>>();
		for (Map.Entry<Integer, Set<String>> entry : oldResult.entrySet())
			newResult.put(entry.getKey(), new HashSet<String>(entry.getValue()));
		return ins.accept(this, newResult);
	}

	@Override
	public HashMap<Integer, Set<String>> visitNop(NopInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	/**
	 * Copies B's set into A rather than sharing it, so A and B keep separate set objects.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitMove(MoveInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(),
				new HashSet<String>(arg.get(ins.getRegisterB())));
		return arg;
	}

	/**
	 * Moves a register pair: A takes B's set and A+1 takes B+1's set.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitMoveWide(MoveWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		Set<String> resultB = arg.get(ins.getRegisterB());
		Set<String> resultBplus1 = arg.get(ins.getRegisterB() + 1);
		arg.put(ins.getRegisterA(), new HashSet<String>(resultB));
		arg.put(ins.getRegisterA() + 1, new HashSet<String>(resultBplus1));
		return arg;
	}

	/**
	 * Returns read registers without changing them.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitReturnVoid(
			ReturnVoidInstruction instr, HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitReturn(ReturnInstruction instr,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitReturnWide(
			ReturnWideInstruction instr, HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	/**
	 * A literal is never a URI, so A is cleared to the empty set.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitConst(ConstInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	/**
	 * Clears both halves of the wide pair.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitConstWide(
			ConstWideInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		arg.put(ins.getRegisterA() + 1, EMPTY_RESULT);
		return arg;
	}

	/**
	 * Locking changes no register.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitMonitorEnter(
			MonitorEnterInstruction instr, HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitMonitorExit(
			MonitorExitInstruction instr, HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	/**
	 * Branches change no register; the graph supplies the edges.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitGoto(GotoInstruction instr,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitSwitch(SwitchInstruction instr,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitIfTest(IfTestInstruction instr,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitIfTestZ(IfTestZInstruction instr,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	/**
	 * The comparison writes an integer, so A holds no URI.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitCmp(CmpInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitCmpWide(CmpWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	/**
	 * Unary ops carry B's URIs into A, so a value derived from a URI register stays marked.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitUnop(UnopInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(),
				new HashSet<String>(arg.get(ins.getRegisterB())));
		return arg;
	}

	/**
	 * Both halves of the source pair are unioned and written to both halves of the destination,
	 * e.g. B={u} and B+1={} give A={u} and A+1={u}.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitUnopWide(UnopWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		HashSet<String> tempResult = new HashSet<String>();
		tempResult.addAll(arg.get(ins.getRegisterB()));
		tempResult.addAll(arg.get(ins.getRegisterB() + 1));
		arg.put(ins.getRegisterA(), tempResult);
		HashSet<String> tempResultCopy = new HashSet<String>(tempResult);
		arg.put(ins.getRegisterA() + 1, tempResultCopy);
		return arg;
	}

	/**
	 * Wide-to-narrow conversion: the pair's union goes only into A.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitUnopWideS(
			UnopWideSInstruction ins, HashMap<Integer, Set<String>> arg) {
		HashSet<String> tempResult = new HashSet<String>();
		tempResult.addAll(arg.get(ins.getRegisterB()));
		tempResult.addAll(arg.get(ins.getRegisterB() + 1));
		arg.put(ins.getRegisterA(), tempResult);
		return arg;
	}

	/**
	 * Narrow-to-wide conversion: B's set is copied into both halves of the destination pair.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitUnopWideT(
			UnopWideTInstruction ins, HashMap<Integer, Set<String>> arg) {
		Set<String> resultB = arg.get(ins.getRegisterB());
		arg.put(ins.getRegisterA(), new HashSet<String>(resultB));
		arg.put(ins.getRegisterA() + 1, new HashSet<String>(resultB));
		return arg;
	}

	/**
	 * The result may carry URIs of either operand, so A gets the union of B and C.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitBinop(BinopInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		HashSet<String> tempResult = new HashSet<String>();
		tempResult.addAll(arg.get(ins.getRegisterB()));
		tempResult.addAll(arg.get(ins.getRegisterC()));
		arg.put(ins.getRegisterA(), tempResult);
		return arg;
	}

	/**
	 * Unions all four source halves and writes the result to both halves of A; the copy keeps the
	 * two halves from sharing one set.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitBinopWide(BinopWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		HashSet<String> tempResult = new HashSet<String>();
		tempResult.addAll(arg.get(ins.getRegisterB()));
		tempResult.addAll(arg.get(ins.getRegisterC()));
		tempResult.addAll(arg.get(ins.getRegisterB() + 1));
		tempResult.addAll(arg.get(ins.getRegisterC() + 1));
		arg.put(ins.getRegisterA(), tempResult);
		HashSet<String> tempResultCopy = new HashSet<String>(tempResult);
		arg.put(ins.getRegisterA() + 1, tempResultCopy);
		return arg;
	}

	/**
	 * Two-address form: A is both an operand and the destination, so its old set is part of the
	 * union.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitBinop2Addr(
			Binop2AddrInstruction ins, HashMap<Integer, Set<String>> arg) {
		HashSet<String> tempResult = new HashSet<String>();
		tempResult.addAll(arg.get(ins.getRegisterA()));
		tempResult.addAll(arg.get(ins.getRegisterB()));
		arg.put(ins.getRegisterA(), tempResult);
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitBinop2AddrWide(
			Binop2AddrWideInstruction ins, HashMap<Integer, Set<String>> arg) {
		HashSet<String> tempResult = new HashSet<String>();
		tempResult.addAll(arg.get(ins.getRegisterA()));
		tempResult.addAll(arg.get(ins.getRegisterB()));
		tempResult.addAll(arg.get(ins.getRegisterA() + 1));
		tempResult.addAll(arg.get(ins.getRegisterB() + 1));
		arg.put(ins.getRegisterA(), tempResult);
		HashSet<String> tempResultCopy = new HashSet<String>(tempResult);
		arg.put(ins.getRegisterA() + 1, tempResultCopy);
		return arg;
	}

	/**
	 * The literal adds nothing, so A takes a copy of B's set.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitBinopLit(BinopLitInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(),
				new HashSet<String>(arg.get(ins.getRegisterB())));
		return arg;
	}

	/**
	 * The cast leaves the object, and so its URIs, unchanged.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitCheckCast(
			CheckCastInstruction ins, HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	/**
	 * instance-of writes a boolean, so A holds no URI.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitInstanceOf(
			InstanceOfInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	/**
	 * A fresh object holds no URI yet.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitNewInstance(
			NewInstanceInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	/**
	 * The string itself is not a URI value here; in this pass strings enter URI sets only through
	 * the Uri.parse and Uri.withAppendedPath handling in visitInvoke.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitConstString(
			ConstStringInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitConstClass(
			ConstClassInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	/**
	 * Field contents are not tracked, so a loaded instance field may hold any tracked URI.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitIget(IgetInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), new HashSet<String>(trackedUris));
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitIgetWide(IgetWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), new HashSet<String>(trackedUris));
		arg.put(ins.getRegisterA() + 1, new HashSet<String>(trackedUris));
		return arg;
	}

	/**
	 * Stores are not recorded; reads of fields go through the worst case in visitIget and
	 * visitSget instead.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitIput(IputInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitIputWide(IputWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitSget(SgetInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		DexField field = ins.getField().resolve();
		if (field.isInFramework()) {
			String value = fieldValues.get(field);
			if (value != null)
				arg.put(ins.getRegisterA(), Collections.singleton(value));
			else
				arg.put(ins.getRegisterA(), EMPTY_RESULT);
		} else
			arg.put(ins.getRegisterA(), new HashSet<String>(trackedUris));
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitSgetWide(SgetWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		// As in visitSget, with no known wide constants: both halves of the pair get the set.
		Set<String> value = ins.getField().resolve().isInFramework() ? EMPTY_RESULT : trackedUris;
		// Fresh copies so the two halves never share a set, even when value is trackedUris itself.
		arg.put(ins.getRegisterA(), new HashSet<String>(value));
		arg.put(ins.getRegisterA() + 1, new HashSet<String>(value));
		return arg;
	}

	/**
	 * Static stores are not recorded; visitSget decides from the field alone.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitSput(SputInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitSputWide(SputWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	// registers -2 and -1 hold the result of the last invoke
	private HashMap<Integer, Set<String>> visitInvoke(
			InvokeInstruction ins, HashMap<Integer, Set<String>> arg) {
		// This local method is the callee resolved from the instruction, not the analyzed method
		// field.
		DexMethod method = ins.getMethod().resolve();

		// Uri.parse yields whatever strings the string pass finds in argument 0; only -2 is
		// written, leaving -1 as it was.
		if (method.getFullName().equals(
				"Landroid/net/Uri;->parse(Ljava/lang/String;)"))
			arg.put(-2, stringAnalysis.getStrings(ins, ins.getRegisterAtArgumentPosition(0)));
		else if (method.getFullName()
				.equals("Landroid/net/Uri;->withAppendedPath(Landroid/net/Uri;Ljava/lang/String;)"))
		{
			Set<String> appendedStrings = stringAnalysis.getStrings(ins, ins.getRegisterAtArgumentPosition(1));
			HashSet<String> newResults = new HashSet<String>();
			// Base URIs come from this pass's own map for argument 0, the Uri object.
			for (String oldString : arg.get(ins.getRegisterAtArgumentPosition(0)))
				for (String appendedString : appendedStrings)
					// The call puts a '/' between the two unless the URI already ends with one.
					newResults.add(oldString + (oldString.endsWith("/") ? "" : "/") + appendedString);
			arg.put(-2, newResults);
		} else {
			// any other call may return any tracked URI
			arg.put(-2, new HashSet<String>(trackedUris));
			// Both pseudo registers are set so a following move-result-wide also sees the tracked
			// URIs.
			arg.put(-1, new HashSet<String>(trackedUris));
		}

		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeVirtual(
			InvokeVirtualInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeSuper(
			InvokeSuperInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeDirect(
			InvokeDirectInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeInterface(
			InvokeInterfaceInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeStatic(
			InvokeStaticInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeVirtualRange(
			InvokeVirtualRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeSuperRange(
			InvokeSuperRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeDirectRange(
			InvokeDirectRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeInterfaceRange(
			InvokeInterfaceRangeInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	@Override
	public HashMap<Integer, Set<String>> visitInvokeStaticRange(
			InvokeStaticRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
		return visitInvoke(ins, arg);
	}

	/**
	 * Reads the pseudo register -2 written by the preceding invoke or filled-new-array.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitMoveResult(
			MoveResultInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), new HashSet<String>(arg.get(-2)));
		return arg;
	}

	/**
	 * The wide result pair comes from -2 and -1 in that order.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitMoveResultWide(
			MoveResultWideInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), new HashSet<String>(arg.get(-2)));
		arg.put(ins.getRegisterA() + 1, new HashSet<String>(arg.get(-1)));
		return arg;
	}

	/**
	 * The length is an int, so A holds no URI.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitArrayLength(
			ArrayLengthInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitNewArray(NewArrayInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	/**
	 * The new array goes to the result slot -2, so a following move-result gets the empty set.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitFilledNewArray(
			FilledNewArrayInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(-2, EMPTY_RESULT);
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitFilledNewArrayRange(
			FilledNewArrayRangeInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(-2, EMPTY_RESULT);
		return arg;
	}

	/**
	 * Filling an array with literal data writes no register.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitFillArrayData(
			FillArrayDataInstruction ins, HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	/**
	 * Array contents are not tracked, so an element may hold any tracked URI.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitAget(AgetInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), new HashSet<String>(trackedUris));
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitAgetWide(AgetWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), new HashSet<String>(trackedUris));
		arg.put(ins.getRegisterA() + 1, new HashSet<String>(trackedUris));
		return arg;
	}

	/**
	 * Array stores are not recorded; visitAget assumes the worst instead.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitAput(AputInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	@Override
	public HashMap<Integer, Set<String>> visitAputWide(AputWideInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}

	/**
	 * The caught exception holds no URI.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitMoveException(
			MoveExceptionInstruction ins, HashMap<Integer, Set<String>> arg) {
		arg.put(ins.getRegisterA(), EMPTY_RESULT);
		return arg;
	}

	/**
	 * Throw changes no register.
	 */
	@Override
	public HashMap<Integer, Set<String>> visitThrow(ThrowInstruction ins,
			HashMap<Integer, Set<String>> arg) {
		return arg;
	}
}
