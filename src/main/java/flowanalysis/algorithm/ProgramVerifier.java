package flowanalysis.algorithm;

import data.ControlFlowGraph;
import data.DexClass;
import data.DexMethod;
import data.DexWrapper;
import data.Hierarchy;
import data.instruction.AbstractInstruction;

import enviroment.Environment;

import flowanalysis.AnalysisProblemList;
import flowanalysis.FrameworkProgramPoint;
import flowanalysis.SecurityLevel;
import flowanalysis.algorithm.framework.FrameworkSignatureParser;
import flowanalysis.algorithm.framework.FrameworkSignatures;
import flowanalysis.exception.ProblemListException;
import flowanalysis.policy.Policy;
import flowanalysis.policy.PolicyCategory;
import flowanalysis.problem.CircularInferenceProblem;
import flowanalysis.problem.FlowAnalysisProblem;
import flowanalysis.problem.ForbiddenFlowProblem;
import flowanalysis.problem.InvalidImplementationProblem;
import flowanalysis.problem.MissingAnnotationProblem;
import flowanalysis.problem.MissingSignatureProblem;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.SinkOnlyFlow;
import flowanalysis.reports.exceptions.CertificationResultException;
import flowanalysis.reports.flowgraph.FlowGraph;
import flowanalysis.reports.flowgraph.FlowGraphBuilder;
import flowanalysis.signatures.ContextSignatureKey;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.SignatureValue;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unsorted.Regions;

import utils.JSONWrapper;

/**
 * The ProgramVerifier class is responsible for verifying an annotated Dalvik
 * bytecode against a security policy.
 * <p>
 * It checks whether the program, as annotated with a mapping of the signatures
 * of methods to their {@link MethodAnnotation}, respects the given security
 * policy represented by a {@link Policy} object. It also handles the
 * propagation of signatures and detection of problems. In addition, the
 * verification requires the {@link DexWrapper} of the annotated program to be
 * run on.
 * <p>
 * Furthermore, the verifier maintains a local store of inferred method
 * signatures derived from the annotation and the set of methods to analyze.
 */
public class ProgramVerifier {

	/**
	 * Built lazily by getFlowGraph and then kept. Annotations added later are not reflected until
	 * a new verifier is used.
	 */
	private FlowGraph flowGraph;

	/**
	 * The list of problems detected during verification.
	 */
	protected AnalysisProblemList problemList = new AnalysisProblemList();

	/**
	 * Keeps track whether the inference of a signature is already in progress
	 * which allows to identify circular methods.
	 */
	private HashSet<SignatureKey> currentlyInferred = new HashSet<SignatureKey>();

	/**
	 * Memo of inferred signatures. Every key stored by inferSignature is a ContextSignatureKey,
	 * which the substitution check in typeProgram relies on when it casts. getSignatures exposes
	 * this same map, not a copy.
	 */
	protected HashMap<SignatureKey, SignatureValue> signatures = new HashMap<SignatureKey, SignatureValue>();

	/**
	 * Per-method caches, filled on first request and never invalidated. They assume a method's
	 * code does not change after its graph is built.
	 */
	private HashMap<DexMethod, ControlFlowGraph> cfgs = new HashMap<>();
	private HashMap<DexMethod, Regions> regions = new HashMap<>();

	/**
	 * The dex wrapper for the program being annotated.
	 */
	protected DexWrapper dexFile;

	/**
	 * The security policy against which to verify the program.
	 */
	protected Policy policy;

	/**
	 * The annotation to verify.
	 */
	protected ProgramAnnotation annotation;

	/**
	 * The security analysis to use.
	 */
	protected ProgramVerifierSecurityAnalysis analysis;

	/**
	 * True if the flow graph should be computed, false if only verification
	 * should be done
	 */
	protected boolean computeFlows;

	/**
	 * The file from which the set of methods to analyze should be read.
	 */
	protected File entryPointsFile;

	/**
	 * The signatures of framework methods.
	 */
	protected FrameworkSignatures frameworkSignatures;

