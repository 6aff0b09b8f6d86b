/*
 * Identifies an instruction within a method, usable as a hash key through value-based equals and
 * hashCode.
 */
package flowanalysis;

import data.DexMethod;
import data.instruction.AbstractInstruction;

public class ProgramPoint {
    // TODO: Maybe include context???

    private DexMethod method;
    private AbstractInstruction instruction;

    public ProgramPoint(DexMethod method, AbstractInstruction instruction) {
        this.method = method;
        this.instruction = instruction;
    }

    public DexMethod getMethod() {
        return this.method;
    }

    public AbstractInstruction getInstruction() {
        return this.instruction;
    }

    public int hashCode() {
        final int prime = 31;

        int result = 1;

        // Both fields are dereferenced, so a point built with a null method or instruction throws
        // here; FrameworkProgramPoint overrides this.
        result = (prime * result + this.instruction.hashCode());
        result = prime * result + this.method.hashCode();

        return result;
    }

    public boolean equals(Object obj) {
        // Excluding FrameworkProgramPoint keeps equals symmetric, since that subclass equals only
        // its own kind.
        if (obj instanceof ProgramPoint && !(obj instanceof FrameworkProgramPoint)) {
            ProgramPoint other = (ProgramPoint) obj;
            return this.method.equals(other.method) && this.instruction.equals(other.instruction);
        }

        return false;
    }

    public String toString() {
        return this.method.getFullName() + ":" + this.instruction.getId();
    }
}
