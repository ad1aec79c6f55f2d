/*
 * Servlet filter that gives each HTTP request a thread-bound request context and either answers
 * built-in maintenance paths itself or passes the request down the chain inside a tracing span.
 * doFilter fixes the order. It first resolves the container instance and context path
 * (setRequestContext), then fills the security, web, service and metering parts of the context
 * (extractContext). It then classifies the path and lets preProcess answer maintenance requests,
 * and only otherwise calls the chain. In its finally block it closes the timers, adapts the
 * response for tracing and removes the context from the thread. init must run before requests,
 * since it fills the static REQUEST_TYPES map and the health-check path list that the later steps
 * read.
 */
package com.ellelin.dmp.context.web;

import brave.Span;
import brave.SpanCustomizer;
import brave.Tracer;
import brave.Tracing;
import brave.propagation.CurrentTraceContext;
import brave.propagation.TraceContext;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.codahale.metrics.json.MetricsModule;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.ComponentContext;
import com.ellelin.dmp.context.ContainerRequestContext;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPEnvUtil;
import com.ellelin.dmp.context.DMPRequestContext;
import com.ellelin.dmp.context.DMPRequestContextHolder;
import com.ellelin.dmp.context.DMPUserPrincipal;
import com.ellelin.dmp.context.ImpersonatedDMPUserPrincipal;
import com.ellelin.dmp.context.SecurityContext;
import com.ellelin.dmp.context.WebContext;
import com.ellelin.dmp.context.health.DMPBusyFactorGauge;
import com.ellelin.dmp.context.health.DMPDiskSpaceHealthCheck;
import com.ellelin.dmp.context.health.DMPHealthCheckRegistry;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.functions.MeteringContext;
import com.ellelin.dmp.functions.MeteringContextImpl;
import com.ellelin.dmp.functions.MeteringLabels;
import com.ellelin.dmp.security.XssUtils;
import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.security.oauth2.Oauth2Client;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.exporter.common.TextFormat;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web component processing pipeline filter which resolves the request context and
 * handles built-in maintenance requests (health, ping, stats, env, backup).
 */
public class DMPContextFilter extends DMPTracingFilterBase {
	/**
	 * These paths are matched exactly against the resolved context path through REQUEST_TYPES.
	 * ENV_URL is matched by prefix instead, and CONTAINER_PROVIDER_URL by prefix followed by
	 * exactly one path segment.
	 */
	private static final String ISALIVE_URL = "/health";
	private static final String STATS_URL = "/rest/dmp/stats";
	private static final String PROMETHEUS_STATS_URL = "/rest/dmp/stats/prometheus";
	private static final String PING_URL = "/rest/dmp/ping";
	private static final String HEALTH_URL = "/rest/dmp/health";
	private static final String ENV_URL = "/rest/dmp/env";
	private static final String BACKUP_URL = "/rest/dmp/backup";
	private static final String CONTAINER_PROVIDER_URL = "/dmp/instances/";

	private static final Logger _logger = LoggerFactory.getLogger(DMPContextFilter.class);
	/**
	 * Static, so all filter instances share it; startHealthChecks registers the disk check in it,
	 * and the health and isalive handlers read its results.
	 */
	private static final DMPHealthCheckRegistry healthCheckRegistry = DMPContext.getContext()
			.getHealthCheckRegistry();

	/**
	 * Registration below happens at construction, so every instance shares the same named metrics,
	 * joined with dots such as "DMPContextFilter.count".
	 */
	private final MetricRegistry metricRegistry = DMPContext.getContext().getMetricRegistry();

	private final Timer totalTimer = metricRegistry
			.timer(MetricRegistry.name(DMPContextFilter.class.getSimpleName(), "doFilter"));

	private final Counter totalRequests = metricRegistry
			.counter(MetricRegistry.name(DMPContextFilter.class.getSimpleName(), "count"));

	/**
	 * gauge(name, supplier) creates the gauge on first use and returns the registered one
	 * afterwards; the cast requires whatever is registered under "DMPContextFilter.busy_factor" to
	 * be a DMPBusyFactorGauge.
	 */
	private final DMPBusyFactorGauge busyFactorHttpGauge = (DMPBusyFactorGauge) metricRegistry
			.gauge(MetricRegistry.name(DMPContextFilter.class.getSimpleName(), "busy_factor"), DMPBusyFactorGauge::new);

