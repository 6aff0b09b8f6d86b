/*
 * Adds node factories and source and sink registration on top of FlowGraph, for registers, fields,
 * arguments, return values, array contents and security environments. Each factory looks up
 * flowGraphNodes by a string key whose prefix differs per node kind, so different kinds never
 * share a key and the cast on lookup matches what was stored. The registered sinks are where the
 * backward walk in getCertificationResult starts, and reaching a registered source records a flow.
 */
package flowanalysis.reports.flowgraph;

import data.DexField;
import data.instruction.AbstractInstruction;

import flowanalysis.SecurityLevel;
import flowanalysis.reports.flowgraph.nodes.ArgumentNode;
import flowanalysis.reports.flowgraph.nodes.ArrayContentNode;
import flowanalysis.reports.flowgraph.nodes.CategoryNode;
import flowanalysis.reports.flowgraph.nodes.FieldNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;
import flowanalysis.reports.flowgraph.nodes.RegisterNode;
import flowanalysis.reports.flowgraph.nodes.ReturnValueNode;
import flowanalysis.reports.flowgraph.nodes.SecurityEnvironmentNode;
import flowanalysis.signatures.SignatureKey;

/**
 * Node factories return the existing node for the same description, so repeated calls share one
 * node. Nodes are stored under a descriptive string key.
 */
public abstract class IFDFFlowGraph extends FlowGraph {

	/**
	 * One array content node stands for every array; it is created on first use and kept out of
	 * flowGraphNodes.
	 */
	private ArrayContentNode arrayNode;

	public CategoryNode addArgumentNode(int argumentNumber, SignatureKey signatureKey, String category) {
		// The key joins the argument index, the method's full name and the argument security
		// levels, so one method analysed under different argument levels gets separate nodes.
		String key = "argNode,#" + argumentNumber + " of " + signatureKey.getMethod().getFullName()
				+ ":" + SecurityLevel.toKey(signatureKey.getArgumentLevels());
		ArgumentNode methodArgumentNode = (ArgumentNode) flowGraphNodes.get(key);
		if (methodArgumentNode == null) {
			methodArgumentNode = new ArgumentNode(argumentNumber, signatureKey, category);
			flowGraphNodes.put(key, methodArgumentNode);
		} else if (category != null) {
			methodArgumentNode.setCategory(category);
		}
		return methodArgumentNode;
	}

	public FlowGraphNode addArgumentNode(int argumentNumber, SignatureKey signatureKey) {
		return addArgumentNode(argumentNumber, signatureKey, null);
	}

	public FlowGraphNode addFieldLocation(DexField dexField) {
		// Fields are keyed by full name only, so every method that touches a field shares one
		// node.
		String key = "field," + dexField.getFullName();
		FieldNode field = (FieldNode) flowGraphNodes.get(key);
		if (field == null) {
			field = new FieldNode(dexField);
			flowGraphNodes.put(key, field);
		}
		return field;
	}

	public FlowGraphNode addArrayLocation() {
		if (arrayNode == null) {
			arrayNode = new ArrayContentNode();
		}
		return arrayNode;
	}

	public FlowGraphNode addRegisterNode(SignatureKey signatureKey, int instructionNumber, int register) {
		// Register nodes are per signature key, instruction and register; for example, register 2
		// at instruction 5 gives a key ending in ",i5,r2".
		String key = "regNode," + signatureKey.toString() + ",i" + instructionNumber + ",r" + register;

		RegisterNode registerLocation = (RegisterNode) flowGraphNodes.get(key);
		if (registerLocation == null) {
			registerLocation = new RegisterNode(instructionNumber, register, signatureKey);
			flowGraphNodes.put(key, registerLocation);
		}
		return registerLocation;
	}

	/**
	 * Adding the same node again leaves the set unchanged.
	 */
	public void addSinkNode(CategoryNode sinkNode) {
		sinkNodes.add(sinkNode);
	}

	/**
	 * During the walk, a dead end that is not in this set makes getCertificationResult fail.
	 */
	public void addSourceNode(CategoryNode sourceNode) {
		sourceNodes.add(sourceNode);
	}

	public CategoryNode addReturnValueNode(SignatureKey signatureKey, String category) {
		String key = "ReturnValue:" + signatureKey.toString();
		ReturnValueNode node = (ReturnValueNode) flowGraphNodes.get(key);
		if (node == null) {
			node = new ReturnValueNode(signatureKey, category);
			flowGraphNodes.put(key, node);
		} else if (category != null) {
			node.setCategory(category);
		}
		return node;
	}

	public FlowGraphNode addReturnValueNode(SignatureKey signatureKey) {
		return addReturnValueNode(signatureKey, null);
	}

	public FlowGraphNode addSecurityEnvironmentNode(AbstractInstruction instruction, SignatureKey signatureKey) {

		// The key combines the instruction id with the signature key string, so an instruction
		// gets one node per analysed signature.
		String key = "secEnNo," + instruction.getId() + signatureKey.toString();
		SecurityEnvironmentNode iLocation = (SecurityEnvironmentNode) flowGraphNodes.get(key);
		if (iLocation == null) {
			iLocation = new SecurityEnvironmentNode(instruction, signatureKey);
			flowGraphNodes.put(key, iLocation);
		}
		return iLocation;
	}

}
