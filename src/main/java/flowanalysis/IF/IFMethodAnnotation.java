/*
 * Holds the information-flow state of one method under one signature key: one
 * environment-and-register annotation per instruction, indexed by position, plus the level of the
 * return value. A fresh annotation puts the argument levels at the first instruction and leaves
 * every other register LOW. The JSON form is an array under "instructionAnnotations" plus a
 * "returnValue" entry; toJson writes it and the JSON constructor reads it.
 */
package flowanalysis.IF;

import data.DexMethod;

import flowanalysis.InstructionAnnotation;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.MethodAnnotation;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class IFMethodAnnotation implements MethodAnnotation {

	private EnvironmentRegisterLevel[] instructionAnnotations;

	private SecurityLevel returnLevel;

	public IFMethodAnnotation(SignatureKey key) {
		DexMethod method = key.getMethod();
		SecurityLevel[] argumentLevels = key.getArgumentLevels();

		// The method needs at least one instruction, since entry 0 receives the argument levels.
		int numInstructions = method.getCode().getInstructions().size();
		instructionAnnotations = new EnvironmentRegisterLevel[numInstructions];
		instructionAnnotations[0] = new EnvironmentRegisterLevel(method, argumentLevels);
		for (int i = 1; i < numInstructions; i++) {
			instructionAnnotations[i] = new EnvironmentRegisterLevel();
		}

		// The return level starts LOW and is raised by the certifier as returns are checked.
		returnLevel = SecurityLevel.LOW;
	}

	public IFMethodAnnotation(JSONObject json) throws JSONException {
		JSONArray annotations = json.getJSONArray("instructionAnnotations");
		instructionAnnotations = new EnvironmentRegisterLevel[annotations.length()];
		for (int i = 0; i < annotations.length(); i++) {
			instructionAnnotations[i] = new EnvironmentRegisterLevel(annotations.getJSONObject(i));
		}
		returnLevel = SecurityLevel.fromString(json.getString("returnValue"));
	}

	@Override
	public EnvironmentRegisterLevel get(int pos) {
		return instructionAnnotations[pos];
	}

	@Override
	public SignatureValue getSignatureValue() {
		// Builds a new value object on each call from the current return level.
		return new IFSignatureValue(returnLevel);
	}

	public void setReturnLevel(SecurityLevel returnLevel) {
		this.returnLevel = returnLevel;
	}

	@Override
	public void toJson(JSONWriter writer) throws JSONException {
		writer.object();

		JSONWriter instrWriter = writer.key("instructionAnnotations");
		instrWriter.array();
		for (int i = 0; i < instructionAnnotations.length; i++) {
			instructionAnnotations[i].toJson(instrWriter);
		}
		instrWriter.endArray();
		writer.key("returnValue").value(returnLevel.toString());

		writer.endObject();
	}

	@Override
	public Set<Integer> getHighRegisters(int instructionNumber) {
		// Returns the live key set of registers whose level is not LOW at that instruction.
		InstructionAnnotation annotation = instructionAnnotations[instructionNumber];
		return annotation.getHighRegisters();
	}

	@Override
	public String toString() {
		return Arrays.toString(instructionAnnotations) + " " + returnLevel;
	}

}
