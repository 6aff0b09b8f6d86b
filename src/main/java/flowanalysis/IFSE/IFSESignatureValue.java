/*
 * Signature value whose return level joins upward and whose heap-effect level meets downward, with
 * the comparison reversed for the heap effect.
 */
package flowanalysis.IFSE;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureValue;

import java.util.HashMap;

public class IFSESignatureValue implements SignatureValue {
    private HashMap<String, SecurityLevel> exceptionLevels;
    private SecurityLevel returnLevel;
    private SecurityLevel heapEffectLevel;

    /**
     * Mutates this and returns the same object, not a new one.
     */
    @Override
    public SignatureValue leastUpperBound(SignatureValue signature) {
        IFSESignatureValue ifseSignature = (IFSESignatureValue) signature;
        this.returnLevel = this.returnLevel.leastUpperBound(ifseSignature.returnLevel);
        this.heapEffectLevel = this.heapEffectLevel.greatestLowerBound(ifseSignature.heapEffectLevel);
        return this;
    }

    @Override
    public boolean isLessOrEqual(SignatureValue signature) {
        IFSESignatureValue ifseSignature = (IFSESignatureValue) signature;
        // Example: return LOW here against HIGH there, and heap effect HIGH here against LOW
        // there, gives true.
        return this.returnLevel.isLessOrEqual((ifseSignature.returnLevel)) && (ifseSignature.heapEffectLevel.isLessOrEqual(this.heapEffectLevel));
    }
}
