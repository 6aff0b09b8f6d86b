/*
 * Signature value that pairs a method's return level with a heap-effect level, where the
 * heap-effect level is ordered in reverse.
 */
package flowanalysis.IFS;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureValue;

public class IFSSignatureValue implements SignatureValue {
    private SecurityLevel returnLevel;
    private SecurityLevel heapEffectLevel;

    /**
     * Mutates this and returns it. The heap effect takes the greatest lower bound because, in this
     * ordering, a lower heap effect is the larger signature.
     */
    @Override
    public SignatureValue leastUpperBound(SignatureValue signature) {
        IFSSignatureValue ifsSignature = (IFSSignatureValue) signature;
        this.returnLevel = this.returnLevel.leastUpperBound(ifsSignature.returnLevel);
        this.heapEffectLevel = this.heapEffectLevel.greatestLowerBound(ifsSignature.heapEffectLevel);
        return this;
    }

    @Override
    public boolean isLessOrEqual(SignatureValue signature) {
        IFSSignatureValue ifsSignature = (IFSSignatureValue) signature;
        // The heap-effect test runs against the argument, matching the greatest lower bound used
        // in the join.
        return this.returnLevel.isLessOrEqual((ifsSignature.returnLevel)) && (ifsSignature.heapEffectLevel.isLessOrEqual(this.heapEffectLevel));
    }
}
