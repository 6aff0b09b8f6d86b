/*
 * Checked base exception that carries only a message; the other certification result exceptions
 * extend it.
 */
package flowanalysis.reports.exceptions;

public class CertificationResultException extends Exception {

	private static final long serialVersionUID = -9166990633332574778L;

	public CertificationResultException(String string) {
		super(string);
	}

}
