/*
 * Gives the DF analysis its own program-annotation type, created empty for certifying or parsed
 * from a certificate string; all behaviour comes from IFDFProgramAnnotation.
 */
package flowanalysis.DF;

import data.DexWrapper;

import flowanalysis.algorithm.IFDFProgramAnnotation;
import flowanalysis.exception.MalformedCertificateException;

public class DFProgramAnnotation extends IFDFProgramAnnotation {

	public DFProgramAnnotation() {
		super();
	}

	public DFProgramAnnotation(DexWrapper dexFile, String certificateString, DFSecurityAnalysis dfSecurityAnalysis) throws MalformedCertificateException {
		super(dexFile, certificateString, dfSecurityAnalysis);
	}

}
