/*
 * Signature value that pairs a method's return level with one security level per exception name,
 * and orders both pointwise.
 */
package flowanalysis.IFE;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureValue;

import java.util.Map;

public class IFESignatureValue implements SignatureValue {

    private Map<String, SecurityLevel> exceptionLevels;
    private SecurityLevel returnLevel;

    /**
     * Joins in place and returns this: the return levels are joined, and each of the argument's
     * exception levels is joined into this map, with new names copied over. For example, {A:LOW}
     * joined with {A:HIGH, B:LOW} gives {A:HIGH, B:LOW}.
     */
    @Override
    public SignatureValue leastUpperBound(SignatureValue signature) {
        IFESignatureValue ifeSignature = (IFESignatureValue) signature;
        this.returnLevel = this.returnLevel.leastUpperBound(ifeSignature.returnLevel);
        
        for(Map.Entry<String, SecurityLevel> e : ifeSignature.exceptionLevels.entrySet()) {
            SecurityLevel sl = exceptionLevels.get(e.getKey());
            sl = sl == null ? e.getValue() : e.getValue().leastUpperBound(sl);
            exceptionLevels.put(e.getKey(), sl);
        }
        return this;
    }

    /**
     * True only if every exception named here also appears in the argument with a level at least
     * as high, and the return level fits. Names found only in the argument don't matter.
     */
    @Override
    public boolean isLessOrEqual(SignatureValue signature) {
        IFESignatureValue ifeSignature = (IFESignatureValue) signature;
        
        for(Map.Entry<String, SecurityLevel> e : exceptionLevels.entrySet()) {
            SecurityLevel sl = ifeSignature.exceptionLevels.get(e.getKey());
            if(sl == null || !e.getValue().isLessOrEqual(sl)) {
                return false;
            }
        }
        
        return this.returnLevel.isLessOrEqual(ifeSignature.returnLevel);
    }
}
