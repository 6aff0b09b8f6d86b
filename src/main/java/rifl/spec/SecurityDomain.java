/*
 * Security domain kind of Domain. Equality goes by class and name, so a parsed "BOTTOM" domain
 * equals the BOTTOM constant.
 */
package rifl.spec;

/**
 * A security domain. BOTTOM is the public one.
 */
public class SecurityDomain extends Domain {
	public static final SecurityDomain BOTTOM = new SecurityDomain("BOTTOM");

	public SecurityDomain(String name) {
		super(name);
	}
}
