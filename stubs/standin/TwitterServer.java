// Stand-in for Twitter's servers, which cannot be had here (see README): on this machine it
// answers the three OAuth steps that signpost takes (request token, authorize with a redirect to
// the callback carrying oauth_verifier, access token) and twitter4j's status update, and keeps
// what was posted. The game names Twitter's hosts; useAsProxy points the JVM's HTTP proxy here.
// Run alone with: java -cp target/classes standin.TwitterServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	/** The statuses posted, oldest first. */
	public final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Set<String> accessTokens = new HashSet<String>();

	public TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Sends the JVM's plain HTTP requests, Twitter's included, to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static Map<String, String> oauthParams(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find())
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		return params;
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> oauth = oauthParams(ex);
		if (path.endsWith("/oauth/request_token")) {
			String token = token();
			callbacks.put(token, oauth.get("oauth_callback"));
			reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authorize")) {
			String token = form(ex.getRequestURI().getRawQuery()).get("oauth_token");
			String callback = callbacks.get(token);
			if (callback == null) {
				reply(ex, 401, "text/plain", "unknown request token");
				return;
			}
			// Twitter would first ask the user to sign in and approve the app; this stub skips
			// that page and redirects at once for any request token it issued.
			String verifier = token();
			verifiers.put(token, verifier);
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else if (path.endsWith("/oauth/access_token")) {
			// Only the token and verifier are compared here; the OAuth signature and consumer key
			// are never checked, unlike Twitter, which rejects a request whose signature does not
			// match.
			String verifier = verifiers.remove(oauth.get("oauth_token"));
			if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
				reply(ex, 401, "text/plain", "bad verifier");
				return;
			}
			// Twitter's access tokens start with the user's id and a dash, which twitter4j reads.
			String token = "1-" + token();
			accessTokens.add(token);
			reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token() + "&user_id=1&screen_name=hella");
		} else if (path.endsWith("/statuses/update.json")) {
			if (!accessTokens.contains(oauth.get("oauth_token"))) {
				reply(ex, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
				return;
			}
			String status = form(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).get("status");
			posted.add(status);
			SimpleDateFormat date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
			date.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The status id is just the count of posts so far, not an id that Twitter would
			// assign.
			reply(ex, 200, "application/json", "{\"id\":" + posted.size() + ",\"text\":" + json(status)
					+ ",\"source\":\"web\",\"created_at\":" + json(date.format(new Date())) + ",\"truncated\":false,\"favorited\":false}");
		} else {
			reply(ex, 404, "text/plain", "not found");
		}
	}

	public static void main(String[] args) throws Exception {
		TwitterServer server = new TwitterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		server.start();
		System.out.println("Twitter stand-in on 127.0.0.1:" + server.port());
	}
}
