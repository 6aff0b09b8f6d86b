/*
 * Two-point security lattice with LOW below HIGH, plus string codecs: toKey and fromKey map arrays
 * to one letter per slot with null allowed, while toString and fromString use the full names.
 */
package flowanalysis;

public enum SecurityLevel {
    HIGH, LOW;

    public SecurityLevel leastUpperBound(SecurityLevel other) {
        // Join: LOW with x gives x, HIGH with anything gives HIGH, e.g. LOW.leastUpperBound(HIGH)
        // is HIGH.
        return this == LOW ? other : HIGH;
    }

    public SecurityLevel greatestLowerBound(SecurityLevel other) {
        // Meet: HIGH with x gives x, LOW with anything gives LOW.
        return this == HIGH ? other : LOW;
    }

    public boolean isLessOrEqual(SecurityLevel other) {
        // a is at most b exactly when their join equals b, so HIGH.isLessOrEqual(LOW) is false
        // because the join is HIGH.
        return this.leastUpperBound(other) == other;
    }

    public static String toKey(SecurityLevel[] levels) {
        String result = "";

        for (int i = 0; i < levels.length; ++i) {
            // Null slots become 'n', e.g. {HIGH, null, LOW} gives "hnl", and fromKey turns that
            // string back into the same array.
            if (levels[i] == null)
                result += "n";

            else
                switch (levels[i]) {
                case HIGH:
                    result += "h";
                    break;

                case LOW:
                    result += "l";
                    break;

                default:
                    throw new RuntimeException("Unkown Security Type");
                }
        }

        return result;
    }

    public static SecurityLevel[] fromKey(String levels) {
        SecurityLevel[] result = new SecurityLevel[levels.length()];

        for (int i = 0; i < levels.length(); ++i) {
            switch (levels.charAt(i)) {
            case 'h':
                result[i] = SecurityLevel.HIGH;
                break;

            case 'l':
                result[i] = SecurityLevel.LOW;
                break;

            case 'n':
                result[i] = null;
                break;

            default:
                throw new RuntimeException("Encountered unknown security level.");
            }
        }

        return result;
    }

    @Override
    public String toString() {
        switch (this) {
        case HIGH:
            return "HIGH";

        case LOW:
            return "LOW";

        default:
            throw new RuntimeException("Encountered unknown security level.");
        }
    }

    public static SecurityLevel fromString(String type) {
        // Matching is case-sensitive, and a null argument throws NullPointerException.
        if (type.equals("HIGH"))
            return HIGH;

        else if (type.equals("LOW"))
            return LOW;

        throw new RuntimeException("Error when reading security level.");
    }
}
