/*
 * Holds the shared setup for one analysed application: its dex file loaded together with an
 * android.jar that a subclass locates, a policy, named problem factories, named security analyses
 * and a string-keyed attribute map. The constructor registers the two built-in analysis
 * descriptions, and each one registers its problem factories back into this environment, so those
 * factories exist once construction ends. Callers then fetch an analysis by name, which
 * instantiates it against this environment. Subclasses decide where files and module directories
 * live.
 */
package enviroment;

import data.DexWrapper;

import flowanalysis.AnalysisInstantiationException;
import flowanalysis.DF.DFSecurityAnalysisDescription;
import flowanalysis.IF.IFSecurityAnalysisDescription;
import flowanalysis.SecurityAnalysis;
import flowanalysis.SecurityAnalysisDescription;
import flowanalysis.policy.Policy;
import flowanalysis.problem.ProblemFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import wrapper.DexlibWrapper;

public abstract class Environment {
    private Policy policy;
    private Map<String, ProblemFactory> problems = new HashMap<String, ProblemFactory>();
    private Map<String, SecurityAnalysisDescription> securityAnalyses = new HashMap<String, SecurityAnalysisDescription>();
    private File applicationFile;
    private DexWrapper dexFile;
    private Map<String, Object> attributes;

    public Environment(File appFile) {
        this.applicationFile = appFile;
        // getFile is abstract and is called during construction, so a subclass implementation runs
        // before that subclass's own fields are initialised.
        this.dexFile = new DexlibWrapper(this.applicationFile, this.getFile("android.jar"));
        this.attributes = new HashMap<String, Object>();
        this.attributes.put("methodsToAnalyze", "methodsToAnalyze.json");

        // Both maps use put, so if two descriptions share a name or problem key, the later
        // registration silently replaces the earlier one.
        addSecurityAnalysisDescription(new IFSecurityAnalysisDescription());
        addSecurityAnalysisDescription(new DFSecurityAnalysisDescription());
    }

    /**
     * @param policy the policy to set
     */
    protected void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public File getModuleFile(String moduleName, String fileName) {
        return new File(this.getModulePath(moduleName) + "/" + fileName);
    }

    public DexWrapper getDexFile() {

        return this.dexFile;
    }

    public Policy getPolicy() {

        return this.policy;
    }

    public abstract File getFile(String filename);

    protected abstract String getModulePath(String moduleName);

    public void registerProblemFactory(String problemKey, ProblemFactory factory) {
        this.problems.put(problemKey, factory);
    }

    public ProblemFactory getProblemFactory(String problemKey) {
        ProblemFactory problemFactory = this.problems.get(problemKey);

        // An unregistered key fails at once instead of handing null to the caller.
        if (problemFactory == null)
            throw new RuntimeException(problemKey + " is not registered as a possible problem type.");

        return problemFactory;
    }

    private void addSecurityAnalysisDescription(SecurityAnalysisDescription securityAnalysis) {
        this.securityAnalyses.put(securityAnalysis.getName(), securityAnalysis);
        securityAnalysis.registerProblems(this);
    }

    public SecurityAnalysis getSecurityAnalysis(String analysisName) throws AnalysisInstantiationException {
        if (!this.securityAnalyses.containsKey(analysisName))
            throw new IllegalArgumentException("Certification module " + analysisName + " is not valid.");

        return this.securityAnalyses.get(analysisName).instantiate(this);
    }

    public void setBoolean(String key, boolean value) {
        this.attributes.put(key, value);
    }

    public void setString(String key, String value) {
        this.attributes.put(key, value);
    }

    public boolean getBoolean(String key) {
        // Unboxing means a missing key yields null and throws NullPointerException, and a
        // non-Boolean value throws ClassCastException.
        return (Boolean) this.attributes.get(key);
    }

    public String getString(String key) {
        return (String) this.attributes.get(key);
    }
}
