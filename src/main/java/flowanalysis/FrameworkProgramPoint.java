/*
 * Program point with no method or instruction, standing for one shared point: every instance
 * equals every other and all hash alike.
 */
package flowanalysis;

public class FrameworkProgramPoint extends ProgramPoint {
    public FrameworkProgramPoint() {
        super(null, null);
    }

    public boolean equals(Object obj) {
        return obj instanceof FrameworkProgramPoint;
    }

    public int hashCode() {
        return "FRAMEWORK".hashCode();
    }

    public String toString() {
        return "FRAMEWORK";
    }

}
