package flowanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import enviroment.Environment;
import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.exception.ProblemListException;
import flowanalysis.policy.JsonPolicyFactory;
import flowanalysis.problem.ExceptionProblem;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.Flow;

/** The four jobs of the engine on the sample apps that the build assembles, for each module. */
@RunWith(Parameterized.class)
public class SecurityAnalysisTest {

    /** Hands the engine the data files of src/main/assets and the framework jar, as the app's environment does. */
    static class TestEnvironment extends Environment {

        TestEnvironment(int app) throws InvalidPolicyException {
            super(new File("target/portal/apps/" + app + "/package.apk"));
            setPolicy(JsonPolicyFactory.parsePolicy(Set.of("IMEI", "LOCATION", "CONTACTS"),
                    Set.of("SMS", "INTERNET", "LOG"), getDexFile(), getFile("policytemplate.json")));
            setBoolean("computeFlows", true);
        }

        @Override
        public File getFile(String filename) {
            return new File(filename.equals("android.jar") ? "target" : "src/main/assets", filename);
        }

        @Override
        protected String getModulePath(String moduleName) {
            return moduleName;
        }
    }

    @Parameters(name = "{0}")
    public static List<String> modules() {
        return List.of("IF", "DF");
    }

    private final String module;

    public SecurityAnalysisTest(String module) {
        this.module = module;
    }

    private SecurityAnalysis certify(int app) throws Exception {
        SecurityAnalysis analysis = new TestEnvironment(app).getSecurityAnalysis(module);
        analysis.certify();
        return analysis;
    }

    @Test
    public void theLeakingAppHasAForbiddenFlowAndAGraph() throws Exception {
        SecurityAnalysis analysis = certify(1);
        CertificationResult result = analysis.getCertificationResult();
        assertFalse(result.isPositive());
        assertEquals(1, result.getPotentialForbiddenFlows().size());
        Flow flow = result.getPotentialForbiddenFlows().get(0);
        assertEquals("Forbidden Flow from \"IMEI\" to \"SMS\".", flow.getShortDescription());
        assertTrue(flow.getProblemString(), flow.getProblemString().matches("(?s).*class: Lcom/example/smsreporter/Reporter;"
                + "\nmethod: report\\(Landroid/telephony/TelephonyManager;\\)\nline: 14\n.*flows to.*"
                + "class: Lcom/example/smsreporter/Reporter;\nmethod: send\\(Ljava/lang/String;\\)\nline: 20\n.*"));

        Process dot = new ProcessBuilder("dot", "-Tsvg", "-o", "/dev/null").start();
        dot.getOutputStream().write(analysis.getFlowGraph().toDot().getBytes("UTF-8"));
        dot.getOutputStream().close();
        assertEquals(new String(dot.getErrorStream().readAllBytes()), 0, dot.waitFor());
    }

    @Test
    public void theCleanAppIsPositive() throws Exception {
        CertificationResult result = certify(2).getCertificationResult();
        assertTrue(result.isPositive());
        assertTrue(result.getPotentialForbiddenFlows().isEmpty());
    }

    @Test
    public void theThrowingAppIsRejectedWithTheProblemAndItsPlace() throws Exception {
        try {
            certify(3);
            fail();
        } catch (ProblemListException e) {
            assertEquals(1, e.getProblemList().getProblems().size());
            assertTrue(e.getProblemList().getProblems().get(0) instanceof ExceptionProblem);
            assertEquals("An exception is thrown@Lcom/example/thrower/Checker;->check(Landroid/os/Bundle;):ll at line 10\n",
                    e.toString());
        }
    }

    @Test
    public void aCertificateVerifiesOnlyWhileItFitsTheCode() throws Exception {
        String certificate = certify(2).getCertificate().serialize();
        SecurityAnalysis verifier = new TestEnvironment(2).getSecurityAnalysis(module);
        verifier.verify(verifier.deserialize(certificate));
        assertTrue(verifier.getCertificationResult().isPositive());

        // The register that holds the device id before it is stored is lowered.
        String lowered = certificate.replaceFirst("\"2\":\"HIGH\"", "\"2\":\"LOW\"");
        assertFalse(lowered.equals(certificate));
        verifier = new TestEnvironment(2).getSecurityAnalysis(module);
        try {
            verifier.verify(verifier.deserialize(lowered));
            fail();
        } catch (ProblemListException e) {
            assertFalse(e.getProblemList().getProblems().isEmpty());
        }
    }
}
