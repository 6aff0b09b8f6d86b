/*
 * Turns the per-instruction register security levels stored in the inherited annotation into a
 * flow graph of register, field, array, argument and return-value nodes. visit records the current
 * instruction and its high registers in shared fields, seeds the method's argument flows at the
 * first instruction, then dispatches through accept to one handler per instruction kind. Each
 * handler links the registers an instruction reads to the register it writes, and carries every
 * other register forward with propagateRegistersExcept or propagateRegisters. Invocations build a
 * key from the callee, the argument levels and the call point, and connectCalledMethod adds
 * argument, sink, source and return-value nodes as the policy dictates. Wide values occupy a
 * register pair vA, vA+1, and negative indices name pseudo registers: -2 and -1 for a call's
 * result pair, -3 for a caught exception.
 */
package flowanalysis.DF.reports;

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

import flowanalysis.DF.RegisterLevel;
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

import java.util.Set;

/**
 * Handlers read shared fields such as this.instruction, this.method and this.signatureKey, so they
 * are meant to be reached through visit, which sets the current instruction before dispatching.
 */
public class DFFlowGraphBuilder extends IFDFFlowGraphBuilder {
	
	/**
	 * The base constructor runs first, then graph is assigned a DFFlowGraph, so every add call in
	 * this class targets that graph.
	 */
	public DFFlowGraphBuilder(
			ProgramVerifier verifier, DexWrapper dexFile,
			Policy policy, PolicyCategory policyCategory) {
		super(verifier, dexFile, policy, policyCategory);
		graph = new DFFlowGraph();
	}

	/**
	 * Links one call site to one target key. Each HIGH argument register feeds an argument node,
	 * which is flagged as a sink when the policy forbids the call. Policy source categories flag
	 * the return value as a source, and a HIGH return level feeds the result pair read after the
	 * call. visitInvokeCommon calls this once per invocation target.
	 */
	protected void connectCalledMethod(int[] registers, SignatureKey calledSignatureKey) {
		DexMethod calledMethod = calledSignatureKey.getMethod();
		boolean isFrameworkMethod = calledMethod.isInFramework();
		
		// Connect argument nodes
		RegisterLevel registerLevels = (RegisterLevel) this.annotation.get(this.instruction.getId());
		// Levels come from the annotation at the call instruction, and only HIGH arguments get
		// nodes. The index i is the argument position handed to addArgumentNode: registers {v3,
		// v5} make v3 argument 0 and v5 argument 1.
		for (int i = registers.length - 1; i >= 0; i--) {
			SecurityLevel registerLevel = registerLevels.get(registers[i]);
			ArgumentNode argumentNode = null;
			if (registerLevel == SecurityLevel.HIGH) {
				FlowGraphNode registerNode = graph.addRegisterNode(this.signatureKey, this.instruction.getId(), registers[i]);

				// For a forbidden sink, one argument node per sink category of the setter is
				// created and flagged as a sink. After the loop argumentNode holds the node made
				// for the final category.
				if (policy.isForbiddenSinkCall(calledSignatureKey)) {
					for (String sinkCategory : ((PolicyCategory) policy).getSinkCategoriesOfSetter(calledMethod)) {
						argumentNode = (ArgumentNode) graph.addArgumentNode(i, calledSignatureKey, sinkCategory);
						graph.addSinkNode(argumentNode);
					}
				}

				// Reached when the call is not a forbidden sink, or the policy returned no sink
				// category; the argument then gets a node without a category.
				if (argumentNode == null) {
					argumentNode = (ArgumentNode) graph.addArgumentNode(i, calledSignatureKey);
				}

				// Framework callees get a summary edge here: the HIGH argument is taken to reach
				// their return value.
				if (isFrameworkMethod) {
					ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey);
					graph.addFlow(argumentNode, returnValueNode);
				}

				// This edge carries the caller's register into the call; without it the argument
				// and sink nodes would have no incoming flow.
				graph.addFlow(registerNode, argumentNode);
			}
		}
						
