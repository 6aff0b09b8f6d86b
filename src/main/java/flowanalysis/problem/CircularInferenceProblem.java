/*
 * Reports that a method's signature depends on itself when the method is called with one set of
 * argument security levels at one call point. The problem is located at the call instruction. Its
 * property map stores four entries as strings: the called method, the levels, the calling method
 * and the call instruction id. The nested Factory reads those entries back, resolves both methods
 * by full name through the DexWrapper, and builds a ContextSignatureKey from the same parts.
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

public class CircularInferenceProblem extends FlowAnalysisProblem
{
	private static final long serialVersionUID = -8810277782508677771L;
	/**
	 * Supplies every text and property below; the location derived from it is held by the
	 * superclass.
	 */
	private ContextSignatureKey key;
	
	public CircularInferenceProblem(ContextSignatureKey key)
	{
		// The location takes the call point and the argument levels from the key, so it names the
		// calling instruction rather than the called method.
		super(new InstructionLocation(key.getCallPoint(), key.getArgumentLevels()));
		this.key = key;
	}

	@Override public String getName() { return "Circular Signature Dependency"; }
	@Override public String getShortDescription() { return "Circular Signature Dependency"; }
	@Override public String getProblemString()
	{
		return "The signature for method " + key.getMethod().getFullName()
			 + " when called with the argument security levels "
			 + SecurityLevel.toKey(key.getArgumentLevels())
			 + " depends on itself";
	}
	@Override public String getType() { return "CircularInference"; }
	
	@Override
	public Map<String, String> getPropertyMap()
	{
		HashMap<String, String> description = new HashMap<String, String>();
		description.put("method", key.getMethod().getFullName());
		description.put("argumentLevels", SecurityLevel.toKey(key.getArgumentLevels()));
		description.put("callingMethod", key.getCallPoint().getMethod().getFullName());
		// The id is written as decimal text, and the factory parses it back with Integer.valueOf.
		description.put("callInstruction", String.valueOf(key.getCallPoint().getInstruction().getId()));
		return description;
	}
	
	
	public static class Factory implements ProblemFactory
	{
		/**
		 * Reached only through getInstance, because the field is private.
		 */
		private static Factory instance = new Factory();
		private Factory()
		{}
		public static Factory getInstance()
		{
			return instance;
		}
		
		@Override
		public FlowAnalysisProblem createProblem(
				Map<String, String> propertyMap,
				DexWrapper dexFile)
		{
			String methodName = propertyMap.get("method");
			DexMethod method = dexFile.getMethod(methodName);
			
			String argumentLevelsString = propertyMap.get("argumentLevels");
			SecurityLevel[] argumentLevels = SecurityLevel.fromKey(argumentLevelsString);
			
			String callingMethodName = propertyMap.get("callingMethod");
			DexMethod callingMethod = dexFile.getMethod(callingMethodName);
			
			// A missing or non-numeric entry makes Integer.valueOf throw NumberFormatException.
			int callInstructionNumber = Integer.valueOf(propertyMap.get("callInstruction"));
			
			// The stored id is used as a position in the instruction list, so the same instruction
			// comes back only where ids equal list positions; for example, id 4 picks the fifth
			// instruction.
			AbstractInstruction callInstruction = callingMethod.getCode().getInstructions().get(callInstructionNumber);
			ProgramPoint callPoint = new ProgramPoint(callingMethod, callInstruction);

			ContextSignatureKey key = new ContextSignatureKey(method,
					argumentLevels,
					callPoint);
			return new CircularInferenceProblem(key);
		}
	}
}
