package flowanalysis.algorithm;

import data.instruction.AbstractInstruction;

import flowanalysis.InstructionAnnotation;

/**
 * Interface that typesystems of security analysis have to implement such that they may plug into the {@link MethodVerifier}
 * 
 *
 */
public interface TypeSystem {

	/**
	 * Returns the annotation obtained by typing insn under the given annotation.
	 */
	public InstructionAnnotation typeInstruction(AbstractInstruction insn, InstructionAnnotation annotation);
	
}
