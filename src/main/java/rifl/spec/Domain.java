/*
 * Base for security domains and categories, identified by name. toString returns the name, which
 * RIFLReader uses as its lookup key.
 */
package rifl.spec;

/**
 * A named element of a specification that channels are assigned to: a security domain or a
 * category. Equal when of the same kind and name.
 */
public abstract class Domain {
	private final String name;

	protected Domain(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((Domain) obj).name.equals(name);
	}

	@Override
	public int hashCode() {
		// Hashing by name alone agrees with equals; a category and a security domain of one name
		// share a hash but stay unequal.
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