	/**
	 * The certification result.
	 */
	protected CertificationResult certificationResult;

	/**
	 * Create a new {@link ProgramVerifier} for verifying the given program with
	 * annotation, using the policy and {@link DexWrapper} of the given
	 * environment.
	 * 
	 * @param environment
	 *            The environment providing the dexfile, policy and settings.
	 * @param annotation
	 *            The annotation for the given program.
	 * @param analysis
	 *            The security analysis to use.
	 */
	public ProgramVerifier(Environment environment, ProgramAnnotation annotation,
			ProgramVerifierSecurityAnalysis analysis) {
		this.dexFile = environment.getDexFile();
		this.policy = environment.getPolicy();
		this.annotation = annotation;
		this.analysis = analysis;
		// Flow computation changes where forbidden sink calls are reported: either directly as
		// problems during inference, or later through the flow graph.
		computeFlows = environment.getBoolean("computeFlows");
		String methodsToAnalyzeFileName = environment.getString("methodsToAnalyze");
		// Without this setting, entryPointsFile stays null and every method of every application
		// class is analyzed.
		if (methodsToAnalyzeFileName != null) {
			this.entryPointsFile = environment.getFile(methodsToAnalyzeFileName);
		}
		File frameworkSignatureFile = environment.getFile("frameworkSignatures.json");
		// The parser receives this verifier while construction is still in progress.
		// certificationResult is still null at this point.
		frameworkSignatures = FrameworkSignatureParser.parseTrustedMethods(dexFile, frameworkSignatureFile, this);
		this.certificationResult = analysis.createEmptyCertificationResult();
	}

	/**
	 * Return the annotation being verified by this {@code ProgramVerifier}.
	 * 
	 * @return The program annotation.
	 */
	public ProgramAnnotation getAnnotation() {
		return annotation;
	}

	/**
	 * Return a reference to the store of signatures.
	 * 
	 * @return The signature store.
	 */
	public HashMap<SignatureKey, SignatureValue> getSignatures() {
		return signatures;
	}

	/**
	 * Returns the flow graph as inferred by the {@link ProgramVerifier}.
	 * 
	 * @return The computed flowgraph.
	 */
	public FlowGraph getFlowGraph() {
		// Computed at most once, on first request.
		if (flowGraph == null) {
			this.flowGraph = computeFlowGraph();
		}
		return flowGraph;
	}

	/**
	 * Run the verifier.
	 * 
	 * @throws ProblemListException
	 *             If verification problems were found.
	 * @throws CertificationResultException
	 *             If the certification result could not be computed.
	 */
	public void verify() throws ProblemListException, CertificationResultException {
		// Run the verifier with the given annotation.
		typeProgram();
		// Verify whether there are any verification problems.
		if (problemList.hasProblems()) {
			// Thrown before any flow graph is built, so certificationResult keeps the result it
			// had before.
			throw new ProblemListException(problemList);
		}

		// Otherwise certificationResult stays the empty result, plus any potential forbidden flows
		// recorded during inference.
		if (this.computeFlows) {
			this.certificationResult = getFlowGraph().getCertificationResult();
		}

	}

	/**
	 * Compute the flow graph from the annotated methods.
	 * 
	 * @return The computed flow graph.
	 */
	protected FlowGraph computeFlowGraph() {
		FlowGraphBuilder builder = analysis.createFlowGraphBuilder();
		// This includes annotations added on demand during typeProgram, so it should run after
		// verification to cover them.
		for (Map.Entry<SignatureKey, MethodAnnotation> entry : annotation) {
			SignatureKey signatureKey = entry.getKey();
			builder.setAnnotation(signatureKey, entry.getValue());
			DexMethod method = signatureKey.getMethod();
			for (AbstractInstruction insn : method.getCode().getInstructions()) {
				builder.visit(insn);
			}
		}
		return builder.getFlowGraph();
	}

