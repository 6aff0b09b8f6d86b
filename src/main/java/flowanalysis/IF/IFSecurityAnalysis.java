/*
 * Plugs the IF analysis into the shared certification framework, serving as the factory that
 * ProgramCertifier and ProgramVerifier call back into for IF-specific annotations, constraint
 * handlers, type systems, signature values and flow-graph builders. Either certify() or verify()
 * must run first, because each stores the ProgramVerifier that the result, certificate and
 * flow-graph getters read, and that field is null before then. The Environment given at
 * construction supplies the policy and Dex file to every method that needs them.
 */
package flowanalysis.IF;

import data.DexMethod;
import data.DexWrapper;

import enviroment.Environment;

import flowanalysis.Certificate;
import flowanalysis.IF.reports.IFCertificationResult;
import flowanalysis.IF.reports.IFFlowGraphBuilder;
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

public class IFSecurityAnalysis implements ProgramVerifierSecurityAnalysis {

	/**
	 * Holds the certifier or verifier from the last certify() or verify() call; the result,
	 * certificate and flow-graph getters dereference it.
	 */
	private ProgramVerifier verifier;
	private Environment environment;
	
	public IFSecurityAnalysis(Environment environment) {
		this.environment = environment;
	}

	@Override
	public CertificationResult getCertificationResult() {
		return verifier.getCertificationResult();
	}

	@Override
	public Certificate getCertificate() {
		return verifier.getAnnotation();
	}

	@Override
	public Policy getPolicy() {
		return environment.getPolicy();
	}

	@Override
	public void certify() throws ProblemListException,
			CertificationResultException {
		// The certifier gets this object so it can call back into the factory methods below, and
		// it starts from a fresh, empty IFProgramAnnotation.
		ProgramCertifier certifier = new ProgramCertifier(environment,
				new IFProgramAnnotation(), this);
		// Assigned before certify() runs, so the getters can read the certifier's state even if
		// certification throws.
		verifier = certifier;
		certifier.certify();
	}

	@Override
	public void verify(Certificate certificate) throws ProblemListException,
			CertificationResultException {
		// Any certificate that is not an IFProgramAnnotation is rejected with an unchecked
		// RuntimeException, not with one of the declared exceptions.
		if (!(certificate instanceof IFProgramAnnotation))
			throw new RuntimeException("Invalid certificate format.");
		IFProgramAnnotation cert = (IFProgramAnnotation) certificate;
		verifier = new ProgramVerifier(environment, cert, this);
		verifier.verify();
	}

	@Override
	public Certificate deserialize(String certificateString)
			throws MalformedCertificateException {
		return new IFProgramAnnotation(environment.getDexFile(), this,
				certificateString);
	}

	@Override
	public MethodAnnotation getMethodAnnotation(JSONObject json)
			throws JSONException {
		return new IFMethodAnnotation(json);
	}

	@Override
	public ConstraintCertifier createConstraintCertifier(ProgramCertifier certifier) {
		return new IFConstraintCertifier(certifier);
	}

	@Override
	public ConstraintVerifier createConstraintVerifier(ProgramVerifier verifier) {
		return new IFConstraintVerifier(verifier);
	}

	@Override
	public SignatureValue getLeastSignatureValue() {
		// A new instance is returned on each call, which matters because
		// IFSignatureValue.leastUpperBound changes its receiver in place.
		return new IFSignatureValue(SecurityLevel.LOW);
	}

	@Override
	public MethodAnnotation getMethodAnnotation(SignatureKey key) {
		return new IFMethodAnnotation(key);
	}

	@Override
	public InstructionAnnotation createInstructionAnnotation(DexMethod method,
			SecurityLevel[] argumentLevels) {
		return new EnvironmentRegisterLevel(method, argumentLevels);
	}

	@Override
	public TypeSystem createTypeSystem(ProgramVerifier verifier,
			Policy policy, ConstraintVerifier constraints,
			SignatureKey key) {
		// The cast only succeeds for constraint verifiers of IF type, such as those from
		// createConstraintVerifier.
		return new IFTypeSystem(verifier, policy,
				(IFConstraintVerifier) constraints, key);
	}

	@Override
	public FlowGraphBuilder createFlowGraphBuilder() {
		// The same policy object is passed twice, the second time cast to PolicyCategory, so a
		// policy that does not implement that type throws ClassCastException here.
		return new IFFlowGraphBuilder(this.verifier,
				environment.getDexFile(), environment.getPolicy(),
				(PolicyCategory) environment.getPolicy());
	}

	@Override
	public SignatureValue getGetterSignatureValue() {
		// Getter signatures start at HIGH, unlike the LOW value from getLeastSignatureValue.
		return new IFSignatureValue(SecurityLevel.HIGH);
	}
	
	@Override
	public DexWrapper getDexWrapper() {
		return environment.getDexFile();
	}
	
	@Override
	public FlowGraph getFlowGraph() {
		return verifier.getFlowGraph();
	}
	
	@Override
	public CertificationResult createEmptyCertificationResult() {
		return new IFCertificationResult();
	}
}
