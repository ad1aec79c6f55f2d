package com.ellelin.dmp.context.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPUserPrincipal;
import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.context.lifecycle.ComponentCommitRequest;
import com.ellelin.dmp.context.lifecycle.ComponentCommitResponse;
import com.ellelin.dmp.context.lifecycle.ComponentLifecycleException;
import com.ellelin.dmp.context.lifecycle.ComponentLifecycleHandler;
import com.ellelin.dmp.context.lifecycle.ComponentPostCommitRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPostCommitResponse;
import com.ellelin.dmp.context.lifecycle.ComponentPostPullRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPostPullResponse;
import com.ellelin.dmp.context.lifecycle.ComponentPreCommitRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPreCommitResponse;
import com.ellelin.dmp.context.lifecycle.ComponentPrePullRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPrePullResponse;
import com.ellelin.dmp.context.lifecycle.ComponentPullRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPullResponse;
import com.ellelin.dmp.context.lifecycle.ComponentSyncRequest;
import com.ellelin.dmp.context.lifecycle.ComponentSyncResponse;
import com.ellelin.dmp.context.web.gzip.GZIP2WayFilter;
import com.ellelin.dmp.context.web.wsdl.FilterWSDL;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.functions.MeteringLabels;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DMP filter pipeline in Jetty as a component's web app starts it: the Servlet3FilterConfigurator listener,
 * the component's servlet, and (context-param DMPSecurityFilter) the component's own security filter.
 */
public class DMPFilterPipelineTest extends StandInTestBase {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Server jetty;
	private static ServletContextHandler context;
	private static String url;
	private static File dmpInf;