	/**
	 * Substrings taken from COMPONENT_HEALTH_CHECKS split on commas; while null, no path counts as
	 * a component health check in isActivePath.
	 */
	private String[] componentHealthChecks;

	/**
	 * Request types answered with 403 unless isRestrictedUser() returns true; only ENV is listed.
	 */
	private static final Set<DMPRequestType> RESTRICTED_REQUEST_TYPES = new HashSet<>(
			Arrays.asList(DMPRequestType.ENV));

	/**
	 * Exact-path lookup filled in init; ENV and OTHER are never stored here because getRequestType
	 * derives them when the lookup misses.
	 */
	private static Map<String, DMPRequestType> REQUEST_TYPES = new HashMap<>();

	/**
	 * Source of the samples written by processPrometheusStats.
	 */
	@SuppressWarnings("deprecation")
	private final CollectorRegistry collectorRegistry = DMPContext.getContext().getPrometheusCollectorRegistry();

	/**
	 * Resolves the container request context for the HTTP request and returns the
	 * resolved context path (never null).
	 */
	public static String setRequestContext(HttpServletRequest req) {
		// Everything below resolves against this path, which comes from the base class and so is
		// not re-derived here.
		String requestPath = getRequestPath(req);

		ContainerRequestContext containerRequestContext = null;
		String containerInstanceId = null;

		/* Resolve container request context if any */
		if (ComponentContext.getContainerRequestContextResolver() != null) {
			/* Check container CRUD path first */
			containerInstanceId = extractContainerCRUDInstanceId(requestPath);

			// A CRUD path such as "/dmp/instances/abc" yields instance id "abc" with an empty
			// context path, and the resolver is not consulted at all.
			if (containerInstanceId != null) {
				containerRequestContext = new ContainerRequestContext(containerInstanceId, StringUtils.EMPTY);
			} else {
				// The resolver may return null; then the instance id stays null and the raw
				// request path becomes the context path below.
				containerRequestContext = ComponentContext.getContainerRequestContextResolver()
						.resolveRequestContext(requestPath, req);

				containerInstanceId = (containerRequestContext == null) ? null
						: containerRequestContext.getInstanceId();
			}

			/* Reset thread local storage for new container/thread */
			DMPRequestContextHolder.resetContext(containerInstanceId);
		}

		// Without a resolver, no thread-local reset happens and the raw request path is used
		// unchanged.
		String contextPath = (containerRequestContext == null) ? requestPath : containerRequestContext.getContextPath();
		// A null context path from the resolver becomes the empty string, so getRequestType and
		// isActivePath can call string methods on it without a null check.
		contextPath = (contextPath != null) ? contextPath : StringUtils.EMPTY;

		if (_logger.isDebugEnabled()) {
			_logger.debug("Resolved request to containerInstanceId={}, contextPath='{}'", containerInstanceId,
					contextPath);
		}

		return contextPath;
	}

	/**
	 * Detect if URI is in format "/dmp/instances/{instanceId}" (for CRUD operations)
	 * and return the instance id, otherwise null.
	 */
	private static String extractContainerCRUDInstanceId(String requestPath) {
		// "/dmp/instances/abc" gives "abc"; "/dmp/instances/abc/x" gives null because of the
		// slash, and "/dmp/instances/" gives null because the id is empty.
		if (requestPath.startsWith(CONTAINER_PROVIDER_URL)) {
			String containerId = requestPath.substring(CONTAINER_PROVIDER_URL.length());

			if (containerId.length() > 0 && containerId.indexOf('/') == -1) {
				return containerId;
			}
		}

		return null;
	}

