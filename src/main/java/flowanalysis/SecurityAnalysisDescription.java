/*
 * Named factory for an analysis; Environment registers its problems, then instantiates it by name.
 */
package flowanalysis;

import enviroment.Environment;

public interface SecurityAnalysisDescription {
    public void registerProblems(Environment env);

    public String getName();

    public SecurityAnalysis instantiate(Environment env) throws AnalysisInstantiationException;
}
