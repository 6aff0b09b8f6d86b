/*
 * Each test runs twice under JUnit's Parameterized runner, once with the IF module and once with
 * the DF module. Together they check certification, flow reports, flow-graph drawing and
 * certificate verification on prebuilt sample APKs and on small apps and graphs the tests build
 * themselves. Every path goes through the certify helpers, which fetch the module's
 * SecurityAnalysis from an environment and call certify() before any result, graph or certificate
 * is read. flows(...) turns a result into sorted "source>sink" strings, so assertions do not
 * depend on the order in which flows are reported.
 */
package flowanalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import data.Code;
import data.DexClass;
import data.DexField;
import data.DexMethod;
import data.instruction.AbstractInstruction;
import flowanalysis.DF.reports.DFFlowGraph;
import flowanalysis.IF.reports.IFFlowGraph;
import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.exception.MalformedCertificateException;
import flowanalysis.exception.ProblemListException;
import flowanalysis.policy.PolicyImpl;
import flowanalysis.problem.ExceptionProblem;
import flowanalysis.problem.FlowAnalysisProblem;
import flowanalysis.problem.ForbiddenFlowProblem;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.Flow;
import flowanalysis.reports.flowgraph.IFDFFlowGraph;
import flowanalysis.reports.flowgraph.nodes.CategoryNode;
import flowanalysis.reports.flowgraph.nodes.FlowGraphNode;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.StaticSignatureKey;
import portal.PortalEnvironment;
import wrapper.DexlibClass;
import wrapper.instruction.basic.NopInstructionImpl;

/**
 * The four jobs of the engine on the sample apps that the build assembles, for each module, and the rules they rest
 * on, on small apps and flow graphs of the tests' own.
 */
@RunWith(Parameterized.class)
public class SecurityAnalysisTest {

    /** The portal stand-in's environment for a sample app, with every source and sink. */
    private static PortalEnvironment environment(int app) throws InvalidPolicyException {
        // The APK must already exist under target/portal/apps/<app>/ before the tests run. App 1
        // leaks, app 2 is clean and app 3 throws, as the tests below assert.
        return new PortalEnvironment(new File("target/portal/apps/" + app + "/package.apk"),
                Set.of("IMEI", "LOCATION", "CONTACTS"), Set.of("SMS", "INTERNET", "LOG"));
    }

    /**
     * name = "{0}" labels each run with its module string, so a failure shows whether IF or DF
     * produced it.
     */
    @Parameters(name = "{0}")
    public static List<String> modules() {
        return List.of("IF", "DF");
    }

    /**
     * The module key passed to getSecurityAnalysis; the graph test also uses it to pick
     * IFFlowGraph or DFFlowGraph.
     */
    private final String module;

    public SecurityAnalysisTest(String module) {
        this.module = module;
    }

    private SecurityAnalysis certify(int app) throws Exception {
        return certify(environment(app));
    }

    private SecurityAnalysis certify(PortalEnvironment environment) throws Exception {
        SecurityAnalysis analysis = environment.getSecurityAnalysis(module);
        analysis.certify();
        return analysis;
    }

    /** Each flow as "source>sink", in order. */
    private static List<String> flows(CertificationResult result) {
        // Duplicates are kept here; only the smali-based overload below removes them, after
        // sorting.
        return result.getPotentialForbiddenFlows().stream().map(flow -> flow.getSourceCategory() + ">" + flow.getSinkCategory())
                .sorted().collect(Collectors.toList());
    }

