/*
 * Part of the policy portal's stand-in (see PortalServer): certify.php, which certifies a sample
 * app with the project's own engine, in the background, as the app's CertificationOnServer asks.
 * The environment hands the engine the data files that the app ships (src/main/assets and the
 * framework jar that the build makes), and the policy is built as the app's CustomPolicy builds it.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;

import enviroment.Environment;

import flowanalysis.SecurityAnalysis;
import flowanalysis.exception.InvalidPolicyException;
import flowanalysis.exception.ProblemListException;
import flowanalysis.policy.JsonPolicyFactory;
import flowanalysis.reports.CertificationResult;
import flowanalysis.reports.exceptions.CertificationResultException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class PortalEnvironment extends Environment {

	/** The answer to each request (its form fields), while it runs and until it is given. */
	private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();

	public PortalEnvironment(File apk, Set<String> sources, Set<String> sinks) throws InvalidPolicyException {
		super(apk);
		setPolicy(JsonPolicyFactory.parsePolicy(sources, sinks, getDexFile(), getFile("policytemplate.json")));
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

	/**
	 * certify.php: CERTIFYING while the certification of a request runs, then its outcome once.
	 */
	static void certify(HttpExchange exchange) throws IOException {
		Map<String, String> form = new TreeMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&"))
			form.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), "UTF-8"), URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), "UTF-8"));
		String key = form.toString();
		String portal = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		String answer = ANSWERS.putIfAbsent(key, "CERTIFYING");
		if (answer == null) {
			answer = "CERTIFYING";
			new Thread(() -> ANSWERS.put(key, certify(form, portal, Integer.toHexString(key.hashCode())))).start();
		} else if (!answer.equals("CERTIFYING"))
			ANSWERS.remove(key);
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * POSITIVE:<certificate URL>, NEGATIVE:<result id> with the result id's .res, .dot and .svg,
	 * FAILURE when the analysis reports problems, ERROR for a request that can't be served.
	 */
	private static String certify(Map<String, String> form, String portal, String resultId) {
		try {
			String app = "apps/" + Integer.parseInt(form.get("app")) + "/";
			File folder = new File("target/portal/" + app);
			SecurityAnalysis analysis = new PortalEnvironment(new File(folder, "package.apk"), items(form.get("sources")),
					items(form.get("sinks"))).getSecurityAnalysis(form.get("module"));
			analysis.certify();
			CertificationResult result = analysis.getCertificationResult();
			if (result.isPositive()) {
				Files.write(new File(folder, resultId + ".cert").toPath(), analysis.getCertificate().serialize().getBytes("UTF-8"));
				return "POSITIVE:" + portal + app + resultId + ".cert";
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, resultId + ".res")))) {
				out.writeObject(result);
			}
			File dot = new File(folder, resultId + ".dot");
			Files.write(dot.toPath(), analysis.getFlowGraph().toDot().getBytes("UTF-8"));
			if (new ProcessBuilder("dot", "-Tsvg", "-o", resultId + ".svg", dot.getName()).directory(folder).inheritIO().start().waitFor() != 0)
				return "ERROR";
			return "NEGATIVE:" + resultId;
		} catch (ProblemListException | CertificationResultException e) {
			return "FAILURE";
		} catch (Exception e) {
			return "ERROR";
		}
	}

	private static Set<String> items(String list) {
		Set<String> items = new HashSet<>(Arrays.asList(String.valueOf(list).split(",")));
		items.remove("");
		return items;
	}
}
