package standin;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

// Stand-in for the Twitter REST and OAuth 1.0a server that twitter4j 2.2.5 talks to: request
// token, sign-in page (approves at once and redirects to the app's callback), access token,
// status update and friends timeline. start() points twitter4j at it through its twitter4j.*
// system properties, which must be set before the first TwitterFactory is made.
public class TwitterServer implements HttpHandler {
	static final String USER_ID = "1001", SCREEN_NAME = "localuser";
	Hashtable callbacks = new Hashtable(), verifiers = new Hashtable();
	Vector accessTokens = new Vector(), statuses = new Vector();
	int next = 1;

	public static int start() throws Exception {
		int port = Http.serve(new TwitterServer());
		String base = "http://127.0.0.1:" + port + "/";
		System.setProperty("twitter4j.restBaseURL", base + "1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		return port;
	}

	public synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Hashtable form = Http.form(ex.getRequestURI().getRawQuery());
			form.putAll(Http.form(Http.body(ex)));
			String header = ex.getRequestHeaders().getFirst("Authorization");
			// Signatures and nonces in the header are never checked here, where Twitter rejects a
			// request whose signature does not match; only the oauth_token value is used.
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
			while (m.find()) form.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			String token = (String) form.get("oauth_token");
			if (path.endsWith("/oauth/request_token")) {
				String request = "req" + next++;
				callbacks.put(request, form.containsKey("oauth_callback") ? form.get("oauth_callback") : "oob");
				Http.reply(ex, 200, "text/plain", "oauth_token=" + request + "&oauth_token_secret=" + request + "secret&oauth_callback_confirmed=true");
			} else if (path.endsWith("/oauth/authenticate")) {
				if (token == null || !callbacks.containsKey(token)) {
					Http.reply(ex, 401, "text/plain", "unknown request token");
					return;
				}
				String verifier = "v" + next++;
				verifiers.put(token, verifier);
				ex.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
				Http.reply(ex, 302, "text/plain", "");
			} else if (path.endsWith("/oauth/access_token")) {
				if (token == null || !verifiers.containsKey(token) || !verifiers.get(token).equals(form.get("oauth_verifier"))) {
					Http.reply(ex, 401, "text/plain", "invalid verifier");
					return;
				}
				verifiers.remove(token);
				String access = USER_ID + "-acc" + next++;
				accessTokens.add(access);
				Http.reply(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + access + "secret&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
			} else if (token == null || !accessTokens.contains(token)) {
				Http.reply(ex, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
			} else if (path.endsWith("/statuses/update.json")) {
				String status = json(next++, (String) form.get("status"));
				statuses.add(0, status);
				Http.reply(ex, 200, "application/json", status);
			} else if (path.endsWith("/statuses/friends_timeline.json")) {
				// The timeline ignores count, since_id and paging, always returning every status
				// posted so far, newest first, and no friends' statuses.
				Http.reply(ex, 200, "application/json", statuses.toString());
			} else {
				Http.reply(ex, 404, "application/json", "{\"error\":\"Not found\"}");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String json(int id, String text) {
		String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
		return "{\"id\":" + id + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\"" + created
				+ "\",\"user\":{\"id\":" + USER_ID + ",\"screen_name\":\"" + SCREEN_NAME + "\",\"name\":\"" + SCREEN_NAME + "\",\"created_at\":\"" + created + "\"}}";
	}
}