    /**
     * The flows of an app of one activity whose onCreate reads the device id into v0, runs the given lines and logs
     * v3; the app is assembled from smali text.
     */
    private List<String> flows(String... lines) throws Exception {
        // .registers 6 with two parameters (this and the Bundle) gives locals v0 to v3, with p0
        // and p1 above them. The prologue leaves the device id in v0, and v1 and v3 are free for
        // the caller's lines.
        List<String> smali = new ArrayList<>(List.of(".class public Lcom/example/App;", ".super Landroid/app/Activity;",
                ".field text:Ljava/lang/String;", ".method protected onCreate(Landroid/os/Bundle;)V", ".registers 6",
                "const-string v0, \"phone\"",
                "invoke-virtual {p0, v0}, Lcom/example/App;->getSystemService(Ljava/lang/String;)Ljava/lang/Object;",
                "move-result-object v0", "check-cast v0, Landroid/telephony/TelephonyManager;",
                "invoke-virtual {v0}, Landroid/telephony/TelephonyManager;->getDeviceId()Ljava/lang/String;",
                "move-result-object v0"));
        // The caller's lines run between the device-id read and the log call. A flow to LOG is
        // reported only if they carry the id, or something influenced by it, into v3.
        smali.addAll(List.of(lines));
        // v2 holds a constant tag, so v3, the message argument, is the register that decides
        // whether the secret reaches Log.d.
        smali.addAll(List.of("const-string v2, \"tag\"",
                "invoke-static {v2, v3}, Landroid/util/Log;->d(Ljava/lang/String;Ljava/lang/String;)I", "return-void", ".end method"));
        // The smali text and the dex go to fixed paths under target, so two calls of this helper
        // must not run at the same time.
        Files.write(Path.of("target/flow-test.smali"), smali);
        SmaliOptions options = new SmaliOptions();
        options.outputDexFile = "target/flow-test.dex";
        // Smali.assemble returns false when the text does not assemble. Asserting it stops the
        // test before it certifies a dex left over from an earlier call.
        assertTrue(Smali.assemble(options, "target/flow-test.smali"));
        // IMEI is the only source and LOG the only sink, so the only possible entry is "IMEI>LOG".
        // distinct folds repeated reports of it, which is why the tests compare against a
        // one-element list.
        return flows(certify(new PortalEnvironment(new File(options.outputDexFile), Set.of("IMEI"), Set.of("LOG")))
                .getCertificationResult()).stream().distinct().collect(Collectors.toList());
    }

    @Test
    public void theLeakingAppHasAForbiddenFlowAndAGraph() throws Exception {
        PortalEnvironment environment = environment(1);
        SecurityAnalysis analysis = certify(environment);
        CertificationResult result = analysis.getCertificationResult();
        assertFalse(result.isPositive());
        assertEquals(1, result.getPotentialForbiddenFlows().size());
        Flow flow = result.getPotentialForbiddenFlows().get(0);
        assertEquals("Forbidden Flow from \"IMEI\" to \"SMS\".", flow.getShortDescription());
        // (?s) lets .* cross line breaks. The pattern requires the source point in Reporter.report
        // to come first, then "flows to", then the sink point in Reporter.send, each given as
        // class, method and code line.
        assertTrue(flow.getProblemString(), flow.getProblemString().matches("(?s).*class: Lcom/example/smsreporter/Reporter;"
                + "\nmethod: report\\(Landroid/telephony/TelephonyManager;\\)\nline: 14\n.*flows to.*"
                + "class: Lcom/example/smsreporter/Reporter;\nmethod: send\\(Ljava/lang/String;\\)\nline: 20\n.*"));

        // Needs Graphviz's dot on the PATH. The DOT text is piped in and the SVG thrown away, so
        // only dot's exit code is checked, with its stderr as the failure message.
        Process dot = new ProcessBuilder("dot", "-Tsvg", "-o", "/dev/null").start();
        dot.getOutputStream().write(analysis.getFlowGraph().toDot().getBytes("UTF-8"));
        dot.getOutputStream().close();
        assertEquals(new String(dot.getErrorStream().readAllBytes()), 0, dot.waitFor());

        // The flow's problem is rebuilt from its text; the same nodes to another sink are another flow.
        FlowAnalysisProblem problem = FlowAnalysisProblem.deserialize(new ForbiddenFlowProblem(flow).serialize(), environment);
        assertEquals(flow.getShortDescription() + flow.getProblemString(), problem.getShortDescription() + problem.getProblemString());
        Flow toLog = new Flow("IMEI", "LOG");
        toLog.getNodes().addAll(flow.getNodes());
        assertNotEquals(flow, toLog);

        // Two fields whose names hash alike get a node each.
        DexClass reporter = environment.getDexFile().getClass("Lcom/example/smsreporter/Reporter;");
        IFDFFlowGraph graph = (IFDFFlowGraph) analysis.getFlowGraph();
        // "Aa" and "BB" both have String.hashCode 2112 (65*31+97 and 66*31+66). A graph that keyed
        // field nodes by that hash alone would hand back one node for both, which assertNotSame
        // rejects.
        assertNotSame(graph.addFieldLocation(new DexField("Aa", reporter, null)), graph.addFieldLocation(new DexField("BB", reporter, null)));
    }

