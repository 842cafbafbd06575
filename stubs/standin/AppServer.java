package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's app server (https://app.example/), which is not rebuilt here: a small HTTP
 * server on this machine. start() points the app at it through the system property app.server. It
 * answers the routes (_r) that the app calls:
 * minigame_start_android gives a new session as "minigame?id=ID&c=CHALLENGE";
 * token_post_android_migrated keeps the push token for the uuid;
 * purchase_post_android keeps, once, a purchase whose store signature verifies, answering {"status":"ok"}.
 */
public class AppServer {

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong lastSessionId = new AtomicLong();
	private final Map<Long, String> challenges = new ConcurrentHashMap<Long, String>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final List<String> purchases = new ArrayList<String>();
	private volatile boolean refusingTokens;

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** @return the server's address, which the app now uses */
	public String start() {
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("app.server", url);
		return url;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("app.server");
	}

	/** Whether token posts are answered with 503, as a server that is down does. */
	public void setRefusingTokens(boolean refusing) {
		refusingTokens = refusing;
	}

	public String getChallenge(long sessionId) {
		return challenges.get(sessionId);
	}

	public String getToken(String uuid) {
		return tokens.get(uuid);
	}

	/** The purchase JSONs kept so far. */
	public synchronized List<String> getPurchases() {
		return new ArrayList<String>(purchases);
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (form == null) return values;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return values;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
		}
		Map<String, String> form = parse(body.toString("UTF-8"));

		String route = String.valueOf(query.get("_r"));
		int status = 200;
		String answer;
		if (route.equals("minigame_start_android")) {
			long id = lastSessionId.incrementAndGet();
			String challenge = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
			challenges.put(id, challenge);
			answer = "minigame?id=" + id + "&c=" + challenge;
		} else if (route.equals("token_post_android_migrated")) {
			if (refusingTokens) {
				status = 503;
				answer = "down";
			} else {
				tokens.put(form.get("uuid"), form.get("token"));
				answer = "ok";
			}
		} else if (route.equals("purchase_post_android")) {
			answer = "{\"status\":\"" + (keepPurchase(form.get("data"), form.get("signature")) ? "ok" : "ng") + "\"}";
		} else {
			status = 404;
			answer = "unknown route " + route;
		}

		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized boolean keepPurchase(String data, String signature) {
		if (data == null || signature == null) return false;
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(BillingService.getPublicKey());
			verifier.update(data.getBytes("UTF-8"));
			if (!verifier.verify(Base64.getDecoder().decode(signature))) return false;
		} catch (Exception e) {
			return false;
		}
		// a purchase posted again is accepted and kept once
		if (!purchases.contains(data)) purchases.add(data);
		return true;
	}
}
