/*
 * Holds two final values with equality and hashing that tolerate nulls.
 */
package utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values; it travels inside serialized certification results.
 */
public class Pair<A, B> implements Serializable {
    private static final long serialVersionUID = 4461578327125623307L;

    /**
     * Both values must also be serializable at run time; otherwise writing the pair throws
     * NotSerializableException.
     */
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair))
            return false;

        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
