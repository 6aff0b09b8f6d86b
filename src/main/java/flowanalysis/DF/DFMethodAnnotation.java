/*
 * Holds per-method flow data: one RegisterLevel per instruction plus a return level. It is built
 * either empty from a signature key or from a certificate's JSON object. toJson writes back the
 * same "instructionAnnotations" and "returnValue" keys that the JSON constructor reads.
 */
package flowanalysis.DF;

import data.DexMethod;

import flowanalysis.IF.IFSignatureValue;
import flowanalysis.InstructionAnnotation;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.MethodAnnotation;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class DFMethodAnnotation implements MethodAnnotation {
	private RegisterLevel[] instructionAnnotations;
	private SecurityLevel returnLevel;
	
	
	// Empty annotation with argumentLevels set
	public DFMethodAnnotation(SignatureKey sk) {
		DexMethod method = sk.getMethod();
		SecurityLevel[] argumentLevels = sk.getArgumentLevels();
		int instructions = method.getCode().getInstructions().size();
		this.instructionAnnotations = new RegisterLevel[instructions];
		// Only the first instruction gets the argument levels; for 3 instructions, entry 0 holds
		// the arguments and entries 1 and 2 start blank.
		this.instructionAnnotations[0] = new RegisterLevel(method, argumentLevels);
		for(int i = 1; i < instructions; i++) {
			this.instructionAnnotations[i] = new RegisterLevel();
		}
		// Starts at LOW, the level the certifier raises from as return values are found.
		this.returnLevel = SecurityLevel.LOW;
	}

	public DFMethodAnnotation(JSONObject methodAnn) throws JSONException {
		JSONArray instrsAnn = methodAnn.getJSONArray("instructionAnnotations");
		// The array length comes from the JSON, not from the method's code, so it matches whatever
		// the certificate holds.
		this.instructionAnnotations = new RegisterLevel[instrsAnn.length()];
		for(int i = 0; i < instrsAnn.length(); i++) {
			this.instructionAnnotations[i] = new RegisterLevel(instrsAnn.getJSONObject(i));
		}
		this.returnLevel = SecurityLevel.fromString(methodAnn.getString("returnValue"));  

	}

	public RegisterLevel get(int i) {
		return this.instructionAnnotations[i];
	}

	public SignatureValue getSignatureValue() {
		// A new IFSignatureValue is built from the current return level on each call.
		return new IFSignatureValue(this.returnLevel);
	}
	

	public void setReturnLevel(SecurityLevel returnLevel) {
		this.returnLevel = returnLevel;
	}

	public void toJson(JSONWriter json) throws JSONException {
		json.object();
		JSONWriter instrs = json.key("instructionAnnotations");
		instrs.array();
		for(int i = 0; i < this.instructionAnnotations.length; i++) {
			this.instructionAnnotations[i].toJson(instrs);
		}
		instrs.endArray();
		json.key("returnValue").value(this.returnLevel.toString());
		json.endObject();
	}

	public Set<Integer> getHighRegisters(int i) {
    	// Reached through the InstructionAnnotation interface; i must be a valid instruction
    	// index.
    	InstructionAnnotation ann = this.instructionAnnotations[i];
    	return ann.getHighRegisters();
	}



}
