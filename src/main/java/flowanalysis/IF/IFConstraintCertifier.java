/*
 * Turns each information-flow check into a repair. Where the inherited check fails, the stored
 * bound is raised until the check holds, and the method returns true. Array-content and field
 * bounds live in the shared program annotation, and raising them marks the program certifier
 * changed. Region environments live in the current method annotation, and raising them marks the
 * method certifier changed. setMethodCertifier and the inherited setAnnotations must both run
 * before any check, as together they supply the method, its annotation and the method certifier.
 */
package flowanalysis.IF;

import data.DexField;
import data.instruction.AbstractInstruction;

import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.ConstraintCertifier;
import flowanalysis.algorithm.MethodCertifier;
import flowanalysis.algorithm.ProgramCertifier;
import flowanalysis.signatures.SignatureKey;

import unsorted.Regions;

public class IFConstraintCertifier extends IFConstraintVerifier implements ConstraintCertifier {

    private MethodCertifier methodCertifier;

    private ProgramCertifier certifier;

    public IFConstraintCertifier(ProgramCertifier certifier) {
        super(certifier);
        this.certifier = certifier;
    }

    @Override
    public void setMethodCertifier(SignatureKey key, MethodCertifier methodCertifier) {
        this.methodCertifier = methodCertifier;
        method = key.getMethod();
    }

    @Override
    public boolean checkArrayContentLevel(SecurityLevel level) {
        if (!super.checkArrayContentLevel(level)) {
            // Reached only when level is not below the stored bound, which is then replaced by
            // level.
            programAnnotation.setArrayContentLevel(level);
            certifier.setChanged();
        }

        return true;
    }

    @Override
    public boolean checkFieldLevel(DexField field, SecurityLevel level) {
        if (!super.checkFieldLevel(field, level)) {
            programAnnotation.setFieldLevel(field, level);
            certifier.setChanged();
        }

        return true;
    }

    @Override
    protected boolean checkReturnValue(SecurityLevel level) {
        if (!super.checkReturnValue(level)) {
            IFSignatureValue signature = (IFSignatureValue) methodAnnotation.getSignatureValue();
            // Joined with the old return level so the levels already recorded for returns are
            // kept.
            methodAnnotation.setReturnLevel(signature.getReturnLevel().leastUpperBound(level));
        }

        return true;
    }

    @Override
    protected boolean checkRegion(AbstractInstruction ins, SecurityLevel level) {
        // A LOW level never needs an environment raised.
        if (level != SecurityLevel.LOW) {
            Regions regions = certifier.getRegions(method);
            for (AbstractInstruction regionIns : regions.getRegion(ins)) {
                int id = regionIns.getId();

                // Each instruction id indexes the method annotation, and only environments below
                // level are raised.
                if (!level.isLessOrEqual(methodAnnotation.get(id).getEnvironment())) {
                    methodAnnotation.get(id).liftEnviroment(level);
                    methodCertifier.setChanged();
                }
            }
        }

        return true;
    }
}
