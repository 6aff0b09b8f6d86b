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

/*
 * Intraprocedural string propagation analysis. A distinct instance is used for each analysed method.
 */

public class StringPropagationAnalysis implements IdentityInstructionVisitor<HashMap<Integer, Set<String>>> {

    // keeps track of the tracked strings that may be located at certain memory locations (registers + fake results) before each instruction
    private HashMap<AbstractInstruction, HashMap<Integer, Set<String>>> entryResults;
    // keeps track of the tracked strings that may be located at certain memory locations (registers + fake results) after each instruction
    private HashMap<AbstractInstruction, HashMap<Integer, Set<String>>> exitResults;

    /**
     * This shared empty set is immutable, yet it can sit in many registers at once. That works
     * because every set that is later added to is a fresh copy: transfer copies each set, and join
     * copies before its first addAll.
     */
    private static final Set<String> EMPTY_RESULT = Collections.emptySet();

    private DexMethod method;
    private Set<String> trackedStrings;
    private HashMap<DexField, String> fieldValues;

    public StringPropagationAnalysis(DexWrapper dexFile, DexMethod method, Set<String> trackedStrings) {

        this.entryResults = new HashMap<AbstractInstruction, HashMap<Integer, Set<String>>>();
        this.exitResults = new HashMap<AbstractInstruction, HashMap<Integer, Set<String>>>();

        this.method = method;
        this.trackedStrings = trackedStrings;
        this.fieldValues = new HashMap<DexField, String>();

        // value of the incoming call number extra
        fieldValues.put(dexFile.getField("Landroid/telephony/TelephonyManager;", "EXTRA_INCOMING_NUMBER"), "incoming_number");

        // value of the phone number extra attached to an intent
        fieldValues.put(dexFile.getField("Landroid/content/Intent;", "EXTRA_PHONE_NUMBER"), "android.intent.extra.PHONE_NUMBER");

        // compute() runs inside the constructor, so the results can be queried as soon as
        // construction returns. It must come after fieldValues is filled, because visitSget reads
        // that table during the analysis.
        compute();
    }


    /**
     * Both lookups are unguarded. The instruction must belong to the analysed method and the
     * register must have an entry before it, because unlike getStrings there is no empty fallback.
     */
    public boolean containsForbiddenArgument(AbstractInstruction instruction, int register) {
        // determines if the given register may hold one of the tracked strings before the provided instruction
        for (String string : this.trackedStrings) {
            if (entryResults.get(instruction).get(register).contains(string))
                return true;
        }
        return false;
    }

    public Set<String> getStrings(AbstractInstruction instruction, int register) {
        // retrieves the set of tracked strings the given register may hold before the instruction

        Set<String> strings = entryResults.get(instruction).get(register);

        // A register with no entry before the instruction counts as holding no tracked string.
        if (strings == null)
            strings = Collections.emptySet();

        return strings;
    }

    private void compute() {
        // uses a worklist algorithm to compute the results of each instruction
        // produces an entry and exit result for each instruction

        ControlFlowGraph cfg = new ControlFlowGraph(method.getCode());

        // Step 1- initialize the results map
        List<AbstractInstruction> instructions = method.getCode().getInstructions();
        // Every instruction starts with empty maps. An instruction the worklist never reaches
        // keeps no registers, so getStrings reports an empty set for it.
        for (AbstractInstruction instruction : instructions) {
            entryResults.put(instruction, new HashMap<Integer, Set<String>>());
            exitResults.put(instruction, new HashMap<Integer, Set<String>>());
        }

        // Step 2- initialize the entry for the first instruction
        entryResults.put(instructions.get(0), initial());

        // Step 3- set up the worklist
        Queue<AbstractInstruction> workList = new LinkedList<AbstractInstruction>();

        // Step 3.1 - transfer the first instruction before adding, to start things off
        exitResults.put(instructions.get(0), transfer(entryResults.get(instructions.get(0)), instructions.get(0)));
        // The first instruction is seeded separately because its entry comes from initial(), not
        // from a join over predecessors. The worklist then starts from its successors.
        workList.addAll(cfg.getSuccessorsOf(instructions.get(0)));

        while (!workList.isEmpty()) {
            AbstractInstruction instruction = workList.remove();

            HashMap<Integer, Set<String>> newResult = new HashMap<Integer, Set<String>>();

            // The join goes into a fresh map, so the predecessors' exit sets are read but never
            // modified.
            for (AbstractInstruction predecessor : cfg.getPredecessorsOf(instruction))
                join(newResult, exitResults.get(predecessor));

            // check for fixpoint
            if (!newResult.equals(entryResults.get(instruction))) {
                // An instruction is only transferred again, and its successors queued, when its
                // joined entry differs from the stored one. On a first visit whose joined entry is
                // still empty, it equals the empty map from step 1, so nothing is transferred or
                // queued.
                entryResults.put(instruction, newResult);
                exitResults.put(instruction, transfer(entryResults.get(instruction), instruction));

                for (AbstractInstruction successor : cfg.getSuccessorsOf(instruction)) {
                    // Skipping successors already queued keeps each instruction in the worklist at
                    // most once.
                    if (!workList.contains(successor))
                        workList.add(successor);
                }
            }

        }
    }

