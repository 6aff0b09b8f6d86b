/*
 * Signature key with no call point. It is read from and printed to the "method:levels" text form
 * inherited from SignatureKey.
 */
package flowanalysis.signatures;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.SecurityLevel;
import flowanalysis.exception.MalformedCertificateException;

/**
 * A signature key without call context; certificates store method annotations under it.
 */
public class StaticSignatureKey extends SignatureKey {

    public StaticSignatureKey(DexMethod method, SecurityLevel[] argumentLevels) {
        super(method, argumentLevels);
    }

    @Override
    public StaticSignatureKey cloneWithMethod(DexMethod method) {
        return new StaticSignatureKey(method, getArgumentLevels());
    }

    /**
     * Reads what toString writes, e.g. "Lcom/x/A;->m(I):lh".
     */
    public static StaticSignatureKey fromString(String key, DexWrapper dexFile) throws MalformedCertificateException {
        // Splitting at the last ':' keeps any earlier ':' in the method part: "Lcom/x/A;->m(I):lh"
        // gives method text "Lcom/x/A;->m(I)" and levels "lh".
        int separator = key.lastIndexOf(':');
        if (separator < 0)
            throw new MalformedCertificateException();

        return new StaticSignatureKey(dexFile.getMethod(key.substring(0, separator)),
                SecurityLevel.fromKey(key.substring(separator + 1)));
    }
}
