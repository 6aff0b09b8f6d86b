/*
 * Checked exception with no message, cause or fields of its own.
 */
package flowanalysis.exception;

public class MalformedCertificateException extends Exception {
	private static final long serialVersionUID = -5376655498679799033L;
}
