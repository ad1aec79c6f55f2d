/*
 * STAND-IN SERVER (not part of the SDK, not a real product server).
 *
 * One small JDK-only HTTP server that stands in, on 127.0.0.1, for the outside servers the DMP SDK calls:
 * the IAM sign-in server (OpenAM-style OAuth2 + the OpenID paths), the DMP manager, ADM, a function-factory
 * component (for FunctionsClient) and Zipkin. It keeps everything in memory and works from what it is sent.
 * Users, clients and scopes come from a properties file: -Dstandin.properties=FILE, else stubs/standin.properties
 * (see that file for the format).
 *
 *   java stubs/standin/StandInServer.java 8089         (from /work/main; port 0 = a free port)
 *   in tests: StandInServer s = StandInServer.start(0); s.getBaseUrl(); ... s.stop();
 *
 * Settings to point at it (base = http://127.0.0.1:<port>):
 *   OPEN_AM_OAUTH_URL = base/oauth2      OPEN_AM_URL = base          OPENID_OAUTH_URL = base/openid
 *   DMP_MANAGER_URL = base               DMP_ADM_URL = base          DMP_ZIPKIN_URL = base/api/v2/spans
 *   DMP_COMPONENTS_USER_ROLE_URL_PREFIX = base/rest/dmp/runtime/components     DMP_HEALTH_CHECK_URL = base/health
 *
 * Paths (all answers are JSON unless said otherwise):
 *  IAM
 *   POST /oauth2/access_token[?realm=..]  grant_type client_credentials | password (username, password) |
 *        authorization_code (code, redirect_uri) | refresh_token (refresh_token); params in query or form body;
 *        client by Basic auth or client_id/client_secret -> {access_token, refresh_token?, scope, token_type, expires_in}
 *   GET  /oauth2/tokeninfo?access_token=T  -> {access_token, scope:[..], expires_in, realm, grant_type, client_id,
 *        uid + user attributes (user tokens)}; 400 {error, error_description} for unknown or expired tokens
 *   GET|POST /oauth2/authorize?response_type=code&client_id&redirect_uri[&state]  signs the user in (Basic auth,
 *        username/password params, or the login form it shows) -> 302 redirect_uri?code=..&state=..
 *   GET  /UI/Logout[?goto=URL]  ends the sign-in session (302 to goto, else a page)
 *   GET  /openam/oauth_logout.jsp?access_token=T  revokes T -> {"result":..} (LogoutInfo)
 *   GET  /isAlive.jsp, /openam/isAlive.jsp  -> "Server is ALIVE"
 *   POST /openid/token (Basic client auth; grant_type authorization_code | refresh_token)   same answer as access_token
 *   POST /openid/introspect (Basic client auth; token=T) -> {active, sub, username, client_id, scope, exp, ...}
 *   GET  /openid/userinfo (Authorization: Bearer T) -> {sub, username, + user attributes}
 *   GET  /openid/logout?id_token=T  revokes T
 *  HEALTH
 *   GET  /health -> {"status":"UP"}
 *  DMP MANAGER (R = /rest/dmp/runtime; all need a Bearer token of this stand-in, else 401; data from
 *  -Dstandin.data=FILE, else stubs/standin-data.json: solutions, components.C.instances.I, catalog)
 *   GET  R/solutions/S/admLog                                   the solution's SolutionAdmLogSettings
 *   GET  R/solutions/S/admLog/eventEnabled?env&producer&eventId  {producer, eventId, enabled} worked out from admLog
 *   GET  R/solutions/S/admRegistrationInfo[?env=E]               data admRegistrationInfo.E (else .default)
 *   GET|POST R/solutions/S/services, GET|PUT|DELETE R/solutions/S/services/ID    service instances (POST adds an id)
 *   GET  R/components/C/instances                                [{id, componentId, url}] of the data file
 *   GET  R/components/C/instances/I/component.json | executionContext | assets   from the data file
 *   GET  R/components/C/instances/I/assets/NAME[/SUB]            data assetFiles."NAME[/SUB]" as a file
 *   POST R/components/C/instances/I/state (multipart part "file"); GET -> that file (Content-Disposition), 204 if none
 *   POST R/components/C/lock?duration=MS[&key=K] (409 while another holds it); GET ?key -> LockEntry or empty; DELETE
 *   GET|POST R/components/C/instances/I/services[?refresh&solutionId], GET|PUT|DELETE .../services/ID
 *   POST R/components/C/instances/I/command | R/components/C/instances/I/sync?fromGearUUID | R/components/C/history
 *        (kept; GET on the same path lists what was posted)
 *   GET  R/catalog/P/component.json                             data catalog.P
 *   GET  R/components/C/users/U/roles -> ["ROLE",..]             from the users posted to R/components/C/users
 *        (field userId/userName/uid + roles list or role), else user.U.roles.C / user.U.roles.* of the properties
 *  ADM (Bearer token needed; everything posted is kept)
 *   POST|GET /rest/coreevent, GET /rest/coreevent/ID (by eventId); POST|GET /rest/componentevent, /rest/evalevent
 *   POST /rest/componentInstance (RegistrationInfo, kept by componentId); GET|DELETE /rest/componentInstance/ID;
 *   PUT /rest/componentInstance/ID (payload) -> GET R/components/C/instances/I/payloadMetadata (payload of I, else C)
 *   POST|GET R/components/C/users (list of component users), DELETE R/components/C (removes them)
 *   POST R/user (needs the scope SUPER_ADMIN_METHOD:SUPER_ADMIN_FQDN, e.g. client dmp-admin)
 *  FUNCTION-FACTORY COMPONENT (component URL = base; factory from factory.* in the properties; Bearer token needed)
 *   GET  /rest/dmp/component.json  names the factory (kind factory, type function, url rest/functions)
 *   GET  /rest/dmp/invalidateSession -> 200
 *   POST /rest/functions {factory, name, description} -> 201 FunctionDescriptor; GET /rest/functions -> {functions:[..]}
 *   GET|PUT|DELETE /rest/functions/ID (404 if unknown); GET /rest/functions/ID/configuration (html)
 *   POST /rest/functions/ID/interface (multipart: "interface" JSON {interfaceName}, "interfaceJars" files) -> 204;
 *   GET  .../interface -> {interfaceName, jars}; GET .../artifact[?targetPlatform] -> {targetPlatform, assets:[jar urls]}
 *   GET  .../assets/JAR -> the pushed jar; GET .../validation -> 204 once an interface was pushed, else 400
 *  ZIPKIN
 *   POST /api/v2/spans (JSON list) -> 202, kept; GET /api/v2/traces -> the kept spans grouped by traceId
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	// ---------------------------------------------------------------- start / stop

	private final HttpServer server;
	private final Properties config;
	private final long tokenLifetimeSeconds;
	private final SecureRandom random = new SecureRandom();
	private final List<Route> routes = new ArrayList<Route>();
	private Map<String, Object> data;

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port, loadConfig());
		} catch (IOException e) {
			throw new IllegalStateException("stand-in could not start on port " + port, e);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StandInServer s = start(port);
		System.out.println("Stand-in server (IAM, DMP manager, ADM, function factory, Zipkin) at " + s.getBaseUrl());
	}

	private StandInServer(int port, Properties config) throws IOException {
		this.config = config;
		this.tokenLifetimeSeconds = Long.parseLong(config.getProperty("token.lifetime.seconds", "3600"));
		routes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.data = loadData(getBaseUrl());
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::dispatch);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** The manager's solutions, components, instances and catalog: -Dstandin.data=FILE, else stubs/standin-data.json. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> loadData(String baseUrl) throws IOException {
		String name = System.getProperty("standin.data");
		File file = name != null ? new File(name) : new File("stubs/standin-data.json");
		if (!file.isFile() && name == null) {
			file = new File("../stubs/standin-data.json");
		}
		String text;
		try (InputStream in = new FileInputStream(file)) {
			text = new String(readAll(in), StandardCharsets.UTF_8);
		}
		return (Map<String, Object>) Json.parse(text.replace("${base}", baseUrl));
	}

	private static Properties loadConfig() throws IOException {
		String name = System.getProperty("standin.properties");
		File file = name != null ? new File(name) : new File("stubs/standin.properties");
		if (!file.isFile() && name == null) {
			file = new File("../stubs/standin.properties");
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	// ---------------------------------------------------------------- routing

	interface Handler {
		void handle(Call call) throws Exception;
	}

	static final class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, String path, Handler handler) {
			this.method = method;
			this.path = Pattern.compile(path);
			this.handler = handler;
		}
	}

	private void on(String method, String path, Handler handler) {
		routes.add(new Route(method, path, handler));
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			Call call = new Call(ex);
			String path = ex.getRequestURI().getRawPath();
			boolean pathKnown = false;
			for (Route r : routes) {
				Matcher m = r.path.matcher(path);
				if (m.matches()) {
					pathKnown = true;
					if (r.method.equals("*") || r.method.equals(ex.getRequestMethod())) {
						call.match = m;
						r.handler.handle(call);
						return;
					}
				}
			}
			call.json(pathKnown ? 405 : 404, error(pathKnown ? "method_not_allowed" : "not_found",
					ex.getRequestMethod() + " " + path));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json", Json.write(error("server_error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the response was already started
			}
		} finally {
			ex.close();
		}
	}

	/** One request: its parameters (query + form body), body bytes and the ways to answer. */
	final class Call {
		final HttpExchange ex;
		final byte[] body;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		Matcher match;

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			this.body = readAll("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
					? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
		}

		String path(int group) {
			return decode(match.group(group));
		}

		String param(String name) {
			return params.get(name);
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		String method() {
			return ex.getRequestMethod();
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		Object jsonBody() {
			return body.length == 0 ? null : Json.parse(text());
		}

		/** The bearer token of the request, if any. */
		String bearer() {
			String auth = header("Authorization");
			if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
				return auth.substring(7).trim();
			}
			return null;
		}

		/** user:password of a Basic Authorization header, or null. */
		String[] basic() {
			String auth = header("Authorization");
			if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
				String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				if (colon > 0) {
					return new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
				}
			}
			return null;
		}

		void json(int status, Object value) throws IOException {
			send(ex, status, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
		}

		void bytes(int status, String type, byte[] data) throws IOException {
			send(ex, status, type, data);
		}

		void text(int status, String type, String data) throws IOException {
			send(ex, status, type + "; charset=UTF-8", data.getBytes(StandardCharsets.UTF_8));
		}

		void redirect(String location) throws IOException {
			ex.getResponseHeaders().set("Location", location);
			ex.sendResponseHeaders(302, -1);
		}

		void empty(int status) throws IOException {
			ex.sendResponseHeaders(status, -1);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!k.isEmpty()) {
				into.put(k, v);
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static Map<String, Object> error(String error, String description) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", error);
		m.put("error_description", description);
		return m;
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	private String newId() {
		byte[] b = new byte[18];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private void routes() {
		iamRoutes();
		on("GET", "/health", c -> c.json(200, map("status", "UP")));
		managerRoutes();
		admRoutes();
		functionFactoryRoutes();
		zipkinRoutes();
	}

	/** The access token of the request (Bearer), or null after answering 401. */
	private Grant requireToken(Call c) throws IOException {
		Grant g = liveAccessToken(c.bearer());
		if (g == null) {
			c.json(401, error("invalid_token", "a valid Bearer token of the stand-in IAM is required"));
		}
		return g;
	}

	/** Who a token was issued to: the user, else the client. */
	private static String subject(Grant g) {
		return g.user != null ? g.user : g.clientId;
	}

	// ---------------------------------------------------------------- IAM

	/** A token or code the IAM stand-in issued. user is null for client tokens. */
	static final class Grant {
		String value;
		String clientId;
		String user;
		List<String> scopes;
		String realm;
		String grantType;
		String redirectUri;
		long expiresAt;
		String refreshToken;
	}

	private final Map<String, Grant> accessTokens = new ConcurrentHashMap<String, Grant>();
	private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<String, Grant>();
	private final Map<String, Grant> codes = new ConcurrentHashMap<String, Grant>();
	private final Map<String, String> signInSessions = new ConcurrentHashMap<String, String>();
	private static final String SIGN_IN_COOKIE = "standinSession";

	private List<String> scopesOf(String kind, String name) {
		String s = config.getProperty(kind + "." + name + ".scope", "").trim();
		return s.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split("[\\s,]+")));
	}

	private boolean clientValid(String clientId, String secret) {
		return clientId != null && secret != null && secret.equals(config.getProperty("client." + clientId + ".secret"));
	}

	private boolean userValid(String user, String password) {
		return user != null && password != null && password.equals(config.getProperty("user." + user + ".password"));
	}

	/** Attributes of a user from the file: user.NAME.attr.KEY=VALUE (a value with | is a list). */
	private Map<String, Object> userAttributes(String user) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String prefix = "user." + user + ".attr.";
		for (String key : config.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				String v = config.getProperty(key);
				m.put(key.substring(prefix.length()), v.contains("|") ? Arrays.asList(v.split("\\s*\\|\\s*")) : v);
			}
		}
		return m;
	}

	/** Requested scopes are narrowed to the allowed ones; none requested = all allowed. */
	private static List<String> narrow(String requested, List<String> allowed) {
		if (requested == null || requested.trim().isEmpty()) {
			return allowed;
		}
		List<String> result = new ArrayList<String>();
		for (String s : requested.trim().split("[\\s,]+")) {
			if (allowed.contains(s)) {
				result.add(s);
			}
		}
		return result;
	}

	private long remaining(Grant g) {
		return Math.max(0, (g.expiresAt - System.currentTimeMillis()) / 1000);
	}

	/** An access token (or a refresh token, which the SDK also checks and sends) that is still valid. */
	private Grant liveAccessToken(String token) {
		if (token != null && !accessTokens.containsKey(token) && !refreshTokens.containsKey(token)) {
			token = decodedToken(token);
		}
		if (token != null && refreshTokens.containsKey(token)) {
			return refreshTokens.get(token);
		}
		Grant g = token == null ? null : accessTokens.get(token);
		if (g != null && remaining(g) <= 0) {
			accessTokens.remove(token);
			return null;
		}
		return g;
	}

	/** The SDK sends a Bearer token as Base64 (plain or URL-safe) of the token issued here. */
	private static String decodedToken(String token) {
		try {
			return new String(Base64.getDecoder().decode(token.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private Map<String, Object> issue(String clientId, String user, List<String> scopes, String realm, String grantType,
			boolean withRefresh, String keepRefresh) {
		Grant g = new Grant();
		g.value = newId();
		g.clientId = clientId;
		g.user = user;
		g.scopes = scopes;
		g.realm = realm == null || realm.isEmpty() ? "/" : realm;
		g.grantType = grantType;
		g.expiresAt = System.currentTimeMillis() + tokenLifetimeSeconds * 1000;
		if (keepRefresh != null) {
			g.refreshToken = keepRefresh;
		} else if (withRefresh) {
			g.refreshToken = newId();
			Grant r = new Grant();
			r.value = g.refreshToken;
			r.clientId = clientId;
			r.user = user;
			r.scopes = scopes;
			r.realm = g.realm;
			r.grantType = grantType;
			r.expiresAt = Long.MAX_VALUE;
			refreshTokens.put(r.value, r);
		}
		accessTokens.put(g.value, g);
		Map<String, Object> answer = map("access_token", g.value);
		if (g.refreshToken != null) {
			answer.put("refresh_token", g.refreshToken);
		}
		answer.put("scope", String.join(" ", scopes));
		answer.put("token_type", "Bearer");
		answer.put("expires_in", tokenLifetimeSeconds);
		return answer;
	}

	/** The token endpoint shared by /oauth2/access_token and /openid/token. */
	private void tokenEndpoint(Call c) throws IOException {
		String[] basic = c.basic();
		String clientId = basic != null ? basic[0] : c.param("client_id");
		String secret = basic != null ? basic[1] : c.param("client_secret");
		if (!clientValid(clientId, secret)) {
			c.json(401, error("invalid_client", "Client authentication failed"));
			return;
		}
		String grantType = c.param("grant_type");
		String realm = c.param("realm");
		if ("client_credentials".equals(grantType)) {
			c.json(200, issue(clientId, null, narrow(c.param("scope"), scopesOf("client", clientId)), realm, grantType, false, null));
		} else if ("password".equals(grantType)) {
			String user = c.param("username");
			if (!userValid(user, c.param("password"))) {
				c.json(400, error("invalid_grant", "Authentication failed"));
				return;
			}
			c.json(200, issue(clientId, user, narrow(c.param("scope"), scopesOf("user", user)), realm, grantType, true, null));
		} else if ("authorization_code".equals(grantType)) {
			Grant code = c.param("code") == null ? null : codes.remove(c.param("code"));
			if (code == null || remaining(code) <= 0 || !clientId.equals(code.clientId)
					|| (code.redirectUri != null && !code.redirectUri.equals(c.param("redirect_uri")))) {
				c.json(400, error("invalid_grant", "The provided access grant is invalid, expired, or revoked."));
				return;
			}
			c.json(200, issue(clientId, code.user, code.scopes, realm != null ? realm : code.realm, grantType, true, null));
		} else if ("refresh_token".equals(grantType)) {
			Grant r = c.param("refresh_token") == null ? null : refreshTokens.get(c.param("refresh_token"));
			if (r == null || !clientId.equals(r.clientId)) {
				c.json(400, error("invalid_grant", "grant is invalid"));
				return;
			}
			c.json(200, issue(clientId, r.user, narrow(c.param("scope"), r.scopes), r.realm, grantType, false, r.value));
		} else {
			c.json(400, error("unsupported_grant_type", "Grant type is not supported: " + grantType));
		}
	}

	private void tokenInfo(Call c) throws IOException {
		String token = c.param("access_token");
		if (token == null) {
			token = c.bearer();
		}
		Grant g = liveAccessToken(token);
		if (g == null) {
			c.json(400, error("invalid_request", "Access Token not valid"));
			return;
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		if (g.user != null) {
			info.putAll(userAttributes(g.user));
			info.put("uid", g.user);
		}
		info.put("access_token", g.value);
		info.put("grant_type", g.grantType);
		info.put("realm", g.realm);
		info.put("client_id", g.clientId);
		info.put("scope", g.scopes);
		info.put("token_type", "Bearer");
		info.put("expires_in", remaining(g));
		c.json(200, info);
	}

	/** Who is signed in at the stand-in: Basic user, username/password params, or the sign-in cookie. */
	private String signedInUser(Call c) {
		String[] basic = c.basic();
		if (basic != null && userValid(basic[0], basic[1])) {
			return basic[0];
		}
		if (userValid(c.param("username"), c.param("password"))) {
			return c.param("username");
		}
		String cookies = c.header("Cookie");
		if (cookies != null) {
			for (String part : cookies.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && SIGN_IN_COOKIE.equals(kv[0]) && signInSessions.containsKey(kv[1])) {
					return signInSessions.get(kv[1]);
				}
			}
		}
		return null;
	}

	private void authorize(Call c) throws IOException {
		String clientId = c.param("client_id");
		String redirectUri = c.param("redirect_uri");
		if (clientId == null || config.getProperty("client." + clientId + ".secret") == null || redirectUri == null) {
			c.json(400, error("invalid_request", "unknown client_id or missing redirect_uri"));
			return;
		}
		if (!"code".equals(c.param("response_type"))) {
			c.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "error=unsupported_response_type");
			return;
		}
		String user = signedInUser(c);
		if (user == null) {
			StringBuilder form = new StringBuilder("<!DOCTYPE html><html><head><title>Stand-in sign in</title></head><body>")
					.append("<h1>Stand-in IAM sign in</h1>")
					.append(c.param("username") != null ? "<p>Wrong user name or password.</p>" : "")
					.append("<form method=\"post\" action=\"").append(c.ex.getRequestURI().getRawPath()).append("\">");
			for (Map.Entry<String, String> e : c.params.entrySet()) {
				if (!e.getKey().equals("username") && !e.getKey().equals("password")) {
					form.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"")
							.append(html(e.getValue())).append("\">");
				}
			}
			form.append("User <input name=\"username\"> Password <input type=\"password\" name=\"password\"> ")
					.append("<button type=\"submit\">Sign in</button></form></body></html>");
			c.text(c.param("username") != null ? 401 : 200, "text/html", form.toString());
			return;
		}
		String session = newId();
		signInSessions.put(session, user);
		c.ex.getResponseHeaders().add("Set-Cookie", SIGN_IN_COOKIE + "=" + session + "; Path=/; HttpOnly");
		Grant code = new Grant();
		code.value = newId();
		code.clientId = clientId;
		code.user = user;
		code.redirectUri = redirectUri;
		code.realm = c.param("realm");
		code.scopes = narrow(c.param("scope"), scopesOf("user", user));
		code.expiresAt = System.currentTimeMillis() + 120000;
		codes.put(code.value, code);
		String state = c.param("state");
		c.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code.value)
				+ (state != null ? "&state=" + encode(state) : ""));
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private boolean revoke(String token) {
		Grant g = token == null ? null : accessTokens.remove(token);
		if (g != null && g.refreshToken != null) {
			refreshTokens.remove(g.refreshToken);
		}
		return g != null;
	}

	private void iamRoutes() {
		on("POST", "/oauth2/access_token", this::tokenEndpoint);
		on("GET", "/oauth2/tokeninfo", this::tokenInfo);
		on("*", "/oauth2/authorize", this::authorize);
		on("GET", "/UI/Logout", c -> {
			String cookies = c.header("Cookie");
			if (cookies != null) {
				for (String part : cookies.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && SIGN_IN_COOKIE.equals(kv[0])) {
						signInSessions.remove(kv[1]);
					}
				}
			}
			c.ex.getResponseHeaders().add("Set-Cookie", SIGN_IN_COOKIE + "=; Path=/; Max-Age=0");
			if (c.param("goto") != null) {
				c.redirect(c.param("goto"));
			} else {
				c.text(200, "text/html", "<html><body>You are signed out of the stand-in IAM.</body></html>");
			}
		});
		on("GET", "/openam/oauth_logout.jsp", c -> c.json(200, map("result", revoke(c.param("access_token")) ? "success" : "failure")));
		on("GET", "(/openam)?/isAlive.jsp", c -> c.text(200, "text/html", "Server is ALIVE: "));
		on("POST", "/openid/token", this::tokenEndpoint);
		on("POST", "/openid/introspect", c -> {
			String[] basic = c.basic();
			if (basic == null || !clientValid(basic[0], basic[1])) {
				c.json(401, error("invalid_client", "Client authentication failed"));
				return;
			}
			Grant g = liveAccessToken(c.param("token"));
			if (g == null) {
				c.json(200, map("active", false));
				return;
			}
			Map<String, Object> m = map("active", true, "scope", String.join(" ", g.scopes), "client_id", g.clientId,
					"token_type", "Bearer", "exp", g.expiresAt / 1000, "realm", g.realm);
			if (g.user != null) {
				m.putAll(userAttributes(g.user));
				m.put("sub", g.user);
				m.put("username", g.user);
			} else {
				m.put("sub", g.clientId);
			}
			c.json(200, m);
		});
		on("GET", "/openid/userinfo", c -> {
			Grant g = liveAccessToken(c.bearer());
			if (g == null || g.user == null) {
				c.json(401, error("invalid_token", "The access token is not valid"));
				return;
			}
			Map<String, Object> m = map("sub", g.user, "username", g.user);
			m.putAll(userAttributes(g.user));
			c.json(200, m);
		});
		on("GET", "/openid/logout", c -> {
			if (!revoke(c.param("id_token"))) {
				c.json(400, error("invalid_token", "unknown token"));
				return;
			}
			c.ex.getResponseHeaders().set("Global-Logout-URL", "http://127.0.0.1:" + getPort() + "/UI/Logout");
			c.json(200, map("logout", "success"));
		});
	}

	// ---------------------------------------------------------------- DMP manager

	private static final String RUNTIME = "/rest/dmp/runtime";
	private static final String SEG = "([^/]+)";

	/** data.solutions[s], data.components[c], data.components[c].instances[i], data.catalog[p] (null if absent). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> dataAt(String... keys) {
		Object node = data;
		for (String k : keys) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<String, Object>) node).get(k);
		}
		return node instanceof Map ? (Map<String, Object>) node : null;
	}

	private static Object field(Map<String, Object> m, String key) {
		return m == null ? null : m.get(key);
	}

	/** Answers the stored value, or 404 when there is none. */
	private static void found(Call c, Object value, String what) throws IOException {
		if (value == null) {
			c.json(404, error("not_found", what));
		} else {
			c.json(200, value);
		}
	}

	/** Service instances by owner ("solution/S" or "instance/C/I"), then by id. */
	private final Map<String, Map<String, Object>> services = new ConcurrentHashMap<String, Map<String, Object>>();
	/** Configuration state (zip) by "C/I": [file name, bytes]. */
	private final Map<String, Object[]> states = new ConcurrentHashMap<String, Object[]>();
	private final Map<String, Map<String, Object>> locks = new ConcurrentHashMap<String, Map<String, Object>>();
	/** What was posted to the POST-only manager paths (command, sync, history), by path. */
	private final Map<String, List<Object>> posted = new ConcurrentHashMap<String, List<Object>>();

	@SuppressWarnings("unchecked")
	private Map<String, Object> servicesOf(String owner) {
		return services.computeIfAbsent(owner, k -> {
			Map<String, Object> m = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
			// services listed in the data file are there from the start
			String[] parts = k.split("/");
			Map<String, Object> node = parts[0].equals("solution") ? dataAt("solutions", parts[1])
					: dataAt("components", parts[1], "instances", parts[2]);
			Object listed = field(node, "services");
			if (listed instanceof List) {
				for (Object o : (List<Object>) listed) {
					m.put(String.valueOf(((Map<String, Object>) o).get("id")), o);
				}
			}
			return m;
		});
	}

	@SuppressWarnings("unchecked")
	private void createService(Call c, String owner) throws IOException {
		if (requireToken(c) == null) {
			return;
		}
		Map<String, Object> service = (Map<String, Object>) c.jsonBody();
		if (service.get("id") == null) {
			service.put("id", newId());
		}
		servicesOf(owner).put(String.valueOf(service.get("id")), service);
		c.json(200, service);
	}

	@SuppressWarnings("unchecked")
	private void serviceById(Call c, String owner, String id) throws IOException {
		if (requireToken(c) == null) {
			return;
		}
		Map<String, Object> store = servicesOf(owner);
		if (c.method().equals("GET")) {
			Object service = store.get(id);
			if (service == null && c.param("solutionId") != null) {
				service = servicesOf("solution/" + c.param("solutionId")).get(id);
			}
			found(c, service, "service " + id);
		} else if (!store.containsKey(id)) {
			c.json(404, error("not_found", "service " + id));
		} else if (c.method().equals("PUT")) {
			Map<String, Object> service = (Map<String, Object>) c.jsonBody();
			service.put("id", id);
			store.put(id, service);
			c.json(200, service);
		} else {
			c.json(200, store.remove(id));
		}
	}

	private void record(Call c, String key, Object entry) throws IOException {
		posted.computeIfAbsent(key, k -> new CopyOnWriteArrayList<Object>()).add(entry);
		c.json(200, entry);
	}

	private void recorded(Call c, String key) throws IOException {
		List<Object> l = posted.get(key);
		c.json(200, l == null ? new ArrayList<Object>() : l);
	}

	private Map<String, Object> liveLock(String componentId) {
		Map<String, Object> lock = locks.get(componentId);
		if (lock != null && ((Long) lock.get("expiresTS")) <= System.currentTimeMillis()) {
			locks.remove(componentId);
			return null;
		}
		return lock;
	}

	/** The roles of a user for a component: posted component users first, then user.NAME.roles.C / .* of the file. */
	@SuppressWarnings("unchecked")
	private List<String> rolesOf(String componentId, String user) {
		List<Object> users = componentUsers.get(componentId);
		if (users != null) {
			for (Object o : users) {
				Map<String, Object> u = (Map<String, Object>) o;
				if (user.equals(u.get("userId")) || user.equals(u.get("userName")) || user.equals(u.get("uid"))) {
					Object roles = u.get("roles");
					if (roles instanceof List) {
						List<String> result = new ArrayList<String>();
						for (Object r : (List<Object>) roles) {
							result.add(String.valueOf(r));
						}
						return result;
					}
					return u.get("role") != null ? new ArrayList<String>(Arrays.asList(String.valueOf(u.get("role")))) : new ArrayList<String>();
				}
			}
		}
		String roles = config.getProperty("user." + user + ".roles." + componentId, config.getProperty("user." + user + ".roles.*", ""));
		return roles.trim().isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(roles.trim().split("\\s*,\\s*")));
	}

	private void managerRoutes() {
		// solutions
		on("GET", RUNTIME + "/solutions/" + SEG + "/admLog", c -> {
			if (requireToken(c) != null) {
				Object settings = field(dataAt("solutions", c.path(1)), "admLog");
				c.json(200, settings != null ? settings : map("solutionId", c.path(1), "admLogSettings", new ArrayList<Object>()));
			}
		});
		on("GET", RUNTIME + "/solutions/" + SEG + "/admLog/eventEnabled", this::admLogEventEnabled);
		on("GET", RUNTIME + "/solutions/" + SEG + "/admRegistrationInfo", c -> {
			if (requireToken(c) != null) {
				Map<String, Object> byEnv = dataAt("solutions", c.path(1), "admRegistrationInfo");
				String env = c.param("env") != null ? c.param("env") : "default";
				found(c, byEnv == null ? null : (byEnv.containsKey(env) ? byEnv.get(env) : byEnv.get("default")),
						"ADM registration info of solution " + c.path(1) + " for env " + env);
			}
		});
		on("*", RUNTIME + "/solutions/" + SEG + "/services", c -> {
			if (c.method().equals("POST")) {
				createService(c, "solution/" + c.path(1));
			} else if (requireToken(c) != null) {
				c.json(200, new ArrayList<Object>(servicesOf("solution/" + c.path(1)).values()));
			}
		});
		on("*", RUNTIME + "/solutions/" + SEG + "/services/" + SEG, c -> serviceById(c, "solution/" + c.path(1), c.path(2)));

		// components and their instances
		String instance = RUNTIME + "/components/" + SEG + "/instances/" + SEG;
		on("GET", RUNTIME + "/components/" + SEG + "/instances", c -> {
			if (requireToken(c) == null) {
				return;
			}
			List<Object> result = new ArrayList<Object>();
			Map<String, Object> instances = dataAt("components", c.path(1), "instances");
			if (instances != null) {
				for (Map.Entry<String, Object> e : instances.entrySet()) {
					result.add(map("id", e.getKey(), "componentId", c.path(1), "url", field(dataAt("components", c.path(1), "instances", e.getKey()), "url")));
				}
			}
			c.json(200, result);
		});
		on("GET", instance + "/component.json", c -> {
			if (requireToken(c) != null) {
				found(c, field(dataAt("components", c.path(1), "instances", c.path(2)), "component.json"), "instance " + c.path(2));
			}
		});
		on("GET", instance + "/executionContext", c -> {
			if (requireToken(c) != null) {
				found(c, field(dataAt("components", c.path(1), "instances", c.path(2)), "executionContext"), "instance " + c.path(2));
			}
		});
		on("*", instance + "/state", c -> {
			if (requireToken(c) == null) {
				return;
			}
			String key = c.path(1) + "/" + c.path(2);
			if (c.method().equals("POST")) {
				for (Part part : Part.parse(c)) {
					if ("file".equals(part.name)) {
						states.put(key, new Object[] { part.fileName != null ? part.fileName : "configState", part.data });
						c.json(200, map("componentId", c.path(1), "instanceId", c.path(2), "size", part.data.length));
						return;
					}
				}
				c.json(400, error("invalid_request", "a multipart part named file is required"));
			} else {
				Object[] state = states.get(key);
				if (state == null) {
					c.empty(204);
				} else {
					c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + state[0] + "\"");
					c.bytes(200, "application/octet-stream", (byte[]) state[1]);
				}
			}
		});
		on("*", RUNTIME + "/components/" + SEG + "/lock", this::lock);
		on("*", instance + "/services", c -> {
			if (c.method().equals("POST")) {
				createService(c, "instance/" + c.path(1) + "/" + c.path(2));
			} else if (requireToken(c) != null) {
				c.json(200, new ArrayList<Object>(servicesOf("instance/" + c.path(1) + "/" + c.path(2)).values()));
			}
		});
		on("*", instance + "/services/" + SEG, c -> serviceById(c, "instance/" + c.path(1) + "/" + c.path(2), c.path(3)));
		on("GET", instance + "/assets", c -> {
			if (requireToken(c) != null) {
				Object assets = field(dataAt("components", c.path(1), "instances", c.path(2)), "assets");
				c.json(200, assets != null ? assets : new ArrayList<Object>());
			}
		});
		// an asset's content: data ...instances.I.assetFiles.NAME (a text), below it a sub-asset path
		on("GET", instance + "/assets/(.+)", c -> {
			if (requireToken(c) != null) {
				Map<String, Object> files = dataAt("components", c.path(1), "instances", c.path(2), "assetFiles");
				Object content = files == null ? null : files.get(c.path(3));
				if (content == null) {
					c.json(404, error("not_found", "asset " + c.path(3)));
				} else {
					String fileName = c.path(3).substring(c.path(3).lastIndexOf('/') + 1);
					c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
					c.bytes(200, "application/octet-stream", String.valueOf(content).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		on("*", instance + "/command", c -> {
			if (requireToken(c) != null) {
				if (c.method().equals("POST")) {
					record(c, c.ex.getRequestURI().getPath(), c.jsonBody());
				} else {
					recorded(c, c.ex.getRequestURI().getPath());
				}
			}
		});
		on("*", instance + "/sync", c -> {
			if (requireToken(c) != null) {
				if (c.method().equals("POST")) {
					record(c, c.ex.getRequestURI().getPath(), map("fromGearUUID", c.param("fromGearUUID"), "time", System.currentTimeMillis()));
				} else {
					recorded(c, c.ex.getRequestURI().getPath());
				}
			}
		});
		on("*", RUNTIME + "/components/" + SEG + "/history", c -> {
			if (requireToken(c) != null) {
				if (c.method().equals("POST")) {
					record(c, c.ex.getRequestURI().getPath(), c.jsonBody());
				} else {
					recorded(c, c.ex.getRequestURI().getPath());
				}
			}
		});
		on("GET", RUNTIME + "/catalog/" + SEG + "/component.json", c -> {
			if (requireToken(c) != null) {
				found(c, dataAt("catalog", c.path(1)), "prototype " + c.path(1));
			}
		});
		// component users (posted through ADM, see admRoutes) and the roles of one user
		on("GET", RUNTIME + "/components/" + SEG + "/users/" + SEG + "/roles", c -> {
			if (requireToken(c) != null) {
				c.json(200, rolesOf(c.path(1), c.path(2)));
			}
		});
	}

	private void admLogEventEnabled(Call c) throws IOException {
		if (requireToken(c) == null) {
			return;
		}
		boolean enabled = false;
		Object settings = field(dataAt("solutions", c.path(1), "admLog"), "admLogSettings");
		if (settings instanceof List) {
			for (Object perEnv : (List<?>) settings) {
				Map<?, ?> env = (Map<?, ?>) perEnv;
				if (String.valueOf(env.get("env")).equals(c.param("env")) && env.get("settings") instanceof List) {
					for (Object o : (List<?>) env.get("settings")) {
						Map<?, ?> setting = (Map<?, ?>) o;
						if (String.valueOf(setting.get("producer")).equals(c.param("producer"))
								&& String.valueOf(setting.get("eventId")).equals(c.param("eventId"))) {
							enabled = Boolean.TRUE.equals(setting.get("enabled"));
						}
					}
				}
			}
		}
		c.json(200, map("producer", c.param("producer"), "eventId", c.param("eventId"), "enabled", enabled));
	}

	private void lock(Call c) throws IOException {
		Grant g = requireToken(c);
		if (g == null) {
			return;
		}
		String componentId = c.path(1);
		String key = c.param("key");
		synchronized (locks) {
			Map<String, Object> lock = liveLock(componentId);
			boolean keyMatches = lock != null && key != null && key.equals(lock.get("key"));
			if (c.method().equals("POST")) {
				if (lock != null && !keyMatches) {
					c.json(409, error("conflict", "component " + componentId + " is locked"));
					return;
				}
				long now = System.currentTimeMillis();
				lock = map("id", componentId, "key", key, "createdBy", subject(g), "createdTS", now,
						"expiresTS", now + Long.parseLong(c.param("duration") != null ? c.param("duration") : "60000"));
				locks.put(componentId, lock);
				c.json(200, lock);
			} else if (c.method().equals("GET")) {
				if (lock == null || (key != null && !keyMatches)) {
					c.empty(200);
				} else {
					c.json(200, lock);
				}
			} else if (c.method().equals("DELETE")) {
				if (lock != null && key != null && !keyMatches) {
					c.json(409, error("conflict", "the lock of component " + componentId + " has another key"));
					return;
				}
				locks.remove(componentId);
				c.empty(200);
			} else {
				c.json(405, error("method_not_allowed", c.method()));
			}
		}
	}

	/** One part of a multipart/form-data body. */
	static final class Part {
		String name;
		String fileName;
		String contentType;
		byte[] data;

		static List<Part> parse(Call c) {
			List<Part> parts = new ArrayList<Part>();
			String type = c.header("Content-Type");
			int b = type == null ? -1 : type.indexOf("boundary=");
			if (b < 0) {
				return parts;
			}
			String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			// ISO-8859-1 keeps one char per byte, so binary parts survive the split
			String body = new String(c.body, StandardCharsets.ISO_8859_1);
			for (String chunk : body.split(Pattern.quote(boundary))) {
				int headerEnd = chunk.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue;
				}
				Part p = new Part();
				for (String line : chunk.substring(0, headerEnd).split("\r\n")) {
					String lower = line.toLowerCase();
					if (lower.startsWith("content-disposition:")) {
						Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(line);
						Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
						p.name = name.find() ? name.group(1) : null;
						p.fileName = file.find() ? file.group(1) : null;
					} else if (lower.startsWith("content-type:")) {
						p.contentType = line.substring(13).trim();
					}
				}
				String content = chunk.substring(headerEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				p.data = content.getBytes(StandardCharsets.ISO_8859_1);
				parts.add(p);
			}
			return parts;
		}
	}

	// ---------------------------------------------------------------- ADM

	private final Map<String, List<Object>> admEvents = new ConcurrentHashMap<String, List<Object>>();
	private final Map<String, Object> registrations = new ConcurrentHashMap<String, Object>();
	private final Map<String, Object> payloads = new ConcurrentHashMap<String, Object>();
	private final Map<String, List<Object>> componentUsers = new ConcurrentHashMap<String, List<Object>>();
	private final List<Object> admUsers = new CopyOnWriteArrayList<Object>();

	private void eventStore(String path) {
		on("*", path, c -> {
			if (requireToken(c) == null) {
				return;
			}
			List<Object> events = admEvents.computeIfAbsent(path, k -> new CopyOnWriteArrayList<Object>());
			if (c.method().equals("POST")) {
				Object event = c.jsonBody();
				events.add(event);
				c.json(200, event);
			} else {
				c.json(200, events);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void admRoutes() {
		eventStore("/rest/coreevent");
		eventStore("/rest/componentevent");
		eventStore("/rest/evalevent");
		on("GET", "/rest/coreevent/" + SEG, c -> {
			if (requireToken(c) == null) {
				return;
			}
			List<Object> events = admEvents.get("/rest/coreevent");
			if (events != null) {
				for (Object e : events) {
					if (c.path(1).equals(((Map<String, Object>) e).get("eventId"))) {
						c.json(200, e);
						return;
					}
				}
			}
			c.json(404, error("not_found", "event " + c.path(1)));
		});
		on("POST", "/rest/componentInstance", c -> {
			if (requireToken(c) != null) {
				Map<String, Object> info = (Map<String, Object>) c.jsonBody();
				registrations.put(String.valueOf(info.get("componentId")), info);
				c.json(200, info);
			}
		});
		on("*", "/rest/componentInstance/" + SEG, c -> {
			if (requireToken(c) == null) {
				return;
			}
			if (c.method().equals("PUT")) {
				payloads.put(c.path(1), c.jsonBody());
				c.json(200, payloads.get(c.path(1)));
			} else if (c.method().equals("DELETE")) {
				found(c, registrations.remove(c.path(1)), "registration " + c.path(1));
			} else {
				found(c, registrations.get(c.path(1)), "registration " + c.path(1));
			}
		});
		on("GET", RUNTIME + "/components/" + SEG + "/instances/" + SEG + "/payloadMetadata", c -> {
			if (requireToken(c) != null) {
				Object payload = payloads.containsKey(c.path(2)) ? payloads.get(c.path(2)) : payloads.get(c.path(1));
				found(c, payload, "payload metadata of instance " + c.path(2));
			}
		});
		on("*", RUNTIME + "/components/" + SEG + "/users", c -> {
			if (requireToken(c) == null) {
				return;
			}
			if (c.method().equals("POST")) {
				componentUsers.put(c.path(1), new CopyOnWriteArrayList<Object>((List<Object>) c.jsonBody()));
			}
			List<Object> users = componentUsers.get(c.path(1));
			c.json(200, users != null ? users : new ArrayList<Object>());
		});
		on("DELETE", RUNTIME + "/components/" + SEG, c -> {
			if (requireToken(c) != null) {
				found(c, componentUsers.remove(c.path(1)), "users of component " + c.path(1));
			}
		});
		on("POST", RUNTIME + "/user", c -> {
			Grant g = requireToken(c);
			if (g == null) {
				return;
			}
			if (!g.scopes.contains(SUPER_ADMIN_SCOPE)) {
				c.json(403, error("forbidden", "registering a user needs the " + SUPER_ADMIN_SCOPE + " scope"));
				return;
			}
			Object user = c.jsonBody();
			admUsers.add(user);
			c.json(200, user);
		});
	}

	private static final String SUPER_ADMIN_SCOPE = "SUPER_ADMIN_METHOD:SUPER_ADMIN_FQDN";

	// ---------------------------------------------------------------- function-factory component

	/** Functions by id; each is the FunctionDescriptor JSON plus what was pushed to it. */
	private final Map<String, Map<String, Object>> functions = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());
	private final Map<String, Map<String, byte[]>> interfaceJars = new ConcurrentHashMap<String, Map<String, byte[]>>();

	private String factoryUrl() {
		return config.getProperty("factory.url", "rest/functions");
	}

	/** The factory's function, or null after answering 404. */
	private Map<String, Object> function(Call c, String id) throws IOException {
		Map<String, Object> f = functions.get(id);
		if (f == null) {
			c.json(404, map("message", "No such function: " + id, "messageDetails", c.ex.getRequestURI().getPath()));
		}
		return f;
	}

	@SuppressWarnings("unchecked")
	private void functionFactoryRoutes() {
		String factoryId = config.getProperty("factory.id", "standin-function-factory");
		String factory = "/" + factoryUrl();
		on("GET", "/rest/dmp/component.json", c -> {
			Map<String, Object> contribution = map("kind", "factory", "type", "function", "id", factoryId,
					"name", config.getProperty("factory.name", factoryId), "url", factoryUrl(),
					"interfaces", Arrays.asList(config.getProperty("factory.interfaces", "").trim().split("[\\s,]+")));
			c.json(200, map("id", config.getProperty("factory.component.id", "standin-function-component"),
					"name", "Stand-in function-factory component", "version", "1.0.0",
					"contributions", Collections.singletonList(contribution)));
		});
		on("GET", "/rest/dmp/invalidateSession", c -> c.empty(200));
		on("*", factory, c -> {
			if (requireToken(c) == null) {
				return;
			}
			if (c.method().equals("POST")) {
				Map<String, Object> request = (Map<String, Object>) c.jsonBody();
				if (request == null || !factoryId.equals(request.get("factory")) || request.get("name") == null) {
					c.json(400, map("message", "A function needs the factory " + factoryId + " and a name"));
					return;
				}
				String id = newId();
				Map<String, Object> f = map("id", id, "name", request.get("name"), "description", request.get("description"),
						"factory", factoryId, "url", factoryUrl() + "/" + id, "configure", true, "pushInterface", true, "artifact", true);
				functions.put(id, f);
				c.json(201, f);
			} else if (c.method().equals("GET")) {
				synchronized (functions) {
					c.json(200, map("functions", new ArrayList<Object>(functions.values())));
				}
			} else {
				c.json(405, map("message", c.method() + " not allowed"));
			}
		});
		on("*", factory + "/" + SEG, c -> {
			if (requireToken(c) == null) {
				return;
			}
			Map<String, Object> f = function(c, c.path(1));
			if (f == null) {
				return;
			}
			if (c.method().equals("GET")) {
				c.json(200, f);
			} else if (c.method().equals("PUT")) {
				Map<String, Object> update = (Map<String, Object>) c.jsonBody();
				if (update.get("name") != null) {
					f.put("name", update.get("name"));
				}
				if (update.containsKey("description")) {
					f.put("description", update.get("description"));
				}
				c.json(200, f);
			} else if (c.method().equals("DELETE")) {
				functions.remove(c.path(1));
				interfaceJars.remove(c.path(1));
				c.empty(204);
			} else {
				c.json(405, map("message", c.method() + " not allowed"));
			}
		});
		on("GET", factory + "/" + SEG + "/configuration", c -> {
			if (requireToken(c) != null && function(c, c.path(1)) != null) {
				Map<String, Object> f = functions.get(c.path(1));
				c.text(200, "text/html", "<html><body><h1>Configure " + html(String.valueOf(f.get("name"))) + "</h1></body></html>");
			}
		});
		on("*", factory + "/" + SEG + "/interface", c -> {
			if (requireToken(c) == null) {
				return;
			}
			Map<String, Object> f = function(c, c.path(1));
			if (f == null) {
				return;
			}
			if (c.method().equals("POST")) {
				Map<String, byte[]> jars = new LinkedHashMap<String, byte[]>();
				String interfaceName = null;
				for (Part p : Part.parse(c)) {
					if ("interface".equals(p.name)) {
						interfaceName = (String) ((Map<String, Object>) Json.parse(new String(p.data, StandardCharsets.UTF_8))).get("interfaceName");
					} else if ("interfaceJars".equals(p.name)) {
						jars.put(p.fileName, p.data);
					}
				}
				if (interfaceName == null) {
					c.json(400, map("message", "The multipart part 'interface' with an interfaceName is required"));
					return;
				}
				f.put("interface", interfaceName);
				interfaceJars.put(c.path(1), jars);
				c.empty(204);
			} else if (f.get("interface") == null) {
				c.json(404, map("message", "No interface was pushed to function " + c.path(1)));
			} else {
				c.json(200, map("interfaceName", f.get("interface"), "jars", new ArrayList<String>(interfaceJars.get(c.path(1)).keySet())));
			}
		});
		on("GET", factory + "/" + SEG + "/artifact", c -> {
			if (requireToken(c) == null || function(c, c.path(1)) == null) {
				return;
			}
			Map<String, byte[]> jars = interfaceJars.get(c.path(1));
			if (jars == null) {
				c.json(400, map("message", "Function " + c.path(1) + " has no interface to build an artifact from",
						"generationErrors", Collections.singletonList(map("message", "no interface pushed"))));
				return;
			}
			List<Object> assets = new ArrayList<Object>();
			for (String jar : jars.keySet()) {
				assets.add(map("url", factoryUrl() + "/" + c.path(1) + "/assets/" + encode(jar), "fileName", jar, "type", "jar"));
			}
			c.json(200, map("targetPlatform", c.param("targetPlatform") != null ? c.param("targetPlatform") : "JAVA", "assets", assets));
		});
		on("GET", factory + "/" + SEG + "/assets/" + SEG, c -> {
			if (requireToken(c) == null || function(c, c.path(1)) == null) {
				return;
			}
			Map<String, byte[]> jars = interfaceJars.get(c.path(1));
			byte[] jar = jars == null ? null : jars.get(c.path(2));
			if (jar == null) {
				c.json(404, map("message", "No asset " + c.path(2)));
			} else {
				c.bytes(200, "application/java-archive", jar);
			}
		});
		on("GET", factory + "/" + SEG + "/validation", c -> {
			if (requireToken(c) == null || function(c, c.path(1)) == null) {
				return;
			}
			if (interfaceJars.get(c.path(1)) == null) {
				c.json(400, map("message", "Function " + c.path(1) + " is not valid: no interface was pushed"));
			} else {
				c.empty(204);
			}
		});
	}

	// ---------------------------------------------------------------- Zipkin

	private final List<Object> spans = new CopyOnWriteArrayList<Object>();

	@SuppressWarnings("unchecked")
	private void zipkinRoutes() {
		on("POST", "/api/v2/spans", c -> {
			Object received = c.jsonBody();
			if (received instanceof List) {
				spans.addAll((List<Object>) received);
			}
			c.empty(202);
		});
		// Zipkin's read API: the spans received, grouped by trace
		on("GET", "/api/v2/traces", c -> {
			Map<Object, List<Object>> traces = new LinkedHashMap<Object, List<Object>>();
			for (Object span : spans) {
				traces.computeIfAbsent(((Map<String, Object>) span).get("traceId"), k -> new ArrayList<Object>()).add(span);
			}
			c.json(200, new ArrayList<Object>(traces.values()));
		});
	}

	// ---------------------------------------------------------------- JSON (just enough, JDK only)

	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			j.ws();
			Object v = j.value();
			j.ws();
			if (j.i != j.s.length()) {
				throw new IllegalArgumentException("trailing text in JSON at " + j.i);
			}
			return v;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			if (i >= s.length()) {
				throw new IllegalArgumentException("unexpected end of JSON");
			}
			char ch = s.charAt(i);
			if (ch == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					ws();
					m.put(k, value());
					ws();
					if (s.charAt(i) == ',') {
						i++;
						continue;
					}
					expect('}');
					return m;
				}
			}
			if (ch == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					ws();
					l.add(value());
					ws();
					if (s.charAt(i) == ',') {
						i++;
						continue;
					}
					expect(']');
					return l;
				}
			}
			if (ch == '"') {
				return string();
			}
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String num = s.substring(start, i);
			if (num.isEmpty()) {
				throw new IllegalArgumentException("bad JSON at " + start);
			}
			if (num.contains(".") || num.contains("e") || num.contains("E")) {
				return Double.valueOf(num);
			}
			return Long.valueOf(num);
		}

		private void expect(char ch) {
			if (i >= s.length() || s.charAt(i) != ch) {
				throw new IllegalArgumentException("expected '" + ch + "' in JSON at " + i);
			}
			i++;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char ch = s.charAt(i++);
				if (ch == '"') {
					return b.toString();
				}
				if (ch == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(ch);
				}
			}
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		@SuppressWarnings("unchecked")
		private static void write(Object v, StringBuilder b) {
			if (v == null) {
				b.append("null");
			} else if (v instanceof String) {
				quote((String) v, b);
			} else if (v instanceof Number || v instanceof Boolean) {
				b.append(v);
			} else if (v instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
					if (!first) {
						b.append(',');
					}
					first = false;
					quote(e.getKey(), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (v instanceof Iterable) {
				b.append('[');
				boolean first = true;
				for (Object o : (Iterable<Object>) v) {
					if (!first) {
						b.append(',');
					}
					first = false;
					write(o, b);
				}
				b.append(']');
			} else {
				quote(v.toString(), b);
			}
		}

		private static void quote(String s, StringBuilder b) {
			b.append('"');
			for (int k = 0; k < s.length(); k++) {
				char ch = s.charAt(k);
				switch (ch) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (ch < 0x20) {
						b.append(String.format("\\u%04x", (int) ch));
					} else {
						b.append(ch);
					}
				}
			}
			b.append('"');
		}
	}
}