	/** The component's servlet: echoes method, path, body, and the request's DMP context. */
	public static class EchoServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			DMPContext dmp = DMPContext.getContext();
			DMPUserPrincipal principal = dmp.getSecurityContext().getUserPrincipal();
			brave.Span span = brave.Tracing.currentTracer().currentSpan();
			res.setHeader("X-Test-TraceId", span == null ? null : span.context().traceIdString());
			res.setContentType("text/plain");
			res.getWriter().print(req.getMethod() + " " + req.getPathInfo() + " " + read(req.getInputStream())
					+ "|" + (principal == null ? null : principal.getUserId())
					+ "|" + dmp.getComponentContext().getSolutionUUID()
					+ "|" + dmp.getMeteringContext().get(MeteringLabels.TENANT_ID));
		}
	}

	/** The component's security filter: the caller named in X-Test-User (dmp-example is the component's client). */
	public static class TestSecurityFilter implements Filter {
		@Override
		public void init(FilterConfig filterConfig) {
		}

		@Override
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			final String user = ((HttpServletRequest) req).getHeader("X-Test-User");
			if (user == null) {
				chain.doFilter(req, res);
				return;
			}
			final Principal principal = new FicoDMPUserPrincipal(new JSONObject().put("uid", user)
					.put("isClientApplication", "dmp-example".equals(user)));
			chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) req) {
				@Override
				public Principal getUserPrincipal() {
					return principal;
				}
			}, res);
		}

		@Override
		public void destroy() {
		}
	}

	/** The component's lifecycle handler: records the requests, asks for a restart or fails when told to. */
	static class RecordingHandler extends ComponentLifecycleHandler {
		final List<Object> requests = new ArrayList<>();
		volatile boolean restart;
		volatile boolean fail;

		RecordingHandler() {
			super("echo");
		}

		private boolean record(Object request) throws ComponentLifecycleException {
			requests.add(request);
			if (fail) {
				throw new ComponentLifecycleException("refused by the handler");
			}
			return restart;
		}

		@Override
		public ComponentDescriptor getComponentDescriptor() {
			return null;
		}

		@Override
		public ComponentPreCommitResponse preCommit(ComponentPreCommitRequest request) throws ComponentLifecycleException {
			record(request);
			return ComponentPreCommitResponse.OK;
		}

		@Override
		public ComponentCommitResponse commit(ComponentCommitRequest request) throws ComponentLifecycleException {
			record(request);
			return ComponentCommitResponse.OK;
		}

		@Override
		public ComponentPostCommitResponse postCommit(ComponentPostCommitRequest request) throws ComponentLifecycleException {
			return new ComponentPostCommitResponse(record(request));
		}

		@Override
		public ComponentPrePullResponse prePull(ComponentPrePullRequest request) throws ComponentLifecycleException {
			record(request);
			return ComponentPrePullResponse.OK;
		}

		@Override
		public ComponentPullResponse pull(ComponentPullRequest request) throws ComponentLifecycleException {
			return new ComponentPullResponse(record(request));
		}

		@Override
		public ComponentPostPullResponse postPull(ComponentPostPullRequest request) throws ComponentLifecycleException {
			return new ComponentPostPullResponse(record(request));
		}

		@Override
		public ComponentSyncResponse sync(ComponentSyncRequest request) throws ComponentLifecycleException {
			return new ComponentSyncResponse(record(request));
		}
	}

	private static final RecordingHandler handler = new RecordingHandler();

	@BeforeClass
	public static void start() throws Exception {
		startStandIn();
		File dataDir = folder.newFolder("data");
		dmpInf = new File(dataDir, "DMP-INF");
		dmpInf.mkdirs();
		System.setProperty("DMP_DATA_DIR", dataDir.getPath());
		System.setProperty("DMP_ZIPKIN_URL", base + "/api/v2/spans");
		System.setProperty("DMP_HEALTH_CHECK_URL", base + "/health");
		System.setProperty("COMPONENT_TITLE", "Echo component");
		System.setProperty("DMP_DISABLE_AUTO_STATE", "true"); // the state push of a commit is the component context's job
		System.setProperty("DMP_ZIPKIN_SAMPLING_PERCENT", "100");
		System.setProperty(DMPReadyCheckFilter.class.getName(), "true");

		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		context = new ServletContextHandler();
		context.setContextPath("/");
		context.setInitParameter("DMPSecurityFilter", TestSecurityFilter.class.getName());
		context.addEventListener(new Servlet3FilterConfigurator());
		context.addServlet(EchoServlet.class, "/echo/*");
		jetty.setHandler(context);
		jetty.start();
		url = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		DMPContext.getContext().getComponentContext().addComponentLifecycleHandler(handler);
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}

	static HttpURLConnection call(String method, String path, String user, String body, String... headers)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		connection.setRequestMethod(method);
		if (user != null) {
			connection.setRequestProperty("X-Test-User", user);
		}
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	static String text(HttpURLConnection connection) throws IOException {
		return read(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
	}

	@Test
	public void listenerRegistersDMPFilterWhichRunsItsChain() throws Exception {
		DMPFilter dmpFilter = (DMPFilter) context.getServletHandler().getFilter("DMPFilter").getFilter();
		List<Class<?>> chain = new ArrayList<>();
		for (Filter filter : dmpFilter.getFilters()) {
			chain.add(filter.getClass());
		}
		assertEquals(8, chain.size());
		assertEquals(DMPReadyCheckFilter.class, chain.get(0)); // it waited for the stand-in's health URL
		assertEquals(GZIP2WayFilter.class, chain.get(1));
		assertEquals(TestSecurityFilter.class, chain.get(3));
		assertEquals(java.util.Arrays.asList(DMPContextFilter.class, DMPComponentLCMFilter.class, FilterWSDL.class,
				DMPBatchFilter.class), chain.subList(4, 8));

		HttpURLConnection echo = call("POST", "/echo/x", "dmp-example", "hello");
		assertEquals(200, echo.getResponseCode());
		assertTrue(text(echo).startsWith("POST /x hello|dmp-example|"));
	}

	@Test
	public void maintenanceEndpoints() throws Exception {
		HttpURLConnection alive = call("GET", "/health", null, null);
		assertEquals(200, alive.getResponseCode());
		assertEquals("1", text(alive));
		assertEquals(204, call("GET", "/rest/dmp/ping", null, null).getResponseCode());
		assertTrue(text(call("GET", "/rest/dmp/stats", null, null)).contains("DMPContextFilter.count"));
		HttpURLConnection prometheus = call("GET", "/rest/dmp/stats/prometheus", null, null);
		assertEquals(200, prometheus.getResponseCode());
		assertTrue(prometheus.getContentType().startsWith("text/plain"));
		assertTrue(text(call("GET", "/rest/dmp/health", null, null)).contains("HealthCheckDisk"));
		HttpURLConnection scan = call("POST", "/rest/dmp/health", null, "");
		assertEquals(202, scan.getResponseCode());
		assertTrue(text(scan).contains("scanId"));
	}

	/** The settings endpoint answers the component's client and refuses anybody else. */
	@Test
	public void envAnswersOnlyTheComponentClient() throws Exception {
		assertEquals("dmp-example", text(call("GET", "/rest/dmp/env/CLIENT_ID", "dmp-example", null)));
		assertEquals(403, call("GET", "/rest/dmp/env/CLIENT_ID", "bob", null).getResponseCode());
		assertEquals(403, call("GET", "/rest/dmp/env/CLIENT_ID", null, null).getResponseCode());

		assertEquals(200, call("POST", "/rest/dmp/env/GREETING", "dmp-example", "hi", "Content-Type", "text/plain").getResponseCode());
		assertEquals("hi", text(call("GET", "/rest/dmp/env/GREETING", "dmp-example", null)));
		assertEquals(415, call("POST", "/rest/dmp/env", "dmp-example", "{}", "Content-Type", "text/plain").getResponseCode());
	}

	/** Solution id, impersonation by the component's client (not by a user), metering header. */
	@Test
	public void perRequestContext() throws Exception {
		String metering = Base64.getEncoder().encodeToString("acme  sol-9".getBytes(StandardCharsets.UTF_8));
		assertEquals("GET /solutionid/S1 |carol|S1|acme", text(call("GET", "/echo/solutionid/S1", "dmp-example", null,
				"X-DMP-Username", "carol", "X-Fico-Metering", metering)));
		assertEquals("GET /y |bob|S2|null", text(call("GET", "/echo/y?solutionid=S2", "bob", null,
				"X-DMP-Username", "carol")));
	}

	@Test
	public void batchOfTwoPartsAnswersBothInOneReply() throws Exception {
		String body = "preamble\r\n--b\r\nContent-Type: text/plain\r\n\r\none\r\n--b\r\n\r\ntwo\r\n--b--";
		HttpURLConnection batch = call("POST", "/echo/batch", "dmp-example", body, "dmp-batch", "true; boundary=b");
		assertEquals(200, batch.getResponseCode());
		assertEquals("true; boundary=$dmpboundary$", batch.getHeaderField("dmp-batch"));
		String reply = text(batch);
		assertTrue(reply, reply.matches("(?s)\r\n--\\$dmpboundary\\$\r\nHTTP/1.1 200 OK\r\n\r\nPOST /batch one\\|.*"
				+ "\r\n--\\$dmpboundary\\$\r\nHTTP/1.1 200 OK\r\n\r\nPOST /batch two\\|.*\r\n--\\$dmpboundary\\$--"));

		assertEquals(400, call("POST", "/echo/batch", null, body, "dmp-batch", "true").getResponseCode());
		assertEquals("1", text(call("GET", DMPBatchFilter.BATCH_MARKER_PATH, null, null)));
	}

	/** A gzip body is read and, as the client accepts gzip, a gzip reply sent. */
	@Test
	public void gzipBothWays() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/echo/zip").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Encoding", "gzip");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		try (OutputStream out = new GZIPOutputStream(connection.getOutputStream())) {
			out.write("zipped".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
		assertTrue(read(new GZIPInputStream(connection.getInputStream())).startsWith("POST /zip zipped|"));

		HttpURLConnection plain = call("GET", "/echo/plain", null, null, "Accept-Encoding", "identity");
		assertEquals(null, plain.getHeaderField("Content-Encoding"));
		assertTrue(text(plain).startsWith("GET /plain |"));
	}

	/** The ready filter refuses to start while the health URL does not answer. */
	@Test
	public void readyCheckFailsWithoutHealthUrl() throws Exception {
		DMPContext.setEnv("DMP_HEALTH_CHECK_URL", "http://127.0.0.1:1/health", false);
		DMPContext.setEnv("DMP_READY_FILTER_MAX_RETRY", "2", false);
		DMPContext.setEnv("DMP_READY_FILTER_PERIOD_MS", "1", false);
		try {
			new DMPReadyCheckFilter().init(null);
			fail("the ready check must fail");
		} catch (ServletException expected) {
		} finally {
			DMPContext.setEnv("DMP_HEALTH_CHECK_URL", base + "/health", false);
		}
	}

	/** component.json from DMP-INF with settings substituted; ?wsdl of its ws endpoint. */
	@Test
	public void componentJsonAndWsdl() throws Exception {
		Files.write(new File(dmpInf, "component.json").toPath(), ("{\"id\":\"echo\",\"name\":\"${COMPONENT_TITLE}\","
				+ "\"contributions\":[{\"kind\":\"endpoint\",\"type\":\"ws\",\"id\":\"svc\",\"url\":\"/echo/ws\","
				+ "\"wsdl\":\"echo.wsdl\"}]}").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dmpInf, "echo.wsdl").toPath(), "<definitions/>".getBytes(StandardCharsets.UTF_8));

		HttpURLConnection json = call("GET", "/rest/dmp/component.json", null, null);
		assertEquals(200, json.getResponseCode());
		assertEquals("Echo component", new JSONObject(text(json)).getString("name"));

		assertEquals("<definitions/>", text(call("GET", "/echo/ws?wsdl", null, null)));
		assertTrue(text(call("GET", "/echo/ws", null, null)).startsWith("GET /ws |"));

		new File(dmpInf, "public").mkdirs();
		Files.write(new File(dmpInf, "public/readme.txt").toPath(), "public file".getBytes(StandardCharsets.UTF_8));
		assertEquals("public file", text(call("GET", "/public/readme.txt", null, null)));
		assertEquals(404, call("GET", "/public/missing.txt", null, null).getResponseCode());
	}

	@Test
	public void lifecycleOperationsReachTheHandler() throws Exception {
		String revision = "{\"componentRevisionId\":\"r1\"}";
		for (String operation : new String[] { "pre_commit", "commit", "post_commit", "pre_pull", "pull", "post_pull", "sync" }) {
			handler.restart = false;
			assertEquals(operation, 200, call("POST", "/rest/dmp/" + operation, "dmp-example",
					"sync".equals(operation) ? "{}" : revision).getResponseCode());
		}
		assertEquals(7, handler.requests.size());
		assertEquals("r1", ((ComponentPreCommitRequest) handler.requests.get(0)).getComponentRevisionId());

		handler.restart = true;
		for (String operation : new String[] { "post_commit", "pull", "post_pull", "sync" }) {
			assertEquals(operation, 205, call("POST", "/rest/dmp/" + operation, "dmp-example", "{}").getResponseCode());
		}
	}

	/** A handler error gives 412, a bad body 400, and only the component's client may call. */
	@Test
	public void lifecycleErrors() throws Exception {
		handler.restart = false;
		handler.fail = true;
		try {
			assertEquals(412, call("POST", "/rest/dmp/commit", "dmp-example", "{}").getResponseCode());
		} finally {
			handler.fail = false;
		}
		int handled = handler.requests.size();
		assertEquals(400, call("POST", "/rest/dmp/post_commit", "dmp-example", "not json").getResponseCode());
		assertEquals(handled, handler.requests.size());
		assertEquals(403, call("POST", "/rest/dmp/commit", "bob", "{}").getResponseCode());
	}

	/** Each request runs in a server span that joins the caller's trace. */
	@Test
	public void requestSpanJoinsTheCallersTrace() throws Exception {
		HttpURLConnection traced = call("GET", "/echo/traced", null, null, "X-B3-TraceId", "463ac35c9f6413ad",
				"X-B3-SpanId", "a2fb4a1d1a96d312", "X-B3-Sampled", "1");
		assertEquals(200, traced.getResponseCode());
		assertEquals("463ac35c9f6413ad", traced.getHeaderField("X-Test-TraceId"));
	}
}
