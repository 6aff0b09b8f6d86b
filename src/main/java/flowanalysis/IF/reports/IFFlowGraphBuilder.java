/*
 * Builds an information-flow graph for one analysed method by visiting its Dex instructions one at
 * a time, adding implicit flows through security-environment nodes to the explicit register,
 * field, array and call flows. visit stores the current instruction and the high registers the
 * annotation gives for it, then dispatches to the per-opcode visitor; the propagation helpers all
 * read that shared instruction field. Each visitor that writes a value first links the environment
 * node to the written registers when the environment is HIGH, then adds flows from the operands,
 * then carries the other registers over. Branches and switches on a high register link that
 * register to the environment node of every instruction in the branch's region. Calls are wired to
 * argument, sink, source and return-value nodes chosen by the policy.
 */
package flowanalysis.IF.reports;

import data.DexField;
import data.DexMethod;
import data.DexWrapper;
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

import flowanalysis.IF.EnvironmentRegisterLevel;
import flowanalysis.ProgramPoint;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ProgramVerifier;
import flowanalysis.policy.Policy;
import flowanalysis.policy.PolicyCategory;
import flowanalysis.reports.flowgraph.IFDFFlowGraphBuilder;
import flowanalysis.reports.flowgraph.nodes.ArgumentNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;
import flowanalysis.reports.flowgraph.nodes.ReturnValueNode;
import flowanalysis.signatures.ContextSignatureKey;
import flowanalysis.signatures.SignatureKey;

import java.util.HashSet;
import java.util.Set;

import unsorted.Regions;

/**
 * Per-opcode visitor that extends the data-flow builder with security-environment nodes, so values
 * written under a HIGH environment depend on the branch condition that chose the path.
 */
public class IFFlowGraphBuilder extends IFDFFlowGraphBuilder {

  /**
   * Holds the instruction set of each region whose branch or switch tested a high register;
   * propagateRegisterToSecurityEnvironmentNode is what fills it.
   */
  private Set<Set<AbstractInstruction>> highRegions = new HashSet<Set<AbstractInstruction>>();

  /**
   * Hands its arguments to the data-flow builder, then sets graph to a fresh IFFlowGraph after
   * super returns, so that every later node and flow call in this class goes to it.
   */
  public IFFlowGraphBuilder(ProgramVerifier verifier, DexWrapper dexFile, Policy policy,
      PolicyCategory policyCategory) {
    super(verifier, dexFile, policy, policyCategory);
    graph = new IFFlowGraph();
  }

