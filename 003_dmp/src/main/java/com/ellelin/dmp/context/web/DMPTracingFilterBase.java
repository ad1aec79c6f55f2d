package com.ellelin.dmp.context.web;

import brave.Span;
import brave.SpanCustomizer;
import brave.Tracer;
import brave.Tracing;
import brave.http.HttpServerHandler;
import brave.http.HttpServerRequest;
import brave.http.HttpServerResponse;
import brave.http.HttpTracing;
import brave.propagation.CurrentTraceContext;

import com.ellelin.dmp.tracing.DMPTracing;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the DMP filters that trace requests: starts the server span of a request (joining the
 * trace named in the request headers) and finishes it after the response.
 */
public abstract class DMPTracingFilterBase extends DMPFilterBase {
	private static final String SPAN_ATTRIBUTE = DMPTracingFilterBase.class.getName() + ".span";
	private static final String SCOPE_ATTRIBUTE = DMPTracingFilterBase.class.getName() + ".scope";

	private HttpTracing httpTracing;
	private HttpServerHandler<HttpServerRequest, HttpServerResponse> handler;

	@Override
	public synchronized void init(FilterConfig config) throws ServletException {
		super.init(config);
		Tracing tracing = Tracing.current();
		if (tracing == null) {
			tracing = DMPTracing.getInstance().tracing();
		}
		httpTracing = DMPTracing.getInstance().httpTracing(tracing);
		handler = HttpServerHandler.create(httpTracing);
	}

	protected HttpTracing getHttpTracing() {
		return httpTracing;
	}

	protected CurrentTraceContext getCurrentTraceContext() {
		return httpTracing.tracing().currentTraceContext();
	}

	/**
	 * Start the server span of the request and put it in scope
	 */
	protected void extractContext(HttpServletRequest req, HttpServletResponse res) {
		if (!DMPTracing.getInstance().isZipkinEnable() || req.getAttribute(SPAN_ATTRIBUTE) != null) {
			return;
		}
		Span span = handler.handleReceive(new ServletServerRequest(req));
		Tracer.SpanInScope scope = httpTracing.tracing().tracer().withSpanInScope(span);
		req.setAttribute(SPAN_ATTRIBUTE, span);
		req.setAttribute(SCOPE_ATTRIBUTE, scope);
	}

	/**
	 * Add the client address of the request to the span
	 */
	protected void parseRequest(HttpServletRequest req, Span span) {
		span.remoteIpAndPort(req.getRemoteAddr(), req.getRemotePort());
	}

	/**
	 * Finish the server span of the request with the response status and error, if this filter started it;
	 * otherwise tag the error on the current span
	 */
	protected void adaptResponse(HttpServletRequest req, HttpServletResponse res, Throwable error,
			SpanCustomizer spanCustomizer) {
		Span span = (Span) req.getAttribute(SPAN_ATTRIBUTE);
		Tracer.SpanInScope scope = (Tracer.SpanInScope) req.getAttribute(SCOPE_ATTRIBUTE);
		if (span == null) {
			if (error != null && spanCustomizer != null) {
				spanCustomizer.tag("error", String.valueOf(error.getMessage()));
			}
			return;
		}
		req.removeAttribute(SPAN_ATTRIBUTE);
		req.removeAttribute(SCOPE_ATTRIBUTE);
		try {
			handler.handleSend(new ServletServerResponse(req, res, error), span);
		} finally {
			scope.close();
		}
	}

	private static final class ServletServerRequest extends HttpServerRequest {
		private final HttpServletRequest req;

		ServletServerRequest(HttpServletRequest req) {
			this.req = req;
		}

		@Override
		public Object unwrap() {
			return req;
		}

		@Override
		public String method() {
			return req.getMethod();
		}

		@Override
		public String path() {
			return req.getRequestURI();
		}

		@Override
		public String url() {
			StringBuffer url = req.getRequestURL();
			if (req.getQueryString() != null) {
				url.append('?').append(req.getQueryString());
			}
			return url.toString();
		}

		@Override
		public String header(String name) {
			return req.getHeader(name);
		}
	}

	private static final class ServletServerResponse extends HttpServerResponse {
		private final ServletServerRequest request;
		private final HttpServletResponse res;
		private final Throwable error;

		ServletServerResponse(HttpServletRequest req, HttpServletResponse res, Throwable error) {
			this.request = new ServletServerRequest(req);
			this.res = res;
			this.error = error;
		}

		@Override
		public Object unwrap() {
			return res;
		}

		@Override
		public HttpServerRequest request() {
			return request;
		}

		@Override
		public Throwable error() {
			return error;
		}

		@Override
		public int statusCode() {
			return res.getStatus();
		}
	}
}
