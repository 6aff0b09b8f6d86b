/*
 * Category kind of Domain; its own class is what keeps it unequal to a same-named security domain.
 */
package rifl.spec;

/**
 * A named group of channels; its parent in the domain hierarchy is a category or a security domain.
 */
public class Category extends Domain {

	public Category(String name) {
		super(name);
	}
}