    private HashMap<Integer, Set<String>> initial() {
        // specifies initial values of all registers on entry to the method:
        // local registers hold no tracked string, argument registers may hold any of them
        HashMap<Integer, Set<String>> initial = new HashMap<Integer, Set<String>>();

        // Arguments occupy the highest registers. For example, with 5 registers and 2 argument
        // registers, maxRegister is 4, registers 0 to 2 are locals and registers 3 and 4 are
        // arguments.
        int maxRegister = method.getCode().getNumRegisters() - 1;

        int register;
        // Locals get the shared immutable empty set, which is never added to in place.
        for (register = 0; register <= maxRegister - method.getNumArgumentRegisters(); register++) {
            initial.put(register, StringPropagationAnalysis.EMPTY_RESULT);
        }

        // Each argument register gets its own copy, so argument registers never share a set.
        for (; register <= maxRegister; register++) {
            initial.put(register, new HashSet<String>(trackedStrings));
        }

        return initial;
    }

    private void join(HashMap<Integer, Set<String>> result1, HashMap<Integer, Set<String>> result2) {
        // adds the contents of result2 to result1. On conflict, adds the set to sum the set elements.

        // Step 1- get the set of all registers
        HashSet<Integer> registers = new HashSet<Integer>(result1.keySet());
        // The union of keys from both maps is walked, so registers known to either side are
        // considered.
        registers.addAll(result2.keySet());

        // Step 2- iterate through all registers and join them
        for (int register : registers) {

            // A register the second map does not know leaves the first map's set as it is.
            if (result2.get(register) == null)
                continue;

            if (result1.get(register) == null) {
                // if the first set is empty for this element, make the value equal to the value in the second set
                result1.put(register, new HashSet<String>(result2.get(register)));
            } else {
                // otherwise, add the contents of the second set
                result1.get(register).addAll(result2.get(register));
            }
        }
    }


    // FROM HERE ON IN: EVERYTHING REFERS TO REGISTERS - LOCALS, ARGUMENTS, RESULTS
    private HashMap<Integer, Set<String>> transfer(HashMap<Integer, Set<String>> oldResult, AbstractInstruction ins) {
        // using the provided result and instruction, computes the results for all registers following the specified instruction
        // used to build the current result set for the analysis

        // must make a deep-copy
        HashMap<Integer, Set<String>> newResult = new HashMap<Integer, Set<String>>();

        // Each set is copied so that the visitor's changes never reach the stored entry result of
        // this instruction.
        for (Map.Entry<Integer, Set<String>> entry : oldResult.entrySet()) {
            newResult.put(entry.getKey(), new HashSet<String>(entry.getValue()));
        }

        // Invokes the appropriate abstract transfer method to alter the results map
        return ins.accept(this, newResult);
    }

    // methods to perform transformation on the raw-data in each instruction, for the purposes of the analysis
    @Override
    public HashMap<Integer, Set<String>> visitNop(NopInstruction ins, HashMap<Integer, Set<String>> arg) {
        // do nothing
        return arg;
    }