	/**
	 * Return the signature of the method with the argument levels given by the
	 * signature key.
	 * 
	 * @param signatureKey
	 *            The key of the method being inspected.
	 * @return The signature of the method
	 */
	public SignatureValue inferSignature(ContextSignatureKey signatureKey) {
		// Extract the encoded method and argument security levels from the
		// signature key
		DexMethod method = signatureKey.getMethod();
		SecurityLevel[] argumentLevels = signatureKey.getArgumentLevels();
		// Check whether the method is already known to create a problem
		SignatureValue signature = null;
		// Keys that already caused a problem get the least signature without being memoized, so
		// each use does not report the same issue again.
		if (problemList.hasProblem(method, argumentLevels)) {
			// Set the signature to public so that no further problems are
			// reported
			signature = analysis.getLeastSignatureValue();
		} else {
			// Check if the signature was already computed
			signature = signatures.get(signatureKey);
			// Memoized hit. The circular case below is detected only because keys stay in
			// currentlyInferred until their signature is stored.
			if (signature != null) {
				return signature;
			} else {
				// Otherwise, check whether the computation of the signature has
				// not been started yet (i.e. there is a circular dependency)
				if (currentlyInferred.contains(signatureKey)) {
					// Add a problem that indicates the circular method
					// invocation
					addProblem(new CircularInferenceProblem(signatureKey));
					// Return the public signature
					signature = analysis.getLeastSignatureValue();
				} else {
					// Remember that this method is now being inferred
					currentlyInferred.add(signatureKey);
					// Only in verify-only mode. With computeFlows set, forbidden flows are derived
					// from the flow graph instead.
					if (policy.isForbiddenSinkCall(signatureKey) && !computeFlows) {
						// Requires the policy to be a PolicyCategory, otherwise a
						// ClassCastException is thrown.
						Set<String> sinkCategories = ((PolicyCategory) policy)
								.getSinkCategoriesOfSetter(signatureKey.getMethod());
						// One problem per sink category. An empty category set reports nothing.
						for (String sinkCategory : sinkCategories) {
							addProblem(new ForbiddenFlowProblem(new SinkOnlyFlow(sinkCategory, signatureKey)));
							certificationResult.addPotentialForbiddenFlow(new SinkOnlyFlow(sinkCategory, signatureKey));
						}
					}
					// Compute the signature
					if (policy.returnsSecretInformation(signatureKey)) {
						// Getter policy takes precedence over framework, abstract and annotated
						// sources, in this branch order.
						signature = analysis.getGetterSignatureValue();
					} else if (method.isInFramework()) {
						// Check if the framework method is listed as a trusted
						// method
						signature = getSignatureFromFrameworkSignatures(signatureKey);
					} else if (method.isAbstract()) {
						// Resolved through the implementations, which may recurse back into
						// inferSignature.
						signature = getSignatureFromImplementations(signatureKey);
					} else {
						signature = getSignatureFromAnnotation(signatureKey);
					}

					// Remove this method from the current method stack
					currentlyInferred.remove(signatureKey);
					// Memorize the inferred signature.
					signatures.put(signatureKey, signature);
				}
			}
		}

		// Problem and circular paths return the least signature without storing it. A problem path
		// never caches.
		return signature;
	}

	/**
	 * Framework methods without a listed signature report a problem and fall back to the least
	 * signature.
	 */
	private SignatureValue getSignatureFromFrameworkSignatures(ContextSignatureKey signatureKey) {
		SignatureValue signature;
		signature = frameworkSignatures.getSignatureValue(signatureKey);
		if (signature == null) {
			// There is no signature for this framework method
			addProblem(new MissingSignatureProblem(signatureKey));
			// Return the public signature
			signature = analysis.getLeastSignatureValue();
		}
		return signature;
	}

