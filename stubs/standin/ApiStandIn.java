// Stand-in for the vendor's HTTP API: a plain server on loopback that keeps registrations and bindings in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the app's requests on the ports its hosts name (8080 and 9001), on the host of the
 * benelife.host setting: registration (user/reg.do), the app version (version/now.do) and the
 * machines bound to an app id (user/getApparatus.do, user/addApparatus.do).
 */
public class ApiStandIn {

	/** The app version the server offers; tests may change it. */
	public static volatile String version = "1.0";

	/** Machines bound to each app id, as the app parses them (keys uc, pw, n, loca, t). */
	private static final Map<String, Map<String, JSONObject>> bindings = new HashMap<String, Map<String, JSONObject>>();

	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	public static synchronized void start(String host) throws IOException {
		if (!servers.isEmpty()) return;
		for (int port : new int[] { 8080, 9001 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			server.start();
			servers.add(server);
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		JSONObject reply = new JSONObject();
		int status = 200;
		try {
			JSONObject d = handle(path, query);
			if (d == null) {
				status = 404;
			} else {
				reply.put("c", 1).put("m", "ok").put("d", d);
			}
		} catch (JSONException e) {
			status = 500;
		} catch (IllegalArgumentException e) {
			reply = new JSONObject();
			try {
				reply.put("c", 2).put("m", e.getMessage());
			} catch (JSONException ignored) {
			}
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject handle(String path, Map<String, String> query) throws JSONException {
		if (path.endsWith("/user/reg.do")) {
			String device = require(query, "u");
			JSONObject user = new JSONObject().put("uuid", UUID.randomUUID().toString().replace("-", ""))
					.put("uc", device).put("t", query.get("t")).put("o", true);
			return new JSONObject().put("user", user);
		}
		if (path.endsWith("/version/now.do")) {
			JSONObject now = new JSONObject().put("t", require(query, "type")).put("v", version)
					.put("m", "version " + version).put("u", "/download/" + query.get("type") + "_" + version + ".apk");
			return new JSONObject().put("now", now);
		}
		if (path.endsWith("/user/getApparatus.do")) {
			return new JSONObject().put("list", new JSONArray(machines(require(query, "u")).values()));
		}
		if (path.endsWith("/user/addApparatus.do")) {
			String id = require(query, "a");
			if (id.length() < 16) throw new IllegalArgumentException("bad machine id");
			JSONObject machine = new JSONObject().put("uc", id.substring(0, 12)).put("pw", id.substring(12, 16))
					.put("n", query.get("n")).put("loca", query.get("location")).put("t", query.get("t"));
			machines(require(query, "u")).put(machine.getString("uc"), machine);
			return new JSONObject().put("a", machine);
		}
		return null;
	}

	private static synchronized Map<String, JSONObject> machines(String appId) {
		Map<String, JSONObject> machines = bindings.get(appId);
		if (machines == null) {
			machines = new LinkedHashMap<String, JSONObject>();
			bindings.put(appId, machines);
		}
		return machines;
	}

	private static String require(Map<String, String> query, String key) {
		String value = query.get(key);
		if (value == null || value.isEmpty()) throw new IllegalArgumentException("missing " + key);
		return value;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			try {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return query;
	}
}