  /**
   * Links the caller's high argument registers to argument nodes of the called signature key, adds
   * sink and source nodes the policy asks for, and links a HIGH callee return to the result
   * pseudo-registers.
   */
  protected void connectCalledMethod(int[] registers, SignatureKey calledSignatureKey) {
    DexMethod calledMethod = calledSignatureKey.getMethod();
    boolean isFrameworkMethod = calledMethod.isInFramework();

    // The annotation entry for the call instruction must be an EnvironmentRegisterLevel, or the
    // cast throws ClassCastException; visitInvokeCommon relies on the same cast.
    EnvironmentRegisterLevel registerLevels =
        (EnvironmentRegisterLevel) annotation.get(instruction.getId());
    // i is the argument position passed to addArgumentNode, so registers[i] maps to argument i;
    // low arguments add nothing to the graph.
    for (int i = registers.length - 1; i >= 0; i--) {

      ArgumentNode argumentNode = null;
      SecurityLevel registerLevel = registerLevels.get(registers[i]);
      if (registerLevel == SecurityLevel.HIGH) {
        FlowGraphNode registerNode =
            this.graph.addRegisterNode(signatureKey, instruction.getId(), registers[i]);

        // policy must be a PolicyCategory here, or the cast throws; a sink argument node is made
        // and marked once per sink category of the called setter.
        if (policy.isForbiddenSinkCall(calledSignatureKey)) {
          for (String sinkCategory : ((PolicyCategory) policy).getSinkCategoriesOfSetter(calledMethod)) {
            argumentNode = (ArgumentNode) graph.addArgumentNode(i, calledSignatureKey, sinkCategory);
            this.graph.addSinkNode(argumentNode);
          }
        }

        // When the sink branch produced no node, either because the call is not a forbidden sink
        // or because it has no categories, a plain argument node without a category is used.
        if (argumentNode == null) {
          argumentNode = (ArgumentNode) graph.addArgumentNode(i, calledSignatureKey);
        }
        // For a framework method each high argument is linked straight to the callee's
        // return-value node, so the call result depends on that argument in the graph.
        if (isFrameworkMethod) {
          ReturnValueNode returnValueNode = (ReturnValueNode) this.graph.addReturnValueNode(calledSignatureKey);
          this.graph.addFlow(argumentNode, returnValueNode);
        }

        // The register node is keyed at the call instruction's own id, since this is the value
        // read by the call.
        this.graph.addFlow(registerNode, argumentNode);
      }
    }

    // Source return-value nodes come from three category lists; the string- and URI-sensitive ones
    // also get the calling method and instruction, so their result can depend on the call site.
    if (policy.returnsSecretInformation(calledSignatureKey)) {
      for (String sourceCategory : ((PolicyCategory) policy).getSourceCategoriesOfGetter(calledMethod)) {
        ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey, sourceCategory);
        graph.addSourceNode(returnValueNode);
      }
      for (String sourceCategory : ((PolicyCategory) policy)
          .getSourceCategoriesOfStringArgumentSensitiveGetter(calledMethod, method, instruction)) {
        ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey, sourceCategory);
        graph.addSourceNode(returnValueNode);
      }
      for (String sourceCategory : ((PolicyCategory) policy)
          .getSourceCategoriesOfUriArgumentSensitiveGetter(calledMethod, method, instruction)) {
        ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey, sourceCategory);
        graph.addSourceNode(returnValueNode);
      }
    }

    // RETURN OF METHOD CALL
    // registers -2 and -1 hold the low and high halves of the call result

    SecurityLevel returnLevel = getReturnLevel(calledSignatureKey);
    // Both result pseudo-registers are keyed at instruction id + 1, the state after the call, and
    // each gets an edge from the callee's return-value node.
    if (returnLevel == SecurityLevel.HIGH) {
      FlowGraphNode resultLowNode =
          this.graph.addRegisterNode(signatureKey, this.instruction.getId() + 1, -2);
      ReturnValueNode returnValueNode =
          (ReturnValueNode) this.graph.addReturnValueNode(calledSignatureKey);
      this.graph.addFlow(returnValueNode, resultLowNode);
      FlowGraphNode resultHighNode =
          this.graph.addRegisterNode(signatureKey, this.instruction.getId() + 1, -1);
      ReturnValueNode returnValueNode1 =
          (ReturnValueNode) this.graph.addReturnValueNode(calledSignatureKey);
      this.graph.addFlow(returnValueNode1, resultHighNode);
    }

  }

  /**
   * Turns a branch on a high register into implicit flow by linking that register to the
   * environment node of every instruction in the branch's region; a low register adds nothing.
   */
  private void propagateRegisterToSecurityEnvironmentNode(int register) {
    // The region comes from the verifier's regions for the current method, looked up by the
    // current branch or switch instruction.
    Regions regions = verifier.getRegions(method);
    Set<AbstractInstruction> instructionsInRegion = regions.getRegion(instruction);

    // highRegisters was set by visit for this instruction, so the test uses the levels before the
    // branch executes.
    if (highRegisters.contains(register)) {
      highRegions.add(instructionsInRegion);
      // A single register node at the branch's id feeds every region member; for example, a region
      // of three instructions gives three edges from this node.
      FlowGraphNode registerNode = graph.addRegisterNode(signatureKey, instruction.getId(), register);

      // Inside this loop, instruction is the region member and shadows the field. registerNode was
      // created for the branch before the loop.
      for (AbstractInstruction instruction : instructionsInRegion) {
        FlowGraphNode secEnvNode = graph.addSecurityEnvironmentNode(instruction, signatureKey);
        graph.addFlow(registerNode, secEnvNode);
      }
    }
  }

  /**
   * When the environment at the current instruction is HIGH, links its environment node to each
   * given register at id + 1, so a value written inside a high branch depends on the condition
   * even if its operands are low.
   */
  private void propagateSecurityEnvironmentNodeToRegisters(int[] registers) {
    EnvironmentRegisterLevel regLevels =
        (EnvironmentRegisterLevel) annotation.get(instruction.getId());
    // A LOW environment adds no edge, so the same write outside a high region only gets its
    // operand flows.
    if (regLevels.getEnvironment().equals(SecurityLevel.HIGH)) {
      FlowGraphNode secEnvNode = graph.addSecurityEnvironmentNode(instruction, signatureKey);

      for (int register : registers) {
        FlowGraphNode regOfCurrentInstruction =
            graph.addRegisterNode(signatureKey, instruction.getId() + 1, register);
        graph.addFlow(secEnvNode, regOfCurrentInstruction);
      }
    }
  }

  /**
   * Links a HIGH environment to the analysed method's own return-value node, keyed by
   * signatureKey, so returning from inside a high branch leaks the condition.
   */
  private void propagateSecurityEnvironmentNodeToReturnValue() {
    EnvironmentRegisterLevel regLevels =
        (EnvironmentRegisterLevel) annotation.get(instruction.getId());
    if (regLevels.getEnvironment().equals(SecurityLevel.HIGH)) {
      FlowGraphNode secEnvNode = graph.addSecurityEnvironmentNode(instruction, signatureKey);
      FlowGraphNode returnValueNode = graph.addReturnValueNode(signatureKey);
      graph.addFlow(secEnvNode, returnValueNode);
    }

  }

  /**
   * Same rule as for registers, but the target is the field location for the resolved field.
   */
  private void propagateSecurityEnvironmentNodeToField(DexField field) {
    EnvironmentRegisterLevel regLevels =
        (EnvironmentRegisterLevel) annotation.get(instruction.getId());
    if (regLevels.getEnvironment().equals(SecurityLevel.HIGH)) {
      FlowGraphNode secEnvNode = graph.addSecurityEnvironmentNode(instruction, signatureKey);
      FlowGraphNode fieldNode = graph.addFieldLocation(field);
      graph.addFlow(secEnvNode, fieldNode);
    }

  }

  /**
   * Same rule again, with the array location as the target; used by array stores and
   * fill-array-data.
   */
  private void propagateSecurityEnvironmentNodeToArray() {
    EnvironmentRegisterLevel regLevels =
        (EnvironmentRegisterLevel) annotation.get(instruction.getId());
    if (regLevels.getEnvironment().equals(SecurityLevel.HIGH)) {
      FlowGraphNode secEnvNode = graph.addSecurityEnvironmentNode(instruction, signatureKey);
      FlowGraphNode arrayNode = graph.addArrayLocation();
      graph.addFlow(secEnvNode, arrayNode);
    }
  }

  /**
   * The field must be set before accept, because every visitor and helper reads this.instruction
   * and highRegisters instead of taking them as parameters.
   */
  @Override
  public void visit(AbstractInstruction instruction) {
    this.instruction = instruction;
    highRegisters = annotation.getHighRegisters(instruction.getId());
    // Only the instruction with id 0 first links the method entry to its arguments and the
    // arguments to their registers, so this wiring is added once per method.
    if (instruction.getId() == 0) {
      propagateEntryPointToArguments();
      propagateArgumentsToRegisters();
    }
    // Double dispatch to the matching visitX method; the extra argument is unused and passed as
    // null.
    instruction.accept(this, null);
  }

  /**
   * No value is written, so all registers are just carried over; the monitor, goto and check-cast
   * visitors below do the same.
   */
  @Override
  public Object visitNop(NopInstruction instr, Object arg) {
    propagateRegisters();
    return null;
  }

  /**
   * Order used by every writing visitor: environment flow into the destination, operand flow into
   * it, then carry over all registers except the destination.
   */
  @Override
  public Object visitMove(MoveInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * The pair registerA and registerA + 1 is handled half by half; for move-wide v2, v4 the flows
   * are v4 to v2 and v5 to v3, and v2 and v3 are excluded from carry-over.
   */
  @Override
  public Object visitMoveWide(MoveWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegisterToRegister(registerB + 1, registerA + 1);
    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * Returns nothing and adds no nodes or edges.
   */
  @Override
  public Object visitReturnVoid(ReturnVoidInstruction instr, Object arg) {
    return null;
  }

  /**
   * Both the environment and the returned register flow into the method's return-value node; no
   * carry-over is needed after a return.
   */
  @Override
  public Object visitReturn(ReturnInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();

    propagateSecurityEnvironmentNodeToReturnValue();
    propagateRegisterToReturnValue(registerA);
    return null;
  }

  /**
   * Both halves of the wide pair feed the same return-value node.
   */
  @Override
  public Object visitReturnWide(ReturnWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToReturnValue();
    propagateRegisterToReturnValue(registerA);
    propagateRegisterToReturnValue(registerA + 1);
    return null;
  }

  /**
   * A constant has no source register, so the destination only gets the environment flow.
   */
  @Override
  public Object visitConst(ConstInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * Same as visitConst for the wide pair registerA and registerA + 1.
   */
  @Override
  public Object visitConstWide(ConstWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  @Override
  public Object visitMonitorEnter(MonitorEnterInstruction instr, Object arg) {
    propagateRegisters();
    return null;
  }

  @Override
  public Object visitMonitorExit(MonitorExitInstruction instr, Object arg) {
    propagateRegisters();
    return null;
  }

  @Override
  public Object visitGoto(GotoInstruction instr, Object arg) {
    propagateRegisters();
    return null;
  }

  /**
   * Only the tested register matters; its flow goes to the region's environment nodes, and no
   * register is written.
   */
  @Override
  public Object visitSwitch(SwitchInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();

    propagateRegisterToSecurityEnvironmentNode(registerA);
    propagateRegisters();
    return null;
  }

  /**
   * Both compared registers feed the region, so a branch that compares a high and a low value
   * still makes the region high.
   */
  @Override
  public Object visitIfTest(IfTestInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateRegisterToSecurityEnvironmentNode(registerA);
    propagateRegisterToSecurityEnvironmentNode(registerB);

    propagateRegisters();
    return null;
  }

  /**
   * Single-operand test: only registerA feeds the region.
   */
  @Override
  public Object visitIfTestZ(IfTestZInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateRegisterToSecurityEnvironmentNode(registerA);

    propagateRegisters();
    return null;
  }

  /**
   * Compare result is one register; both operands flow into it.
   */
  @Override
  public Object visitCmp(CmpInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    int registerC = instr.getRegisterC();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegisterToRegister(registerC, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * Both wide operands feed the single result register, four source registers in all; for cmp-long
   * v0, v2, v4 the sources are v2, v3, v4 and v5.
   */
  @Override
  public Object visitCmpWide(CmpWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    int registerC = instr.getRegisterC();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegisterToRegister(registerB + 1, registerA);
    propagateRegisterToRegister(registerC, registerA);
    propagateRegisterToRegister(registerC + 1, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * One source register flows into one destination register.
   */
  @Override
  public Object visitUnop(UnopInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * Both halves of the source pair go through propagateRegisterToRegisterWide with registerA as
   * target, and the whole destination pair is excluded from carry-over.
   */
  @Override
  public Object visitUnopWide(UnopWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateRegisterToRegisterWide(registerB, registerA);
    propagateRegisterToRegisterWide(registerB + 1, registerA);
    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * Wide source, single destination: both halves of registerB feed registerA, and only registerA
   * is excluded from carry-over.
   */
  @Override
  public Object visitUnopWideS(UnopWideSInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegisterToRegister(registerB + 1, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * The destination is the pair registerA and registerA + 1, fed by the single register registerB
   * through the wide helper.
   */
  @Override
  public Object visitUnopWideT(UnopWideTInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateRegisterToRegisterWide(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * Both operand registers feed the destination.
   */
  @Override
  public Object visitBinop(BinopInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    int registerC = instr.getRegisterC();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegisterToRegister(registerC, registerA);
    propagateRegistersExcept(new int[] {registerA});

    return null;
  }

  /**
   * All four source halves feed the destination pair through the wide helper.
   */
  @Override
  public Object visitBinopWide(BinopWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    int registerC = instr.getRegisterC();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateRegisterToRegisterWide(registerB, registerA);
    propagateRegisterToRegisterWide(registerB + 1, registerA);
    propagateRegisterToRegisterWide(registerC, registerA);
    propagateRegisterToRegisterWide(registerC + 1, registerA);
    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * registerA is both an operand and the destination, so it flows into itself besides receiving
   * registerB.
   */
  @Override
  public Object visitBinop2Addr(Binop2AddrInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerA, registerA);
    propagateRegisterToRegister(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * Wide form of the same rule: both halves of registerA and of registerB feed the pair at
   * registerA.
   */
  @Override
  public Object visitBinop2AddrWide(Binop2AddrWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateRegisterToRegisterWide(registerA, registerA);
    propagateRegisterToRegisterWide(registerA + 1, registerA);
    propagateRegisterToRegisterWide(registerB, registerA);
    propagateRegisterToRegisterWide(registerB + 1, registerA);
    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * The literal adds no flow; only registerB feeds registerA.
   */
  @Override
  public Object visitBinopLit(BinopLitInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  @Override
  public Object visitCheckCast(CheckCastInstruction instr, Object arg) {
    propagateRegisters();
    return null;
  }

  /**
   * The tested object register feeds the boolean result.
   */
  @Override
  public Object visitInstanceOf(InstanceOfInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * A new object has no source, so only the environment flow reaches the destination.
   */
  @Override
  public Object visitNewInstance(NewInstanceInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * Like a constant: only the environment can make the destination high.
   */
  @Override
  public Object visitConstString(ConstStringInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  @Override
  public Object visitConstClass(ConstClassInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * The loaded value depends on both the field and the object register registerB.
   */
  @Override
  public Object visitIget(IgetInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    // The field reference is resolved before use, so flows go to the resolved field.
    DexField field = instr.getField().resolve();
    propagateFieldToRegister(field, registerA);
    propagateRegisterToRegister(registerB, registerA);

    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  @Override
  public Object visitIgetWide(IgetWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    DexField field = instr.getField().resolve();
    propagateFieldToRegisterWide(field, registerA);
    propagateRegisterToRegisterWide(registerB, registerA);

    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * Both the stored value registerA and the object register registerB flow into the field, and
   * since no register is written every register is carried over.
   */
  @Override
  public Object visitIput(IputInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    DexField field = instr.getField().resolve();

    propagateSecurityEnvironmentNodeToField(field);

    propagateRegisterToField(registerA, field);
    propagateRegisterToField(registerB, field);

    propagateRegisters();
    return null;
  }

  /**
   * The value pair and the object register feed the field.
   */
  @Override
  public Object visitIputWide(IputWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    DexField field = instr.getField().resolve();

    propagateSecurityEnvironmentNodeToField(field);

    propagateRegisterToField(registerA, field);
    propagateRegisterToField(registerA + 1, field);
    propagateRegisterToField(registerB, field);
    propagateRegisters();
    return null;
  }

  /**
   * A static read takes its value from the field only; there is no object register.
   */
  @Override
  public Object visitSget(SgetInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    DexField field = instr.getField().resolve();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateFieldToRegister(field, registerA);

    propagateRegistersExcept(new int[] {instr.getRegisterA()});
    return null;
  }

  @Override
  public Object visitSgetWide(SgetWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    DexField field = instr.getField().resolve();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateFieldToRegisterWide(field, registerA);
    propagateRegistersExcept(new int[] {instr.getRegisterA(), instr.getRegisterA() + 1});
    return null;
  }

  /**
   * The value register and the environment both flow into the static field.
   */
  @Override
  public Object visitSput(SputInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    DexField field = instr.getField().resolve();

    propagateSecurityEnvironmentNodeToField(field);
    propagateRegisterToField(registerA, field);

    propagateRegisters();
    return null;
  }

  /**
   * Both halves of the value pair flow into the static field.
   */
  @Override
  public Object visitSputWide(SputWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    DexField field = instr.getField().resolve();

    propagateSecurityEnvironmentNodeToField(field);
    propagateRegisterToField(registerA, field);
    propagateRegisterToField(registerA + 1, field);

    propagateRegisters();
    return null;
  }

  /**
   * Shared call handling: environment flow into the argument registers, argument levels for a
   * context key, then one connectCalledMethod per possible target.
   */
  private void visitInvokeCommon(int[] registers, DexMethod calledMethod) {

    propagateSecurityEnvironmentNodeToRegisters(registers);

    // argumentLevels[i] is the annotated level of the register passed as argument i at the call,
    // so the key tells apart calls of one method with different argument levels.
    SecurityLevel[] argumentLevels = new SecurityLevel[registers.length];
    for (int i = 0; i < registers.length; i++) {
      argumentLevels[i] =
          ((EnvironmentRegisterLevel) annotation.get(instruction.getId())).get(registers[i]);
    }

    // The call point makes the key depend on where the call happens as well as on the levels.
    ProgramPoint callPoint = new ProgramPoint(method, instruction);
    SignatureKey calledMethodKey =
        new ContextSignatureKey(calledMethod, argumentLevels, callPoint);

    // Each target the class hierarchy returns gets its own wiring through a copy of the key with
    // that method swapped in.
    Set<DexMethod> implementations =
        dexFile.getHierarchy().getInvocationTargets(calledMethod);
    for (DexMethod implementation : implementations) {
      connectCalledMethod(registers, calledMethodKey.cloneWithMethod(implementation));
    }

    // With no target from the hierarchy, the declared method itself is wired, so a call still gets
    // its argument, source and return edges.
    if (implementations.isEmpty()) {
      connectCalledMethod(registers, calledMethodKey.cloneWithMethod(calledMethod));
    }

    // the result registers are written by the call
    propagateRegistersExcept(new int[] {-1, -2});
  }


  /**
   * Copies the argument registers in order into an array whose length is the instruction's
   * register count.
   */
  private void visitInvoke(FiveRegisterInvokeInstruction instruction) {
    int numParameters = instruction.getNumRegisters();
    int[] registers = new int[numParameters];
    // Cases fall through on purpose: a count of 3 fills indexes 2, 1 and 0 from C, B and A; a
    // count of 0 leaves the array empty.
    switch (registers.length) {
      case 5:
        registers[4] = instruction.getRegisterE();
      case 4:
        registers[3] = instruction.getRegisterD();
      case 3:
        registers[2] = instruction.getRegisterC();
      case 2:
        registers[1] = instruction.getRegisterB();
      case 1:
        registers[0] = instruction.getRegisterA();
      default:
        break;
    }

    visitInvokeCommon(registers, instruction.getMethod().resolve());
  }

  /**
   * Range calls use consecutive registers; start 4 with count 3 gives {4, 5, 6}.
   */
  private void visitInvokeRange(InvokeRangeInstruction instruction) {
    int startRegister = instruction.getStartRegister();
    int numRegisters = instruction.getNumRegisters();
    int[] registers = new int[numRegisters];
    for (int i = 0; i < numRegisters; i++) {
      registers[i] = startRegister + i;
    }

    visitInvokeCommon(registers, instruction.getMethod().resolve());
  }

  /**
   * All five non-range invoke kinds share visitInvoke; their differences do not change the graph.
   */
  @Override
  public Object visitInvokeVirtual(InvokeVirtualInstruction instr, Object arg) {
    visitInvoke(instr);
    return null;
  }

  @Override
  public Object visitInvokeSuper(InvokeSuperInstruction instr, Object arg) {
    visitInvoke(instr);
    return null;
  }

  @Override
  public Object visitInvokeDirect(InvokeDirectInstruction instr, Object arg) {
    visitInvoke(instr);
    return null;
  }

  @Override
  public Object visitInvokeInterface(InvokeInterfaceInstruction instr, Object arg) {
    visitInvoke(instr);
    return null;
  }

  @Override
  public Object visitInvokeStatic(InvokeStaticInstruction instr, Object arg) {
    visitInvoke(instr);
    return null;
  }

  /**
   * All five range invoke kinds share visitInvokeRange.
   */
  @Override
  public Object visitInvokeVirtualRange(InvokeVirtualRangeInstruction instr, Object arg) {
    visitInvokeRange(instr);
    return null;
  }

  @Override
  public Object visitInvokeSuperRange(InvokeSuperRangeInstruction instr, Object arg) {
    visitInvokeRange(instr);
    return null;
  }

  @Override
  public Object visitInvokeDirectRange(InvokeDirectRangeInstruction instr, Object arg) {
    visitInvokeRange(instr);
    return null;
  }

  @Override
  public Object visitInvokeInterfaceRange(InvokeInterfaceRangeInstruction instr, Object arg) {
    visitInvokeRange(instr);
    return null;
  }

  @Override
  public Object visitInvokeStaticRange(InvokeStaticRangeInstruction instr, Object arg) {
    visitInvokeRange(instr);
    return null;
  }

  /**
   * Reads pseudo-register -2, the one call handling links from the callee's return value, into
   * registerA.
   */
  @Override
  public Object visitMoveResult(MoveResultInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});
    propagateRegisterToRegister(-2, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * The pair -2 and -1 is copied half by half into registerA and registerA + 1.
   */
  @Override
  public Object visitMoveResultWide(MoveResultWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});
    propagateRegisterToRegister(-2, registerA);
    propagateRegisterToRegister(-1, registerA + 1);
    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * The length depends on the array reference in registerB.
   */
  @Override
  public Object visitArrayLength(ArrayLengthInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});
    propagateRegisterToRegister(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * The size register registerB feeds the new array reference in registerA.
   */
  @Override
  public Object visitNewArray(NewArrayInstruction instr, Object arg) {

    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});
    propagateRegisterToRegister(registerB, registerA);
    propagateRegistersExcept(new int[] {registerA});

    return null;
  }

  /**
   * The new array goes to the result pseudo-registers, and every element register flows into the
   * array location.
   */
  @Override
  public Object visitFilledNewArray(FilledNewArrayInstruction instr, Object arg) {

    int numParameters = instr.getNumRegisters();
    int[] registers = new int[numParameters];
    // Same fall-through fill as visitInvoke: a count of 2 fills indexes 1 and 0 from B and A.
    switch (registers.length) {
      case 5:
        registers[4] = instr.getRegisterE();
      case 4:
        registers[3] = instr.getRegisterD();
      case 3:
        registers[2] = instr.getRegisterC();
      case 2:
        registers[1] = instr.getRegisterB();
      case 1:
        registers[0] = instr.getRegisterA();
      default:
        break;
    }

    // The environment goes to -2 and -1 because the result is picked up later by a move-result,
    // not written to a named register here.
    propagateSecurityEnvironmentNodeToRegisters(new int[] {-2, -1});

    for (int register : registers) {
      propagateRegisterToArray(register);
    }

    propagateRegisters();
    return null;
  }

  /**
   * finalReg is exclusive: start 3 with count 2 covers registers 3 and 4.
   */
  @Override
  public Object visitFilledNewArrayRange(FilledNewArrayRangeInstruction instr, Object arg) {
    int startReg = instr.getStartRegister();
    int finalReg = startReg + instr.getNumRegisters();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {-2, -1});
    for (int register = startReg; register < finalReg; register++) {
      propagateRegisterToArray(register);
    }
    propagateRegisters();
    return null;
  }

  /**
   * The data come from the instruction itself, so only the environment can taint the array.
   */
  @Override
  public Object visitFillArrayData(FillArrayDataInstruction instr, Object arg) {
    propagateSecurityEnvironmentNodeToArray();
    propagateRegisters();
    return null;
  }

  /**
   * The loaded value depends on the array register, the index register and the array's content.
   */
  @Override
  public Object visitAget(AgetInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    int registerC = instr.getRegisterC();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA});

    propagateRegisterToRegister(registerB, registerA);
    propagateRegisterToRegister(registerC, registerA);

    propagateArrayContentToRegister(registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * Wide form: array and index registers feed the destination pair through the wide helper, then
   * the array content.
   */
  @Override
  public Object visitAgetWide(AgetWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    int registerC = instr.getRegisterC();

    propagateSecurityEnvironmentNodeToRegisters(new int[] {registerA, registerA + 1});

    propagateRegisterToRegisterWide(registerB, registerA);
    propagateRegisterToRegisterWide(registerC, registerA);
    propagateArrayToRegisterWide(registerA);
    propagateRegistersExcept(new int[] {registerA, registerA + 1});
    return null;
  }

  /**
   * The value, array and index registers all flow into the array location, so a high index taints
   * the array as well.
   */
  @Override
  public Object visitAput(AputInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();
    int registerB = instr.getRegisterB();
    int registerC = instr.getRegisterC();

    propagateSecurityEnvironmentNodeToArray();

    propagateRegisterToArray(registerA);
    propagateRegisterToArray(registerB);
    propagateRegisterToArray(registerC);
    propagateRegisters();
    return null;
  }

  /**
   * Both value halves plus the array and index registers feed the array location.
   */
  @Override
  public Object visitAputWide(AputWideInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();

    propagateSecurityEnvironmentNodeToArray();

    propagateRegisterToArray(registerA);
    propagateRegisterToArray(registerA + 1);
    propagateRegisterToArray(instr.getRegisterB());
    propagateRegisterToArray(instr.getRegisterC());
    propagateRegisters();

    return null;
  }

  /**
   * The destination gets its flow only from pseudo-register -3.
   */
  @Override
  public Object visitMoveException(MoveExceptionInstruction instr, Object arg) {
    int registerA = instr.getRegisterA();

    // register -3 holds the caught exception
    propagateRegisterToRegister(-3, registerA);
    propagateRegistersExcept(new int[] {registerA});
    return null;
  }

  /**
   * Returns without adding any node or edge.
   */
  @Override
  public Object visitThrow(ThrowInstruction instr, Object arg) {
    return null;
  }

}