    /**
     * The destination gets a copy, so a later change to either register does not affect the other.
     */
    @Override
    public HashMap<Integer, Set<String>> visitMove(MoveInstruction ins, HashMap<Integer, Set<String>> arg) {
        // move registerB -> registerA
        arg.put(ins.getRegisterA(), new HashSet<String>(arg.get(ins.getRegisterB())));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitMoveWide(MoveWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        // pairs of registers are copied into new sets, this is done to avoid aliasing issues

        Set<String> resultB = arg.get(ins.getRegisterB());
        // A wide value spans registers B and B+1. Both halves are copied to A and A+1.
        Set<String> resultBplus1 = arg.get(ins.getRegisterB() + 1);

        arg.put(ins.getRegisterA(), new HashSet<String>(resultB));
        arg.put(ins.getRegisterA() + 1, new HashSet<String>(resultBplus1));

        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitReturnVoid(ReturnVoidInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitReturn(ReturnInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitReturnWide(ReturnWideInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    // plugs in data from literal const
    @Override
    public HashMap<Integer, Set<String>> visitConst(ConstInstruction ins, HashMap<Integer, Set<String>> arg) {
        // numeric constants never hold a tracked string
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitConstWide(ConstWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        // numeric constants never hold a tracked string
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        // A wide constant fills both A and A+1.
        arg.put(ins.getRegisterA() + 1, StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitMonitorEnter(MonitorEnterInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitMonitorExit(MonitorExitInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    // CONTROL FLOW
    @Override
    public HashMap<Integer, Set<String>> visitGoto(GotoInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitSwitch(SwitchInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitIfTest(IfTestInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitIfTestZ(IfTestZInstruction instr, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    // ARITHMETIC INSTRUCTIONS
    @Override
    public HashMap<Integer, Set<String>> visitCmp(CmpInstruction ins, HashMap<Integer, Set<String>> arg) {
        // the comparison result is a number, never a tracked string
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitCmpWide(CmpWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        // the comparison result is a number, never a tracked string
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitUnop(UnopInstruction ins, HashMap<Integer, Set<String>> arg) {
        // The result is derived from the operand, so it may carry whatever the operand held.
        arg.put(ins.getRegisterA(), new HashSet<String>(arg.get(ins.getRegisterB())));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitUnopWide(UnopWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        HashSet<String> tempResult = new HashSet<String>();
        tempResult.addAll(arg.get(ins.getRegisterB()));
        // Both halves of the wide source feed the result.
        tempResult.addAll(arg.get(ins.getRegisterB() + 1));

        // updates pair of registers with the combined map, used to avoid aliases
        arg.put(ins.getRegisterA(), tempResult);
        // A+1 gets its own copy, so the two halves of the pair never share one set.
        HashSet<String> tempResult1 = new HashSet<String>(tempResult);
        arg.put(ins.getRegisterA() + 1, tempResult1);

        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitUnopWideS(UnopWideSInstruction ins, HashMap<Integer, Set<String>> arg) {
        HashSet<String> tempResult = new HashSet<String>();
        tempResult.addAll(arg.get(ins.getRegisterB()));
        // The wide source B and B+1 is narrowed into the single register A; only A is written.
        tempResult.addAll(arg.get(ins.getRegisterB() + 1));

        // updates the single destination register with the combined set
        arg.put(ins.getRegisterA(), tempResult);

        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitUnopWideT(UnopWideTInstruction ins, HashMap<Integer, Set<String>> arg) {
        Set<String> resultB = arg.get(ins.getRegisterB());

        arg.put(ins.getRegisterA(), new HashSet<String>(resultB));
        // The single source is widened into the pair A and A+1, each with its own copy.
        arg.put(ins.getRegisterA() + 1, new HashSet<String>(resultB));

        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitBinop(BinopInstruction ins, HashMap<Integer, Set<String>> arg) {
        // if either operand contains a tracked string, then so will the result
        HashSet<String> tempResult = new HashSet<String>();
        tempResult.addAll(arg.get(ins.getRegisterB()));
        // The literal operand (see visitBinopLit) has no counterpart here; both registers B and C
        // contribute.
        tempResult.addAll(arg.get(ins.getRegisterC()));

        arg.put(ins.getRegisterA(), tempResult);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitBinopWide(BinopWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        // if either operand contains a tracked string, then so will the result
        HashSet<String> tempResult = new HashSet<String>();
        tempResult.addAll(arg.get(ins.getRegisterB()));
        tempResult.addAll(arg.get(ins.getRegisterC()));
        tempResult.addAll(arg.get(ins.getRegisterB() + 1));
        // Four source registers contribute: both halves of B and of C.
        tempResult.addAll(arg.get(ins.getRegisterC() + 1));

        // updates pair of registers with the combined map, used to avoid aliases
        arg.put(ins.getRegisterA(), tempResult);
        HashSet<String> tempResult1 = new HashSet<String>(tempResult);
        arg.put(ins.getRegisterA() + 1, tempResult1);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitBinop2Addr(Binop2AddrInstruction ins, HashMap<Integer, Set<String>> arg) {
        HashSet<String> tempResult = new HashSet<String>();
        // In the two-address form, A is both an operand and the destination, so its old set is
        // merged in before being replaced.
        tempResult.addAll(arg.get(ins.getRegisterA()));
        tempResult.addAll(arg.get(ins.getRegisterB()));

        arg.put(ins.getRegisterA(), tempResult);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitBinop2AddrWide(Binop2AddrWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        HashSet<String> tempResult = new HashSet<String>();
        tempResult.addAll(arg.get(ins.getRegisterA()));
        tempResult.addAll(arg.get(ins.getRegisterB()));
        tempResult.addAll(arg.get(ins.getRegisterA() + 1));
        tempResult.addAll(arg.get(ins.getRegisterB() + 1));

        // updates pair of registers with the combined map, used to avoid aliases
        arg.put(ins.getRegisterA(), tempResult);
        HashSet<String> tempResult1 = new HashSet<String>(tempResult);
        arg.put(ins.getRegisterA() + 1, tempResult1);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitBinopLit(BinopLitInstruction ins, HashMap<Integer, Set<String>> arg) {
        // Only register B is an operand; the literal cannot carry a tracked string.
        arg.put(ins.getRegisterA(), new HashSet<String>(arg.get(ins.getRegisterB())));
        return arg;
    }

    // REFERENCE INSTRUCTIONS
    @Override
    public HashMap<Integer, Set<String>> visitCheckCast(CheckCastInstruction ins, HashMap<Integer, Set<String>> arg) {
        // A cast keeps the same reference, so the register's set is unchanged.
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitInstanceOf(InstanceOfInstruction ins, HashMap<Integer, Set<String>> arg) {
        // The instance-of result is a boolean, never a string.
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitNewInstance(NewInstanceInstruction ins, HashMap<Integer, Set<String>> arg) {
        // A freshly created object holds no tracked string.
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitConstString(ConstStringInstruction ins, HashMap<Integer, Set<String>> arg) {
        // Only literals that are tracked strings are recorded. Any other string constant maps to
        // the empty set.
        if (trackedStrings.contains(ins.getValue())){
            arg.put(ins.getRegisterA(), Collections.singleton(ins.getValue()));
        } else {
            arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        }

        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitConstClass(ConstClassInstruction ins, HashMap<Integer, Set<String>> arg) {
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitIget(IgetInstruction ins, HashMap<Integer, Set<String>> arg) {
        // Field contents are not modelled, so a read may yield any tracked string.
        arg.put(ins.getRegisterA(), new HashSet<String>(trackedStrings));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitIgetWide(IgetWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        arg.put(ins.getRegisterA(), new HashSet<String>(trackedStrings));
        arg.put(ins.getRegisterA() + 1, new HashSet<String>(trackedStrings));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitIput(IputInstruction ins, HashMap<Integer, Set<String>> arg) {
        // Field writes are not recorded. A later read of the same field still falls back to all
        // tracked strings.
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitIputWide(IputWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitSget(SgetInstruction ins, HashMap<Integer, Set<String>> arg) {
        // Checks if the field was retrieved from the framework. If so, will store any known value based on
        // the table provided within the constructor. If not, will store all tracked strings

        DexField field = ins.getField().resolve();

        // The table is keyed by resolved fields, which is why the field is resolved before this
        // lookup.
        if (field.isInFramework()) {
            String value = fieldValues.get(field);

            if (value != null) {
                // The table value is stored even if it is not one of the tracked strings.
                arg.put(ins.getRegisterA(), Collections.singleton(value));
            } else {
                // A framework field without a table entry is treated as never holding a tracked
                // string.
                arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
            }

        } else {
            // A field outside the framework is unknown, so it may hold any tracked string.
            arg.put(ins.getRegisterA(), new HashSet<String>(trackedStrings));
        }

        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitSgetWide(SgetWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        // As in visitSget, with no known wide constants: both halves of the pair get the set.
        Set<String> value = ins.getField().resolve().isInFramework() ? StringPropagationAnalysis.EMPTY_RESULT : trackedStrings;
        arg.put(ins.getRegisterA(), new HashSet<String>(value));
        arg.put(ins.getRegisterA() + 1, new HashSet<String>(value));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitSput(SputInstruction ins, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitSputWide(SputWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    // INVOCATION
    private HashMap<Integer, Set<String>> visitInvoke(InvokeInstruction ins, HashMap<Integer, Set<String>> arg) {
        // the callee is not analysed, so its return value, stored in the fake result
        // registers -2 and -1, may hold any of the tracked strings

        arg.put(-2, new HashSet<String>(trackedStrings));
        // Both fake result registers are set, so a wide move-result after the call sees a full
        // pair.
        arg.put(-1, new HashSet<String>(trackedStrings));

        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeVirtual(InvokeVirtualInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeSuper(InvokeSuperInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeDirect(InvokeDirectInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeInterface(InvokeInterfaceInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeStatic(InvokeStaticInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeVirtualRange(InvokeVirtualRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeSuperRange(InvokeSuperRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeDirectRange(InvokeDirectRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeInterfaceRange(InvokeInterfaceRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitInvokeStaticRange(InvokeStaticRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
        return visitInvoke(ins, arg);
    }

    @Override
    public HashMap<Integer, Set<String>> visitMoveResult(MoveResultInstruction ins, HashMap<Integer, Set<String>> arg) {
        // A narrow move-result reads only the first fake result register, -2.
        arg.put(ins.getRegisterA(), new HashSet<String>(arg.get(-2)));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitMoveResultWide(MoveResultWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        arg.put(ins.getRegisterA(), new HashSet<String>(arg.get(-2)));
        // A wide move-result takes -2 into A and -1 into A+1.
        arg.put(ins.getRegisterA() + 1, new HashSet<String>(arg.get(-1)));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitArrayLength(ArrayLengthInstruction ins, HashMap<Integer, Set<String>> arg) {
        // An array length is a number.
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitNewArray(NewArrayInstruction ins, HashMap<Integer, Set<String>> arg) {
        // A new array starts with no tracked string in its reference register.
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitFilledNewArray(FilledNewArrayInstruction ins, HashMap<Integer, Set<String>> arg) {
        // The array produced by filled-new-array arrives through fake result register -2. Register
        // -1 keeps its previous set.
        arg.put(-2, StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitFilledNewArrayRange(FilledNewArrayRangeInstruction ins, HashMap<Integer, Set<String>> arg) {
        arg.put(-2, StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitFillArrayData(FillArrayDataInstruction ins, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitAget(AgetInstruction ins, HashMap<Integer, Set<String>> arg) {
        // Array contents are not modelled, so an element read may yield any tracked string.
        arg.put(ins.getRegisterA(), new HashSet<String>(trackedStrings));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitAgetWide(AgetWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        arg.put(ins.getRegisterA(), new HashSet<String>(trackedStrings));
        arg.put(ins.getRegisterA() + 1, new HashSet<String>(trackedStrings));
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitAput(AputInstruction ins, HashMap<Integer, Set<String>> arg) {
        // Array writes are not recorded; later element reads still yield all tracked strings.
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitAputWide(AputWideInstruction ins, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

    // Exception
    @Override
    public HashMap<Integer, Set<String>> visitMoveException(MoveExceptionInstruction ins, HashMap<Integer, Set<String>> arg) {
        // A caught exception object never holds a tracked string.
        arg.put(ins.getRegisterA(), StringPropagationAnalysis.EMPTY_RESULT);
        return arg;
    }

    @Override
    public HashMap<Integer, Set<String>> visitThrow(ThrowInstruction ins, HashMap<Integer, Set<String>> arg) {
        return arg;
    }

}
