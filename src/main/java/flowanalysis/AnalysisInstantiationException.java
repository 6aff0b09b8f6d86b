/*
 * Checked exception declared by SecurityAnalysisDescription.instantiate and
 * Environment.getSecurityAnalysis.
 */
package flowanalysis;

public class AnalysisInstantiationException extends Exception {

    private static final long serialVersionUID = 3638093851660881836L;
}
