/*
 * Certifies a program by retyping it until no pass calls setChanged. Each round clears problems,
 * computed signatures and method annotations, then typeProgram runs. For each key, annotateMethod
 * builds a MethodCertifier that lifts that method's annotation until it stops changing. Only
 * problems from the last round are thrown, and flows are computed only once that round has none.
 */
package flowanalysis.algorithm;

import enviroment.Environment;

import flowanalysis.algorithm.framework.FrameworkSignatureParser;
import flowanalysis.exception.ProblemListException;
import flowanalysis.reports.exceptions.CertificationResultException;
import flowanalysis.signatures.SignatureKey;

import java.io.File;

public class ProgramCertifier extends ProgramVerifier {
    private boolean changed;

    public ProgramCertifier(Environment environment,
            ProgramAnnotation annotation,
            ProgramVerifierSecurityAnalysis analysis) {
        super(environment, annotation, analysis);
        // Replaces the framework signatures set by the superclass with certifying ones, parsed
        // with this certifier passed in.
        File frameworkSignatureFile = environment.getFile("frameworkSignatures.json");
        this.frameworkSignatures = FrameworkSignatureParser.parseCertifyingTrustedMethods(
                this.dexFile, frameworkSignatureFile, this);
    }

    public void setChanged() {
        this.changed = true;
    }

    public void certify() throws ProblemListException,
    CertificationResultException {
        // Clearing at the start of every round means problems and signatures reflect only the last
        // pass, so an earlier failure that a later lift resolves is not reported.
        do {
            this.changed = false;
            this.problemList.clear();
            this.signatures.clear();
            this.annotation.deleteAnnotations();
            typeProgram();
        } while (this.changed);

        if (this.problemList.hasProblems()) {
            throw new ProblemListException(this.problemList);
        }

        if (this.computeFlows) {
            this.certificationResult = getFlowGraph().getCertificationResult();
        }
    }

    @Override
    protected MethodAnnotation annotateMethod(SignatureKey key) {
        MethodAnnotation methodAnnotation = analysis.getMethodAnnotation(key);
        // The annotation is registered before certify runs, and certify works on this same object.
        this.annotation.addAnnotation(key, methodAnnotation);
        ConstraintCertifier constraints = analysis
                .createConstraintCertifier(this);
        MethodCertifier certifier = new MethodCertifier(this.analysis, this,
                key, methodAnnotation, constraints);
        // Both bindings must be in place before certify, because the type system built during
        // certification receives these constraints.
        constraints.setAnnotations(key);
        constraints.setMethodCertifier(key, certifier);
        certifier.certify();
        return methodAnnotation;
    }
}
