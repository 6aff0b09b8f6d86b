/*
 * Abstract per-instruction analysis fact: compared by isLessOrEqual, updated in place from another
 * by lift, copied, written to JSON, and reporting which registers are high.
 */
package flowanalysis;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public abstract class InstructionAnnotation {
    public InstructionAnnotation() {

    }

    public InstructionAnnotation(JSONObject node) {

    }

    public abstract boolean isLessOrEqual(InstructionAnnotation other);

    public abstract InstructionAnnotation copy();

    public abstract void lift(InstructionAnnotation other);

    public abstract Set<Integer> getHighRegisters();

    public abstract void toJson(JSONWriter writer) throws JSONException;
}