	/**
	 * Takes the context object from the holder before super.extractContext runs and stores it back
	 * with setContext at the end, after the security, web, service and metering parts have been
	 * written into it.
	 */
	protected void extractContext(HttpServletRequest req, String contextPath, HttpServletResponse res) {
		DMPRequestContext dmpContext = DMPRequestContextHolder.getContext();

		super.extractContext(req, res);

		SecurityContext securityContext = dmpContext.getSecurityContext();
		Principal principal = req.getUserPrincipal();
		String userId = null;
		boolean superAdmin = false;

		if (principal instanceof DMPUserPrincipal) {
			DMPUserPrincipal dmpPrincipal = (DMPUserPrincipal) principal;
			// The impersonation header takes effect only for a super admin, who may also pass an
			// organization header, or for a client application; for anyone else the header is
			// ignored and the caller's own principal is stored.
			String impersonatedUser = req.getHeader(WebContext.X_DMP_USERNAME_HEADER);

			if (impersonatedUser != null) {
				if (SecurityContext.isSuperAdminUser(dmpPrincipal)) {
					dmpPrincipal = new ImpersonatedDMPUserPrincipal(dmpPrincipal, impersonatedUser,
							req.getHeader(WebContext.X_DMP_ORGANIZATIONID_HEADER));
				} else if (dmpPrincipal.isClientApplication()) {
					dmpPrincipal = new ImpersonatedDMPUserPrincipal(dmpPrincipal, impersonatedUser);
				}
			}

			// When impersonation applies, this is the impersonated user's id, so both the log line
			// and the security context reflect the impersonated identity.
			userId = dmpPrincipal.getUserId();
			securityContext.setUserPrincipal(dmpPrincipal);
		} else if (principal != null) {
			// A principal of another type only supplies a name for the debug log; the security
			// context is left untouched.
			userId = principal.getName();
		}

		WebContext context = dmpContext.getWebContext();

		context.setRemoteAddr(req.getRemoteAddr());
		context.setRemoteHost(req.getRemoteHost());

		// getRequestURL includes scheme, host and port, so "requestURI" here holds the full URL
		// rather than just the path.
		String requestURI = req.getRequestURL().toString();

		context.setRequestURI(requestURI);
		context.setContextPath(contextPath);

		// The solution id is written only when one is found, so a request without one leaves the
		// value already in the component context.
		String solutionId = new IamUtilSolutionId().extractSolutionID(req);

		if (solutionId != null) {
			dmpContext.getComponentContext().setSolutionUUID(solutionId);
		}

		// resolve the service name
		StringBuilder serviceName = new StringBuilder(req.getLocalName()).append(req.getContextPath())
				.append(req.getServletPath());

		// For local name "host1", context path "/app" and servlet path "/rest", the service name
		// is "host1/app/rest".
		dmpContext.getServiceContext().setServiceName(serviceName.toString());

		// Must run after the solution id is stored, because the metering labels read it back from
		// the component context.
		_extractMeteringContext(dmpContext, req);

		DMPRequestContextHolder.setContext(dmpContext);

		if (_logger.isDebugEnabled()) {
			String viaSuperAdmin = (superAdmin) ? "(via superadmin) " : "";

			_logger.debug("Received '{}' request from user '{}' {} on URL '{}'; isSecure={}",
					ForgeFilter.clean(req.getMethod()), userId, viaSuperAdmin, requestURI, req.isSecure());
		}
	}

	/**
	 * Extract metering context information from HTTP request processed.
	 */
	private void _extractMeteringContext(DMPRequestContext dmpContext, HttpServletRequest request) {
		// clear old labels
		MeteringContext context = dmpContext.getMeteringContext();

		((MeteringContextImpl) context).clear();

		// tenant label from the authenticated principal
		if (request.getUserPrincipal() instanceof DMPUserPrincipal) {
			// The tenant label is set only for DMPUserPrincipal, and it uses the authenticated
			// principal, not any impersonated one.
			String org = ((DMPUserPrincipal) request.getUserPrincipal()).getOrganizationId();
			context.set("com_ellelin_dmp_tenantId", org);
		}

		// fill in default metering context
		String solutionId = dmpContext.getComponentContext().getSolutionUUID();

		if (solutionId != null) {
			context.set("com_ellelin_meter_solution_id", solutionId);
		}

		// The header value is Base64 text of space-separated values, assigned in order to the
		// names in MeteringLabels.HEADER_LABELS.
		String header = request.getHeader("X-Fico-Metering");

		if (header != null) {
			String decoded = new String(Base64.decodeBase64(header), StandardCharsets.UTF_8);

			_logger.debug("Processing metering header \"{}\"", decoded);

			// For the decoded text "a  b", split gives "a", "" and "b"; the empty piece is
			// skipped, so "a" fills label 0 and "b" fills label 1. Values beyond the number of
			// labels are dropped.
			int labelIndex = 0;

			for (String value : decoded.split(" ")) {
				// skip consecutive spaces
				if (!value.isEmpty() && labelIndex < MeteringLabels.HEADER_LABELS.length) {
					context.set(MeteringLabels.HEADER_LABELS[labelIndex++], value);
				}
			}
		}

		if (_logger.isDebugEnabled()) {
			_logger.debug("Request metering context: {}", dmpContext.getMeteringContext());
		}
	}

