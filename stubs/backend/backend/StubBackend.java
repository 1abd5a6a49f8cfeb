/*
 * Stand-in of the app's HTTP/JSON backend, for runs and tests only (the real one cannot be had).
 * It listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key "stub" in the JKS keystore at
 * -Dstub.keystore, default target/stub.jks, password changeit); the JVM sends the app's placeholder
 * hosts here through -Djdk.net.hosts.file=stubs/hosts. Catalogue data is read from
 * <stub.dir>/catalogue.json (stub.dir defaults to "stubs"); users live in memory (see Users).
 * A user's avatar address under /img/ answers the picture that user uploaded; any other path under
 * /img/ answers the placeholder PNG, any path under /audio/ the audio file.
 * Everything else is an API call routed on app/mod/act from the query string and a form or
 * multipart body, always answered HTTP 200 with UTF-8 JSON.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {
	private static StubBackend running;

	private final File dir;
	private final JSONObject catalogue;
	final Users users;
	private final MyCenter myCenter = new MyCenter(this);
	private final Browse browse = new Browse(this);
	private final Player player = new Player(this);
	private final Fm fm = new Fm(this);
	private final Devices devices = new Devices(this);
	private final Random random = new Random();
	private Set<String> lastHotGroup = Collections.emptySet();
	private volatile boolean down;

	/** Starts the stand-in once per JVM and returns the running instance. */
	public static synchronized StubBackend start() {
		if (running == null) {
			StubBackend backend = new StubBackend(new File(System.getProperty("stub.dir", "stubs")));
			backend.listen();
			running = backend;
		}
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	private StubBackend(File dir) {
		this.dir = dir;
		try {
			String text = new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
			catalogue = new JSONObject(text);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stub: cannot read " + dir + "/catalogue.json", e);
		}
		users = new Users(list("notices"));
	}

	/** While down, every call fails as with a server out of service (HTTP 503). */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** The last code the stand-in "sent by SMS" to this phone, or null. */
	public String lastSmsCode(String phone) {
		return users.code(phone);
	}

	/*
	 * The servers are made on a daemon thread so that their dispatcher threads are daemons too and
	 * never keep a test JVM alive.
	 */
	private void listen() {
		final Exception[] failure = new Exception[1];
		Thread starter = new Thread(() -> {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				serve(http);
				File keys = new File(System.getProperty("stub.keystore", "target/stub.jks"));
				if (keys.isFile()) {
					HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keys)));
					serve(https);
				} else {
					System.out.println("[stub] no keystore at " + keys + ": HTTPS is off");
				}
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stub: cannot listen on 127.0.0.1:80/443", failure[0]);
		}
		System.out.println("[stub] backend listening on 127.0.0.1:80 and :443, data from " + dir);
	}

	private void serve(HttpServer server) {
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static SSLContext sslContext(File keys) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keys)) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (down) {
				ex.getRequestBody().readAllBytes();
				ex.sendResponseHeaders(503, -1);
				return;
			}
			Users.User owner = users.withAvatar(path);
			if (owner != null) {
				send(ex, owner.avatarType, owner.avatar);
			} else if (path.startsWith("/img/")) {
				sendFile(ex, "placeholder.png", "image/png");
			} else if (path.startsWith("/audio/")) {
				sendFile(ex, "audio.mp3", "audio/mpeg");
			} else {
				Map<String, String> p = params(ex);
				System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
						+ path + " " + p.get("mod") + "/" + p.get("act"));
				if (!(ex instanceof HttpsExchange) && carriesSecret(p)) {
					System.out.println("[stub] refused: a token or password over plain http");
					ex.sendResponseHeaders(403, -1);
					return;
				}
				Object reply;
				try {
					reply = route(p);
				} catch (Users.Refused e) {
					reply = obj("status", "0", "msg", e.getMessage());
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = obj("status", "0", "msg", "server error");
				}
				send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** Like a real server, the stand-in takes no session token or password over plain http. */
	private static boolean carriesSecret(Map<String, String> p) {
		for (String key : new String[] {"oauth_token", "oauth_token_secret", "password", "oldpassword", "newpassword"}) {
			if (p.get(key) != null && !p.get(key).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private void sendFile(HttpExchange ex, String name, String type) throws IOException {
		ex.getRequestBody().readAllBytes();
		send(ex, type, Files.readAllBytes(new File(dir, name).toPath()));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(200, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Query string and form or multipart body merged (the body wins); other bodies are read and ignored. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		} else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
		}
		return p;
	}

	/**
	 * multipart/form-data: a text part as its UTF-8 text; a file part as its bytes, one char per byte
	 * (ISO-8859-1), with its Content-Type under "name.type".
	 */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			String head = end < 0 ? "" : part.substring(0, end);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue; // the preamble and the closing "--"
			}
			// the part ends with the CRLF that comes before the next boundary
			String content = part.substring(end + 4, part.length() - 2);
			if (head.contains("filename=")) {
				Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
				into.put(name.group(1), content);
				into.put(name.group(1) + ".type", type.find() ? type.group(1) : "application/octet-stream");
			} else {
				into.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				into.put(key, value);
			}
		}
	}

	// ---- routing ----

	private Object route(Map<String, String> p) {
		String call = p.get("mod") + "/" + p.get("act");
		switch (call) {
		case "AD/slideShow":
			return slideShow();
		case "Source/cateAll":
			return cateAll(num(p, -1));
		case "Source/getHotGroup":
			return hotGroup(num(p, 8));
		case "FM/getHot":
			return channels(num(p, 6));
		case "FM/getList":
			return channels(-1);
		default:
			break;
		}
		// the calls of each part of the app
		Object answer = users.route(call, p);
		if (answer == null) {
			answer = myCenter.route(call, p);
		}
		if (answer == null) {
			answer = browse.route(call, p);
		}
		if (answer == null) {
			answer = player.route(call, p);
		}
		if (answer == null) {
			answer = fm.route(call, p);
		}
		if (answer == null) {
			answer = devices.route(call, p);
		}
		return answer != null ? answer : obj("status", 0, "msg", "unknown");
	}

	private JSONArray slideShow() {
		JSONArray out = new JSONArray();
		for (JSONObject ad : list("ads")) {
			out.put(pick(ad, "title", "image", "type", "data"));
		}
		return out;
	}

	private JSONArray cateAll(int num) {
		JSONArray out = new JSONArray();
		for (JSONObject c : first(list("categories"), num)) {
			out.put(pick(c, "cat_id", "cat_name", "file_img"));
		}
		return out;
	}

	/** num random albums; a call never repeats the previous call's set when another one exists. */
	private synchronized JSONArray hotGroup(int num) {
		List<JSONObject> all = list("albums");
		int n = Math.min(num < 0 ? all.size() : num, all.size());
		List<JSONObject> chosen;
		Set<String> ids;
		do {
			chosen = new ArrayList<>(all);
			Collections.shuffle(chosen, random);
			chosen = chosen.subList(0, n);
			ids = new HashSet<>();
			for (JSONObject a : chosen) {
				ids.add(a.optString("id"));
			}
		} while (n > 0 && n < all.size() && ids.equals(lastHotGroup));
		lastHotGroup = ids;
		JSONArray out = new JSONArray();
		for (JSONObject a : chosen) {
			out.put(pick(a, "id", "name", "icon", "bid"));
		}
		return out;
	}

	private JSONArray channels(int num) {
		JSONArray out = new JSONArray();
		for (JSONObject c : first(list("fm"), num)) {
			out.put(pick(c, "id", "name", "icon"));
		}
		return out;
	}

	// ---- helpers ----

	List<JSONObject> list(String name) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray array = catalogue.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	private static <T> List<T> first(List<T> items, int num) {
		return num < 0 || num >= items.size() ? items : items.subList(0, num);
	}

	/** The "num" parameter, or the given default when absent or not a number. */
	static int num(Map<String, String> p, int byDefault) {
		try {
			return Integer.parseInt(p.get("num").trim());
		} catch (RuntimeException e) {
			return byDefault;
		}
	}

	static JSONObject pick(JSONObject from, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : keys) {
			if (from.has(k)) {
				out.put(k, from.opt(k));
			}
		}
		return new JSONObject(out);
	}

	/** A JSON object from key, value, key, value ... */
	static JSONObject obj(Object... kv) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			out.put((String) kv[i], kv[i + 1]);
		}
		return new JSONObject(out);
	}
}
