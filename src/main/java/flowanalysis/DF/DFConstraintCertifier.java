/*
 * Turns each check into an inference step: where the inherited DFConstraintVerifier check fails,
 * the required level is written into the shared annotation and the check still returns true.
 * Array-content and field updates also call setChanged on the owning ProgramCertifier.
 */
package flowanalysis.DF;

import data.DexField;

import flowanalysis.IF.IFSignatureValue;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ConstraintCertifier;
import flowanalysis.algorithm.MethodCertifier;
import flowanalysis.algorithm.ProgramAnnotation;
import flowanalysis.algorithm.ProgramCertifier;
import flowanalysis.signatures.SignatureKey;

public class DFConstraintCertifier extends DFConstraintVerifier implements ConstraintCertifier {
	private ProgramCertifier certifier;
	
	public DFConstraintCertifier(ProgramAnnotation programAnnotation, ProgramCertifier certifier ) {
		super(programAnnotation);
		this.certifier = certifier;
	}
	
	/**
	 * The body is empty, so the method certifier passed in is not kept.
	 */
	public void setMethodCertifier(SignatureKey sk, MethodCertifier mc) {}

	public boolean checkArrayContentLevel(SecurityLevel arrayCont) {
		if(!super.checkArrayContentLevel(arrayCont)) {
        	this.programAnnotation.setArrayContentLevel(arrayCont);
        	this.certifier.setChanged();
        }
		// True in both branches, so the caller goes on after a level is raised.
		return true;
	}

	public boolean checkFieldLevel(DexField field, SecurityLevel secLevel) {
		if(!super.checkFieldLevel(field, secLevel)) {
        	this.programAnnotation.setFieldLevel(field,secLevel);
        	this.certifier.setChanged();
        }
		return true;
	}

	public boolean checkReturnValue(SecurityLevel returnLevel) {
		if(!super.checkReturnValue(returnLevel)) {
			IFSignatureValue signatureValue = (IFSignatureValue) this.methodAnnotation.getSignatureValue();
			// Joins old and new levels with least upper bound instead of overwriting, so a level
			// raised earlier is kept; no setChanged call is made here.
			this.methodAnnotation.setReturnLevel(signatureValue.getReturnLevel().leastUpperBound(returnLevel));		
		} 	
		return true;
	}

	

	
}
