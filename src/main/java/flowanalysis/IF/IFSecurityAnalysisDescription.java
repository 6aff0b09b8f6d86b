/*
 * Describes the IF analysis to the framework: it names it, builds an IFSecurityAnalysis for a
 * given Environment, and registers the factories needed for the problem types it can report.
 * registerProblems stores twelve factories in the Environment, each under its problem class's
 * fully qualified name. That name is the key the Environment later uses to find the matching
 * factory.
 */
package flowanalysis.IF;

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
import flowanalysis.problem.InvalidMethodCallProblem;
import flowanalysis.problem.InvalidReturnLevelProblem;
import flowanalysis.problem.InvalidSecurityEnvironmentProblem;
import flowanalysis.problem.MissingAnnotationProblem;
import flowanalysis.problem.MissingSignatureProblem;

public class IFSecurityAnalysisDescription implements SecurityAnalysisDescription {
	@Override
	public String getName() {
		// This short name identifies the analysis; it is the same string as the IF package name.
		return "IF";
	}

	@Override
	public SecurityAnalysis instantiate(Environment environment) {
		// A new analysis object is built on each call, so its certifier or verifier state is never
		// shared between environments.
		return new IFSecurityAnalysis(environment);
	}

	@Override
	public void registerProblems(Environment environment) {
		// Each key comes from Class.getName(), so renaming or moving a problem class changes the
		// key it is registered under.
		environment.registerProblemFactory(ExceptionProblem.class.getName(), ExceptionProblem.Factory.instance);
		environment.registerProblemFactory(InvalidArrayDataProblem.class.getName(), InvalidArrayDataProblem.Factory.instance);
		environment.registerProblemFactory(InvalidFieldLevelProblem.class.getName(), InvalidFieldLevelProblem.Factory.instance);
		environment.registerProblemFactory(InvalidReturnLevelProblem.class.getName(), InvalidReturnLevelProblem.Factory.instance);
		// Two of these factories are reached through getInstance() rather than a static instance
		// field; both forms register one shared factory object.
		environment.registerProblemFactory(CircularInferenceProblem.class.getName(), CircularInferenceProblem.Factory.getInstance());
		environment.registerProblemFactory(ForbiddenFlowProblem.class.getName(), ForbiddenFlowProblem.Factory.instance);
		environment.registerProblemFactory(InvalidImplementationProblem.class.getName(), InvalidImplementationProblem.Factory.getInstance());
		environment.registerProblemFactory(MissingSignatureProblem.class.getName(), MissingSignatureProblem.Factory.instance);
		environment.registerProblemFactory(MissingAnnotationProblem.class.getName(), MissingAnnotationProblem.Factory.instance);
		environment.registerProblemFactory(InvalidAnnotationProblem.class.getName(), InvalidAnnotationProblem.Factory.instance);
		environment.registerProblemFactory(InvalidMethodCallProblem.class.getName(), InvalidMethodCallProblem.Factory.instance);
		environment.registerProblemFactory(InvalidSecurityEnvironmentProblem.class.getName(), InvalidSecurityEnvironmentProblem.Factory.instance);
	}
}
