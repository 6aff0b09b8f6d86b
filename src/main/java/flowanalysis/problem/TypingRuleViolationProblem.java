/*
 * Abstract base for typing rule violations, located at one instruction of one method analysed with
 * given argument levels. It fixes the name and both descriptions, so its long description is not
 * the problem string; subclasses supply the problem string, the type and the property map.
 */
package flowanalysis.problem;

import data.DexMethod;
import data.instruction.AbstractInstruction;

import flowanalysis.SecurityLevel;
import flowanalysis.problem.location.InstructionLocation;

public abstract class TypingRuleViolationProblem extends FlowAnalysisProblem
{
	public TypingRuleViolationProblem(
			DexMethod method,
			SecurityLevel[] argumentLevels,
			AbstractInstruction instruction)
	{
		super(new InstructionLocation(method, argumentLevels, instruction));
	}

	@Override public String getName() { return "Typing Rule Violation"; }
	@Override public String getShortDescription() { return "Typing rule violation."; }
	@Override public String getLongDescription() { return "A typing rule was violated."; }
}
