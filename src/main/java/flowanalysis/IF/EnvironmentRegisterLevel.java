/*
 * Tracks per-instruction register levels for the information-flow analysis, together with an
 * environment level that the certifier raises across the instructions of a region. Every write
 * through set is joined with the environment, so a raised environment raises each register written
 * afterwards. The environment only rises, through liftEnviroment. get returns the stored level
 * alone, and the InEnvironment variants join the environment on top. Copies, JSON output and
 * toString carry the environment along, but merging with another annotation joins only the
 * register levels.
 */
package flowanalysis.IF;

import data.DexMethod;

import flowanalysis.InstructionAnnotation;
import flowanalysis.SecurityLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class EnvironmentRegisterLevel extends InstructionAnnotation {

	/**
	 * Holds only registers whose stored level is not LOW.
	 */
	private HashMap<Integer, SecurityLevel> levels = new HashMap<Integer, SecurityLevel>();

	private SecurityLevel environment;

	public EnvironmentRegisterLevel() {
		environment = SecurityLevel.LOW;
	}

	public EnvironmentRegisterLevel(final DexMethod method, final SecurityLevel[] argumentLevels) {
		// Must be set before the loop below, since set joins each argument level with the
		// environment.
		environment = SecurityLevel.LOW;
		final int firstArgumentRegister = method.getCode().getNumRegisters() - argumentLevels.length;

		if (firstArgumentRegister < 0)
			throw new IllegalArgumentException();

		for (int i = 0; i < argumentLevels.length; i++) {
			set(i + firstArgumentRegister, argumentLevels[i]);
		}
	}

	public EnvironmentRegisterLevel(JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every key other than "environment" is parsed as a register number, matching what
			// toJson writes.
			if (!key.equals("environment")) {
				final SecurityLevel sec = SecurityLevel.fromString(json.getString(key));
				levels.put(Integer.parseInt(key), sec);
			} else
				this.environment = SecurityLevel.fromString(json.getString(key));
		}
	}

	public void liftEnviroment(SecurityLevel environment) {
		// Join, so the environment never drops.
		this.environment = environment.leastUpperBound(this.environment);
	}

	public SecurityLevel getEnvironment() {
		return environment;
	}

	public void set(int register, SecurityLevel level) {
		// -1 and -2 are the only allowed negative (special) registers
		if (register < 0 && register != -2 && register != -1) {
			throw new IllegalArgumentException();
		}

		// Example: with environment E, set(3, LOW) stores the join of LOW and E, so register 3 is
		// removed only while E is itself LOW.
		SecurityLevel levelInEnvironment = level.leastUpperBound(environment);
		if (levelInEnvironment == SecurityLevel.LOW) {
			levels.remove(register);
		} else {
			levels.put(register, levelInEnvironment);
		}
	}

	public void copy(int register, int source) {
		this.set(register, this.get(source));
	}

	public void setWide(int register, SecurityLevel type) {
		this.set(register, type);
		this.set(register + 1, type);
	}

	public void copyWide(int register, int source) {
		this.setWide(register, this.getWide(source));
	}

	public SecurityLevel get(int register) {
		if (register < 0 && register != -2 && register != -1)
			throw new IllegalArgumentException();

		SecurityLevel level = levels.get(register);
		if (level == null)
			level = SecurityLevel.LOW;
		return level;
	}

	public SecurityLevel getInEnvironment(int register) {
		return this.get(register).leastUpperBound(environment);
	}

	public SecurityLevel getWide(int register) {
		return this.get(register, register + 1);
	}

	public SecurityLevel getWideInEnvironment(int register) {
		return getWide(register).leastUpperBound(environment);
	}

	public void lift(int destination, SecurityLevel type) {
		// Goes through set, so the lifted level is also joined with the current environment.
		this.set(destination, type.leastUpperBound(this.get(destination)));
	}

	public void lift(int destination, int source) {
		this.lift(destination, this.get(source));
	}

	public SecurityLevel get(int reg1, int reg2) {
		return this.get(reg1).leastUpperBound(this.get(reg2));
	}

	public SecurityLevel getInEnvironment(int reg1, int reg2) {
		return this.get(reg1, reg2).leastUpperBound(environment);
	}

	public SecurityLevel getWide(int reg1, int reg2) {
		return this.getWide(reg1).leastUpperBound(this.getWide(reg2));
	}

	public void liftWide(int destination, SecurityLevel type) {
		this.setWide(destination, type.leastUpperBound(this.getWide(destination)));
	}

	public void liftWide(int destination, int source) {
		this.liftWide(destination, this.getWide(source));
	}

	@Override
	public EnvironmentRegisterLevel copy() {
		EnvironmentRegisterLevel ret = new EnvironmentRegisterLevel();
		ret.levels = (HashMap<Integer, SecurityLevel>) levels.clone();
		ret.environment = this.environment;
		return ret;
	}

	@Override
	public void lift(InstructionAnnotation other) {
		EnvironmentRegisterLevel level = (EnvironmentRegisterLevel) other;
		// Only register levels are merged; this annotation keeps its own environment, and set
		// joins each merged level with it.
		for (int register : level.levels.keySet()) {
			if (levels.containsKey(register))
				this.lift(register, level.get(register));
			else
				this.set(register, level.get(register));
		}
	}

	@Override
	public boolean isLessOrEqual(InstructionAnnotation other) {
		EnvironmentRegisterLevel level = (EnvironmentRegisterLevel) other;
		// Compares register levels only, not environments; registers with no entry here read as
		// LOW and are skipped.
		for (int register : levels.keySet()) {
			if (!this.get(register).isLessOrEqual(level.get(register)))
				return false;
		}
		return true;
	}

	@Override
	public Set<Integer> getHighRegisters() {
		// This is the map's key view, so later changes to this annotation show through the
		// returned set.
		return levels.keySet();
	}

	@Override
	public void toJson(JSONWriter writer) throws JSONException {
		writer.object();
		writer.key("environment").value(environment.toString());
		for (int i : levels.keySet())
			writer.key(Integer.toString(i)).value(levels.get(i).toString());

		writer.endObject();
	}

	@Override
	public String toString() {
		return environment.toString() + ":" + levels.toString();
	}
}
