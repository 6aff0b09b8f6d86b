/*
 * Checked exception for a result that contradicts an earlier one, because a flow between the same
 * source and sink was already found.
 */
package flowanalysis.reports.exceptions;

public class ResultIntegrationFailedException extends CertificationResultException {

	private static final long serialVersionUID = -5066359831709938194L;

	/**
	 * The constructor builds the whole message from the two names, so callers pass only the source
	 * and sink that clash.
	 */
	public ResultIntegrationFailedException(String selectedSource, String selectedSink) {
		super("Can't integrate this result, a flow from " + selectedSource + " to " + selectedSink
				+ " was found before. The result you want to integrate is a contradiction to this.");
	}
}
