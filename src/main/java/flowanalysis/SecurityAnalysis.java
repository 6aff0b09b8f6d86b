/*
 * Contract for a security analysis: certify, or verify against a certificate that deserialize can
 * rebuild from a string, both able to fail with problem-list or result errors; getters expose the
 * flow graph, certificate and certification result.
 */
package flowanalysis;

import flowanalysis.exception.MalformedCertificateException;
import flowanalysis.exception.ProblemListException;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.exceptions.CertificationResultException;
import flowanalysis.reports.flowgraph.FlowGraph;

public interface SecurityAnalysis {

	public FlowGraph getFlowGraph();

	public Certificate getCertificate();

	public CertificationResult getCertificationResult();

	public void certify() throws ProblemListException, CertificationResultException;

	public void verify(Certificate certificate) throws ProblemListException, CertificationResultException;

	public Certificate deserialize(String serialized) throws MalformedCertificateException;
}
