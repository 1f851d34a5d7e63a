package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the group's server: an HTTP server on 127.0.0.1 at a free port that answers the app's calls
 * from the data in data.json beside it (station, tabs, categories, channels, contents, members, ...).
 * Start it before the app's URL class is loaded: it points the system property "welvivan.server" at itself.
 */
public class GroupServer {

	/** One call of the app: answers a JSON object, or sends the response itself and answers null. */
	public interface Call {
		Object answer(Request request) throws Exception;
	}

	public static class Request {
		public HttpExchange exchange;
		public String method;
		public String path;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, String> cookies = new HashMap<String, String>();
		public byte[] body;

		public String param(String key) {
			String value = params.get(key);
			return (value == null) ? "" : value;
		}

		public void setCookie(String cookie) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
		}
	}

	private static GroupServer shared;

	public static final File DIR = new File(System.getProperty("user.dir"), "stubs/server");

	private final HttpServer http;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	public final String base;
	public JSONObject data;
	/** session tokens given by the group login */
	public final List<String> sessions = new ArrayList<String>();
	/** every request received, as "METHOD path?query" */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	/** The server is down: it drops every request unanswered. */
	public volatile boolean down;

	/** The one server of this JVM; the app's URL class reads its address once. */
	public static synchronized GroupServer shared() throws Exception {
		if (shared == null) {
			shared = new GroupServer(0);
		}
		return shared;
	}

	public GroupServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		// before the app's URL class is loaded (the calls below load it)
		System.setProperty("welvivan.server", base);
		reset();
		CoreCalls.register(this);
		ChannelCalls.register(this);
		MediaCalls.register(this);
		ContentCalls.register(this);
		MoreCalls.register(this);
		LoginCalls.register(this);
		SocialCalls.register(this);
		PurchaseCalls.register(this);
		PushCalls.register(this);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	/** Reloads data.json, dropping all that the app stored. */
	public synchronized void reset() throws Exception {
		String text = new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8);
		data = new JSONObject(text.replace("{base}", base));
		sessions.clear();
		log.clear();
		down = false;
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves one of the app's addresses (a constant of com.welvivan.app.URL). */
	public void on(String url, Call call) {
		calls.put(url.substring(com.welvivan.app.URL.BASE.length()), call);
	}

	public String newSession() {
		String token = UUID.randomUUID().toString();
		sessions.add(token);
		return token;
	}

	public boolean hasSession(Request request) {
		return sessions.contains(request.cookies.get("gr_session"));
	}

	/** The first object of one of the data's lists whose key has this value, or null. */
	public JSONObject find(String list, String key, String value) {
		for (JSONObject item : list(data.optJSONArray(list))) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** The logged-in user of the request, or null. */
	public JSONObject user(Request request) {
		return find("users", "id", request.cookies.get("usr_id"));
	}

	public static JSONObject result(String code, String msg) throws Exception {
		return new JSONObject().put("result", new JSONObject().put("code", code).put("msg", msg));
	}

	/** One page of a list, with the page count as the screens read it. */
	public static JSONArray page(List<JSONObject> all, Request request, int defaultCount) {
		int cpp = parse(request.param("cpp"), parse(request.param("count"), defaultCount));
		cpp = (cpp <= 0) ? Math.max(1, all.size()) : cpp; // 0: all in one page
		int page = Math.max(1, parse(request.param("page"), 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * cpp; i < all.size() && i < page * cpp; i++) {
			items.put(all.get(i));
		}
		return items;
	}

	public static int pageCount(List<?> all, Request request, int defaultCount) {
		int cpp = parse(request.param("cpp"), parse(request.param("count"), defaultCount));
		cpp = (cpp <= 0) ? Math.max(1, all.size()) : cpp;
		return Math.max(1, (all.size() + cpp - 1) / cpp);
	}

	public static int parse(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private void handle(HttpExchange exchange) {
		if (down) {
			exchange.close();
			return;
		}
		try {
			Request request = new Request();
			request.exchange = exchange;
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			synchronized (this) {
				log.add(request.method + " " + request.path + (query == null ? "" : "?" + query));
			}
			parseForm(query, request.params);
			request.body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
			}
			for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
				for (String pair : header.split(";")) {
					String[] kv = pair.trim().split("=", 2);
					if (kv.length == 2) {
						request.cookies.put(kv[0], kv[1]);
					}
				}
			}
			Call call = findCall(request.path);
			if (call == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			synchronized (this) {
				answer = call.answer(request);
			}
			if (answer != null) {
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private Call findCall(String path) {
		// a call registered as "/x/" serves every path below it
		for (String prefix = path; prefix.length() > 0; prefix = prefix.substring(0, prefix.lastIndexOf('/'))) {
			Call call = calls.get(prefix.equals(path) ? path : prefix + "/");
			if (call != null) {
				return call;
			}
		}
		return null;
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parseForm(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	public static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
