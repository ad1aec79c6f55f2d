package com.ellelin.dmp.context;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.health.DMPHealthCheckRegistry;
import com.ellelin.dmp.functions.MeteringContext;

import io.prometheus.client.CollectorRegistry;

import java.io.File;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * DMPContext is a facility class for accessing current request services and
 * server-wide services.
 */

public class DMPContext {

	public static final String DMP_ENV = "DMP_ENV";
	public static final String DMP_ENV_ID = "DMP_ENV_ID";

	/**
	 * Built once in the static block below and shared by every DMPContext instance and every
	 * thread.
	 */
	private final static DMPEnv dmpEnvGlobal;
	private final static DMPSystem dmpSystem;
	private final static DMPFormatter dmpFormatter;

	private static class SingletonHolder {

		// final static singleton instance will be only initialized if needed
		final static DMPContext INSTANCE = new DMPContext();
	}

	/**
	 * Only setContext reads this field. The instance getters below ask DMPRequestContextHolder
	 * again, so their results follow the calling thread's current context, not the one captured
	 * here.
	 */
	private DMPRequestContext requestContext;

	static {

		try {

			// initialize global environment, system and formatter

			dmpEnvGlobal = DMPEnv.getInstance(null);
			dmpSystem = new DMPSystem(dmpEnvGlobal);
			// The formatter is bound to the global data directory, not to any per-request env.
			dmpFormatter = new DMPFormatter(dmpEnvGlobal.getDataDirectory().toString());

		} catch (Throwable t) {

			LoggerFactory.getLogger("DMPContext").error("DMPContext static initialization failed", t);
			// Logs, then rethrows, so the failure surfaces as ExceptionInInitializerError. Every
			// later use of the class then fails with NoClassDefFoundError.
			throw t;
		}
	}

	/**
	 * Private constructor, use {@link DMPContext#getContext() method for obtaining
	 * DMPContext instance variable}.
	 * 
	 */
	private DMPContext() {
		super();
	}

	/**
	 * Creates a context bound to the given request context; use
	 * {@link DMPContext#getContext() method for obtaining the current DMPContext}.
	 * 
	 */
	public DMPContext(DMPRequestContext requestContext) {
		super();
		this.requestContext = requestContext;
	}

	/**
	 * @return the DMP metric registry
	 */
	public MetricRegistry getMetricRegistry() {
		return dmpSystem.getMetricRegistry();
	}

	/**
	 * @return the Prometheus collector registry
	 */
	public CollectorRegistry getPrometheusCollectorRegistry() {
		return dmpSystem.getPrometheusCollectorRegistry();
	}

	/**
	 * @return the DMP health check registry for this server
	 */
	public DMPHealthCheckRegistry getHealthCheckRegistry() {
		return dmpSystem.getHealthCheckRegistry();
	}

	/**
	 * Starts recurring health checks for this server. Should be called only once
	 * after DMP is fully initialized.
	 */
	public void startHealthChecks() {

		dmpSystem.startHealthChecks();
	}

	/**
	 * Stops recurring health checks for this server. Should be called only once
	 * just before DMP will be shutdown.
	 */
	public void stopHealthChecks() {

		dmpSystem.stopHealthChecks();
	}

	/**
	 * Called only once after DMP is fully initialized. When overridden should call
	 * super.startup() to get default behavior.
	 */
	public void startup() {
		dmpSystem.startup();
	}

	/**
	 * Called only once just before DMP will be shutdown. When overridden should
	 * call super.shutdown()
	 */
	public void shutdown() {
		// The system is built from the global env, so it is stopped first while the env is still
		// running.
		dmpSystem.shutdown();
		dmpEnvGlobal.shutdown();
	}

	/**
	 * @return true when shutdown method is called
	 */
	public boolean isShutdown() {
		return dmpSystem.isShutdown();
	}

	/**
	 * Each call wraps the thread's current request context in a new instance; instances carry no
	 * identity worth comparing.
	 */
	public static DMPContext getContext() {
		return new DMPContext(DMPRequestContextHolder.getContext());
	}

	@Deprecated
	public static void setContext(DMPContext context) {
		// Binds the wrapped request context to the current thread. It is null for an instance made
		// through the private constructor, and a null argument throws NullPointerException.
		DMPRequestContextHolder.setContext(context.requestContext);
	}

	public static DMPContext resetContext() {
		return resetContext(null);
	}

	/**
	 * A null instanceId is what the no-argument form passes. Returns a fresh wrapper around the
	 * context that the reset installed.
	 */
	public static DMPContext resetContext(String instanceId) {
		DMPRequestContextHolder.resetContext(instanceId);
		return DMPContext.getContext();
	}

	public static void removeContext() {
		DMPRequestContextHolder.removeContext();
	}

	public static ObjectMapper getObjectMapper() {
		return dmpEnvGlobal.getObjectMapper();
	}

	public void reset() {
		// Clears the calling thread's context, whatever request context this instance wraps.
		DMPRequestContextHolder.removeContext();
	}

