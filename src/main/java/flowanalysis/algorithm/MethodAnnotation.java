/*
 * Per-method analysis result giving instruction annotations by id, the high registers at a pc, a
 * signature value and a JSON form.
 */
package flowanalysis.algorithm;

import flowanalysis.InstructionAnnotation;
import flowanalysis.signatures.SignatureValue;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONWriter;

public interface MethodAnnotation {

    InstructionAnnotation get(int id);

    Set<Integer> getHighRegisters(int pc);

    SignatureValue getSignatureValue();

    void toJson(JSONWriter writer) throws JSONException;
}
