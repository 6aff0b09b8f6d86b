/*
 * Pair type used for hierarchy edges and flow pairs in RIFLSpecification.
 */
package rifl.spec;

import java.util.Objects;

/**
 * Either side may be null. Equality and hashing go through Objects.equals and Objects.hash, and
 * toString prints "left -> right".
 */
public class Pair<L, R> {
	public final L left;
	public final R right;

	public Pair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public static <L, R> Pair<L, R> pair(L left, R right) {
		return new Pair<L, R>(left, right);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof ignores type arguments, so pairs declared with different types are equal when
		// their parts are equal.
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(left, other.left) && Objects.equals(right, other.right);
	}

	@Override
	public int hashCode() {
		return Objects.hash(left, right);
	}

	@Override
	public String toString() {
		return left + " -> " + right;
	}
}