	/**
	 * Joins the signatures of all invocation targets. Starting from the least value means a method
	 * with no targets yields the least signature.
	 */
	private SignatureValue getSignatureFromImplementations(ContextSignatureKey signatureKey) {
		// Get all the possible implementations of the method
		SignatureValue signature = analysis.getLeastSignatureValue();
		Hierarchy hierarchy = dexFile.getHierarchy();
		for (DexMethod implementation : hierarchy.getInvocationTargets(signatureKey.getMethod())) {
			// Only the method changes. The argument levels and context of the call are kept.
			ContextSignatureKey implementationKey = signatureKey.cloneWithMethod(implementation);
			// Compute the signature for this method
			SignatureValue implementationSignature = inferSignature(implementationKey);
			// Add the signature of this implementation to the computed
			// signature
			signature = signature.leastUpperBound(implementationSignature);
		}
		return signature;
	}

	/**
	 * Lookup order: existing annotation first, then the annotateMethod hook, then a
	 * MissingAnnotationProblem.
	 */
	private SignatureValue getSignatureFromAnnotation(SignatureKey signatureKey) {
		SignatureValue signature;
		// Try to retrieve a signature from the annotation
		MethodAnnotation methodAnnotation = annotation.getMethodAnnotation(signatureKey);
		if (methodAnnotation != null) {
			signature = methodAnnotation.getSignatureValue();
		} else {
			if ((methodAnnotation = annotateMethod(signatureKey)) != null) {
				// Add the annotation to our program annotation
				annotation.addAnnotation(signatureKey, methodAnnotation);
				// Continue verifying with the new annotation
				signature = methodAnnotation.getSignatureValue();
			} else {
				// The least signature returned here is not added to the annotation, but
				// inferSignature still memoizes it.
				addProblem(new MissingAnnotationProblem(signatureKey));
				// Continue with the added problem
				// Return the public signature
				return analysis.getLeastSignatureValue();
			}
		}
		return signature;
	}

	/**
	 * Hook for subclasses. Returning null here means every unannotated concrete application method
	 * produces a MissingAnnotationProblem.
	 */
	protected MethodAnnotation annotateMethod(SignatureKey signatureKey) {
		// Implement this method to (potentially) add new annotations for methods
		return null;
	}

	/**
	 * Type-checks the program that is being verified. First verifies each
	 * annotated method, then infers the signatures of the methods to analyze
	 * and finally checks that implementations are compatible with the methods
	 * they override.
	 * 
	 */
	public void typeProgram() {
		// Each annotated method gets its own ConstraintVerifier. This pass runs before entry-point
		// inference.
		for (Map.Entry<SignatureKey, MethodAnnotation> entry : annotation) {
			SignatureKey signatureKey = entry.getKey();
			MethodAnnotation methodAnnotation = entry.getValue();
			ConstraintVerifier constraints = analysis.createConstraintVerifier(this);
			MethodVerifier methodVerifier = new MethodVerifier(analysis, this, signatureKey, methodAnnotation,
					constraints);
			methodVerifier.verify();
		}
		// Verify each method individually
		for (DexMethod methodToAnalyze : getMethodsToAnalyze()) {
			// Entry points are inferred at the policy's entry-point argument levels in a framework
			// context. The results land in signatures for the substitution check below.
			inferSignature(new ContextSignatureKey(methodToAnalyze, policy.getEntryPointArgumentLevels(methodToAnalyze),
					new FrameworkProgramPoint()));
		}
		// Verify that all methods are correctly overriding or implementing
		// methods (Liskov substitution)
		// Iterate over a copy since inferSignature can modify our signature
		// Map while we iterate over it
		Set<Map.Entry<SignatureKey, SignatureValue>> entrySet = new HashSet<>(signatures.entrySet());
		for (Map.Entry<SignatureKey, SignatureValue> entry : entrySet) {
			// The cast below holds because inferSignature only stores ContextSignatureKey entries.
			SignatureKey signatureKey = entry.getKey();
			SignatureValue signature = entry.getValue();
			Set<DexMethod> implementations = dexFile.getHierarchy()
					.getInvocationTargets(signatureKey.getMethod());
			for (DexMethod implementation : implementations) {
				// Check if the signature of the implementations is compatible
				// with the one of the base class
				ContextSignatureKey implementationKey = ((ContextSignatureKey) signatureKey)
						.cloneWithMethod(implementation);
				// Signatures first inferred here are added to signatures but not to the copied
				// set, so they are not themselves checked in this pass.
				SignatureValue implementationSignature = inferSignature(implementationKey);
				// An implementation must be at most as high as the signature of the method it
				// replaces.
				if (!implementationSignature.isLessOrEqual(signature)) {
					// Overriding method is less secure than overridden method,
					// add new problem
					addProblem(new InvalidImplementationProblem(signatureKey.getMethod(), implementationKey.getMethod()));
				}
			}
		}

	}

