// Stand-in for the vendor's HTTP API: a plain server on loopback that keeps registrations and bindings in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the app's requests on the ports its hosts name (80, 8080 and 9001), on the host of the
 * benelife.host setting: registration (user/reg.do), the app version (version/now.do), the
 * machines bound to an app id (user/getApparatus.do, user/addApparatus.do, user/delApparatus.do), a machine's firmware
 * versions from its purifier stand-in (user/getApparatusInfo.do, user/getdeviceinfo.do), a city's air quality from
 * city-aqi.json beside this file (user/getCityAqi.do), the device data upload (api/timer/token,
 * api/data), the push registration ids (api/push), and the weather pages of weather.json beside
 * this file (data/sk/<id>.html, data/<id>.html, telematics/v3/weather?location=<city>).
 */
public class ApiStandIn {

	/** The app version the server offers; tests may change it. */
	public static volatile String version = "1.0";

	/** Machines bound to each app id, as the app parses them (keys uc, pw, n, loca, t). */
	private static final Map<String, Map<String, JSONObject>> bindings = new HashMap<String, Map<String, JSONObject>>();

	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	/** The tokens api/timer/token gave out, and the uploads api/data accepted with them. */
	private static final Set<String> tokens = new HashSet<String>();

	/** The app id each registered device got; a device that registers again gets the same one. */
	private static final Map<String, String> devices = new HashMap<String, String>();
	private static final List<String> uploads = new ArrayList<String>();

	/** The push registration ids api/push got. */
	private static final List<String> pushIds = new ArrayList<String>();

	/** The ids (12 + 4 characters, uc and pw) of the machines bound to the app id. */
	public static synchronized List<String> machineIds(String appId) {
		List<String> ids = new ArrayList<String>();
		Map<String, JSONObject> machines = bindings.get(appId);
		if (machines == null) return ids;
		for (JSONObject machine : machines.values()) {
			ids.add(machine.optString("uc") + machine.optString("pw"));
		}
		return ids;
	}

	/** The device data api/data accepted (JSON texts), oldest first. */
	public static synchronized List<String> uploads() {
		return new ArrayList<String>(uploads);
	}

	/** The registration ids api/push got, oldest first. */
	public static synchronized List<String> pushIds() {
		return new ArrayList<String>(pushIds);
	}