		// Source categories come from three lookups: the getter itself, and getters whose
		// sensitivity depends on a string or URI argument. The latter two also receive the calling
		// method and instruction, so their answer can vary per call site. Each category gets its
		// own return-value node flagged as a source.
		if (policy.returnsSecretInformation(calledSignatureKey)) {
			for (String sourceCategory : ((PolicyCategory) policy).getSourceCategoriesOfGetter(calledMethod)) {
				ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey, sourceCategory);
				graph.addSourceNode(returnValueNode);
			}
			for (String sourceCategory : ((PolicyCategory) policy).getSourceCategoriesOfStringArgumentSensitiveGetter(calledMethod, this.method, this.instruction)) {
				ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey, sourceCategory);
				graph.addSourceNode(returnValueNode);

			}
			for (String sourceCategory : ((PolicyCategory) policy).getSourceCategoriesOfUriArgumentSensitiveGetter(calledMethod, this.method, this.instruction)) {
				ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey, sourceCategory);
				graph.addSourceNode(returnValueNode);

			}
		}

		// Only a HIGH return level for this key creates nodes for the call's result.
		SecurityLevel returnLevel = this.getReturnLevel(calledSignatureKey);
		if (returnLevel == SecurityLevel.HIGH) {
			// Result register pair of the following instruction: -2 low, -1 high
			FlowGraphNode resultLowNode = graph.addRegisterNode(this.signatureKey, this.instruction.getId() + 1, -2);
			ReturnValueNode returnValueNode = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey);
			graph.addFlow(returnValueNode, resultLowNode);
			FlowGraphNode resultHighNode = graph.addRegisterNode(this.signatureKey, this.instruction.getId() + 1, -1);
			ReturnValueNode returnValueNode1 = (ReturnValueNode) graph.addReturnValueNode(calledSignatureKey);
			graph.addFlow(returnValueNode1, resultHighNode);
		}
	}

	@Override
	public void visit(AbstractInstruction instruction) {
		// visitInvokeCommon and connectCalledMethod read this.instruction for ids and the call
		// point, so it is set before dispatch.
		this.instruction = instruction;
		// Looked up by instruction id on every visit, replacing the set of the previous
		// instruction.
		this.highRegisters = this.annotation.getHighRegisters(instruction.getId());

		// Id 0 is the method entry. Entry-point and argument flows are seeded before the first
		// handler runs, so parameter registers already have incoming flows when its edges are
		// added.
		if (instruction.getId() == 0) {
			propagateEntryPointToArguments();
			propagateArgumentsToRegisters();
		}

		// Double dispatch: accept calls the matching visit method below with a null argument, and
		// the returned value is ignored.
		instruction.accept(this, null);
	}

	@Override
	public Object visitNop(NopInstruction instr, Object arg) {
		// A nop writes no register, so every register carries over unchanged.
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitMove(MoveInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();

		// The source flows into the destination, and the destination is excluded from the plain
		// carry-over so its old value does not also reach the next instruction. Most handlers
		// below follow this same pattern.
		propagateRegisterToRegister(registerB, registerA);
		propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitMoveWide(MoveWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();

		propagateRegisterToRegister(registerB, registerA);
		// A wide move copies a pair. For example, move-wide v2, v6 links v6 to v2 and v7 to v3,
		// and excludes v2 and v3.
		propagateRegisterToRegister(registerB + 1, registerA + 1);
		propagateRegistersExcept(new int[] { registerA, registerA + 1 });

		return null;
	}

	@Override
	public Object visitReturnVoid(ReturnVoidInstruction instr, Object arg) {
		// Nothing is propagated, so no edge leaves a void return.
		return null;
	}

	@Override
	public Object visitReturn(ReturnInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();

		// The returned register feeds the method's own return value; no register carries past a
		// return.
		propagateRegisterToReturnValue(registerA);

		return null;
	}

	@Override
	public Object visitReturnWide(ReturnWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();

		// A wide result spans two registers, so both halves reach the return value.
		propagateRegisterToReturnValue(registerA);
		propagateRegisterToReturnValue(registerA + 1);

		return null;
	}

	@Override
	public Object visitConst(ConstInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		// A constant overwrites vA with a value that depends on no register, so vA gets no
		// incoming edge and only the other registers carry over.
		propagateRegistersExcept(new int[] { registerA });
		return null;
	}

	@Override
	public Object visitConstWide(ConstWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		// A wide constant overwrites both vA and vA+1.
		propagateRegistersExcept(new int[] { registerA, registerA + 1 });

		return null;
	}

	@Override
	public Object visitMonitorEnter(MonitorEnterInstruction instr, Object arg) {
		// Taking or releasing a lock writes no register, so all registers carry over and the lock
		// register gets no extra edge.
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
		// Branches read registers but write none, so all registers carry over and the tested
		// values add no edges.
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitSwitch(SwitchInstruction instr, Object arg) {
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitIfTest(IfTestInstruction instr, Object arg) {
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitIfTestZ(IfTestZInstruction instr, Object arg) {
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitCmp(CmpInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		int registerC = instr.getRegisterC();

		// Both operands flow into the single result register vA.
		propagateRegisterToRegister(registerB, registerA);
		propagateRegisterToRegister(registerC, registerA);

		propagateRegistersExcept(new int[] { registerA });
		return null;
	}

	@Override
	public Object visitCmpWide(CmpWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		int registerC = instr.getRegisterC();

		// Each operand is a pair, so four halves flow into one narrow result, and only vA is
		// excluded. For example, cmp on v2 and v4 into v0 links v2, v3, v4 and v5 to v0.
		propagateRegisterToRegister(registerB, registerA);
		propagateRegisterToRegister(registerB + 1, registerA);
		propagateRegisterToRegister(registerC, registerA);
		propagateRegisterToRegister(registerC + 1, registerA);

		propagateRegistersExcept(new int[] { registerA });
		return null;
	}
	
	@Override
	public Object visitUnop(UnopInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		
		// The operand in vB flows into the result vA.
		propagateRegisterToRegister(registerB, registerA);
		propagateRegistersExcept(new int[] { registerA });
		
		return null;
	}

	@Override
	public Object visitUnopWide(UnopWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		
		// Both halves of the source pair go through the wide helper into the destination pair, and
		// both destination halves are excluded from carry-over.
		this.propagateRegisterToRegisterWide(registerB, registerA);
		this.propagateRegisterToRegisterWide(registerB + 1, registerA);
		this.propagateRegistersExcept(new int[]{registerA, registerA + 1});
		
		return null;
	}
	
	@Override
	public Object visitUnopWideS(UnopWideSInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		
		// The source is a pair but the result is one register, so both source halves flow into vA
		// and only vA is excluded.
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegisterToRegister(registerB + 1, registerA);
		propagateRegistersExcept(new int[] { registerA });
		
		return null;
	}
	
	@Override
	public Object visitUnopWideT(UnopWideTInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		
		// A single source register feeds a destination pair through the wide helper, so vA and
		// vA+1 are both excluded.
		this.propagateRegisterToRegisterWide(registerB, registerA);
		this.propagateRegistersExcept(new int[]{registerA, registerA + 1});
		
		return null;
	}
	
	@Override
	public Object visitBinop(BinopInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();
		int registerC = instruction.getRegisterC();

		// Both operands flow into vA, and the old value of vA is dropped unless vA is also an
		// operand.
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegisterToRegister(registerC, registerA);
		propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitBinopWide(BinopWideInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();
		int registerC = instruction.getRegisterC();
		
		// All four source halves reach the destination pair. For example, v2,v3 combined with
		// v4,v5 into v0 links v2, v3, v4 and v5 to v0, then excludes v0 and v1.
		this.propagateRegisterToRegisterWide(registerB, registerA);
		this.propagateRegisterToRegisterWide(registerB + 1, registerA);
		this.propagateRegisterToRegisterWide(registerC, registerA);
		this.propagateRegisterToRegisterWide(registerC + 1, registerA);
		this.propagateRegistersExcept(new int[]{registerA, registerA + 1});

		return null;
	}

	@Override
	public Object visitBinop2Addr(Binop2AddrInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();

		// vA is both an operand and the destination. The self edge keeps its previous taint, which
		// the exclusion below would otherwise drop.
		this.propagateRegisterToRegister(registerA, registerA);
		this.propagateRegisterToRegister(registerB, registerA);
		propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitBinop2AddrWide(Binop2AddrWideInstruction instruction,
			Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();
		
		// Both halves of vA feed the pair itself, alongside both halves of vB.
		this.propagateRegisterToRegisterWide(registerA, registerA);
		this.propagateRegisterToRegisterWide(registerA + 1, registerA);
		this.propagateRegisterToRegisterWide(registerB, registerA);
		this.propagateRegisterToRegisterWide(registerB + 1, registerA);
		this.propagateRegistersExcept(new int[] { registerA, registerA + 1 });

		return null;
	}

	@Override
	public Object visitBinopLit(BinopLitInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();

		// The literal contributes nothing; only vB flows into vA.
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitCheckCast(CheckCastInstruction instruction, Object arg) {
		// check-cast leaves its register in place, so all registers carry over unchanged.
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitInstanceOf(InstanceOfInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();

		// The boolean result depends on the object in vB, so vB flows into vA.
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitNewInstance(NewInstanceInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		
		// A fresh instance depends on no register, so vA gets no incoming edge.
		propagateRegistersExcept(new int[] { registerA });
		
		return null;
	}

	@Override
	public Object visitConstString(ConstStringInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		
		// A string constant overwrites vA, so vA gets no incoming edge.
		propagateRegistersExcept(new int[] { registerA });
		
		return null;
	}

	@Override
	public Object visitConstClass(ConstClassInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();

		// A class constant overwrites vA, so vA gets no incoming edge.
		propagateRegistersExcept(new int[] { registerA });
		
		return null;
	}
	
	@Override
	public Object visitIget(IgetInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		// resolve() turns the instruction's field reference into the DexField that the field
		// helpers use.
		DexField field = instr.getField().resolve();
		
		// Both the field content and the object reference in vB reach vA, so a value read through
		// a HIGH object reference becomes dependent on it.
		this.propagateFieldToRegister(field, registerA);
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitIgetWide(IgetWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		DexField field = instr.getField().resolve();
		
		// The field and the object reference feed the destination pair through the wide helpers,
		// and both halves are excluded.
		this.propagateFieldToRegisterWide(field, registerA);
		this.propagateRegisterToRegisterWide(registerB, registerA);
		propagateRegistersExcept(new int[] { registerA, registerA + 1 });

		return null;
	}

	@Override
	public Object visitIput(IputInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		DexField field = instr.getField().resolve();
		
		// Both the stored value vA and the object reference vB flow into the field. No register is
		// written, so every register carries over.
		this.propagateRegisterToField(registerA, field);
		this.propagateRegisterToField(registerB, field);
		propagateRegisters();

		return null;
	}

	@Override
	public Object visitIputWide(IputWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		int registerB = instr.getRegisterB();
		DexField field = instr.getField().resolve();
		
		// Both halves of the stored pair and the object reference flow into the field.
		this.propagateRegisterToField(registerA, field);
		this.propagateRegisterToField(registerA + 1, field);
		this.propagateRegisterToField(registerB, field);

		propagateRegisters();

		return null;
	}

	@Override
	public Object visitSget(SgetInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		DexField field = instr.getField().resolve();
		
		// A static read has no object register, so only the field flows into vA.
		this.propagateFieldToRegister(field, registerA);
		this.propagateRegistersExcept(new int[] { instr.getRegisterA() });
		
		return null;
	}

	@Override
	public Object visitSgetWide(SgetWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		DexField field = instr.getField().resolve();
		
		this.propagateFieldToRegisterWide(field, registerA);
		this.propagateRegistersExcept(new int[] { 
				instr.getRegisterA(), instr.getRegisterA() + 1 });
		
		return null;
	}

	@Override
	public Object visitSput(SputInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		DexField field = instr.getField().resolve();
		
		// The stored value flows into the static field, and all registers carry over because none
		// is written.
		this.propagateRegisterToField(registerA, field);

		propagateRegisters();

		return null;
	}

	@Override
	public Object visitSputWide(SputWideInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		DexField field = instr.getField().resolve();
		
		// Both halves of the stored pair flow into the static field.
		this.propagateRegisterToField(registerA, field);
		this.propagateRegisterToField(registerA + 1, field);

		propagateRegisters();

		return null;
	}
	
	/**
	 * Shared by both invoke forms; registers lists the argument registers in call order, including
	 * the receiver for instance calls.
	 */
	private void visitInvokeCommon(int[] registers, DexMethod calledMethod) {
		// Create the signature
		SecurityLevel[] argumentlevels = new SecurityLevel[registers.length];
		// Levels are read at the call instruction. With registers {v1, v4}, a LOW v1 and a HIGH v4
		// give [LOW, HIGH].
		for (int i = 0; i < registers.length; i++) {
			argumentlevels[i] = ((RegisterLevel) annotation.get(this.instruction.getId())).get(registers[i]);
		}
		ProgramPoint callPoint = new ProgramPoint(this.method, this.instruction);
		// The key carries the callee, the argument levels and the call point, so the graph can
		// tell apart calls to one callee from different sites or with different levels.
		SignatureKey calledMethodKey = new ContextSignatureKey(calledMethod, argumentlevels, callPoint);
		
		// Connect every invocation target, or the called method itself if there is none
		Set<DexMethod> implementations = this.dexFile.getHierarchy().getInvocationTargets(calledMethod);
		for (DexMethod implementation : implementations) {
			// cloneWithMethod derives a key for each target from the one built above, and each
			// target is connected separately.
			this.connectCalledMethod(registers, calledMethodKey.cloneWithMethod(implementation));
		}
		// If the hierarchy reports no targets, the referenced method itself is connected, so the
		// call still appears in the graph.
		if (implementations.isEmpty()) {
			this.connectCalledMethod(registers, calledMethodKey.cloneWithMethod(calledMethod));
		}

		// Propagate all registers except the result register pair
		propagateRegistersExcept(new int[] { -1, -2 });

	}

	/**
	 * Collects up to five explicit argument registers in order, then takes the common invoke path.
	 */
	private void visitInvoke(FiveRegisterInvokeInstruction instruction) {
		int numParameters = instruction.getNumRegisters();
		int[] registers = new int[numParameters];
		// The cases have no break, so each one fills its own slot and every lower one. With 3
		// registers, registers[2]=vC, [1]=vB and [0]=vA are filled. With 0 registers no case
		// matches and the array stays empty.
		switch (registers.length) {
		case 5: registers[4] = instruction.getRegisterE();
		case 4: registers[3] = instruction.getRegisterD();
		case 3: registers[2] = instruction.getRegisterC();
		case 2: registers[1] = instruction.getRegisterB();
		case 1: registers[0] = instruction.getRegisterA();
		}

		// resolve() turns the method reference into the DexMethod used for the target lookup and
		// the key.
		this.visitInvokeCommon(registers, instruction.getMethod().resolve());
	}

	/**
	 * The five invoke kinds take the same path, and the same holds for the range kinds below.
	 */
	@Override
	public Object visitInvokeVirtual(InvokeVirtualInstruction instruction, Object arg) {
		this.visitInvoke(instruction);
		return null;
	}

	@Override
	public Object visitInvokeSuper(InvokeSuperInstruction instruction, Object arg) {
		this.visitInvoke(instruction);
		return null;
	}

	@Override
	public Object visitInvokeDirect(InvokeDirectInstruction instruction,
			Object arg) {
		this.visitInvoke(instruction);
		return null;
	}

	@Override
	public Object visitInvokeInterface(InvokeInterfaceInstruction instruction, Object arg) {
		this.visitInvoke(instruction);
		return null;
	}

	@Override
	public Object visitInvokeStatic(InvokeStaticInstruction instruction,
			Object arg) {
		this.visitInvoke(instruction);
		return null;
	}
	
	/**
	 * A range invoke names a contiguous block of registers. Start 4 with 3 registers gives {4, 5,
	 * 6}.
	 */
	private void visitInvokeRange(InvokeRangeInstruction instruction) {
		int startRegister = instruction.getStartRegister();
		int numRegisters = instruction.getNumRegisters();

		int[] registers = new int[numRegisters];
		
		for (int i = 0; i < numRegisters; i++) {
			registers[i] = startRegister + i;
		}
		
		this.visitInvokeCommon(registers, instruction.getMethod().resolve());
	}

	@Override
	public Object visitInvokeVirtualRange(InvokeVirtualRangeInstruction instruction, Object arg) {
		this.visitInvokeRange(instruction);
		return null;
	}

	@Override
	public Object visitInvokeSuperRange(InvokeSuperRangeInstruction instruction, Object arg) {
		this.visitInvokeRange(instruction);
		return null;
	}

	@Override
	public Object visitInvokeDirectRange(InvokeDirectRangeInstruction instruction, Object arg) {
		this.visitInvokeRange(instruction);
		return null;
	}

	@Override
	public Object visitInvokeInterfaceRange(InvokeInterfaceRangeInstruction instruction, Object arg) {
		this.visitInvokeRange(instruction);
		return null;
	}

	@Override
	public Object visitInvokeStaticRange(InvokeStaticRangeInstruction instruction, Object arg) {
		this.visitInvokeRange(instruction);
		return null;
	}

	@Override
	public Object visitMoveResult(MoveResultInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		
		// Copies the low result pseudo register -2, which a HIGH return of the preceding call
		// feeds, into vA.
		this.propagateRegisterToRegister(-2, registerA);
		this.propagateRegistersExcept(new int[] { registerA });
		
		return null;
	}

	@Override
	public Object visitMoveResultWide(MoveResultWideInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		
		// -2 pairs with vA and -1 with vA+1, in the same order in which connectCalledMethod links
		// the two result registers.
		this.propagateRegisterToRegister(-2, registerA);
		this.propagateRegisterToRegister(-1, registerA + 1);
		this.propagateRegistersExcept(new int[] { registerA, registerA + 1 });

		return null;
	}

	@Override
	public Object visitArrayLength(ArrayLengthInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();

		// The length depends on the array reference, so vB flows into vA.
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitNewArray(NewArrayInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();

		// The size in vB flows into the new array reference, so an array sized by a HIGH value
		// becomes HIGH.
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitFilledNewArray(FilledNewArrayInstruction instruction, Object arg) {
		// The same fall-through fill as in visitInvoke gathers the element registers in order.
		int numParameters = instruction.getNumRegisters();
		int[] registers = new int[numParameters];
		switch (registers.length) {
		case 5: registers[4] = instruction.getRegisterE();
		case 4: registers[3] = instruction.getRegisterD();
		case 3: registers[2] = instruction.getRegisterC();
		case 2: registers[1] = instruction.getRegisterB();
		case 1: registers[0] = instruction.getRegisterA();
		}

		for (int register : registers) {
			// The helper receives only the source register, not an array identity, so every
			// element feeds array content.
			propagateRegisterToArray(register);
		}

		// All registers carry over, and none is excluded.
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitFilledNewArrayRange(FilledNewArrayRangeInstruction instruction, Object arg) {
		int startReg = instruction.getStartRegister();
		// finalReg is exclusive: start 2 with 3 registers covers 2, 3 and 4.
		int finalReg = startReg + instruction.getNumRegisters();
		
		for (int register = startReg; register < finalReg; register++) {
			propagateRegisterToArray(register);
		}

		propagateRegisters();
		return null;
	}

	@Override
	public Object visitFillArrayData(FillArrayDataInstruction instr, Object arg) {
		// The data comes from a table in the instruction stream rather than a register, so no new
		// flow is added and registers carry over.
		propagateRegisters();
		return null;
	}

	@Override
	public Object visitAget(AgetInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();
		int registerC = instruction.getRegisterC();

		// The array reference vB, the index vC and the array content all reach vA, so a HIGH index
		// also makes the loaded value HIGH.
		this.propagateRegisterToRegister(registerB, registerA);
		this.propagateRegisterToRegister(registerC, registerA);
		this.propagateArrayContentToRegister(registerA);
		this.propagateRegistersExcept(new int[] { registerA });

		return null;
	}

	@Override
	public Object visitAgetWide(AgetWideInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();
		int registerC = instruction.getRegisterC();

		// The wide helpers feed the destination pair from the array, the index and the array
		// content.
		this.propagateRegisterToRegisterWide(registerB, registerA);
		this.propagateRegisterToRegisterWide(registerC, registerA);
		this.propagateArrayToRegisterWide(registerA);
		this.propagateRegistersExcept(new int[] { registerA, registerA + 1 });

		return null;
	}

	@Override
	public Object visitAput(AputInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();
		int registerC = instruction.getRegisterC();

		// The stored value, the array reference and the index each flow into array content, and
		// all registers carry over.
		this.propagateRegisterToArray(registerA);
		this.propagateRegisterToArray(registerB);
		this.propagateRegisterToArray(registerC);

		propagateRegisters();

		return null;
	}

	@Override
	public Object visitAputWide(AputWideInstruction instruction, Object arg) {
		int registerA = instruction.getRegisterA();
		int registerB = instruction.getRegisterB();
		int registerC = instruction.getRegisterC();
		
		// Both halves of the stored pair flow into array content, together with the array
		// reference and the index.
		this.propagateRegisterToArray(registerA);
		this.propagateRegisterToArray(registerA + 1);
		this.propagateRegisterToArray(registerB);
		this.propagateRegisterToArray(registerC);

		propagateRegisters();

		return null;
	}
	
	@Override
	public Object visitMoveException(MoveExceptionInstruction instr, Object arg) {
		int registerA = instr.getRegisterA();
		// -3 is the pseudo register holding the caught exception
		propagateRegisterToRegister(-3, registerA);
		// The caught exception overwrites vA, so vA is excluded from carry-over.
		propagateRegistersExcept(new int[] { registerA });
		
		return null;
	}

	@Override
	public Object visitThrow(ThrowInstruction instr, Object arg) {
		// Nothing is propagated from a throw, so no edge leaves it.
		return null;
	}
}
