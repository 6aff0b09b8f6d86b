/*
 * Checked exception that carries a message together with the failure that caused it.
 */
package flowanalysis.exception;

/**
 * The policy could not be built, e.g. from an unreadable or incomplete policy file.
 */
public class InvalidPolicyException extends Exception {
	private static final long serialVersionUID = 2236197384458630214L;

	public InvalidPolicyException(String message, Throwable cause) {
		super(message, cause);
	}
}
