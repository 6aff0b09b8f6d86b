package flowanalysis.policy;

import data.DexMethod;

import flowanalysis.SecurityLevel;
import flowanalysis.signatures.SignatureKey;

/**
 * Interface for method security policies.
 * 
 * 
 */
public interface Policy {

    /**
     * Returns true if a call to the given setter method is forbidden, otherwise false.
     * @param signatureKey the call to the setter method
     * @return true if a call to the given setter is forbidden, otherwise false
     */
    public boolean isForbiddenSinkCall(SignatureKey signatureKey);

    /**
     * Returns whether a call to the given method returns secret information, if at least one of the relevant inputs is secure, or not.
     * @param signatureKey the call to the method
     * @return the method returns secret information, true or false
     */
    public boolean returnsSecretInformation(SignatureKey signatureKey);

    /**
     * Returns the security levels of the arguments of the given entry point.
     * @param method the entry point
     * @return the security levels of the entry point arguments
     */
    public SecurityLevel[] getEntryPointArgumentLevels(DexMethod method);

}