	public boolean isSet() {
		// Always true; it does not check whether the thread has a context bound.
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Server context
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the current ServerContext or null if we are not running from
	 *         server/framework thread
	 */
	public ServerContext getServerContext() {
		return dmpSystem.getServerContext();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Component context
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the current Component context
	 */
	public ComponentContext getComponentContext() {
		return DMPRequestContextHolder.getContext().getComponentContext();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Web context
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the current Web context or null if we are not running from
	 *         WebServiceProducer thread
	 */
	public WebContext getWebContext() {
		return DMPRequestContextHolder.getContext().getWebContext();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Security context
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the current Security context
	 */
	public SecurityContext getSecurityContext() {
		return DMPRequestContextHolder.getContext().getSecurityContext();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Service context
	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the current Service context or null if we are not running from
	 *         Service producer thread
	 */
	public ServiceContext getServiceContext() {
		return DMPRequestContextHolder.getContext().getServiceContext();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Zipkin context
	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public ZipkinContext getZipkinContext() {
		return DMPRequestContextHolder.getContext().getZipkinContext();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Metering context
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the current Metering context
	 */
	public MeteringContext getMeteringContext() {
		return DMPRequestContextHolder.getContext().getMeteringContext();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Env
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static DMPEnv getDMPEnv() {
		// Falls back to the global env when the request context has none. All static env,
		// directory and configuration helpers go through here, so they act on the per-request env
		// when one exists.
		DMPEnv result = DMPRequestContextHolder.getContext().getDMPEnv();
		return result != null ? result : dmpEnvGlobal;
	}

	public static String getDmpEnvironment() {

		// A request attribute overrides the env property, but only a String value does; any other
		// type falls through.
		Object result = DMPRequestContextHolder.getContext().getAttribute(DMP_ENV);

		if (result instanceof String) {
			return (String) result;
		}

		return getDMPEnv().getProperty(DMP_ENV);

	}

	public static String getDmpEnvironmentId() {

		// Lookup order is the DMP_ENV_ID attribute, then the DMP_ENV_ID property, then
		// getDmpEnvironment(). For example, with no DMP_ENV_ID anywhere and attribute
		// DMP_ENV="test", the result is "test".
		Object result = DMPRequestContextHolder.getContext().getAttribute(DMP_ENV_ID);
		if (result instanceof String) {
			return (String) result;
		}

		result = getDMPEnv().getProperty(DMP_ENV_ID);

		if (result == null) {
			result = getDmpEnvironment();
		}

		return (String) result;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Localization
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Lookup string in formatted string file
	 *
	 * @param bundleName resource bundle name
	 * @param key        string literal key
	 * @return string from string file
	 */
	public static String getString(String bundleName, String key) {
		return dmpFormatter.getString(bundleName, key);
	}

	/**
	 * Lookup formatted string in formatted string file (string with placeholders
	 * for parameters)
	 *
	 * @param bundleName resource bundle name
	 * @param key        string literal key
	 * @param params     parameters
	 * @return string from string file with parameters
	 */
	public static String getFormattedString(String bundleName, String key, Object... params) {
		return dmpFormatter.getFormattedString(bundleName, key, params);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Request attributes
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	public Object getAttribute(String name) {
		return DMPRequestContextHolder.getContext().getAttribute(name);
	}

	public <T> T getAttribute(String name, Class<T> clazz) {
		return DMPRequestContextHolder.getContext().getAttribute(name, clazz);
	}

	public void setAttribute(String name, Object value) {
		DMPRequestContextHolder.getContext().setAttribute(name, value);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Data directories
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public static File getDataDirectory() {
		return getDMPEnv().getDataDirectory();
	}

	public static File getLifecycleDataDirectory() {
		return getDMPEnv().getLifecycleDataDirectory();
	}

	public static File getTempDirectory() {
		return getDMPEnv().getTempDirectory();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Configuration
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Map<String, String> getEnv() {
		return getDMPEnv().getEnv();
	}

	public static String getEnv(String varName) {
		return getDMPEnv().getProperty(varName);
	}

	public static String getEnv(String varName, String defaultValue) {
		return getDMPEnv().getProperty(varName, defaultValue);
	}

	public static void setEnv(String name, String value) {
		// Writes to the per-request env when one exists, otherwise to the global env seen by all
		// threads.
		getDMPEnv().setProperty(name, value);
	}

	public static void setEnv(String name, String value, boolean versioned) {
		getDMPEnv().setProperty(name, value, versioned);
	}

	public static void setEnv(String name, String value, boolean versioned, boolean encrypted) {
		getDMPEnv().setProperty(name, value, versioned, encrypted);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// DMP server
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return URL to DMP server with some added extra parameters
	 * @throws IllegalStateException when DMP Manager URL is not found in env
	 */
	public String getDMPManagerURL(String endpointURL, Object... params) throws IllegalStateException {

		// Always uses the global env, even when the current request context carries its own env.
		return dmpEnvGlobal.getDMPManagerURL(endpointURL, params);
	}

}
