package flowanalysis.algorithm;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.InstructionAnnotation;
import flowanalysis.SecurityAnalysis;
import flowanalysis.SecurityLevel;
import flowanalysis.policy.Policy;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.flowgraph.FlowGraphBuilder;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the interface for the analysis to be used by the {@link ProgramVerifier} instance.
 * 
 *
 */
public interface ProgramVerifierSecurityAnalysis extends SecurityAnalysis {

	/**
	 * Create a new type system with the given program verifier, policy, constraint verifier and signature key.
	 * 
	 * @param programVerifier The program verifier to use.
	 * @param policy The security policy to use.
	 * @param constraints The constraint verifier to use.
	 * @param signatureKey The signature key of the method.
	 * @return The created type system.
	 */
	public TypeSystem createTypeSystem(ProgramVerifier programVerifier, Policy policy, ConstraintVerifier constraints, SignatureKey signatureKey);
	
	/**
	 * Create a new constraint certifier for the given program certifier.
	 * 
	 * @param programCertifier The program certifier to create the constraint certifier for.
	 * @return The certifier for this program certifier.
	 */
	public ConstraintCertifier createConstraintCertifier(ProgramCertifier programCertifier);
	
	/**
	 * Create a new constraint verifier for the given program verifier.
	 * 
	 * @param programVerifier The verifier to create the constraint verifier for.
	 * @return The verifier for this program verifier.
	 */
	public ConstraintVerifier createConstraintVerifier(ProgramVerifier programVerifier);
	
	/**
	 * Create a new instruction annotation for the given method.
	 * 
	 * @param method The method to create the annotation for.
	 * @param argumentLevels The security levels of the arguments.
	 * @return The new instruction annotation.
	 */
	public InstructionAnnotation createInstructionAnnotation(DexMethod method, SecurityLevel[] argumentLevels);
	
	/**
	 * Create a new flow graph builder for the program verifier.
	 * 
	 * @return The Created flow graph builder.
	 */
	public FlowGraphBuilder createFlowGraphBuilder();
	
	/**
	 * Create an empty certification result.
	 * 
	 * @return The empty certification result.
	 */
	public CertificationResult createEmptyCertificationResult();
	
	/**
	 * Returns a new method annotation parsed from the given json object.
	 * 
	 * @param json The json object to parse.
	 * @return The parsed and created annotation.
	 * @throws JSONException The parsed json object has errors.
	 */
	public MethodAnnotation getMethodAnnotation(JSONObject json) throws JSONException;
	
	/**
	 * Creates a new parsed annotation for the given signature in the form of a method annotation. The signature is also passed as a 
	 * parameter because annotations are created on-demand, i.e. inside some subclasses of {@link ProgramVerifier}, the representation 
	 * is only computed as soon as needed.
	 * <p>
	 * Note: The annotation is not inserted into our program annotation.
	 *  
	 * @param signatureKey The key of the method to create the annotation for.
	 */
	public MethodAnnotation getMethodAnnotation(SignatureKey signatureKey);
	
	
	/**
	 * The policy the analysis was created for.
	 */
	public Policy getPolicy();
	
	/**
	 * The program wrapper the analysis operates on.
	 */
	public DexWrapper getDexWrapper();
	
	/**
	 * Signature given to any method the policy reports as returning secret information. It is
	 * chosen before framework, abstract or annotation lookups.
	 */
	public SignatureValue getGetterSignatureValue();
	
	/**
	 * Used as the starting value when joining implementation signatures, and as the fallback after
	 * missing signatures, missing annotations, circular inference or known problems.
	 */
	public SignatureValue getLeastSignatureValue();
	
}
