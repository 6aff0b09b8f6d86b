/*
 * Describes the DF analysis to the surrounding framework: it names it "DF", builds a
 * DFSecurityAnalysis for a given environment, and registers ten problem factories with that
 * environment. Each factory is keyed by the fully qualified class name of its problem class, so
 * that name is what finds the factory again.
 */
package flowanalysis.DF;

import enviroment.Environment;

import flowanalysis.SecurityAnalysis;
import flowanalysis.SecurityAnalysisDescription;
import flowanalysis.problem.CircularInferenceProblem;
import flowanalysis.problem.ExceptionProblem;
import flowanalysis.problem.ForbiddenFlowProblem;
import flowanalysis.problem.InvalidAnnotationProblem;
import flowanalysis.problem.InvalidArrayDataProblem;
import flowanalysis.problem.InvalidFieldLevelProblem;
import flowanalysis.problem.InvalidImplementationProblem;
import flowanalysis.problem.InvalidReturnLevelProblem;
import flowanalysis.problem.MissingAnnotationProblem;
import flowanalysis.problem.MissingSignatureProblem;

public class DFSecurityAnalysisDescription implements SecurityAnalysisDescription{

	public String getName() {
		return "DF";
	}

	public SecurityAnalysis instantiate(Environment env) {
		// Each call builds a fresh analysis whose verifier is not set until certify or verify
		// runs.
		return new DFSecurityAnalysis(env);
	}

    public void registerProblems(Environment environment) {
        // Most factories come from a static instance field; CircularInferenceProblem and
        // InvalidImplementationProblem give theirs through getInstance instead.
        environment.registerProblemFactory(ExceptionProblem.class.getName(),ExceptionProblem.Factory.instance); 
        environment.registerProblemFactory(InvalidArrayDataProblem.class.getName(),InvalidArrayDataProblem.Factory.instance);
        environment.registerProblemFactory(InvalidFieldLevelProblem.class.getName(),InvalidFieldLevelProblem.Factory.instance);
        environment.registerProblemFactory(InvalidReturnLevelProblem.class.getName(),InvalidReturnLevelProblem.Factory.instance);
        environment.registerProblemFactory(CircularInferenceProblem.class.getName(),CircularInferenceProblem.Factory.getInstance());
        environment.registerProblemFactory(ForbiddenFlowProblem.class.getName(),ForbiddenFlowProblem.Factory.instance);
        environment.registerProblemFactory(InvalidImplementationProblem.class.getName(),InvalidImplementationProblem.Factory.getInstance());
        environment.registerProblemFactory(MissingSignatureProblem.class.getName(),MissingSignatureProblem.Factory.instance);
        environment.registerProblemFactory(MissingAnnotationProblem.class.getName(),MissingAnnotationProblem.Factory.instance);
        environment.registerProblemFactory(InvalidAnnotationProblem.class.getName(),InvalidAnnotationProblem.Factory.instance);
    }
}
