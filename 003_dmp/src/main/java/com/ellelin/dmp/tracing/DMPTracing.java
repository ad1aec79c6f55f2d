/*
 * Builds Brave tracing objects that report spans to a Zipkin server. A shared instance, created on
 * first use, caches the server URL, sampling rate and enabled flag, read from the DMP environment
 * with defaults from DMPTracingEnv. It also holds one URL-connection sender and one async
 * reporter. tracing() combines the reporter, service name, MDC-decorated thread-local context and
 * sampler. httpTracing() wraps a Tracing with parsers that rename spans and add URL and host tags.
 */
package com.ellelin.dmp.tracing;

import brave.SpanCustomizer;
import brave.Tracing;
import brave.context.slf4j.MDCScopeDecorator;
import brave.http.HttpAdapter;
import brave.http.HttpClientParser;
import brave.http.HttpServerParser;
import brave.http.HttpTracing;
import brave.propagation.ThreadLocalCurrentTraceContext;
import brave.sampler.Sampler;

import com.ellelin.dmp.context.DMPContext;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zipkin2.Span;
import zipkin2.reporter.AsyncReporter;
import zipkin2.reporter.Sender;
import zipkin2.reporter.urlconnection.URLConnectionSender;

public class DMPTracing {

	private static final Logger LOGGER = LoggerFactory.getLogger(DMPTracing.class);

	private static DMPTracing instance;

	private AsyncReporter<Span> reporter;
	private String zipKinServerUrl;
	private Float zipkinSampling;
	private Boolean zipkinEnable;
	private Sender sender;

	public static DMPTracing getInstance() {
		if (instance == null) {
			instance = new DMPTracing();
		}
		return instance;

	}

	/**
	 * Looks the key up in the DMP environment and falls back to the given default.
	 */
	String getProperty(String name, String defaultValue) {
		return DMPContext.getDMPEnv().getProperty(name, defaultValue);
	}

	public String getZipkinServerUrl() {
		DMPTracingEnv env = DMPTracingEnv.DMP_ZIPKIN_URL;
		// Read once and cached, so later environment changes are not seen.
		if (zipKinServerUrl == null) {
			zipKinServerUrl = getProperty(env.name(), env.getDefaultValue());
		}
		return zipKinServerUrl;
	}

	public Float getZipkinSampling() {
		DMPTracingEnv env = DMPTracingEnv.DMP_ZIPKIN_SAMPLING_PERCENT;
		if (zipkinSampling == null) {
			// Converts a percent to a fraction: the default "1" gives 0.01 and "25" gives 0.25; a
			// non-numeric value throws NumberFormatException.
			zipkinSampling = Float.valueOf((getProperty(env.name(), env.getDefaultValue()))) / 100;
		}
		return zipkinSampling;
	}

	public Boolean isZipkinEnable() {
		DMPTracingEnv env = DMPTracingEnv.DMP_ZIPKIN_IS_ENABLED;
		if (zipkinEnable == null) {
			// parseBoolean treats anything but "true" (any case) as false.
			zipkinEnable = Boolean.parseBoolean((getProperty(env.name(), env.getDefaultValue())));
		}
		return zipkinEnable;
	}

	/**
	 * The endpoint matters only on the first call; later calls return the cached reporter whatever
	 * is passed.
	 */
	public AsyncReporter<Span> asyncReporter(String endpoint) {
		if (reporter == null)
			reporter = AsyncReporter.create(sender(endpoint));
		return reporter;
	}

	/**
	 * As with the reporter, only the first endpoint given is used.
	 */
	public Sender sender(String endpoint) {
		if (sender == null)
			sender = URLConnectionSender.create(endpoint);
		return sender;
	}

	/**
	 * Returns null until sender() has been called.
	 */
	public Sender currentSender() {
		return sender;
	}

	private String getServiceName() {
		return DMPContext.getContext().getServiceContext().getServiceName();
	}

	public AsyncReporter<Span> reporter() {
		return asyncReporter(getZipkinServerUrl());
	}

	public AsyncReporter<Span> currentReporter() {
		return reporter;
	}

	/**
	 * Each call builds a new Tracing that shares the cached reporter. supportsJoin(false) gives
	 * server spans their own IDs instead of the client's.
	 */
	public Tracing tracing() {
		return Tracing.newBuilder()
				.currentTraceContext(
						ThreadLocalCurrentTraceContext.newBuilder().addScopeDecorator(MDCScopeDecorator.create())
								.build())
				.localServiceName(getServiceName())
				.spanReporter(reporter())
				.supportsJoin(false).sampler(Sampler.create(getInstance().getZipkinSampling()))
				.build();
	}

	public HttpTracing httpTracing(Tracing tracing) {
		// For a GET to /orders the server span is named "Server - get /orders".
		return HttpTracing.create(tracing).toBuilder().serverParser(new HttpServerParser() {
			@Override
			public <Request> void request(HttpAdapter<Request, ?> adapter, Request req, SpanCustomizer customizer) {
				super.request(adapter, req, customizer);
				customizer.name(String.format("Server - %s %s", adapter.method(req).toLowerCase(), adapter.path(req)));

				customizer.tag("http.url", adapter.url(req));
				try {
					// The host is taken from the full request URL; a malformed URL is logged and
					// rethrown unchecked.
					customizer.tag("http.host", new URL(adapter.url(req)).getHost());
				} catch (MalformedURLException e) {
					LOGGER.error("Error while parsing url " + adapter.url(req));
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}).clientParser(new HttpClientParser() {
			@Override
			public <Request> void request(HttpAdapter<Request, ?> adapter, Request req, SpanCustomizer customizer) {
				super.request(adapter, req, customizer);
				// Client spans follow the same naming and tagging, prefixed "Client".
				customizer.name(String.format("Client - %s %s", adapter.method(req).toLowerCase(), adapter.path(req)));

				customizer.tag("http.url", adapter.url(req));
				try {
					customizer.tag("http.host", new URL(adapter.url(req)).getHost());
				} catch (MalformedURLException e) {
					LOGGER.error("Error while parsing url " + adapter.url(req));
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}).build();
	}
}
