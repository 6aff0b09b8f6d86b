/*
 * Extends the method-and-levels key with a call point, so equality, hashing and the text form all
 * include where the method is called from. toString appends "@" and the call point. fromString
 * splits at the first "@" and parses the left part as a static key. It parses the right part
 * either as FRAMEWORK or as a caller method name and an instruction index.
 */
package flowanalysis.signatures;

import data.DexMethod;
import data.DexWrapper;

import flowanalysis.FrameworkProgramPoint;
import flowanalysis.ProgramPoint;
import flowanalysis.SecurityLevel;
import flowanalysis.exception.MalformedCertificateException;

/**
 * A signature key together with the point it is called from, so that each call site gets its own
 * signature. Entry points are called from a FrameworkProgramPoint.
 */
public class ContextSignatureKey extends SignatureKey {
    private ProgramPoint callPoint;

    public ContextSignatureKey(DexMethod method, SecurityLevel[] argumentLevels, ProgramPoint callPoint) {
        super(method, argumentLevels);
        this.callPoint = callPoint;
    }

    public ProgramPoint getCallPoint() {
        return this.callPoint;
    }

    /**
     * Only the method changes; the levels and the call point stay.
     */
    @Override
    public ContextSignatureKey cloneWithMethod(DexMethod method) {
        return new ContextSignatureKey(method, getArgumentLevels(), this.callPoint);
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals has already required the same class, so the cast cannot fail; && stops
        // before the cast for any other object.
        return super.equals(obj) && this.callPoint.equals(((ContextSignatureKey) obj).callPoint);
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with the call point's hash, so keys that differ only in call point
        // are told apart in hash maps.
        return 31 * super.hashCode() + this.callPoint.hashCode();
    }

    /**
     * For example "Lcom/x/A;->m(I):lh@Lcom/x/B;->run()V:4", or "...@FRAMEWORK" for an entry point.
     */
    @Override
    public String toString() {
        return super.toString() + "@" + this.callPoint;
    }

    public static ContextSignatureKey fromString(String key, DexWrapper dexFile) throws MalformedCertificateException {
        // The first '@' splits the key from the call point, so the method and level text before it
        // must contain no '@'.
        int separator = key.indexOf('@');
        if (separator < 0)
            throw new MalformedCertificateException();

        StaticSignatureKey staticKey = StaticSignatureKey.fromString(key.substring(0, separator), dexFile);
        String point = key.substring(separator + 1);
        ProgramPoint callPoint;
        if (point.equals("FRAMEWORK")) {
            callPoint = new FrameworkProgramPoint();
        } else {
            // For "Lcom/x/B;->run()V:4" the last ':' gives caller "Lcom/x/B;->run()V" and id 4.
            int idSeparator = point.lastIndexOf(':');
            if (idSeparator < 0)
                throw new MalformedCertificateException();

            DexMethod caller = dexFile.getMethod(point.substring(0, idSeparator));
            // The id indexes the caller's instruction list, so 4 picks the fifth instruction; a
            // non-numeric id throws NumberFormatException.
            int id = Integer.parseInt(point.substring(idSeparator + 1));
            callPoint = new ProgramPoint(caller, caller.getCode().getInstructions().get(id));
        }
        // The static key is only a parsing step; its method and levels move into the new key.
        return new ContextSignatureKey(staticKey.getMethod(), staticKey.getArgumentLevels(), callPoint);
    }
}
