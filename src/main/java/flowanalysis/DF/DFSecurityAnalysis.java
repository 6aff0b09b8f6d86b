/*
 * Links the DF analysis to the generic certifier and verifier. certify and verify each create a
 * ProgramCertifier or ProgramVerifier that calls back into this object for DF annotations,
 * constraint checkers, the type system and the flow-graph builder. That verifier is kept in a
 * field read by getCertificate, getFlowGraph, getCertificationResult and createFlowGraphBuilder,
 * so these need certify or verify to have run first. Signature values carry a single return level:
 * HIGH for getters and LOW as the least value.
 */
package flowanalysis.DF;

import data.DexMethod;
import data.DexWrapper;

import enviroment.Environment;

import flowanalysis.Certificate;
import flowanalysis.DF.reports.DFCertificationResult;
import flowanalysis.DF.reports.DFFlowGraphBuilder;
import flowanalysis.IF.IFSignatureValue;
import flowanalysis.InstructionAnnotation;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ConstraintCertifier;
import flowanalysis.algorithm.ConstraintVerifier;
import flowanalysis.algorithm.MethodAnnotation;
import flowanalysis.algorithm.ProgramCertifier;
import flowanalysis.algorithm.ProgramVerifier;
import flowanalysis.algorithm.ProgramVerifierSecurityAnalysis;
import flowanalysis.algorithm.TypeSystem;
import flowanalysis.exception.MalformedCertificateException;
import flowanalysis.exception.ProblemListException;
import flowanalysis.policy.Policy;
import flowanalysis.policy.PolicyCategory;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.exceptions.CertificationResultException;
import flowanalysis.reports.flowgraph.FlowGraph;
import flowanalysis.reports.flowgraph.FlowGraphBuilder;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

import org.json.JSONException;
import org.json.JSONObject;

public class DFSecurityAnalysis implements ProgramVerifierSecurityAnalysis {
	/**
	 * Set by certify or verify and null until one of them runs.
	 */
	private ProgramVerifier verifier;
	private Environment environment;

	public DFSecurityAnalysis(Environment env) {
		this.environment = env;
	}

	public Certificate getCertificate() {
		return verifier.getAnnotation();
	}

	public Policy getPolicy() {
		return environment.getPolicy();
	}

	public void certify() throws ProblemListException, CertificationResultException {
		ProgramCertifier prcCertifier = new ProgramCertifier(environment,new DFProgramAnnotation(),this);
		// Stored before certify is called, so any callback into this object made while certifying
		// already sees this certifier.
		this.verifier = prcCertifier;
		prcCertifier.certify();
	}

	public void verify(Certificate certificate) throws ProblemListException, CertificationResultException {
		// Only a DFProgramAnnotation is accepted; anything else fails with an unchecked
		// RuntimeException, not one of the declared exceptions.
		if (!(certificate instanceof DFProgramAnnotation)) {
			throw new RuntimeException("Invalid certificate format.");
		}
		DFProgramAnnotation certDF = (DFProgramAnnotation) certificate;
		this.verifier = new ProgramVerifier(environment, certDF, this);
		this.verifier.verify();
	}

	public Certificate deserialize(String certificateString) throws MalformedCertificateException {
		return new DFProgramAnnotation(this.environment.getDexFile(), certificateString, this);
	}

	public MethodAnnotation getMethodAnnotation(JSONObject methodAnn) throws JSONException {
		return new DFMethodAnnotation(methodAnn);
	}

	public ConstraintCertifier createConstraintCertifier(ProgramCertifier prgCert) {
		// Passing both the annotation and the certifier lets constraint checks update that
		// annotation and call setChanged on prgCert.
		return new DFConstraintCertifier(prgCert.getAnnotation(),prgCert);
	}

	public ConstraintVerifier createConstraintVerifier(ProgramVerifier prgVerifier) {
		return new DFConstraintVerifier(prgVerifier.getAnnotation());
	}

	public MethodAnnotation getMethodAnnotation(SignatureKey sk) {
    		return new DFMethodAnnotation(sk);
    	}

	public InstructionAnnotation createInstructionAnnotation(DexMethod method, SecurityLevel[] argumentLevels) {
        	return new RegisterLevel(method,argumentLevels);
   	}

	public TypeSystem createTypeSystem(	ProgramVerifier prgVerifier, Policy policy,	ConstraintVerifier constraintVerifier, SignatureKey pathSignatureKey) {
    	// The cast needs a DF constraint verifier, such as one made by createConstraintVerifier or
    	// createConstraintCertifier.
    	return new DFTypeSystem(prgVerifier, policy, (DFConstraintVerifier) constraintVerifier, pathSignatureKey);
    }

	public FlowGraphBuilder createFlowGraphBuilder() {
			// The policy is passed twice, once cast to PolicyCategory, so the environment's policy
			// must also implement PolicyCategory or a ClassCastException is thrown.
			return new DFFlowGraphBuilder(this.verifier, this.environment.getDexFile(), this.environment.getPolicy(), (PolicyCategory) this.environment.getPolicy());
	}
	
	public SignatureValue getGetterSignatureValue() {
		return new IFSignatureValue(SecurityLevel.HIGH);
	}

	public SignatureValue getLeastSignatureValue() {
		return new IFSignatureValue(SecurityLevel.LOW);
	}

	public DexWrapper getDexWrapper() {
		return this.environment.getDexFile();
	}

	public FlowGraph getFlowGraph() {
		return this.verifier.getFlowGraph();
	}

    public CertificationResult getCertificationResult() {
        return this.verifier.getCertificationResult();
    }

    public CertificationResult createEmptyCertificationResult() {
        return new DFCertificationResult();
    }

}