    /**
     * In the first case v3 ends up holding only the constant "text", read back from a fresh array,
     * so the flow can only come from that array sharing a level with the array built from the
     * instance-of result in v1. In the second case the activity p0 is packed next to the device
     * id, read back, and its field is written and then read into v3, which must also make the log
     * call secret.
     */
    @Test
    public void aSecretReachesTheLogThroughAnInstanceOfTestAndThroughAnObjectUsedAfterAFieldStore() throws Exception {
        // The test's result goes into an array, and all array contents share one level.
        assertEquals(List.of("IMEI>LOG"), flows("instance-of v1, v0, Ljava/lang/String;", "filled-new-array {v1}, [I",
                "const-string v3, \"text\"", "filled-new-array {v3}, [Ljava/lang/String;", "move-result-object v3",
                "const/4 v1, 0x0", "aget-object v3, v3, v1"));
        // The activity, taken from an array that holds the device id, is secret.
        assertEquals(List.of("IMEI>LOG"), flows("filled-new-array {v0, p0}, [Ljava/lang/Object;", "move-result-object v1",
                "const/4 v3, 0x1", "aget-object v1, v1, v3", "check-cast v1, Lcom/example/App;", "const-string v3, \"text\"",
                "iput-object v3, v1, Lcom/example/App;->text:Ljava/lang/String;",
                "iget-object v3, v1, Lcom/example/App;->text:Ljava/lang/String;"));
    }

    /**
     * Three sinks, the first reached from three sources, the others from one; the sources' method "forget(III)" holds
     * the sinks' method name "get(III)".
     */
    @Test
    public void eachPathOfAFlowGraphIsAFlowAndEachNodeIsDrawnOnce() throws Exception {
        DexlibClass clazz = new DexlibClass("Lcom/example/A;");
        List<SignatureKey> keys = new ArrayList<>();
        for (String name : List.of("forget(III)", "get(III)")) {
            DexMethod method = new DexMethod(name, clazz, null, null, false, true);
            // Both methods get the same three-instruction body, so the register nodes created
            // below have instructions to refer to.
            method.setCode(new Code(List.<AbstractInstruction>of(new NopInstructionImpl(0, 1), new NopInstructionImpl(1, 2),
                    new NopInstructionImpl(2, 3)), 3, List.of()));
            // keys.get(0) is the sources' method forget(III) and keys.get(1) the sinks' method
            // get(III), each with three LOW argument levels.
            keys.add(new StaticSignatureKey(method, new SecurityLevel[] { SecurityLevel.LOW, SecurityLevel.LOW, SecurityLevel.LOW }));
        }
        IFDFFlowGraph graph = module.equals("IF") ? new IFFlowGraph() : new DFFlowGraph();
        List<String> sources = List.of("IMEI", "LOCATION", "CONTACTS"), sinks = List.of("SMS", "INTERNET", "LOG");
        // For each i: forget's argument i is tagged with source i and get's argument i with sink
        // i. Register i flows to get's argument i, forget's argument 0 flows to register i, and
        // forget's argument i flows to register 0. So register 0 collects all three sources and
        // reaches SMS, while registers 1 and 2 are reached only from argument 0 (IMEI) and lead to
        // INTERNET and LOG. That gives exactly the five pairs expected. It works only if repeated
        // add calls with the same key and position return the same node.
        for (int i = 0; i < 3; i++) {
            graph.addSourceNode(graph.addArgumentNode(i, keys.get(0), sources.get(i)));
            graph.addSinkNode(graph.addArgumentNode(i, keys.get(1), sinks.get(i)));
            graph.addFlow(graph.addRegisterNode(keys.get(0), i, 0), graph.addArgumentNode(i, keys.get(1)));
            graph.addFlow(graph.addArgumentNode(0, keys.get(0)), graph.addRegisterNode(keys.get(0), i, 0));
            graph.addFlow(graph.addArgumentNode(i, keys.get(0)), graph.addRegisterNode(keys.get(0), 0, 0));
        }
        assertEquals(List.of("CONTACTS>SMS", "IMEI>INTERNET", "IMEI>LOG", "IMEI>SMS", "LOCATION>SMS"),
                flows(graph.getCertificationResult()));
        // split(...).length - 1 counts the occurrences of "cluster_Instr". The expected 3 shows
        // that each instruction cluster is emitted once, although many paths pass through it.
        assertEquals(3, graph.toDot().split("cluster_Instr").length - 1);

        // A branch that ends in a loop leaves the path, so the source's branch after it holds no node of the loop.
        graph = module.equals("IF") ? new IFFlowGraph() : new DFFlowGraph();
        // loop1 and loop2 will flow into each other. Only loop1 also reaches the SMS argument and
        // receives from the source.
        FlowGraphNode loop1 = graph.addRegisterNode(keys.get(0), 1, 0), loop2 = graph.addRegisterNode(keys.get(0), 2, 0);
        graph.addSinkNode(graph.addArgumentNode(0, keys.get(1), "SMS"));
        graph.addFlow(loop1, graph.addArgumentNode(0, keys.get(1)));
        CategoryNode source = graph.addReturnValueNode(keys.get(0), "IMEI");
        graph.addSourceNode(source);
        graph.addFlow(source, loop1);
        graph.addFlow(loop2, loop1);
        graph.addFlow(loop1, loop2);
        // the source is the instruction before the first register's: 0, before loop1's
        assertEquals("0", graph.getCertificationResult().getPotentialForbiddenFlows().get(0).getNodes().get(0).get(4).second);
    }

