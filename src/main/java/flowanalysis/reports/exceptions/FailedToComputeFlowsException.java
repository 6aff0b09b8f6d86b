/*
 * Checked exception thrown when the backward walk of the flow graph ends with work left over, or
 * at a dead end that is not a source.
 */
package flowanalysis.reports.exceptions;

public class FailedToComputeFlowsException extends CertificationResultException {

	private static final long serialVersionUID = -6331785875970025535L;

	public FailedToComputeFlowsException(String message) {
		super(message);
	}

}
