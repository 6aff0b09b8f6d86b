package flowanalysis.algorithm;

import flowanalysis.InstructionAnnotation;
import flowanalysis.signatures.SignatureKey;

public class MethodCertifier extends MethodVerifier {
    private boolean changed;

    public MethodCertifier(ProgramVerifierSecurityAnalysis analysis,
            ProgramCertifier program, SignatureKey key,
            MethodAnnotation annotation, ConstraintCertifier constraints) {
        super(analysis, program, key, annotation, constraints);
    }

    public void setChanged() {
        this.changed = true;
    }

    /**
     * Re-types the whole method until a pass lifts nothing, i.e. until a fixpoint.
     */
    public void certify() {
        do {
            this.changed = false;
            annotateMethod();
        } while (this.changed);
    }

    @Override
    protected boolean checkState(InstructionAnnotation instructionAnnotation,
            InstructionAnnotation entryState) {

        // Instead of failing, raises the successor's (or the first instruction's) annotation to
        // cover the state and asks for another pass. No problem is ever reported here.
        if (!entryState.isLessOrEqual(instructionAnnotation)) {
            this.changed = true;
            instructionAnnotation.lift(entryState);
        }
        return true;
    }
}
