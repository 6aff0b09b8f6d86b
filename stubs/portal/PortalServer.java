/*
 * Stands in for the policy portal, a server that can't be had. A plain HTTP server on this
 * machine that answers the app's requests from the catalogue beside this file (policy.json,
 * apps.json, apps/<id>/..., IFlowInfo/..., the runtime policies) and from the sample apps that the build assembles
 * into target/portal/apps/<id>/package.apk. It does not instrument apps: instrumented.apk is
 * the plain package.apk. certify.php runs the engine (PortalEnvironment). Anything else gets 404.
 * Alone: see the README (the engine behind certify.php needs the project's dependencies).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class PortalServer {

	private static final File[] FOLDERS = { new File("stubs/portal"), new File("target/portal") };

	/**
	 * Starts the portal on the given port of this machine, 0 for a free one.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PortalServer::serve);
		server.createContext("/certify.php", PortalEnvironment::certify);
		server.start();
		return server;
	}

	/**
	 * The address of a started portal, ending in "/" as the app's server URL does.
	 */
	public static String url(HttpServer server) {
		return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort() + "/";
	}

	private static void serve(HttpExchange exchange) throws IOException {
		File file = file(exchange.getRequestURI().getPath().substring(1), exchange.getRequestURI().getQuery());
		byte[] body = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
		if (file != null && file.getName().endsWith(".json")) // {portal} stands for this portal's address
			body = new String(body, "UTF-8").replace("{portal}", "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8");
		String type = file == null ? null : URLConnection.guessContentTypeFromName(file.getName());
		if (type != null)
			exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * The data file that answers a request, or null. The .php pages of the portal are data files;
	 * the language parameter l is ignored, as the catalogue is in English only.
	 */
	private static File file(String path, String query) {
		switch (path) {
		case "policy.php":
			path = "policy.json";
			break;
		case "apps.php":
			path = "apps.json";
			break;
		case "tools_for_app.php":
			path = "apps/" + parameter(query, "app") + "/tools.json";
			break;
		case "instrumentation_policies.php":
			path = "instrumentation_policies.json";
			break;
		}
		path = path.replaceFirst("^(apps/\\d+/)instrumented\\.apk$", "$1package.apk");
		if (path.contains("..") || path.endsWith(".java") || path.contains("/smali/"))
			return null;
		for (File folder : FOLDERS) {
			File file = new File(folder, path);
			if (file.isFile())
				return file;
		}
		return null;
	}

	private static String parameter(String query, String name) {
		for (String pair : String.valueOf(query).split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return null;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Portal stand-in at " + url(start(Integer.parseInt(args[0]))));
	}
}
