package flowanalysis.reports.flowgraph;

import data.DexField;
import data.DexWrapper;
import data.instruction.AbstractInstruction;

import flowanalysis.IF.IFSignatureValue;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.IFDFProgramAnnotation;
import flowanalysis.algorithm.ProgramVerifier;
import flowanalysis.policy.Policy;
import flowanalysis.policy.PolicyCategory;
import flowanalysis.reports.flowgraph.nodes.CategoryNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * <code>FlowGraphBuilder</code> for a <code>IFDFFlowGraph</code>.
 * <code>FlowGraph</code>s for the inter-procedural information flow analysis
 * contain information flow paths between taint sources and sinks.
 *
 * @see flowanalysis.reports.flowgraph.IFDFFlowGraph
 *
 */
public abstract class IFDFFlowGraphBuilder extends FlowGraphBuilder
{
  
  /** IFDFFlowGraph to build. */
  protected IFDFFlowGraph graph;
  
  /** Set of indices of high registers. */
  protected Set<Integer> highRegisters;
  
  /** Current instruction. */
  protected AbstractInstruction instruction;
  
  /** Program verifier that has run the static information flow analysis. */
  protected ProgramVerifier verifier;
  
  /** Signature facts for analyzed program. */
  protected HashMap<SignatureKey, SignatureValue> signatures;
  
  /** Program annotation for analyzed program. */
  protected IFDFProgramAnnotation programAnnotation;
  
  /** Current analyzed Dex file. */
  protected DexWrapper dexFile;
  
  /** Analyzed policy. */
  protected Policy policy;
  
  /** Category policy for analyzed policy. */
  protected PolicyCategory policyCategory;
  
  
  
  /**
   * Constructor for <code>IFDFFlowGraphBuilder</code> that specifies a set
   * of additional parameter from a <code>ProgramVerifier</code> that has
   * finished its analysis.
   *
   * @param verifier ProgramVerifier that has analyzed the program.
   * @param dexFile DexFile of the analyzed program.
   * @param policy Policy that the program was analyzed against.
   * @param policyCategory Category policy for the analyzed policy.
   */
  public IFDFFlowGraphBuilder(final ProgramVerifier verifier,
      final DexWrapper dexFile, final Policy policy, final PolicyCategory
      policyCategory)
  {
    // The graph, highRegisters and instruction fields are not set here. Until they are assigned,
    // getFlowGraph returns null and the propagate methods cannot run.
    super();
    this.verifier = verifier;
    this.signatures = this.verifier.getSignatures();
    // This cast throws a ClassCastException if the verifier's annotation is not an
    // IFDFProgramAnnotation.
    this.programAnnotation = (IFDFProgramAnnotation) this.verifier
        .getAnnotation();
    this.dexFile = dexFile;
    this.policy = policy;
    this.policyCategory = policyCategory;
  }
  
  
  
  /**
   * Returns the flow graph built by this builder.
   *
   * @see flowanalysis.reports.flowgraph.FlowGraphBuilder#getFlowGraph()
   */
  @Override
  public FlowGraph getFlowGraph()
  {
    return this.graph;
  }
  
  
  
  /**
   * Returns true if the register is contained in the specified array of
   * registers.
   *
   * @param register Index of a smali register.
   * @param registers Array of register indices. The array is sorted after the
   *          call.
   * @return True, if the register is exempted, false otherwise.
   */
  private static boolean isExempted(final int register, final int[] registers)
  {
    // The caller's array is sorted in place, because binarySearch requires sorted input. A
    // non-negative result means the register is present, so an empty array exempts nothing.
    Arrays.sort(registers);
    return Arrays.binarySearch(registers, register) >= 0;
  }
  
  
  
  /**
   * Returns the return level of a specified callee signature.
   *
   * @param signatureKey Signature of callee.
   * @return Return level of the callee.
   */
  protected SecurityLevel getReturnLevel(final SignatureKey signatureKey)
  {
    // HashMap.get returns null for an unknown key. The callee signature must already be in the
    // signature map, otherwise this throws a NullPointerException.
    final IFSignatureValue signatureValue = (IFSignatureValue)
        this.signatures.get(signatureKey);
    return signatureValue.getReturnLevel();
  }
  
  
  
