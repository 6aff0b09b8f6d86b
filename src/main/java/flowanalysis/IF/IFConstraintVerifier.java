/*
 * Checks information-flow constraints against the annotations without changing them. Each check
 * returns whether a level fits under the bound recorded for array contents, for a field, for the
 * current method's return value, or for the environments of a region. The program annotation is
 * taken from the verifier at construction. setAnnotations must run for each method before its
 * checks.
 */
package flowanalysis.IF;

import data.DexField;
import data.DexMethod;
import data.instruction.AbstractInstruction;

import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ConstraintVerifier;
import flowanalysis.algorithm.ProgramVerifier;
import flowanalysis.signatures.SignatureKey;

import unsorted.Regions;

public class IFConstraintVerifier implements ConstraintVerifier {

	protected DexMethod method;

	protected IFMethodAnnotation methodAnnotation;

	protected ProgramVerifier verifier;

	protected IFProgramAnnotation programAnnotation;

	public IFConstraintVerifier(ProgramVerifier verifier) {
		this.verifier = verifier;
		programAnnotation = (IFProgramAnnotation) verifier.getAnnotation();
	}

	@Override
	public void setAnnotations(SignatureKey key) {
		method = key.getMethod();
		methodAnnotation = (IFMethodAnnotation) programAnnotation.getMethodAnnotation(key);
	}

	public boolean checkArrayContentLevel(SecurityLevel level) {
		return level.isLessOrEqual(programAnnotation.getArrayContentLevel());
	}

	public boolean checkFieldLevel(DexField field, SecurityLevel level) {
		return level.isLessOrEqual(programAnnotation.getFieldLevel(field));
	}

	protected boolean checkRegion(AbstractInstruction ins, SecurityLevel level) {
		// Example: for a level above LOW, false comes back as soon as one instruction in the
		// region of ins has an environment that is not at least that level; a LOW level passes
		// without looking at regions.
		if (level != SecurityLevel.LOW) {
			Regions regions = verifier.getRegions(method);
			for (AbstractInstruction regionIns : regions.getRegion(ins)) {
				int id = regionIns.getId();
				if (!level.isLessOrEqual(methodAnnotation.get(id).getEnvironment())) {
					return false;
				}
			}
		}
		return true;
	}

	protected boolean checkReturnValue(SecurityLevel level) {
		return level.isLessOrEqual(((IFSignatureValue) methodAnnotation.getSignatureValue()).getReturnLevel());
	}
}
