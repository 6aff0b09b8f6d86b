/*
 * Applies information-flow typing rules to one instruction at a time: given the security levels of
 * the registers and of the environment before an instruction, it returns the levels after it and
 * reports any constraint violation to the verifier. typeInstruction copies the incoming state and
 * dispatches through the visitor methods. Each method either rewrites register levels (copy, lift,
 * set LOW) or asks IFConstraintVerifier to check a level, reporting failures through
 * handleProblem. Invoke handlers ask the verifier for the callee's signature under a per-call-site
 * context key and store its return level in pseudo register -2, which the move-result handlers
 * read back. The constructor points the constraint verifier at this method's key, so that setup
 * comes before any instruction is typed.
 */
package flowanalysis.IF;

import data.DexMethod;
import data.Hierarchy;
import data.instruction.AbstractInstruction;
import data.instruction.FiveRegisterInvokeInstruction;
import data.instruction.InvokeRangeInstruction;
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

import flowanalysis.InstructionAnnotation;
import flowanalysis.ProgramPoint;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ProgramVerifier;
import flowanalysis.algorithm.TypeSystem;
import flowanalysis.policy.Policy;
import flowanalysis.problem.ExceptionProblem;
import flowanalysis.problem.FlowAnalysisProblem;
import flowanalysis.problem.InvalidArrayDataProblem;
import flowanalysis.problem.InvalidFieldLevelProblem;
import flowanalysis.problem.InvalidMethodCallProblem;
import flowanalysis.problem.InvalidReturnLevelProblem;
import flowanalysis.problem.InvalidSecurityEnvironmentProblem;
import flowanalysis.problem.location.InstructionLocation;
import flowanalysis.signatures.ContextSignatureKey;
import flowanalysis.signatures.SignatureKey;

import java.util.Set;

import unsorted.IdentityInstructionVisitor;

/**
 * Verifies a single instruction under the assumption of a given flow analysis state.
 * The verification is performed using a given set of constraints.
 */
public class IFTypeSystem implements TypeSystem, IdentityInstructionVisitor<EnvironmentRegisterLevel> {
    /**
     * The verifier for which we perform the bytcode verification.
     */
    protected ProgramVerifier verifier;
    /**
     * The security policy to be enforced.
     */
    protected Policy policy;
    /**
     * The method which to be verified.
     */
    protected DexMethod method;
    /**
     * The current calling context (as a set of argument levels of the current method).
     */
    protected SecurityLevel[] argumentLevels;
    /**
     * The constraints to check.
     */
    protected IFConstraintVerifier constraints;
    /**
     * The program annotation (initial assumptions).
     */
    protected IFProgramAnnotation annotation;

    /**
     * Binds this type system to the single method and calling context named by the key. The
     * verifier's annotation is cast to IFProgramAnnotation, so a verifier carrying another
     * annotation type fails here with a ClassCastException. constraints.setAnnotations(key) points
     * the constraint verifier at this key's context before any instruction is checked.
     */
    public IFTypeSystem(ProgramVerifier verifier, Policy policy, IFConstraintVerifier constraints, SignatureKey key) {
        this.verifier = verifier;
        this.policy = policy;
        this.method = key.getMethod();
        this.argumentLevels = key.getArgumentLevels();
        this.annotation = (IFProgramAnnotation)verifier.getAnnotation();
        this.constraints = constraints;
        constraints.setAnnotations(key);
    }

    /**
     * Verifies an instruction on a copy of the given register levels.
     * Returns the register levels after the analysis of the instruction.
     */
    @Override
    public EnvironmentRegisterLevel typeInstruction(AbstractInstruction ins, InstructionAnnotation levels) {
        // The visit methods mutate the level object in place, so the copy keeps the caller's entry
        // state for this instruction unchanged. Without it, typing an instruction would also alter
        // the state stored for its predecessor. The passed annotation must be an
        // EnvironmentRegisterLevel or the cast fails.
        return ins.accept(this, (EnvironmentRegisterLevel)levels.copy());
    }