	public static synchronized void start(String host) throws IOException {
		if (!servers.isEmpty()) return;
		for (int port : new int[] { 80, 8080, 9001 }) {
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
			if (path.startsWith("/data/") || path.startsWith("/telematics/")) {
				JSONObject page = weather(path, query);
				if (page == null) {
					status = 404;
				} else {
					reply = page;
				}
			} else if (path.startsWith("/api/")) {
				JSONObject answer = api(path, query, read(exchange.getRequestBody()));
				if (answer == null) {
					status = 404;
				} else {
					reply = answer;
				}
			} else {
				JSONObject d = handle(path, query);
				if (d == null) {
					status = 404;
				} else {
					reply.put("c", 1).put("m", "ok").put("d", d);
				}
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
			JSONObject user = new JSONObject().put("uuid", uuid(device))
					.put("uc", device).put("t", query.get("t")).put("o", true);
			return new JSONObject().put("user", user);
		}
		if (path.endsWith("/version/now.do")) {
			JSONObject now = new JSONObject().put("t", require(query, "type")).put("v", version)
					.put("m", "version " + version).put("u", "/download/" + query.get("type") + "_" + version + ".apk");
			return new JSONObject().put("now", now);
		}
		if (path.endsWith("/user/getApparatus.do")) {
			JSONArray list = new JSONArray();
			for (JSONObject machine : machines(require(query, "u")).values()) {
				list.put(versions(new JSONObject(machine.toString()), RelayStandIn.purifier(machine.getString("uc"))));
			}
			return new JSONObject().put("list", list);
		}
		if (path.endsWith("/user/addApparatus.do")) {
			String id = require(query, "a");
			if (id.length() < 16) throw new IllegalArgumentException("bad machine id");
			JSONObject machine = new JSONObject().put("uc", id.substring(0, 12)).put("pw", id.substring(12, 16))
					.put("n", query.get("n")).put("loca", query.get("location")).put("t", query.get("t"));
			machines(require(query, "u")).put(machine.getString("uc"), machine);
			return new JSONObject().put("a", machine);
		}
		if (path.endsWith("/user/delApparatus.do")) {
			// the list sends the 16-character id, the menu the 12-character one
			String id = require(query, "a");
			if (id.length() < 12 || machines(require(query, "u")).remove(id.substring(0, 12)) == null) {
				throw new IllegalArgumentException("not bound");
			}
			return new JSONObject();
		}
		if (path.endsWith("/user/getApparatusInfo.do") || path.endsWith("/user/getdeviceinfo.do")) {
			String id = require(query, "a");
			PurifierStandIn purifier = id.length() < 12 ? null : RelayStandIn.purifier(id);
			if (purifier == null) throw new IllegalArgumentException("unknown machine");
			return new JSONObject().put("deivce", versions(new JSONObject(), purifier));
		}
		if (path.endsWith("/user/getCityAqi.do")) {
			String city = require(query, "city");
			if (city.endsWith("市")) city = city.substring(0, city.length() - 1);
			JSONObject aqi = cityAqi().optJSONObject(city);
			if (aqi == null) throw new IllegalArgumentException("unknown city");
			return aqi;
		}
		return null;
	}

	/** The answers of the data server (port 9001), which has its own reply form: code 1000 and data. */
	private static JSONObject api(String path, Map<String, String> query, String body) throws JSONException {
		if (path.equals("/api/timer/token")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			synchronized (ApiStandIn.class) {
				tokens.add(token);
			}
			return new JSONObject().put("code", 1000).put("data", new JSONObject().put("token", token));
		}
		if (path.equals("/api/data")) {
			synchronized (ApiStandIn.class) {
				if (!tokens.contains(query.get("access_token"))) {
					return new JSONObject().put("code", 1001).put("msg", "invalid access_token");
				}
				uploads.add(new JSONObject(body).toString());
			}
			return new JSONObject().put("code", 1000).put("msg", "ok");
		}
		if (path.equals("/api/push")) {
			String id = new JSONObject(body).getString("registrationId");
			synchronized (ApiStandIn.class) {
				pushIds.add(id);
			}
			return new JSONObject().put("code", 1000).put("msg", "ok");
		}
		return null;
	}

	/**
	 * The weather page of a city from weather.json: the real-time weather and the forecast by city
	 * id, Baidu's weather by city name (without 市); null for a city it doesn't hold.
	 */
	private static JSONObject weather(String path, Map<String, String> query) throws JSONException {
		JSONObject weather = file("weather.json");
		if (path.startsWith("/data/sk/")) {
			return weather.getJSONObject("sk").optJSONObject(path.substring("/data/sk/".length()).replace(".html", ""));
		}
		if (path.startsWith("/data/")) {
			return weather.getJSONObject("forecast").optJSONObject(path.substring("/data/".length()).replace(".html", ""));
		}
		if (path.equals("/telematics/v3/weather")) {
			String city = require(query, "location");
			if (city.endsWith("市")) city = city.substring(0, city.length() - 1);
			return weather.getJSONObject("baidu").optJSONObject(city);
		}
		return null;
	}

	/** The firmware versions of the purifier stand-in, if there is one, as the app reads them. */
	private static JSONObject versions(JSONObject machine, PurifierStandIn purifier) throws JSONException {
		if (purifier == null) return machine;
		return machine.put("icVer", purifier.icVer).put("lastIcVer", purifier.lastIcVer).put("wifiVer", purifier.wifiVer)
				.put("lastWifiVer", purifier.lastWifiVer).put("upType", purifier.upType);
	}

	/** Air quality by city name (without 市): aqi and source. */
	private static JSONObject cityAqi() throws JSONException {
		return file("city-aqi.json");
	}

	/** A JSON file beside this one. */
	private static JSONObject file(String name) throws JSONException {
		try {
			return new JSONObject(new String(Files.readAllBytes(new File("stubs/standin/" + name).toPath()),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static synchronized String uuid(String device) {
		String uuid = devices.get(device);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			devices.put(device, uuid);
		}
		return uuid;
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
