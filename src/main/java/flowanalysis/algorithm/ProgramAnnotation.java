/*
 * Contract for a whole-program certificate: method annotations by signature key, class security
 * levels, and iteration over key/annotation pairs. deleteAnnotations empties the method
 * annotations so they can be rebuilt.
 */
package flowanalysis.algorithm;

import data.DexClass;

import flowanalysis.Certificate;
import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

import java.util.Iterator;
import java.util.Map;

public interface ProgramAnnotation extends Certificate,
        Iterable<Map.Entry<SignatureKey, MethodAnnotation>> {

    void addAnnotation(SignatureKey key, MethodAnnotation annotation);

    void deleteAnnotations();

    SecurityLevel getClassLevel(DexClass clazz);

    MethodAnnotation getMethodAnnotation(SignatureKey key);

    @Override
    Iterator<Map.Entry<SignatureKey, MethodAnnotation>> iterator();

    void setClassLevel(DexClass clazz, SecurityLevel classLevel);

}