    private void handleProblem(FlowAnalysisProblem problem, AbstractInstruction ins) {
        // The location records the argument levels as well as the method and instruction, so one
        // instruction analysed under two calling contexts yields two distinct reports. Problems
        // are collected, not thrown, so typing continues and the caller still receives the
        // resulting levels.
        problem.setLocation(new InstructionLocation(method, argumentLevels, ins));
        verifier.addProblem(problem);
    }

    @Override
    public EnvironmentRegisterLevel visitNop(NopInstruction ins, EnvironmentRegisterLevel levels) {
        // A nop reads and writes nothing, so the state passes through unchanged.
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitMove(MoveInstruction ins, EnvironmentRegisterLevel levels) {
        // The destination takes exactly the source's level, replacing whatever level it held
        // before.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitMoveWide(MoveWideInstruction ins, EnvironmentRegisterLevel levels) {
        // copyWide moves the level of a register pair, so both halves of the destination pair are
        // overwritten.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitReturnVoid(ReturnVoidInstruction ins, EnvironmentRegisterLevel levels) {
        // A void return passes no value out, so no return-level check is made.
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitReturn(ReturnInstruction ins, EnvironmentRegisterLevel levels) {
        // The level checked is the one getInEnvironment reports for the returned register, not the
        // bare register level, so the environment the return executes in takes part in the check.
        // A failed check is reported and the levels are returned unchanged.
        if (!constraints.checkReturnValue(levels.getInEnvironment(ins.getRegisterA())))
            handleProblem(new InvalidReturnLevelProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitReturnWide(ReturnWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Same check as visitReturn, with the level read from the returned register pair.
        if (!constraints.checkReturnValue(levels.getWideInEnvironment(ins.getRegisterA())))
            handleProblem(new InvalidReturnLevelProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitConst(ConstInstruction ins, EnvironmentRegisterLevel levels) {
        // A literal carries no data from any register, so the destination becomes LOW whatever its
        // previous level or the current environment.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitConstWide(ConstWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Both halves of the destination pair become LOW.
        levels.setWide(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitMonitorEnter(MonitorEnterInstruction ins, EnvironmentRegisterLevel levels) {
        // TODO: Do we really allows that?
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitMonitorExit(MonitorExitInstruction ins, EnvironmentRegisterLevel levels) {
        // TODO: Do we really allows that?
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitGoto(GotoInstruction ins, EnvironmentRegisterLevel levels) {
        // An unconditional jump depends on no data, so it needs no region check.
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitSwitch(SwitchInstruction ins, EnvironmentRegisterLevel levels) {
        // checkRegion receives the switch instruction and the level of the register it dispatches
        // on. The switch itself changes no register levels; a failure is reported as an
        // environment problem.
        if (!constraints.checkRegion(ins, levels.get(ins.getRegisterA())))
            handleProblem(new InvalidSecurityEnvironmentProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitIfTest(IfTestInstruction ins, EnvironmentRegisterLevel levels) {
        // The two-register get yields one level for both compared registers, so a comparison where
        // either operand is HIGH is checked at HIGH.
        if (!constraints.checkRegion(ins, levels.get(ins.getRegisterA(), ins.getRegisterB())))
            handleProblem(new InvalidSecurityEnvironmentProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitIfTestZ(IfTestZInstruction ins, EnvironmentRegisterLevel levels) {
        // This branch tests one register against zero, so only that register's level is passed to
        // checkRegion.
        if (!constraints.checkRegion(ins, levels.get(ins.getRegisterA())))
            handleProblem(new InvalidSecurityEnvironmentProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitCmp(CmpInstruction ins, EnvironmentRegisterLevel levels) {
        // The single-register result of comparing B and C takes the level that get gives for both
        // operands together; for example, LOW compared with HIGH gives a HIGH result.
        levels.set(ins.getRegisterA(), levels.get(ins.getRegisterB(), ins.getRegisterC()));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitCmpWide(CmpWideInstruction ins, EnvironmentRegisterLevel levels) {
        // The operands are register pairs, read with getWide, but the comparison result is one
        // register, so set is used rather than setWide.
        levels.set(ins.getRegisterA(), levels.getWide(ins.getRegisterB(), ins.getRegisterC()));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitUnop(UnopInstruction ins, EnvironmentRegisterLevel levels) {
        // A unary operation on one register gives a result at the operand's level.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitUnopWide(UnopWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Wide unary result: both destination halves take the source pair's level.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitUnopWideS(UnopWideSInstruction ins, EnvironmentRegisterLevel levels) {
        // The single result depends on both halves of the wide source
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        // For example, with B at LOW and B+1 at HIGH, the copy first makes A LOW and the lift then
        // raises it to HIGH.
        levels.lift(ins.getRegisterA(), ins.getRegisterB() + 1);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitUnopWideT(UnopWideTInstruction ins, EnvironmentRegisterLevel levels) {
        // Both halves of the destination pair receive the level of the source through copyWide.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitBinop(BinopInstruction ins, EnvironmentRegisterLevel levels) {
        // The order matters: copy overwrites A with B's level and lift then raises it by C's.
        // Reversing them would discard C's contribution, so for B LOW and C HIGH the result is
        // HIGH rather than LOW.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        levels.lift(ins.getRegisterA(), ins.getRegisterC());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitBinopWide(BinopWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Same copy-then-lift order as visitBinop, applied to register pairs.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        levels.liftWide(ins.getRegisterA(), ins.getRegisterC());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitBinop2Addr(Binop2AddrInstruction ins, EnvironmentRegisterLevel levels) {
        // A is both operand and destination, so its old level is kept and only raised by B; for
        // example, A LOW with B HIGH makes A HIGH.
        levels.lift(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitBinop2AddrWide(Binop2AddrWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Register-pair form of visitBinop2Addr: the pair at A keeps its level, raised by the pair
        // at B.
        levels.liftWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitBinopLit(BinopLitInstruction ins, EnvironmentRegisterLevel levels) {
        // The literal operand is LOW, so the result depends on B's level alone.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitCheckCast(CheckCastInstruction ins, EnvironmentRegisterLevel levels) {
        // The cast neither changes the value's level nor checks anything, so levels are returned
        // as they came.
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitInstanceOf(InstanceOfInstruction ins, EnvironmentRegisterLevel levels) {
        // The result takes the level of the tested register.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitNewInstance(NewInstanceInstruction ins, EnvironmentRegisterLevel levels) {
        // A freshly allocated object holds no data yet, so its reference register is LOW.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitConstString(ConstStringInstruction ins, EnvironmentRegisterLevel levels) {
        // String constants come from the bytecode itself, so the register is LOW.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitConstClass(ConstClassInstruction ins, EnvironmentRegisterLevel levels) {
        // A class constant, like other constants here, gives a LOW register.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitIget(IgetInstruction ins, EnvironmentRegisterLevel levels) {
        // The result joins the field's annotated level with the level of the object reference in
        // B, since which object is read also carries information. For example, a LOW field read
        // through a HIGH reference gives HIGH.
        SecurityLevel fieldLevel = annotation.getFieldLevel(ins.getField().resolve());
        levels.set(ins.getRegisterA(), fieldLevel.leastUpperBound(levels.get(ins.getRegisterB())));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitIgetWide(IgetWideInstruction ins, EnvironmentRegisterLevel levels) {
        SecurityLevel fieldLevel = annotation.getFieldLevel(ins.getField().resolve());
        // The reference is one register, read with get, while the result is a pair written with
        // setWide.
        levels.setWide(ins.getRegisterA(), fieldLevel.leastUpperBound(levels.get(ins.getRegisterB())));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitIput(IputInstruction ins, EnvironmentRegisterLevel levels) {
        // The level passed to checkFieldLevel is what getInEnvironment reports for both the value
        // register A and the reference register B, so either a high value or a high reference can
        // fail the store.
        if (!constraints.checkFieldLevel(ins.getField().resolve(), levels.getInEnvironment(ins.getRegisterA(), ins.getRegisterB())))
            handleProblem(new InvalidFieldLevelProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitIputWide(IputWideInstruction ins, EnvironmentRegisterLevel levels) {
        // The level is built explicitly: the wide value's level, joined with the reference's
        // level, joined with the environment. For example, a LOW value and a LOW reference in a
        // HIGH environment still give HIGH, which fails against a LOW field.
        if (!constraints.checkFieldLevel(ins.getField().resolve(), levels.getWide(ins.getRegisterA())
                .leastUpperBound(levels.get(ins.getRegisterB()))
                .leastUpperBound(levels.getEnvironment())))
            handleProblem(new InvalidFieldLevelProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitSget(SgetInstruction ins, EnvironmentRegisterLevel levels) {
        // Static fields need no object register, so the result is just the field's annotated
        // level, replacing the register's previous level.
        levels.set(ins.getRegisterA(), annotation.getFieldLevel(ins.getField().resolve()));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitSgetWide(SgetWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Both halves of the destination pair take the static field's level.
        levels.setWide(ins.getRegisterA(), annotation.getFieldLevel(ins.getField().resolve()));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitSput(SputInstruction ins, EnvironmentRegisterLevel levels) {
        // Only the value register is passed to the check, because a static store uses no object
        // reference.
        if (!constraints.checkFieldLevel(ins.getField().resolve(), levels.getInEnvironment(ins.getRegisterA())))
            handleProblem(new InvalidFieldLevelProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitSputWide(SputWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Wide counterpart of visitSput, reading the value from a register pair.
        if (!constraints.checkFieldLevel(ins.getField().resolve(), levels.getWideInEnvironment(ins.getRegisterA())))
            handleProblem(new InvalidFieldLevelProblem(), ins);
        return levels;
    }

    /**
     * Checks if a method call is allowed.
     * In a low security environment all calls are allowed; otherwise only calls to
     * framework methods without implementations in the app are allowed.
     */
    private EnvironmentRegisterLevel visitInvoke(FiveRegisterInvokeInstruction ins, EnvironmentRegisterLevel levels) {
        // The called method is resolved first and all its possible invocation targets are taken
        // from the class hierarchy. The loop stops at the first target that is not a framework
        // method.
        DexMethod calledMethod = ins.getMethod().resolve();
        Hierarchy hierarchy = verifier.getAnalysis().getDexWrapper().getHierarchy();
        Set<DexMethod> implementations = hierarchy.getInvocationTargets(calledMethod);
        boolean hasAppImplementations = false;

        for (DexMethod implementation : implementations) {
            if (!implementation.isInFramework()) {
                hasAppImplementations = true;
                break;
            }
        }

        // The call is typed when the environment is LOW or the callee is a framework method with
        // no app implementation among its targets. For example, in a HIGH environment a framework
        // method that the app overrides is rejected, while in a LOW environment any callee is
        // typed.
        if (levels.getEnvironment() == SecurityLevel.LOW || (calledMethod.isInFramework() && !hasAppImplementations)) {
            // The array length equals the instruction's register count. The switch cases fall
            // through on purpose: with three registers it fills indices 2, 1 and 0 from C, B and
            // A. With zero registers no case matches and the array stays empty.
            SecurityLevel[] argumentLevels = new SecurityLevel[ins.getNumRegisters()];

            switch(argumentLevels.length) {
                case 5:
                    argumentLevels[4] = levels.get(ins.getRegisterE());
                case 4:
                    argumentLevels[3] = levels.get(ins.getRegisterD());
                case 3:
                    argumentLevels[2] = levels.get(ins.getRegisterC());
                case 2:
                    argumentLevels[1] = levels.get(ins.getRegisterB());
                case 1:
                    argumentLevels[0] = levels.get(ins.getRegisterA());
                    break;
            }
            // The call point makes the key specific to this call site as well as to the argument
            // levels, so the same callee can receive different signatures at different sites. The
            // inferred signature is cast to IFSignatureValue, and its return level is written with
            // setWide so that either move-result or move-result-wide can read it from -2.
            ProgramPoint callPoint = new ProgramPoint(method, ins);
            ContextSignatureKey key = new ContextSignatureKey(calledMethod, argumentLevels, callPoint);
            // -2 is the pseudo register holding the return value
            levels.setWide(-2, ((IFSignatureValue)verifier.inferSignature(key)).getReturnLevel());
        } else {
            // When the call is rejected, pseudo register -2 is not written, so it keeps the level
            // it held before this instruction.
            handleProblem(new InvalidMethodCallProblem(calledMethod), ins);
        }

        return levels;
    }

    /**
     * All five fixed-register invoke kinds share one rule; the dispatch kind has no effect on
     * levels or checks.
     */
    @Override
    public EnvironmentRegisterLevel visitInvokeVirtual(InvokeVirtualInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvoke(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeSuper(InvokeSuperInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvoke(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeDirect(InvokeDirectInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvoke(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeInterface(InvokeInterfaceInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvoke(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeStatic(InvokeStaticInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvoke(ins, levels);
    }

    /**
     * Range invokes use the same acceptance rule as visitInvoke. Their arguments come from
     * consecutive registers starting at getStartRegister; for example, start 4 with count 3 reads
     * registers 4, 5 and 6.
     */
    private EnvironmentRegisterLevel visitInvokeRange(InvokeRangeInstruction ins, EnvironmentRegisterLevel levels) {
        DexMethod calledMethod = ins.getMethod().resolve();
        Hierarchy hierarchy = verifier.getAnalysis().getDexWrapper().getHierarchy();
        Set<DexMethod> implementations = hierarchy.getInvocationTargets(calledMethod);
        boolean hasAppImplementations = false;

        for (DexMethod implementation : implementations) {
            if (!implementation.isInFramework()) {
                hasAppImplementations = true;
                break;
            }
        }

        // This is the negation of the condition in visitInvoke, so the rejecting branch comes
        // first here and the accepting branch is the else.
        if (levels.getEnvironment() != SecurityLevel.LOW && (!calledMethod.isInFramework() || hasAppImplementations)){
            handleProblem(new InvalidMethodCallProblem(calledMethod), ins);
        } else {
            SecurityLevel[] argumentLevels = new SecurityLevel[ins.getNumRegisters()];
            for (int i = 0; i < ins.getNumRegisters(); i++) {
                 argumentLevels[i] = levels.get(ins.getStartRegister() + i);
            }

            ProgramPoint callPoint = new ProgramPoint(method, ins);
            ContextSignatureKey key = new ContextSignatureKey(calledMethod, argumentLevels, callPoint);
            levels.setWide(-2, ((IFSignatureValue)verifier.inferSignature(key)).getReturnLevel());
        }
        return levels;
    }

    /**
     * The five range invoke kinds delegate to the shared range handler in the same way.
     */
    @Override
    public EnvironmentRegisterLevel visitInvokeVirtualRange(InvokeVirtualRangeInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvokeRange(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeSuperRange(InvokeSuperRangeInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvokeRange(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeDirectRange(InvokeDirectRangeInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvokeRange(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeInterfaceRange(InvokeInterfaceRangeInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvokeRange(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitInvokeStaticRange(InvokeStaticRangeInstruction ins, EnvironmentRegisterLevel levels) {
        return visitInvokeRange(ins, levels);
    }

    @Override
    public EnvironmentRegisterLevel visitMoveResult(MoveResultInstruction ins, EnvironmentRegisterLevel levels) {
        // Rule: x := return value ==> x := return value of call
        levels.copy(ins.getRegisterA(), -2);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitMoveResultWide(MoveResultWideInstruction ins, EnvironmentRegisterLevel levels) {
        // Reads the pair at -2, where the invoke handlers wrote the return level with setWide.
        levels.copyWide(ins.getRegisterA(), -2);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitArrayLength(ArrayLengthInstruction ins, EnvironmentRegisterLevel levels) {
        // The length result takes the level of the array reference register.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitNewArray(NewArrayInstruction ins, EnvironmentRegisterLevel levels) {
        // B holds the requested size, so the new array reference takes the size register's level.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitFilledNewArray(FilledNewArrayInstruction ins, EnvironmentRegisterLevel levels) {
        // In a LOW environment the result in -2 becomes LOW and each element register is checked
        // against the array content level. The switch falls through, so a count of 3 checks C and
        // B there, and A is checked after it. Each failing register adds its own problem, so one
        // instruction can report several.
        if (levels.getEnvironment() == SecurityLevel.LOW) {
            levels.setWide(-2, SecurityLevel.LOW);

            // You can only pass up to 5 separate registers
            switch(ins.getNumRegisters()) {
                case 5:
                    if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterE())))
                        handleProblem(new InvalidArrayDataProblem(), ins);
                case 4:
                    if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterD())))
                        handleProblem(new InvalidArrayDataProblem(), ins);
                case 3:
                    if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterC())))
                        handleProblem(new InvalidArrayDataProblem(), ins);
                case 2:
                    if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterB())))
                        handleProblem(new InvalidArrayDataProblem(), ins);
            }
            if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterA())))
                handleProblem(new InvalidArrayDataProblem(), ins);
        } else {
            // Outside a LOW environment no element check is made and the new array reference in -2
            // becomes HIGH.
            levels.setWide(-2, SecurityLevel.HIGH);
        }
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitFilledNewArrayRange(FilledNewArrayRangeInstruction ins, EnvironmentRegisterLevel levels) {
        // Same rule as visitFilledNewArray, with the elements taken from consecutive registers.
        if (levels.getEnvironment() == SecurityLevel.LOW) {
            levels.setWide(-2, SecurityLevel.LOW);

            // TODO: Do we consider the return value here already?
            int startRegister = ins.getStartRegister();
            // For example, start register 2 with count 3 checks registers 2, 3 and 4, each
            // reporting separately on failure.
            for (int i = 0; i < ins.getNumRegisters(); i++) {
                if (!constraints.checkArrayContentLevel(levels.get(startRegister + i)))
                    handleProblem(new InvalidArrayDataProblem(), ins);
            }
        } else {
          levels.setWide(-2, SecurityLevel.HIGH);
        }
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitFillArrayData(FillArrayDataInstruction ins, EnvironmentRegisterLevel levels) {
        // TODO: Which register do we check here?
        if (!constraints.checkArrayContentLevel(levels.getEnvironment()))
            handleProblem(new InvalidArrayDataProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitAget(AgetInstruction ins, EnvironmentRegisterLevel levels) {
        // The element level joins the array reference's level with the single array content level
        // from the annotation, which applies to all arrays alike. For example, a LOW reference
        // with HIGH content gives HIGH.
        levels.set(ins.getRegisterA(), levels.get(ins.getRegisterB()).leastUpperBound(annotation.getArrayContentLevel()));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitAgetWide(AgetWideInstruction ins, EnvironmentRegisterLevel levels) {
        // The reference is one register and the element a pair, so setWide writes both halves.
        levels.setWide(ins.getRegisterA(), levels.get(ins.getRegisterB()).leastUpperBound(annotation.getArrayContentLevel()));
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitAput(AputInstruction ins, EnvironmentRegisterLevel levels) {
        //TODO do we check levels.getInEnvironment(ins.getRegisterB()) too?
        if (!constraints.checkArrayContentLevel(levels.getInEnvironment(ins.getRegisterA())))
            handleProblem(new InvalidArrayDataProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitAputWide(AputWideInstruction ins, EnvironmentRegisterLevel levels) {
        // The stored wide value's level, read through getWideInEnvironment, is checked against the
        // array content level.
        if (!constraints.checkArrayContentLevel(levels.getWideInEnvironment(ins.getRegisterA())))
            handleProblem(new InvalidArrayDataProblem(), ins);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitMoveException(MoveExceptionInstruction ins, EnvironmentRegisterLevel levels) {
        // The caught exception's register is set to LOW.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    @Override
    public EnvironmentRegisterLevel visitThrow(ThrowInstruction ins, EnvironmentRegisterLevel levels) {
        // Every throw is reported as a problem, whatever the register levels; the levels are still
        // returned so typing can go on.
        handleProblem(new ExceptionProblem(), ins);
        return levels;
    }
}
