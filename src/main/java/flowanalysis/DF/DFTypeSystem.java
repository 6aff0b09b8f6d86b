package flowanalysis.DF;

import data.DexMethod;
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

import flowanalysis.IF.IFSignatureValue;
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
import flowanalysis.problem.InvalidReturnLevelProblem;
import flowanalysis.problem.location.InstructionLocation;
import flowanalysis.signatures.ContextSignatureKey;
import flowanalysis.signatures.SignatureKey;

import unsorted.IdentityInstructionVisitor;

/*************************************************************************
 * class that implements the sound type system
 */
public class DFTypeSystem implements TypeSystem,
                                     IdentityInstructionVisitor<RegisterLevel> {

    /** reference to the program verifier */
    protected ProgramVerifier verifier;

    /** the given policy */
    protected Policy policy;

    /** the program to typecheck */
    protected DexMethod method;

    /** the arguments to assume for the current typecheck */
    protected SecurityLevel[] argumentLevels;

    /** reference to the sound annotation */
    protected DFProgramAnnotation annotation;

    /** the class that collects the information from checking */
    protected DFConstraintVerifier constraints;

    /*********************************************************************
     * Creates a new DFTypeSystem with a specific verifier and policy.
     *
     * @param verifier the program verifier that uses the type system.
     */
    public DFTypeSystem(ProgramVerifier verifier,
                        Policy policy,
                        DFConstraintVerifier constraints,
                        SignatureKey key) {
        this.verifier = verifier;
        this.policy = policy;
        this.method = key.getMethod();
        this.argumentLevels = key.getArgumentLevels();
        // The verifier's annotation has to be a DFProgramAnnotation, or this cast throws
        // ClassCastException. Field and array-content levels are read from it.
        this.annotation = (DFProgramAnnotation)verifier.getAnnotation();
        this.constraints = constraints;
        // The key is handed to the constraint checker before any instruction is typed, since every
        // check below goes through it.
        this.constraints.setAnnotations(key);
    }

    /*********************************************************************
     * Type an instruction with the current register types.
     *
     * @param ins the instruction to typecheck.
     * @param levels the levels of the used registers.
     *
     * @return the levels resulting from type checking this instruction.
     */
    public RegisterLevel typeInstruction(AbstractInstruction ins,
                                         InstructionAnnotation levels) {
        // Every visitor writes into the RegisterLevel it is handed and returns it. The object
        // passed in is levels.copy(), not levels itself.
        return ins.accept(this, (RegisterLevel)levels.copy());
    }

    /*********************************************************************
     * Adds a problem to the verifier
     *
     * This method is just intended to provide a shorthand.
     *
     * @param problem the problem that has occurred
     * @param ins the instruction where the problem has occurred
     */
    private void handleProblem(FlowAnalysisProblem problem,
                               AbstractInstruction ins) {
        // The location includes the argument levels assumed for this check. The same instruction
        // checked under different argument levels therefore gets distinct locations.
        problem.setLocation(new InstructionLocation(method,
                                                    argumentLevels,
                                                    ins));
        verifier.addProblem(problem);
    }

    /*********************************************************************
     * Visitor for nop instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitNop(NopInstruction ins,
                            RegisterLevel levels) {
        return levels;
    }

    /*********************************************************************
     * Visitor for move instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitMove(MoveInstruction ins,
                             RegisterLevel levels) {
        // The target simply takes the source register's level.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for move/wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitMoveWide(MoveWideInstruction ins,
                                 RegisterLevel levels) {
        // Both halves of the target pair take the level of the source pair.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for return-void instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitReturnVoid(ReturnVoidInstruction ins,
                                   RegisterLevel levels) {
        return levels;
    }

    /*********************************************************************
     * Visitor for return instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitReturn(ReturnInstruction ins,
                               RegisterLevel levels) {

        // The level of the returned register is checked against what the constraints allow for the
        // return value. A failure is reported, and the levels are returned unchanged either way.
        if (!constraints.checkReturnValue(levels.get(ins.getRegisterA())))
            handleProblem(new InvalidReturnLevelProblem(), ins);

        return levels;
    }

    /*********************************************************************
     * Visitor for return/wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitReturnWide(ReturnWideInstruction ins,
                                   RegisterLevel levels) {
        // The level of the whole pair at A is checked for the return value.
        if (!constraints.checkReturnValue(levels.getWide(ins.getRegisterA())))
            handleProblem(new InvalidReturnLevelProblem(), ins);


        return levels;
    }

    /*********************************************************************
     * Visitor for const instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitConst(ConstInstruction ins,
                              RegisterLevel levels) {
        // A constant does not depend on any register, so it is LOW.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    /*********************************************************************
     * Visitor for const/wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitConstWide(ConstWideInstruction ins,
                                  RegisterLevel levels) {
        // Both halves of the target pair are set to LOW.
        levels.setWide(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    /*********************************************************************
     * Visitor for monitor-enter instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitMonitorEnter(MonitorEnterInstruction ins,
                                     RegisterLevel levels) {
        return levels;
    }

    /*********************************************************************
     * Visitor for monitor-exit instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitMonitorExit(MonitorExitInstruction ins,
                                    RegisterLevel levels) {
        return levels;
    }

    /*********************************************************************
     * Visitor for goto instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitGoto(GotoInstruction ins,
                             RegisterLevel levels) {
        return levels;
    }

    /*********************************************************************
     * Visitor for switch instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitSwitch(SwitchInstruction ins,
                               RegisterLevel levels) {
        // Branches leave every register level as it was. Nothing is raised by the level of a
        // branch condition.
        return levels;
    }


    /*********************************************************************
     * Visitor for if test instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitIfTest(IfTestInstruction ins,
                               RegisterLevel levels) {
        // The levels of the compared registers do not change any register here.
        return levels;
    }

    /*********************************************************************
     * Visitor for if test-z instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitIfTestZ(IfTestZInstruction ins,
                                RegisterLevel levels) {
        return levels;
    }

    /*********************************************************************
     * Visitor for cmp instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitCmp(CmpInstruction ins,
                            RegisterLevel levels) {
        // The comparison result gets the level of both operands B and C taken together.
        levels.set(ins.getRegisterA(),
                   levels.get(ins.getRegisterB(), ins.getRegisterC()));
        return levels;
    }

    /*********************************************************************
     * Visitor for cmp/wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitCmpWide(CmpWideInstruction ins,
                                RegisterLevel levels) {
        // Same as visitCmp, except that both operands are read as pairs.
        levels.set(ins.getRegisterA(),
                   levels.getWide(ins.getRegisterB(), ins.getRegisterC()));
        return levels;
    }

    /*********************************************************************
     * Visitor for unop instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitUnop(UnopInstruction ins,
                             RegisterLevel levels) {
        // A unary result has exactly its operand's level.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for unop/wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitUnopWide(UnopWideInstruction ins,
                                 RegisterLevel levels) {
        // Both halves of the target pair take the level of the source pair.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for unop/wide/s instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitUnopWideS(UnopWideSInstruction ins,
                                  RegisterLevel levels) {
        // A takes the level of B first. It is then raised by register B + 1, the other half of the
        // wide source pair, so the narrow result covers both halves.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        levels.lift(ins.getRegisterA(), ins.getRegisterB() + 1);
        return levels;
    }

    /*********************************************************************
     * Visitor for unop/wide/t instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitUnopWideT(UnopWideTInstruction ins,
                                  RegisterLevel levels) {
        // The wide source pair's level is copied to the wide target pair as a whole.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for binop instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitBinop(BinopInstruction ins,
                              RegisterLevel levels) {
        // The order matters. Copying B overwrites A, and the lift then joins in C. For example, B
        // HIGH and C LOW gives A HIGH. Lifting before the copy would lose C's contribution.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        levels.lift(ins.getRegisterA(), ins.getRegisterC());
        return levels;
    }

    /*********************************************************************
     * Visitor for binop/wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitBinopWide(BinopWideInstruction ins,
                                  RegisterLevel levels) {
        // Same copy-then-lift order as visitBinop, applied to register pairs.
        levels.copyWide(ins.getRegisterA(), ins.getRegisterB());
        levels.liftWide(ins.getRegisterA(), ins.getRegisterC());
        return levels;
    }

    /*********************************************************************
     * Visitor for binop/2addr instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitBinop2Addr(Binop2AddrInstruction ins,
                                   RegisterLevel levels) {
        // A is both an operand and the target, so joining B into A's current level gives the level
        // of both operands.
        levels.lift(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for binop/2addr/wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitBinop2AddrWide(Binop2AddrWideInstruction ins,
                                       RegisterLevel levels) {
        levels.liftWide(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for binop/lit instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitBinopLit(BinopLitInstruction ins,
                                 RegisterLevel levels) {
        // The literal operand adds nothing, so the result has exactly B's level.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for check-cast instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitCheckCast(CheckCastInstruction ins,
                                  RegisterLevel levels) {
        // The cast keeps the register at its current level.
        return levels;
    }

    /*********************************************************************
     * Visitor for instance-of instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInstanceOf(InstanceOfInstruction ins,
                                   RegisterLevel levels) {
        // The instance-of result takes the tested reference's level.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for new-instance instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitNewInstance(NewInstanceInstruction ins,
                                    RegisterLevel levels) {
        // A freshly created object reference is LOW.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    /*********************************************************************
     * Visitor for const-string instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitConstString(ConstStringInstruction ins,
                                    RegisterLevel levels) {
        // A literal string reference is LOW.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    /*********************************************************************
     * Visitor for const-class instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitConstClass(ConstClassInstruction ins,
                                   RegisterLevel levels) {
        // A class literal reference is LOW.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);
        return levels;
    }

    /*********************************************************************
     * Visitor for iget instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitIget(IgetInstruction ins,
                             RegisterLevel levels) {
        // The field must resolve here, because its level comes from the annotation for the
        // resolved field.
        SecurityLevel fieldLevel = annotation.getFieldLevel(ins.getField()
                                                            .resolve());
        // The result joins the field's level with the level of the object reference in B. For
        // example, a LOW field read through a HIGH reference gives HIGH.
        levels.set(ins.getRegisterA(),
                   fieldLevel.leastUpperBound(levels.get(ins.getRegisterB())));
        return levels;
    }

    /*********************************************************************
     * Visitor for iget wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitIgetWide(IgetWideInstruction ins,
                                 RegisterLevel levels) {
        SecurityLevel fieldLevel = annotation.getFieldLevel(ins.getField()
                                                            .resolve());
        // Same join as visitIget, written to the pair at A. Only the single object register B is
        // added to the field level.
        levels.setWide(ins.getRegisterA(),
                       fieldLevel.leastUpperBound(levels.get(ins
                                                             .getRegisterB())));
        return levels;
    }

    /*********************************************************************
     * Visitor for iput instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitIput(IputInstruction ins,
                             RegisterLevel levels) {

        // The value checked is the level of the stored value in A taken together with the object
        // reference in B. A HIGH reference is therefore held to the field's level even when the
        // value itself is LOW.
        if (!constraints.checkFieldLevel(ins.getField().resolve(),
                                           levels.get(ins.getRegisterA(),
                                                      ins.getRegisterB()))) {
            handleProblem(new InvalidFieldLevelProblem(), ins);
        }

        return levels;
    }

    /*********************************************************************
     * Visitor for iput-wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitIputWide(IputWideInstruction ins,
                                 RegisterLevel levels) {

        // The wide value's pair level is joined with the object reference's level before the field
        // check.
        if (!constraints
            .checkFieldLevel(ins.getField().resolve(),
                             levels.getWide(ins.getRegisterA())
                             .leastUpperBound(levels.get(ins.getRegisterB())
                                              ))) {
            handleProblem(new InvalidFieldLevelProblem(), ins);
        }

        return levels;
    }

    /*********************************************************************
     * Visitor for sget instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitSget(SgetInstruction ins,
                             RegisterLevel levels) {

        // A static read has no object register, so the result is exactly the field's annotated
        // level.
        levels.set(ins.getRegisterA(),
                   annotation.getFieldLevel(ins.getField().resolve()));
        return levels;
    }

    /*********************************************************************
     * Visitor for sget-wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitSgetWide(SgetWideInstruction ins,
                                 RegisterLevel levels) {
        // Same as visitSget, written to the pair at A.
        levels.setWide(ins.getRegisterA(),
                       annotation.getFieldLevel(ins.getField().resolve()));
        return levels;
    }

    /*********************************************************************
     * Visitor for sput instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitSput(SputInstruction ins,
                             RegisterLevel levels) {

        // Only the stored value's level is checked, since a static put has no object reference.
        if (!constraints.checkFieldLevel(ins.getField().resolve(),
                                           levels.get(ins.getRegisterA())))
            handleProblem(new InvalidFieldLevelProblem(), ins);

        return levels;
    }

    /*********************************************************************
     * Visitor for sput wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitSputWide(SputWideInstruction ins,
                                 RegisterLevel levels) {
        // The check uses the level of the whole pair at A.
        if (!constraints.checkFieldLevel(ins.getField().resolve(),
                                           levels.getWide(ins.getRegisterA())))
            handleProblem(new InvalidFieldLevelProblem(), ins);

        return levels;
    }

    /*********************************************************************
     * Visitor for five-register-method invoke instructions.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    private RegisterLevel visitInvoke(FiveRegisterInvokeInstruction ins,
                                      RegisterLevel levels) {
        DexMethod calledMethod = ins.getMethod().resolve();

        // get the security levels for the arguments
        SecurityLevel[] argumentLevels =
            new SecurityLevel[ins.getNumRegisters()];

        // The cases fall through on purpose. A count of 5 fills entries 4 down to 0, and a count
        // of 3 fills entries 2, 1 and 0, so entry i always holds register A..E in order. A count
        // of zero leaves the array empty.
        switch (argumentLevels.length) {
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
        }

        // The call site is part of the key, so the same callee with the same argument levels is
        // looked up separately at each call point.
        ProgramPoint callPoint = new ProgramPoint(method, ins);
        ContextSignatureKey key =
            new ContextSignatureKey(calledMethod, argumentLevels, callPoint);
        // Register -2 is the result slot that visitMoveResult and visitMoveResultWide read from.
        // The callee's return level is stored there as a wide value so that both move-result forms
        // can take it.
        levels.setWide(-2,
                       ((IFSignatureValue)verifier.inferSignature(key))
                       .getReturnLevel());
        return levels;
    }

    /*********************************************************************
     * Visitor for invoke-virtual instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeVirtual(InvokeVirtualInstruction ins,
                                      RegisterLevel levels) {

        return visitInvoke(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-super instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeSuper(InvokeSuperInstruction ins,
                                    RegisterLevel levels) {

        return visitInvoke(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-direct instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeDirect(InvokeDirectInstruction ins,
                                     RegisterLevel levels) {

        return visitInvoke(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-interface instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeInterface(InvokeInterfaceInstruction ins,
                                        RegisterLevel levels) {

        return visitInvoke(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-static instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeStatic(InvokeStaticInstruction ins,
                                     RegisterLevel levels) {
        return visitInvoke(ins, levels);
    }

    /*********************************************************************
     * Visitor for range instructions.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    private RegisterLevel visitInvokeRange(InvokeRangeInstruction ins,
                                           RegisterLevel levels) {
        DexMethod calledMethod = ins.getMethod().resolve();

        // get the security levels for the arguments
        SecurityLevel[] argumentLevels =
            new SecurityLevel[ins.getNumRegisters()];

        // Argument i is read from register startRegister + i. For example, a start of 4 with 3
        // registers reads 4, 5 and 6. Each register of a wide argument gets its own entry.
        for (int i = 0; i < ins.getNumRegisters(); i++) {
            argumentLevels[i] = levels.get(ins.getStartRegister() + i);
        }

        ProgramPoint callPoint = new ProgramPoint(method, ins);
        ContextSignatureKey key =
            new ContextSignatureKey(calledMethod, argumentLevels, callPoint);
        // Same result-slot rule as the five-register form: move-result after a range invoke reads
        // the callee's return level from -2.
        levels.setWide(-2,
                       ((IFSignatureValue)verifier.inferSignature(key))
                       .getReturnLevel());
        return levels;
    }

    /*********************************************************************
     * Visitor for invoke-virtual/range instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeVirtualRange(InvokeVirtualRangeInstruction ins,
                                           RegisterLevel levels) {
        return visitInvokeRange(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-super/range instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeSuperRange(InvokeSuperRangeInstruction ins,
                                         RegisterLevel levels) {

        return visitInvokeRange(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-direct/range instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeDirectRange(InvokeDirectRangeInstruction ins,
                                          RegisterLevel levels) {

        return visitInvokeRange(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-interface/range instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeInterfaceRange(InvokeInterfaceRangeInstruction ins,
                                             RegisterLevel levels) {

        return visitInvokeRange(ins, levels);
    }

    /*********************************************************************
     * Visitor for invoke-static/range instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitInvokeStaticRange(InvokeStaticRangeInstruction ins,
                                          RegisterLevel levels) {
        return visitInvokeRange(ins, levels);
    }

    /*********************************************************************
     * Visitor for move-result instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitMoveResult(MoveResultInstruction ins,
                                   RegisterLevel levels) {
        // This reads the result slot written by the most recent invoke or filled-new-array
        // visitor.
        levels.copy(ins.getRegisterA(), -2);
        return levels;
    }

    /*********************************************************************
     * Visitor for move-result-wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitMoveResultWide(MoveResultWideInstruction ins,
                                       RegisterLevel levels) {
        // This reads the wide result slot. The invoke visitors write the return level there with
        // setWide.
        levels.copyWide(ins.getRegisterA(), -2);
        return levels;
    }

    /*********************************************************************
     * Visitor for array-length instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitArrayLength(ArrayLengthInstruction ins,
                                    RegisterLevel levels) {
        // The length takes the level of the array reference in B.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for new-array instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitNewArray(NewArrayInstruction ins,
                                 RegisterLevel levels) {
        // The new array reference takes the level of the size register B. A HIGH size gives a HIGH
        // array reference.
        levels.copy(ins.getRegisterA(), ins.getRegisterB());
        return levels;
    }

    /*********************************************************************
     * Visitor for filled-new-array instruction.
     * This implementation deals with the potential of different
     * security levels used for each of the arguments:
     * - the return value is always LOW (it is a fixed array)
     * - we check that each argument has the correct security level
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitFilledNewArray(FilledNewArrayInstruction ins,
                                       RegisterLevel levels) {
        // The new array lands in the result slot -2 as LOW, whatever its contents. Only the
        // contents are checked, against the array-content level.
        levels.setWide(-2, SecurityLevel.LOW);

        // These cases also fall through, so a count of 5 checks E, D, C and B in turn. Each
        // register that fails adds its own problem, so one instruction can report several.
        switch (ins.getNumRegisters()) {

            case 5:
                if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterE()))) {
                    handleProblem(new InvalidArrayDataProblem(), ins);
                }
            case 4:
                if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterD()))) {
                    handleProblem(new InvalidArrayDataProblem(), ins);
                }
            case 3:
                if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterC()))) {
                    handleProblem(new InvalidArrayDataProblem(), ins);
                }
            case 2:
                if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterB()))) {
                    handleProblem(new InvalidArrayDataProblem(), ins);
                }
        }

        // Register A is checked outside the switch for every count, because the cases above stop
        // at B.
        if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterA()))) {
            handleProblem(new InvalidArrayDataProblem(), ins);
        }

        return levels;
    }

    /*********************************************************************
     * Visitor for filled-new-array/range instruction.
     *
     * The array creation is handled exactly as above.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitFilledNewArrayRange(FilledNewArrayRangeInstruction ins,
                                            RegisterLevel levels) {
        // As in visitFilledNewArray, the result slot gets LOW and each argument register is
        // checked on its own.
        levels.setWide(-2, SecurityLevel.LOW);
        int startRegister = ins.getStartRegister();

        // Registers startRegister through startRegister + count - 1 are checked. Each failing
        // register adds one problem.
        for (int i = 0; i < ins.getNumRegisters(); i++)
            if (!constraints.checkArrayContentLevel(levels.get(startRegister + i))) {
                handleProblem(new InvalidArrayDataProblem(), ins);
            }

        return levels;
    }

    /*********************************************************************
     * Visitor for fill-array-data instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitFillArrayData(FillArrayDataInstruction ins,
                                      RegisterLevel levels) {
        // The register levels are left untouched by filling the array. No array-content check is
        // made here.
        return levels;
    }

    /*********************************************************************
     * Visitor for aget instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitAget(AgetInstruction ins,
                             RegisterLevel levels) {

        // The element read joins the array reference's level with the single array-content level
        // from the annotation. For example, a LOW reference with HIGH content gives HIGH.
        levels.set(ins.getRegisterA(),
                   levels.get(ins.getRegisterB())
                   .leastUpperBound(annotation.getArrayContentLevel()));
        return levels;
    }

    /*********************************************************************
     * Visitor for aget wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitAgetWide(AgetWideInstruction ins,
                                 RegisterLevel levels) {

        // Same join as visitAget, written to the pair at A.
        levels.setWide(ins.getRegisterA(),
                       levels.get(ins.getRegisterB())
                             .leastUpperBound(annotation
                                              .getArrayContentLevel()));
        return levels;

    }

    /*********************************************************************
     * Visitor for aput instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitAput(AputInstruction ins,
                             RegisterLevel levels) {

        // Only the stored value in A is checked against the array-content level. The array and
        // index registers do not take part in the check.
        if (!constraints.checkArrayContentLevel(levels.get(ins.getRegisterA())))
            handleProblem(new InvalidArrayDataProblem(), ins);

        return levels;
    }

    /*********************************************************************
     * Visitor for aput-wide instruction.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitAputWide(AputWideInstruction ins,
                                 RegisterLevel levels) {

        // A wide store is checked with the level of the whole pair at A.
        if (!constraints
            .checkArrayContentLevel(levels.getWide(ins.getRegisterA()))
            )
            handleProblem(new InvalidArrayDataProblem(), ins);

        return levels;
    }

    /*********************************************************************
     * Visitor for move-exception instruction.
     *
     * This implementation sets the register to LOW.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitMoveException(MoveExceptionInstruction ins,
                                      RegisterLevel levels) {
        // The caught exception reference is always set to LOW here.
        levels.set(ins.getRegisterA(), SecurityLevel.LOW);

        return levels;
    }

    /*********************************************************************
     * Visitor for throw instruction.
     *
     * This implementation reports an exception problem.
     *
     * @param ins visited instruction
     * @param levels level prior to executing ins
     *
     * @return updated level after executing ins.
     */
    public RegisterLevel visitThrow(ThrowInstruction ins,
                              RegisterLevel levels) {

        // Every throw reports an ExceptionProblem, regardless of any register level.
        handleProblem(new ExceptionProblem(), ins);
        return levels;
    }

}