    @Test
    public void anEntryPointKeepsItsLevelsWhereAnImplementationHasOthers() throws Exception {
        PortalEnvironment environment = environment(1);
        // The cast relies on environment(1) holding a PolicyImpl built from its source and sink
        // sets.
        PolicyImpl policy = (PolicyImpl) environment.getPolicy();
        DexMethod onCreate = environment.getDexFile().getMethod("Landroid/app/Activity;", "onCreate(Landroid/os/Bundle;)");
        // The app's onCreate is registered first, with HIGH for its second slot. Then
        // Activity.onCreate is registered with LOW twice, and its levels must stay as registered,
        // not take those of the implementation added before it.
        policy.addEntryPoint(environment.getDexFile().getMethod("Lcom/example/smsreporter/MainActivity;", "onCreate(Landroid/os/Bundle;)"),
                new SecurityLevel[] { SecurityLevel.LOW, SecurityLevel.HIGH }, "IMEI");
        policy.addEntryPoint(onCreate, new SecurityLevel[] { SecurityLevel.LOW, SecurityLevel.LOW }, "IMEI");
        assertArrayEquals(new SecurityLevel[] { SecurityLevel.LOW, SecurityLevel.LOW }, policy.getEntryPointArgumentLevels(onCreate));
    }

    @Test
    public void theCleanAppIsPositive() throws Exception {
        CertificationResult result = certify(2).getCertificationResult();
        assertTrue(result.isPositive());
        assertTrue(result.getPotentialForbiddenFlows().isEmpty());
    }

    @Test
    public void theThrowingAppIsRejectedWithTheProblemAndItsPlace() throws Exception {
        // certify(3) must not return. Reaching fail() means the throwing app was accepted.
        try {
            certify(3);
            fail();
        } catch (ProblemListException e) {
            assertEquals(1, e.getProblemList().getProblems().size());
            assertTrue(e.getProblemList().getProblems().get(0) instanceof ExceptionProblem);
            // toString joins the problem text, an "@", the method's class and signature, and the
            // place in the code, and ends in a newline.
            assertEquals("An exception is thrown@Lcom/example/thrower/Checker;->check(Landroid/os/Bundle;):ll at line 10\n",
                    e.toString());
        }
    }

    @Test
    public void aCertificateVerifiesOnlyWhileItFitsTheCode() throws Exception {
        // The clean app's certificate is serialized to text so that it can be checked unchanged
        // and then edited.
        String certificate = certify(2).getCertificate().serialize();
        // A fresh environment and analysis verify the text, so nothing from the certifying run is
        // reused.
        SecurityAnalysis verifier = environment(2).getSecurityAnalysis(module);
        verifier.verify(verifier.deserialize(certificate));
        assertTrue(verifier.getCertificationResult().isPositive());

        // The register that holds the device id before it is stored is lowered.
        String lowered = certificate.replaceFirst("\"2\":\"HIGH\"", "\"2\":\"LOW\"");
        assertFalse(lowered.equals(certificate));
        // Kept in a variable because rebuilding each problem from its text needs the same
        // environment.
        PortalEnvironment environment = environment(2);
        verifier = environment.getSecurityAnalysis(module);
        try {
            verifier.verify(verifier.deserialize(lowered));
            fail();
        } catch (ProblemListException e) {
            assertFalse(e.getProblemList().getProblems().isEmpty());
            // Each problem is rebuilt from its text.
            for (FlowAnalysisProblem problem : e.getProblemList().getProblems())
                assertEquals(problem.getPropertyMap(), FlowAnalysisProblem.deserialize(problem.serialize(), environment).getPropertyMap());
        }

        try {
            // An empty JSON object must be rejected during deserialization as malformed, before
            // any verification, even by a verifier that has already failed once.
            verifier.deserialize("{}");
            fail();
        } catch (MalformedCertificateException e) {
        }
    }
}
