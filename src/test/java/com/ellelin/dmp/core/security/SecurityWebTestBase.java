package com.ellelin.dmp.core.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.AfterClass;

import com.ellelin.dmp.StandInTestBase;

/**
 * The stand-in IAM / DMP manager and an embedded Jetty for the web security jobs. Settings go to system properties.
 */
public abstract class SecurityWebTestBase extends StandInTestBase {

	protected static Server jetty;
	protected static String app;

	/** Starts the stand-in and sets the settings the security layer reads (the component is client dmp-example). */
	protected static void startStandIn() throws IOException {
		StandInTestBase.startStandIn();
		System.setProperty("DMP_COMPONENTS_USER_ROLE_URL_PREFIX", base + "/rest/dmp/runtime/components");
		System.setProperty("DMP_COMPONENT_UUID", "dmp-example");
		System.setProperty("TOKEN_IO_HANDLER_LIST", "Header,Cookie");
		System.setProperty("TOKEN_IO_HANDLER_Header", "com.ellelin.dmp.core.security.token.io.HeaderTokenHandler");
		System.setProperty("TOKEN_IO_HANDLER_Cookie", "com.ellelin.dmp.core.security.token.io.DMPCookieTokenHandler"
				+ "|JSON_COOKIE_NAME=dmp_oauth|LEGACY_ACCESS_TOKEN=dmp_at|LEGACY_REFRESH_TOKEN=dmp_rt");
		System.setProperty("AUTH_TOKEN_HANDLER", "Cookie");
		System.setProperty("IS_COOKIE_SECURE", "false");
	}

	/** Picks the port of the app, so that settings can name it before it starts. */
	protected static void pickAppPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			app = "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	protected static void startJetty(ServletContextHandler context) throws Exception {
		if (app == null) {
			pickAppPort();
		}
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		connector.setPort(new URL(app).getPort());
		jetty.addConnector(connector);
		jetty.setHandler(context);
		jetty.start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		if (jetty != null) {
			jetty.stop();
		}
	}

	/** Answers with the name of the request's principal. */
	public static class PageServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("page of " + (req.getUserPrincipal() == null ? null : req.getUserPrincipal().getName()));
		}
	}

	/** A token of the stand-in IAM: password grant for a user, client credentials without one. */
	protected static JSONObject token(String user, String password) throws IOException {
		String query = user == null ? "grant_type=client_credentials"
				: "grant_type=password&username=" + user + "&password=" + URLEncoder.encode(password, "UTF-8");
		Reply reply = call("POST", base + "/oauth2/access_token?" + query, null,
				"Authorization", "Basic " + base64("dmp-example:example-secret"));
		return new JSONObject(reply.body);
	}

	protected static String base64(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	/** The Authorization header DMP endpoints read: Bearer and the base64 of the access token. */
	protected static String bearer(String accessToken) {
		return "Bearer " + base64(accessToken);
	}

	protected static class Reply {
		int status;
		String body;
		Map<String, List<String>> headers;

		String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (name.equalsIgnoreCase(e.getKey())) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		/** NAME=VALUE of the Set-Cookie headers (deleted cookies included). */
		List<String> cookies() {
			List<String> cookies = new ArrayList<>();
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
					for (String c : e.getValue()) {
						cookies.add(c.split(";")[0]);
					}
				}
			}
			return cookies;
		}
	}

	/** One request, redirects not followed; headers as name, value pairs. */
	protected static Reply call(String method, String url, String body, String... headers) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		for (int i = 0; i + 1 < headers.length; i += 2) {
			con.addRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		Reply reply = new Reply();
		reply.status = con.getResponseCode();
		reply.headers = con.getHeaderFields();
		InputStream in = reply.status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		}
		reply.body = bytes.toString("UTF-8");
		return reply;
	}
}