  /**
   * Propagates all high register taints from the current instruction to its
   * successors.<br>
   * <br>
   * (Idea: <code>instruction.register -> successorInstruction.register</code>)
   */
  protected void propagateRegisters()
  {
    // Each high register keeps its index across the edge, so v3 here links to v3 at every
    // successor. An instruction without successors adds no edge.
    for (final AbstractInstruction succ : this.cfg
        .getSuccessorsOf(this.instruction))
    {
      for (int register : this.highRegisters)
      {
        final FlowGraphNode loc1 = this.graph.addRegisterNode(
            this.signatureKey, this.instruction.getId(), register);
        final FlowGraphNode loc2 = this.graph.addRegisterNode(
            this.signatureKey, succ.getId(), register);
        this.graph.addFlow(loc1, loc2);
      }
    }
  }
  
  
  
  /**
   * Propagates all high register taints from the current instruction to its
   * successors except the registers contained in <code>registers</code>.<br>
   * <br>
   * (Idea: <code>instruction.register -> successorInstruction.register</code>)
   *
   * @param registers Array of register indices. The array is sorted after the
   *          call.
   */
  protected void propagateRegistersExcept(final int[] registers)
  {
    for (final AbstractInstruction succ : this.cfg
        .getSuccessorsOf(this.instruction))
    {
      for (final int register : this.highRegisters)
      {
        // Exempted registers get no edge to any successor, so their taint is not carried past this
        // instruction.
        if (!isExempted(register, registers))
        {
          final FlowGraphNode loc1 = this.graph.addRegisterNode(
              this.signatureKey, this.instruction.getId(), register);
          final FlowGraphNode loc2 = this.graph.addRegisterNode(
              this.signatureKey, succ.getId(), register);
          this.graph.addFlow(loc1, loc2);
        }
      }
    }
  }
  
  
  
  /**
   * Propagates taints from a register to another register.<br>
   * <br>
   * (Idea: <code>instruction.fromRegister -> successorInstruction.toRegister</code>)
   * <code>v1 -> v2</code> for <code>v1</code> being high and
   * instruction <code>mov v2, v1</code>.
   *
   * @param fromRegister Index of a smali register.
   * @param toRegister Index of a smali register.
   */
  protected void propagateRegisterToRegister(final int fromRegister,
      final int toRegister)
  {
    for (final AbstractInstruction succ : this.cfg
        .getSuccessorsOf(this.instruction))
    {
      // The check does not depend on the successor. A low fromRegister adds no edge at all, and
      // other high registers are not carried forward by this method.
      if (this.highRegisters.contains(fromRegister))
      {
        final FlowGraphNode loc1 = this.graph.addRegisterNode(
            this.signatureKey, this.instruction.getId(), fromRegister);
        final FlowGraphNode loc2 = this.graph.addRegisterNode(
            this.signatureKey, succ.getId(), toRegister);
        this.graph.addFlow(loc1, loc2);
      }
    }
  }
  
  
  
  /**
   * Propagates taints from a register to another. The second register is long.<br>
   * <br>
   * (Idea: <code>instruction.fromRegister -> successorInstruction.toRegister</code>)
   * <code>v1 -> v2 + v3</code> for <code>v1</code> being high.
   *
   * @param fromRegister Index of a smali register.
   * @param toRegister Index of a smali register.
   */
  protected void propagateRegisterToRegisterWide(final int fromRegister,
      final int toRegister)
  {
    for (final AbstractInstruction succ : this.cfg
        .getSuccessorsOf(this.instruction))
    {
      if (this.highRegisters.contains(fromRegister))
      {
        final FlowGraphNode loc1 = this.graph.addRegisterNode(
            this.signatureKey, this.instruction.getId(), fromRegister);
        final FlowGraphNode loc2 = this.graph.addRegisterNode(
            this.signatureKey, succ.getId(), toRegister);
        // A wide value occupies two consecutive registers, so a toRegister of 4 gives edges into
        // both v4 and v5.
        final FlowGraphNode loc3 = this.graph.addRegisterNode(
            this.signatureKey, succ.getId(), toRegister + 1);
        this.graph.addFlow(loc1, loc2);
        this.graph.addFlow(loc1, loc3);
      }
    }
  }
  
  
  