	@Override
	public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain)
			throws IOException, ServletException {
		_logger.debug("DMPContextFilter.doFilter() has started");
		final HttpServletRequest httpRequest = (HttpServletRequest) req;
		final HttpServletResponse httpResponse = (HttpServletResponse) res;

		// Counted before any classification, so maintenance and health requests are included in
		// the total.
		totalRequests.inc();

		String contextPath = setRequestContext(httpRequest);
		Throwable error = null;

		// Health, prometheus and component.json probes are not marked active, so they leave the
		// busy-factor gauge unchanged.
		if (isActivePath(contextPath)) {
			busyFactorHttpGauge.setActive();
		}
		Timer.Context requestTimer = null;
		try {
			// try-with-resources stops the total timer on every exit, including the early return
			// after preProcess.
			try (Timer.Context totalTime = totalTimer.time()) {
				if (_logger.isDebugEnabled()) {
					// A per-request timer is created only with debug logging on; "/rest/dmp/ping"
					// with GET gives the name "web: GET %2Frest%2Fdmp%2Fping".
					requestTimer = getTimer(
							"web: " + httpRequest.getMethod() + " " + URLEncoder.encode(contextPath, "UTF-8"));
				}

				extractContext(httpRequest, contextPath, httpResponse);

				DMPRequestType requestType = getRequestType(httpRequest, contextPath);
				// true means the response has already been written by a maintenance handler.
				boolean skipProcessing = preProcess(httpRequest, contextPath, requestType, httpResponse);

				if (skipProcessing) {
					// Returning here still runs the outer finally, so the context is removed and
					// the tracing response is adapted even for maintenance requests.
					return;
				}

				// A trace context may already be stored on the request as an attribute, in which
				// case no new span attachment is done.
				TraceContext context = (TraceContext) req.getAttribute(TraceContext.class.getName());

				// With no stored context, the current span's context and customizer are saved as
				// request attributes, so code further down the chain can find them.
				if (context == null) {
					/* Attach the current span to the request */
					Tracer tracer = Tracing.currentTracer();

					// Falls back to the tracer from the configured HTTP tracing when no tracer is
					// current on this thread.
					if (tracer == null) {
						tracer = getHttpTracing().tracing().tracer();
					}

					Span span = tracer.currentSpan();

					if (span != null) {
						super.parseRequest(httpRequest, span);

						req.setAttribute(SpanCustomizer.class.getName(), span.customizer());
						req.setAttribute(TraceContext.class.getName(), span.context());
					}

					chain.doFilter(httpRequest, httpResponse);
				} else {
					// An existing trace context is made current for the duration of the chain;
					// closing the scope in finally restores whatever context was current before.
					CurrentTraceContext.Scope scope = getCurrentTraceContext().maybeScope(context);

					try {
						chain.doFilter(req, res);
					} finally {
						scope.close();
					}
				}
			}
		} catch (IOException | ServletException | RuntimeException | Error e) {
			// Kept so adaptResponse can record the failure on the span, then rethrown unchanged.
			error = e;
			throw e;
		} finally {
			if (requestTimer != null) {
				requestTimer.close();
			}

			SpanCustomizer spanCustomizer;
			Tracer tracer = Tracing.currentTracer();

			if (tracer == null) {
				tracer = getHttpTracing().tracing().tracer();
			}

			// The customizer of whatever span is current at this point is passed on, and it may be
			// a no-op when no span is active.
			spanCustomizer = tracer.currentSpanCustomizer();

			super.adaptResponse(httpRequest, httpResponse, error, spanCustomizer);

			// Runs last so the thread does not carry this request's context into the next request
			// it serves.
			DMPContext.removeContext();
		}
	}

	/**
	 * "/rest/dmp/stats/prometheus" and "/component.json" count as inactive, and so does any path
	 * containing a configured health-check substring; blank paths and all other paths count as
	 * active.
	 */
	private boolean isActivePath(String requestPathInfo) {
		// initially we consider its a active request
		boolean isActivePath = true;

		_logger.debug("PATHINFO : {} ", requestPathInfo);

		if (StringUtils.isNotBlank(requestPathInfo)
				&& (requestPathInfo.contains("component.json") || requestPathInfo.contains("prometheus")
						|| containsHealthChecks(requestPathInfo))) {

			// this is not actual request, a scheduled request by K8s or Prometheus
			isActivePath = false;
		}

		_logger.debug("******* isActivePath ***** : {} ", isActivePath);

		return isActivePath;
	}

	/**
	 * Plain substring matching, so a configured entry such as "/health" also matches
	 * "/rest/dmp/health".
	 */
	private boolean containsHealthChecks(String pathInfo) {
		if (componentHealthChecks != null) {
			for (String healthCheck : componentHealthChecks) {
				if (pathInfo.contains(healthCheck)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Registers the built-in maintenance request paths, starts the health checks and
	 * reads the component health check paths from the environment.
	 */
	@Override
	public synchronized void init(FilterConfig config) throws ServletException {
		// synchronized because it writes the static REQUEST_TYPES map and the
		// componentHealthChecks field.
		_logger.debug("DMPContextFilter.init() has started");

		super.init(config);

		// ENV is not stored in the map because it is matched by prefix in getRequestType.
		REQUEST_TYPES.put(HEALTH_URL, DMPRequestType.HEALTH);
		REQUEST_TYPES.put(ISALIVE_URL, DMPRequestType.ISALIVE);
		REQUEST_TYPES.put(PING_URL, DMPRequestType.PING);
		REQUEST_TYPES.put(STATS_URL, DMPRequestType.STATS);
		REQUEST_TYPES.put(PROMETHEUS_STATS_URL, DMPRequestType.PROMETHEUS_STATS);
		REQUEST_TYPES.put(BACKUP_URL, DMPRequestType.BACKUP);

		startHealthChecks();

		// A value such as "/ready,/live" yields two substrings; an unset variable leaves the list
		// null.
		String componentHealthChecksStr = DMPContext.getEnv("COMPONENT_HEALTH_CHECKS");

		if (componentHealthChecksStr != null) {
			componentHealthChecks = componentHealthChecksStr.split(",");
		}
	}

	/**
	 * Registers the disk-space check in the shared registry before starting the checks, so the
	 * first run already includes it.
	 */
	private static void startHealthChecks() {
		// only check if disk is full
		healthCheckRegistry.registerHealthCheck("HealthCheckDisk", new DMPDiskSpaceHealthCheck());
		DMPContext.getContext().startHealthChecks();
	}

	@Override
	public void destroy() {
		// Shuts down the shared context before the base class releases its own resources.
		DMPContext.getContext().shutdown();
		super.destroy();
	}

	private DMPRequestType getRequestType(HttpServletRequest req, String requestPath) {
		// An exact map hit wins; otherwise any path starting with the env prefix is ENV, and
		// everything else is OTHER, which lets the request through to the chain.
		DMPRequestType requestType = REQUEST_TYPES.get(requestPath);

		if (requestType == null) {
			if (requestPath.startsWith(ENV_URL)) {
				requestType = DMPRequestType.ENV;
			} else
				requestType = DMPRequestType.OTHER;
		}

		return requestType;
	}

	private void processEnv(HttpServletRequest req, String requestPath, HttpServletResponse res) throws IOException {
		// "/rest/dmp/env/FOO" yields "FOO"; "/rest/dmp/env" yields the empty string, which selects
		// the whole map.
		String varName = requestPath.substring(ENV_URL.length());

		if (varName.startsWith("/")) {
			varName = varName.substring(1);
		}

		// Status 200 is set before the method check; the error branches replace it through
		// sendError.
		res.setStatus(HttpServletResponse.SC_OK);

		if ("GET".equalsIgnoreCase(req.getMethod())) {
			String result = null;
			Map<String, String> envMap = DMPContext.getEnv();

			// Restricted entries are removed before anything from the map is written to the
			// response.
			DMPEnvUtil.removeRestrictedEnvData(envMap);

			if (varName.length() > 0) {
				result = envMap.get(varName);
				res.setContentType("text/plain");
			} else {
				result = getObjectMapper().writeValueAsString(envMap);
				res.setContentType("application/json");
			}

			res.getWriter().print(result);
		} else if ("POST".equalsIgnoreCase(req.getMethod())) {
			// Versioning applies only when the parameter is exactly "true".
			boolean versioned = "true".equals(req.getParameter("versioned"));

			if (varName.length() > 0) {
				StringBuilder sb = new StringBuilder();
				String s = null;

				// The body lines are joined with "\n", so a trailing line break in the body is not
				// kept.
				while ((s = req.getReader().readLine()) != null) {
					if (sb.length() > 0) {
						sb.append("\n");
					}

					sb.append(s);
				}

				// A single named variable is set from the raw body text; only the name is passed
				// through stripXSS.
				setEnv(XssUtils.stripXSS(varName), sb.toString(), versioned);
			} else {
				// The content type must equal "application/json" apart from letter case; a value
				// with a parameter such as a charset does not match and gets 415.
				if (!"application/json".equalsIgnoreCase(req.getContentType())) {
					res.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);

					return;
				}

				try {
					Map<String, String> envVars = getObjectMapper().readValue(req.getInputStream(),
							new TypeReference<HashMap<String, String>>() {
							});

					for (@SuppressWarnings("rawtypes")
					Map.Entry entry : envVars.entrySet()) {
						setEnv(XssUtils.stripXSS((String) entry.getKey()), (String) entry.getValue(), versioned);
					}
				} catch (JsonParseException e) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);

					e.printStackTrace(pw);

					_logger.error("Attempt to provide invalid env configuration: " + sw.toString());

					res.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
		} else {
			res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
	}

	private void processHealth(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// GET returns the registry's latest reports as JSON without starting a new run.
		if ("GET".equalsIgnoreCase(req.getMethod())) {
			res.setStatus(HttpServletResponse.SC_OK);
			res.setContentType("application/json");

			ObjectMapper om = getObjectMapper();
			String response = om.writeValueAsString(healthCheckRegistry.getReports());

			res.getWriter().print(response);
		} else if ("POST".equalsIgnoreCase(req.getMethod())) {
			_logger.info("---- isHealthCheckRunning --- {} ", healthCheckRegistry.isHealthCheckRunning());

			// While a run is in progress, the reply is 202 with the current scan id, and no new
			// run is started.
			if (healthCheckRegistry.isHealthCheckRunning()) {
				res.setStatus(HttpServletResponse.SC_ACCEPTED);
				res.setContentType("text/plain");
				String response = "Another Health check is in progress with scanId: " + healthCheckRegistry.getScanId()
						+ ". Please try again after sometime to initiate a new health check.";
				res.getWriter().print(response);
			} else {
				/* Initiate Health Checks in Asynchronous fashion */
				try {
					res.setStatus(HttpServletResponse.SC_ACCEPTED);
					res.setContentType("application/json");

					// The previous id is captured first so the loop below can detect when the new
					// run has started.
					String prevScanId = healthCheckRegistry.getScanId();

					// runAsync without an executor runs the checks on the common fork-join pool,
					// so the request thread does not wait for them to finish.
					CompletableFuture.runAsync(() -> healthCheckRegistry.runAllHealthChecks(true));

					// Polls every 100 ms until the registry reports a different scan id, then
					// returns that id as JSON with status 202.
					while (StringUtils.equals(prevScanId, healthCheckRegistry.getScanId())) {
						Thread.sleep(100); // There might be some delay in initiating healthchecks, hence its added
					}

					Map<String, String> result = new HashMap<>();

					result.put("scanId", healthCheckRegistry.getScanId());

					ObjectMapper om = getObjectMapper();
					String response = om.writeValueAsString(result);

					res.getWriter().print(response);
				} catch (InterruptedException e) {
					_logger.error("Interrupted Exception occured " + e.getMessage());
				}
			}
		}
	}

	/* This API atleast check if DMP Core system is up and running or not */
	private void processIsAlive(HttpServletResponse res) throws IOException {
		// The body carries the result: "1" when the registry is ok and "0" otherwise, while the
		// status is 200 in both cases.
		res.setHeader("Cache-Control", "no-cache");

		if (healthCheckRegistry.isOk()) {
			res.getOutputStream().print("1");
			res.setStatus(HttpServletResponse.SC_OK);
		} else {
			res.getOutputStream().print("0");
			res.setStatus(HttpServletResponse.SC_OK);
		}
	}

	private void processBackup(HttpServletResponse res) throws IOException {
		// When auto LCM is disabled, nothing is written and the response keeps its default status.
		if (DMPContext.getDMPEnv().isEnableAutoLCM()) {
			_logger.info(
					"pushing and saving initial state to the repository for the compoent instance to S3 " +
							DMPContext.getContext().getComponentContext().getComponentInstanceUUID());
			try {
				DMPContext.getContext().getComponentContext().pushConfigDir();
			} catch (DMPException e) {
				String msg = "Unable to push component configuration state: " + e.getMessage();
				_logger.error(msg, e);
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	private void processPing(HttpServletResponse res) {
		res.setHeader("Cache-Control", "no-cache");
		// 204 with no body; nothing beyond the filter itself is checked.
		res.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	private void processStats(HttpServletResponse res) throws IOException {
		res.setStatus(HttpServletResponse.SC_OK);
		res.setContentType("application/json");

		ObjectMapper om = getObjectMapper();

		// Rates are reported per second and durations in milliseconds, with samples included, for
		// the whole metric registry.
		om.registerModule(new MetricsModule(TimeUnit.SECONDS, TimeUnit.MILLISECONDS, true));

		String response = om.writeValueAsString(metricRegistry);

		res.getWriter().print(response);
	}

	private void processPrometheusStats(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setStatus(HttpServletResponse.SC_OK);
		res.setContentType(TextFormat.CONTENT_TYPE_004);

		Writer writer = res.getWriter();
		try {
			// Only families named by "name[]" parameters are written; with an empty set the
			// Prometheus client writes every family.
			TextFormat.write004(writer, collectorRegistry.filteredMetricFamilySamples(parseInputParam(req)));
			writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * A missing parameter gives an empty set, which means no filtering in processPrometheusStats.
	 */
	private Set<String> parseInputParam(HttpServletRequest req) {
		if (req == null) {
			return Collections.emptySet();
		}

		String[] inputParams = req.getParameterValues("name[]");
		if (inputParams == null) {
			return Collections.emptySet();
		}
		return new HashSet<>(Arrays.asList(inputParams));
	}

	private static void setEnv(String name, String value, boolean versioned) {
		DMPContext.setEnv(name, value, versioned);

		// Changing the solution id also clears the Oauth2Client cache, so values cached under the
		// old id are not reused.
		if ("DMP_SOLUTION_UUID".equals(name)) {
			/* Clear component solution cached ID */
			Oauth2Client.clearCache();
		}
	}

	protected boolean preProcess(HttpServletRequest req, String requestPath, DMPRequestType requestType,
			HttpServletResponse res) throws IOException {
		// The restriction check comes before dispatch, so a forbidden ENV request is answered with
		// 403 and never reaches processEnv.
		if (RESTRICTED_REQUEST_TYPES.contains(requestType) && !isRestrictedUser()) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN);

			return true;
		}

		switch (requestType) {
		case ISALIVE:
			processIsAlive(res);
			return true;
		case PING:
			processPing(res);
			return true;
		case STATS:
			processStats(res);
			return true;
		case PROMETHEUS_STATS:
			processPrometheusStats(req, res);
			return true;
		case HEALTH:
			processHealth(req, res);
			return true;
		case ENV:
			processEnv(req, requestPath, res);
			return true;
		case BACKUP:
			processBackup(res);
			return true;
		default:
			// OTHER returns false, so doFilter goes on to the tracing setup and the rest of the
			// chain.
			return false;
		}
	}
}
