/*
 * Information-flow program annotation that adds nothing to IFDFProgramAnnotation; the loading
 * constructor hands the DEX file, the certificate text and the analysis on to it.
 */
package flowanalysis.IF;

import data.DexWrapper;

import flowanalysis.algorithm.IFDFProgramAnnotation;
import flowanalysis.exception.MalformedCertificateException;

public class IFProgramAnnotation extends IFDFProgramAnnotation {

	public IFProgramAnnotation() {
	}

	public IFProgramAnnotation(DexWrapper dexFile, IFSecurityAnalysis analysis, String certificateString)
			throws MalformedCertificateException {
		super(dexFile, certificateString, analysis);
	}

}