  /**
   * Propagate taints from a field to a smali register.<br>
   * <br>
   * (Idea: <code>field -> successorInstruction.register</code>)
   * <code>staticField -> v0</code> and instruction <code>sget v0, staticField</code>.
   *
   * @param field DexField of a DexFile.
   * @param toRegister Index of a smali register.
   */
  protected void propagateFieldToRegister(final DexField field,
      final int toRegister)
  {
    // The target node sits at instruction id + 1, the next id in sequence, instead of the control
    // flow successors used by the register methods.
    if (this.programAnnotation.getFieldLevel(field) == SecurityLevel.HIGH)
    {
      final FlowGraphNode loc1 = this.graph.addFieldLocation(field);
      final FlowGraphNode loc2 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId() + 1, toRegister);
      this.graph.addFlow(loc1, loc2);
    }
  }
  
  
  
  /**
   * Propagate taints from a field to a register. The register is long.<br>
   * <br>
   * (Idea: <code>field -> successorInstruction.register</code>)
   * <code>staticField -> v0 + v1</code> and instruction <code>sget-wide v0, staticField</code>.
   *
   * @param field DexField of a DexFile.
   * @param toRegister Index of a smali register.
   */
  protected void propagateFieldToRegisterWide(final DexField field,
      final int toRegister)
  {
    // Like propagateFieldToRegister, but both toRegister and toRegister + 1 receive an edge from
    // the field node.
    if (this.programAnnotation.getFieldLevel(field) == SecurityLevel.HIGH)
    {
      final FlowGraphNode loc1 = this.graph.addFieldLocation(field);
      final FlowGraphNode loc2 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId() + 1, toRegister);
      final FlowGraphNode loc3 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId() + 1, toRegister + 1);
      this.graph.addFlow(loc1, loc2);
      this.graph.addFlow(loc1, loc3);
    }
  }
  
  
  
  /**
   * Propagates taint from a register to a field.<br>
   * <br>
   * (Idea: <code>instruction.register -> field</code>)
   * <code>v0 -> staticField</code> and instruction <code>sput v0, staticField</code>.
   *
   * @param fromRegister Register from which taint is propagated.
   * @param field Target field for taint propagation.
   */
  protected void propagateRegisterToField(final int fromRegister,
      final DexField field)
  {
    if (this.highRegisters.contains(fromRegister))
    {
      // The register node is taken at the current instruction, not at a successor, because the
      // field node has no instruction of its own.
      final FlowGraphNode loc1 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId(), fromRegister);
      final FlowGraphNode loc2 = this.graph.addFieldLocation(field);
      this.graph.addFlow(loc1, loc2);
    }
  }
  
  
  
  /**
   * Propagate taint from the array content node to a smali register.<br>
   * <br>
   * (Idea: <code>arrayContent -> successorInstruction.register</code>)
   *
   * @param toRegister Register to propagate to.
   */
  protected void propagateArrayContentToRegister(final int toRegister)
  {
    // All arrays share one content node, so a single array content level decides the taint, not a
    // level per array.
    if (this.programAnnotation.getArrayContentLevel() == SecurityLevel.HIGH)
    {
      final FlowGraphNode loc1 = this.graph.addArrayLocation();
      final FlowGraphNode loc2 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId() + 1, toRegister);
      this.graph.addFlow(loc1, loc2);
    }
  }
  
  
  
  /**
   * Propagate taint from the array content node to a register pair.
   * The target register is long.<br>
   * <br>
   * (Idea: <code>arrayContent -> successorInstruction.register</code>)
   * <code>arrayContent -> v1 + v2</code> and instruction <code>aget-wide v1, v0</code>.
   *
   * @param toRegister Register to propagate to.
   */
  protected void propagateArrayToRegisterWide(final int toRegister)
  {
    // Both registers of the wide pair get an edge, placed at instruction id + 1 as in
    // propagateArrayContentToRegister.
    if (this.programAnnotation.getArrayContentLevel() == SecurityLevel.HIGH)
    {
      final FlowGraphNode loc1 = this.graph.addArrayLocation();
      final FlowGraphNode loc2 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId() + 1, toRegister);
      final FlowGraphNode loc3 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId() + 1, toRegister + 1);
      this.graph.addFlow(loc1, loc2);
      this.graph.addFlow(loc1, loc3);
    }
  }
  
  
  
  /**
   * Propagates the taint of a register to the array content node, if the
   * register is high, otherwise no edge is added.
   *
   * (Idea: <code>instruction.register -> arrayContent</code>)
   *
   * @param fromRegister Register to propagate from.
   */
  protected void propagateRegisterToArray(final int fromRegister)
  {
    // Any high register stored into any array taints the one shared array content node.
    if (this.highRegisters.contains(fromRegister))
    {
      final FlowGraphNode loc1 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId(), fromRegister);
      final FlowGraphNode loc3 = this.graph.addArrayLocation();
      this.graph.addFlow(loc1, loc3);
    }
  }
  
  
  
  /**
   * Adds a source node for every high entry point argument and every source
   * category of the entry point.
   */
  protected void propagateEntryPointToArguments()
  {
    // These levels come from the policy for the entry point, not from signatureKey as in
    // propagateArgumentsToRegisters.
    final SecurityLevel[] argumentLevels = this.policy
        .getEntryPointArgumentLevels(this.method);
    Set<String> sourceCategories = this.policyCategory
        .getSourceCategoriesOfEntryPoint(this.method);
    for (int i = 0; i < argumentLevels.length; i++)
    {
      if (argumentLevels[i] == SecurityLevel.HIGH)
      {
        // This adds one source node per high argument and source category. An empty category set
        // yields no source node, even for a high argument.
        for (String category : sourceCategories)
        {
          final CategoryNode argumentNode = this.graph.addArgumentNode(i,
              this.signatureKey, category);
          this.graph.addSourceNode(argumentNode);
        }
      }
    }
  }
  
  
  
  /**
   * Transfers the taints of high arguments to the smali registers at the
   * first program instruction.
   */
  protected void propagateArgumentsToRegisters()
  {
    final SecurityLevel[] argumentLevels = this.signatureKey.
        getArgumentLevels();
    // The loop bound is the argument register count and indexes argumentLevels, so the signature's
    // level array needs at least that many entries.
    for (int i = 0; i < this.method.getNumArgumentRegisters(); i++)
    {
      if (argumentLevels[i] == SecurityLevel.HIGH)
      {
        final FlowGraphNode argumentNode = this.graph.addArgumentNode(i,
            this.signatureKey);
        // arguments occupy the last registers of the method
        final int numMethodRegister = this.method.getCode().getNumRegisters();
        final int numArguments = this.method.getNumArgumentRegisters();
        // With 6 method registers and 2 argument registers, argument 0 is v4 and argument 1 is v5.
        final int register = numMethodRegister - numArguments + i;
        final FlowGraphNode argumentRegisterNode = this.graph.
            addRegisterNode(this.signatureKey, 0, register);
        this.graph.addFlow(argumentNode, argumentRegisterNode);
      }
    }
  }
  
  
  
  /**
   * Propagate register to return value.
   *
   * @param register Register whose taint to propagate.
   */
  protected void propagateRegisterToReturnValue(final int register)
  {
    // The edge starts at the register of the current instruction. Only one return value node
    // exists per signature key.
    if (this.highRegisters.contains(register))
    {
      final FlowGraphNode loc1 = this.graph.addRegisterNode(this.signatureKey,
          this.instruction.getId(), register);
      final FlowGraphNode loc2 = this.graph.addReturnValueNode(this.signatureKey);
      this.graph.addFlow(loc1, loc2);
    }
  }
  
}
