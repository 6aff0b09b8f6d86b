package flowanalysis.problem.location;

import data.DexMethod;

import flowanalysis.SecurityLevel;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONWriter;

/**
 * A <code>ProblemLocation</code>, which locates a problem inside a specific signature of method.
 */
public class SignatureLocation extends ProblemLocation {
	protected DexMethod method;
	/**
	 * The array is stored as passed, so later changes by the caller show up in equals, toString
	 * and the JSON output.
	 */
	protected SecurityLevel[] argumentLevels;

	/**
	 * Construct an instance of <code>SignatureLocation</code>.
	 * 
	 * @param method The method, in which the problem appears.
	 * @param argumentLevels The signature of the method, in which the problem appears.
	 */
	public SignatureLocation(DexMethod method, SecurityLevel[] argumentLevels) {
		this.method = method;
		this.argumentLevels = argumentLevels;
	}

	public DexMethod getMethod() {
		return method;
	}

	public SecurityLevel[] getArgumentLevels() {
		return this.argumentLevels;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof SignatureLocation) {
			SignatureLocation other = (SignatureLocation) obj;
			// Levels are compared element by element. The instruction of an InstructionLocation is
			// not compared, so two locations in the same signature at different instructions are
			// equal.
			if (this.method.equals(other.method) && Arrays.equals(this.argumentLevels, other.argumentLevels)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return (this.method.getFullName() + ":" + SecurityLevel.toKey(this.argumentLevels));
	}

	@Override
	public void toJSON(JSONWriter writer) throws JSONException {
		// Written under "location" as {"type":"signature","method":...,"signature":...}.
		writer.key("location").object();
		writer.key("type").value("signature");
		writer.key("method").value(this.method.getFullName());
		writer.key("signature").value(SecurityLevel.toKey(this.argumentLevels));
		writer.endObject();
	}
}