	/**
	 * Return the set of methods that should be analyzed and verified against the
	 * policy. If an entry points file is given, the invocation targets of the
	 * methods listed there are returned, otherwise all methods of the
	 * application classes.
	 * 
	 * @return The methods to analyze.
	 */
	public Set<DexMethod> getMethodsToAnalyze() {
		// A set, so methods reached through several listed entries are analyzed once.
		HashSet<DexMethod> methodsToVerify = new HashSet<DexMethod>();
		if (entryPointsFile != null) {
			try {
				// Expected shape: a JSON object mapping each class name to an array of method
				// strings passed to dexFile.getMethod.
				JSONObject methods = JSONWrapper.parseJSON(entryPointsFile);
				Iterator<String> classes = methods.keys();
				while (classes.hasNext()) {
					String className = classes.next();
					JSONArray classMethods = methods.getJSONArray(className);
					for (int i = 0; i < classMethods.length(); i++) {
						String methodName = classMethods.getString(i);
						DexMethod method = dexFile.getMethod(className, methodName);
						// Each listed method is expanded to its invocation targets, so overriding
						// implementations are analyzed too.
						for (DexMethod actualEntryPoint : dexFile.getHierarchy().getInvocationTargets(method)) {
							methodsToVerify.add(actualEntryPoint);
						}
					}
				}
			} catch (IOException e) {
				// IO and JSON failures become unchecked and abort typeProgram.
				throw new RuntimeException(e);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		} else {
			for (DexClass clazz : dexFile.getApplicationClasses()) {
				for (DexMethod method : clazz.getMethods()) {
					methodsToVerify.add(method);
				}
			}
		}
		return methodsToVerify;
	}

	/**
	 * Return the security policy being verified.
	 * 
	 * @return policy
	 */
	public Policy getPolicy() {
		return policy;
	}

	/**
	 * Return the security analysis used by this {@link ProgramVerifier}.
	 * 
	 * @return The security analysis for this {@link ProgramVerifier}.
	 */
	public ProgramVerifierSecurityAnalysis getAnalysis() {
		return analysis;
	}

	/**
	 * Register a new problem.
	 * 
	 * @param problem
	 *            The problem to register.
	 */
	public void addProblem(FlowAnalysisProblem problem) {
		problemList.addProblem(problem);
	}

	public ControlFlowGraph getControlFlowGraph(DexMethod method) {
		ControlFlowGraph cfg = this.cfgs.get(method);
		if (cfg != null) {
			return cfg;
		} else {
			// Built once per method and shared by getRegions.
			cfg = new ControlFlowGraph(method.getCode());
			this.cfgs.put(method, cfg); // put cfg in map
			return cfg;
		}
	}

	public Regions getRegions(DexMethod method) {
		Regions region = this.regions.get(method);
		if (region != null) {
			return region;
		} else {
			// Regions are derived from the cached control flow graph, so both refer to the same
			// graph instance.
			region = new Regions(getControlFlowGraph(method));
			this.regions.put(method, region);
			return region;
		}
	}

	/**
	 * Before verify this is the empty result from the constructor. With computeFlows set, verify
	 * replaces it with the flow graph's result.
	 */
	public CertificationResult getCertificationResult() {
		return this.certificationResult;
	}

}
