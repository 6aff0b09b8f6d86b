/*
 * Tracks a security level for each register at one instruction of the data-flow analysis. Only
 * registers whose level is not LOW are stored, so a register with no entry reads as LOW. A wide
 * value spans a register and the next one, and a wide read joins both halves. Updates either
 * overwrite a level (set, copy) or raise it by least upper bound (lift). A whole annotation can be
 * merged into another, compared with another, copied, and written to or read from a JSON object
 * keyed by register number.
 */
package flowanalysis.DF;

import data.DexMethod;

import flowanalysis.InstructionAnnotation;
import flowanalysis.SecurityLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class RegisterLevel extends InstructionAnnotation {
	/**
	 * Invariant: no value here is LOW, because set removes the key instead of storing LOW;
	 * getHighRegisters and the JSON output rely on this.
	 */
	private HashMap<Integer, SecurityLevel> levels = new HashMap<Integer, SecurityLevel>();

	public RegisterLevel() {
	}

	public RegisterLevel(final DexMethod method, final SecurityLevel[] argumentLevels) {
		// Arguments take the last registers of the frame: with 5 registers and 2 argument levels
		// they go to registers 3 and 4, and more levels than registers throws.
		final int firstArgumentRegister = method.getCode().getNumRegisters() - argumentLevels.length;
		if (firstArgumentRegister < 0)
			throw new IllegalArgumentException();
		for (int i = 0; i < argumentLevels.length; i++) {
			set(i + firstArgumentRegister, argumentLevels[i]);
		}
	}

	public RegisterLevel(JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			final SecurityLevel sec = SecurityLevel.fromString(json.getString(key));
			levels.put(Integer.parseInt(key), sec);
		}
	}

	public void set(int register, SecurityLevel level) {
		// -1 and -2 are the only allowed negative (special) registers
		if (register < 0 && register != -2 && register != -1) {
			throw new IllegalArgumentException();
		}
		if (level == SecurityLevel.LOW) {
			levels.remove(register);
		} else {
			levels.put(register, level);
		}
	}

	public void copy(int register, int source) {
		set(register, get(source));
	}

	public void setWide(int register, SecurityLevel type) {
		set(register, type);
		set(register + 1, type);
	}

	public void copyWide(int register, int source) {
		setWide(register, getWide(source));
	}

	/**
	 * Negative registers other than the special -1 and -2 throw here as in set, and a register
	 * with no entry reads as LOW.
	 */
	public SecurityLevel get(int register) {
		if (register < 0 && register != -2 && register != -1) {
			throw new IllegalArgumentException();
		}
		SecurityLevel level = levels.get(register);
		if (level == null)
			level = SecurityLevel.LOW;
		return level;
	}

	public SecurityLevel getWide(int register) {
		// A wide value is as high as the higher of its two halves.
		return this.get(register, register + 1);
	}

	public void lift(int destination, SecurityLevel type) {
		set(destination, type.leastUpperBound(get(destination)));
	}

	public void lift(int destination, int source) {
		lift(destination, get(source));
	}

	public SecurityLevel get(int reg1, int reg2) {
		return get(reg1).leastUpperBound(get(reg2));
	}

	public SecurityLevel getWide(int reg1, int reg2) {
		return getWide(reg1).leastUpperBound(getWide(reg2));
	}

	public void liftWide(int destination, SecurityLevel type) {
		// Reads both halves of the destination, joins them with type, and writes the result to
		// both halves.
		setWide(destination, type.leastUpperBound(getWide(destination)));
	}

	public void liftWide(int destination, int source) {
		liftWide(destination, getWide(source));
	}

	@Override
	public RegisterLevel copy() {
		RegisterLevel ret = new RegisterLevel();
		// Shallow clone of the map, so later set or remove calls on either copy leave the other
		// unchanged.
		ret.levels = (HashMap<Integer, SecurityLevel>) levels.clone();
		return ret;
	}

	@Override
	public void lift(InstructionAnnotation other) {
		RegisterLevel level = (RegisterLevel) other;
		for (int register : level.levels.keySet()) {
			// A register with no entry here is written with the other level as it stands, and a
			// register with an entry is joined, so a register that is high only in other becomes
			// high here.
			if (levels.containsKey(register))
				lift(register, level.get(register));
			else
				set(register, level.get(register));
		}
	}

	@Override
	public boolean isLessOrEqual(InstructionAnnotation other) {
		RegisterLevel level = (RegisterLevel) other;
		// Only registers that are not LOW here are tested; every other register reads LOW and
		// passes untested.
		for (int register : levels.keySet()) {
			if (!this.get(register).isLessOrEqual(level.get(register)))
				return false;
		}
		return true;
	}

	@Override
	public Set<Integer> getHighRegisters() {
		return levels.keySet();
	}

	@Override
	public void toJson(JSONWriter writer) throws JSONException {
		writer.object();
		for (int i : levels.keySet())
			writer.key(Integer.toString(i)).value(levels.get(i).toString());
		writer.endObject();
	}

	@Override
	public String toString() {
		return levels.toString();
	}
}
