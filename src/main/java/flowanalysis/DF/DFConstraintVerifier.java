/*
 * Checks a required security level against the levels stored in a DF program annotation; each
 * check returns true only when the required level is less than or equal to the stored one.
 * setAnnotations must be called for a method before checkReturnValue, because the method
 * annotation starts unset.
 */
package flowanalysis.DF;

import data.DexField;

import flowanalysis.IF.IFSignatureValue;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ConstraintVerifier;
import flowanalysis.algorithm.ProgramAnnotation;
import flowanalysis.signatures.SignatureKey;

public class DFConstraintVerifier implements ConstraintVerifier  {
	protected DFMethodAnnotation methodAnnotation;
	protected DFProgramAnnotation programAnnotation;
	
	public DFConstraintVerifier(ProgramAnnotation programAnnotation) {
		this.programAnnotation = (DFProgramAnnotation) programAnnotation;
	}

	public void setAnnotations(SignatureKey sk) {
		this.methodAnnotation = (DFMethodAnnotation) this.programAnnotation.getMethodAnnotation(sk);
	}
	
	public boolean checkArrayContentLevel(SecurityLevel arrayContentLevel) {
		return arrayContentLevel.isLessOrEqual(this.programAnnotation.getArrayContentLevel());
	}

	public boolean checkFieldLevel(DexField field, SecurityLevel fieldLevel) {
		return fieldLevel.isLessOrEqual(this.programAnnotation.getFieldLevel(field));
	}

	public boolean checkReturnValue(SecurityLevel returnLevel) {
		// The signature value is cast to IFSignatureValue to reach its return level.
		return returnLevel.isLessOrEqual(((IFSignatureValue)this.methodAnnotation.getSignatureValue()).getReturnLevel());
	}



}
