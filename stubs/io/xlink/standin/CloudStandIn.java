package io.xlink.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.xlink.wifi.ui.http.GetServerUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's cloud: one HTTP server on 127.0.0.1 at the port of GetServerUrl (the
 * setting "airpurifier.server") for the account server (HttpManage), the data server (HttpAgent),
 * the update files (UpdateInfoService, GuidePager) and, as the HTTP proxy the JVM is pointed at,
 * the weather (C9ControlFragment). Requests carry form or query parameters; answers are JSON.
 * Account errors answer {"code":..., "msg":...}. Tests seed and read its state through the
 * public methods.
 */
public class CloudStandIn {
	private HttpServer server;
	private int nextId = 10001;
	/** phone -> {user id, name, password} */
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	/** table -> key -> record */
	private final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();
	/** "userId/deviceId" */
	private final Set<String> subscriptions = new HashSet<String>();
	/** city -> the weather's XML */
	private final Map<String, String> weather = new HashMap<String, String>();
	private String version, msg;
	private File update;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(GetServerUrl.getServerUrl()).getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Returns the new user's id, or -1 when the phone is taken. */
	public synchronized int addUser(String phone, String name, String pwd) {
		if (users.containsKey(phone))
			return -1;
		users.put(phone, new String[] { Integer.toString(nextId), name, pwd });
		return nextId++;
	}

	public synchronized String getPassword(String phone) {
		return users.containsKey(phone) ? users.get(phone)[2] : null;
	}

	public synchronized void putData(String table, String key, JSONObject record) {
		if (!tables.containsKey(table))
			tables.put(table, new HashMap<String, JSONObject>());
		tables.get(table).put(key, record);
	}

	public synchronized JSONObject getData(String table, String key) {
		return tables.containsKey(table) ? tables.get(table).get(key) : null;
	}

	public synchronized void subscribe(int userId, int deviceId) {
		subscriptions.add(userId + "/" + deviceId);
	}

	public synchronized boolean isSubscribed(int userId, int deviceId) {
		return subscriptions.contains(userId + "/" + deviceId);
	}

	/** updata.txt then names this version and message, and the file is served under its name. */
	public synchronized void setUpdate(String version, String msg, File file) {
		this.version = version;
		this.msg = msg;
		this.update = file;
	}

	/** shidu as the weather service has it, e.g. "65%". */
	public synchronized void setWeather(String city, String wendu, String shidu, String pm25) {
		weather.put(city, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resp><city>" + city + "</city><wendu>" + wendu
				+ "</wendu><shidu>" + shidu + "</shidu><environment><pm25>" + pm25 + "</pm25></environment></resp>");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			boolean get = "GET".equals(ex.getRequestMethod());
			String[] user = users.get(p.get("phone"));
			if (path.equals("/v2/user_auth")) {
				if (user == null)
					reply(ex, 404, new JSONObject().put("msg", "user not found"));
				else if (!user[2].equals(p.get("password")))
					reply(ex, 403, new JSONObject().put("msg", "wrong password"));
				else
					reply(ex, 200, new JSONObject().put("user_id", user[0]).put("access_token", token())
							.put("authorize", token()));
			} else if (path.equals("/register")) {
				reply(ex, 200, new JSONObject().put("status", addUser(p.get("phone"), p.get("name"), p.get("password")) < 0 ? 201 : 200));
			} else if (path.equals("/v2/user/password/reset")) {
				if (user != null)
					user[2] = p.get("password");
				reply(ex, user == null ? 404 : 200, user == null ? error(4041011, "user not found") : new JSONObject());
			} else if (path.equals("/v2/user_data") && get) {
				Map<String, JSONObject> table = tables.get(p.get("table"));
				JSONObject record = table == null ? null : table.get(p.get("phone"));
				reply(ex, table == null ? 404 : 200, table == null ? error(4041017, "no data") : new JSONObject()
						.put("count", record == null ? 0 : 1).put("list", record == null ? new JSONArray() : new JSONArray().put(record)));
			} else if (path.equals("/v2/user_data")) {
				JSONObject record = new JSONObject(p);
				record.remove("table");
				putData(p.get("table"), p.get("uphone"), record);
				reply(ex, 200, record);
			} else if (path.equals("/v2/user/unsubscribe")) {
				boolean was = subscriptions.remove(p.get("user_id") + "/" + p.get("device_id"));
				reply(ex, was ? 200 : 400, was ? new JSONObject() : error(4001034, "not subscribed"));
			} else if (path.equals("/data") && get) {
				JSONObject record = getData(p.get("table"), p.get("key"));
				reply(ex, 200, new JSONObject().put("results", record == null ? "0" : record));
			} else if (path.equals("/data")) {
				putData(p.get("table"), p.get("key"), new JSONObject(p.get("data")));
				reply(ex, 200, new JSONObject().put("status", 200));
			} else if (path.equals("/app/updata.txt") && version != null) {
				reply(ex, 200, new JSONObject().put("version", version).put("URL", GetServerUrl.getTxtUrl())
						.put("MSG", msg).put("NAME", update.getName()));
			} else if (update != null && path.equals("/app/" + update.getName())) {
				reply(ex, 200, Files.readAllBytes(update.toPath()), "application/vnd.android.package-archive");
			} else if (path.equals("/WeatherApi") && weather.containsKey(p.get("city"))) {
				reply(ex, 200, weather.get(p.get("city")).getBytes("UTF-8"), "text/xml; charset=utf-8");
			} else {
				reply(ex, 404, error(404, "not found"));
			}
		} catch (JSONException e) {
			reply(ex, 400, e.toString().getBytes("UTF-8"), "text/plain");
		}
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** The query and the form body, decoded. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static void reply(HttpExchange ex, int status, JSONObject json) throws IOException {
		reply(ex, status, json.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
	}

	private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
