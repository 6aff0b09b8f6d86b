/*
 * Reports that no signature exists for a method called with given argument security levels at a
 * particular call instruction. The location is built from the key's call point, so the problem
 * points at the caller's instruction. The property map records the callee, the levels, the caller
 * and the instruction id. The nested Factory reverses that to build a ContextSignatureKey from the
 * same parts.
 */
package flowanalysis.problem;

import data.DexMethod;
import data.DexWrapper;
import data.instruction.AbstractInstruction;

import flowanalysis.ProgramPoint;
import flowanalysis.SecurityLevel;
import flowanalysis.problem.location.InstructionLocation;
import flowanalysis.signatures.ContextSignatureKey;

import java.util.HashMap;
import java.util.Map;

public class MissingSignatureProblem extends FlowAnalysisProblem
{
	private static final long serialVersionUID = -3610312736868859211L;
	private ContextSignatureKey key;
	
	public MissingSignatureProblem(ContextSignatureKey key)
	{
		// The location comes from the call point and the levels, not from the called method.
		super(new InstructionLocation(key.getCallPoint(), key.getArgumentLevels()));
		this.key = key;
	}

	@Override public String getName() { return "Missing Signature"; }
	@Override public String getShortDescription() { return "Missing signature for method " + key.getMethod().getFullName() + "."; }
	@Override public String getProblemString() { return "There is no signature for " + key.getMethod().getFullName() + ":" + SecurityLevel.toKey(key.getArgumentLevels()); }
	@Override public String getType() { return "MissingSignature"; }
	
	@Override
	public Map<String, String> getPropertyMap()
	{
		HashMap<String, String> description = new HashMap<String, String>();
		description.put("method", key.getMethod().getFullName());
		description.put("argumentLevels", SecurityLevel.toKey(key.getArgumentLevels()));
		description.put("callingMethod", key.getCallPoint().getMethod().getFullName());
		// The instruction's id is stored, and the factory below uses it as a position in the
		// caller's instruction list.
		description.put("callInstruction", String.valueOf(key.getCallPoint().getInstruction().getId()));
		return description;
	}
	
	
	public static class Factory implements ProblemFactory
	{
		private Factory()
		{}
		
		public static Factory instance = new Factory();
		
		@Override
		public FlowAnalysisProblem createProblem(Map<String, String> propertyMap, DexWrapper dexFile)
		{
			String methodName = propertyMap.get("method");
			DexMethod method = dexFile.getMethod(methodName);
			
			String argumentLevelsString = propertyMap.get("argumentLevels");
			SecurityLevel[] argumentLevels = SecurityLevel.fromKey(argumentLevelsString);
			
			String callingMethodName = propertyMap.get("callingMethod");
			DexMethod callingMethod = dexFile.getMethod(callingMethodName);
			
			// Integer.valueOf throws NumberFormatException if the entry is missing or is not a
			// number.
			int callInstructionNumber = Integer.valueOf(propertyMap.get("callInstruction"));
			
			// An index outside the instruction list makes get throw.
			AbstractInstruction callInstruction = callingMethod.getCode().getInstructions().get(callInstructionNumber);
			// Pairs the caller with the instruction found, giving the same kind of call point the
			// key held before serialization.
			ProgramPoint callPoint = new ProgramPoint(callingMethod, callInstruction);

			ContextSignatureKey key = new ContextSignatureKey(method,
					argumentLevels,
					callPoint);
			
			return new MissingSignatureProblem(key);
		}
	}
}
