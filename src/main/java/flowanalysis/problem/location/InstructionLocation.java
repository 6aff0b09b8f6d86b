package flowanalysis.problem.location;

import data.DexMethod;
import data.instruction.AbstractInstruction;

import flowanalysis.ProgramPoint;
import flowanalysis.SecurityLevel;

import org.json.JSONException;
import org.json.JSONWriter;

/**
 * A <code>ProblemLocation</code>, which locates a problem at a precise {@link ProgramPoint}.
 */
public class InstructionLocation extends SignatureLocation {
	/**
	 * The instruction within the method where the problem sits. toString and toJSON read its code
	 * line and id, so it is expected to be non-null.
	 */
	private AbstractInstruction instruction;

	/**
	 * Construct an instance of <code>InstructionLocation</code>.
	 * 
	 * @param method The method, where the problem occurs.
	 * @param argumentLevels The signature of the method, in which the problem appears.
	 * @param instruction The instruction, at which the problem appears.
	 */
	public InstructionLocation(DexMethod method, SecurityLevel[] argumentLevels, AbstractInstruction instruction) {
		super(method, argumentLevels);
		this.instruction = instruction;
	}

	/**
	 * Construct an instance of <code>InstructionLocation</code>.
	 * 
	 * @param programPoint The precise location of the program point.
	 * @param argumentLevels The signature of the method, in which the problem appears.
	 */
	public InstructionLocation(ProgramPoint programPoint, SecurityLevel[] argumentLevels) {
		// Method and instruction are both taken from the same program point, so the location
		// cannot pair an instruction with a foreign method.
		super(programPoint.getMethod(), argumentLevels);
		this.instruction = programPoint.getInstruction();
	}

	public AbstractInstruction getInstruction() {
		return this.instruction;
	}

	@Override
	public String toString() {
		return (this.getMethod().getFullName() + ":"
				+ SecurityLevel.toKey(this.getArgumentLevels()) 
				+ " at line " 
				+ this.instruction.getCodeLine());
	}

	@Override
	public void toJSON(JSONWriter writer) throws JSONException {
		// Same keys as SignatureLocation plus "instruction". The writer must be inside an object,
		// because a key is written before the nested object opens.
		writer.key("location").object();
		writer.key("type").value("instruction");
		writer.key("method").value(this.method.getFullName());
		writer.key("signature").value(SecurityLevel.toKey(this.argumentLevels));
		// append the ID of the instruction as reference to the instruction
		writer.key("instruction").value(this.instruction.getId());
		writer.endObject();
	}

}
