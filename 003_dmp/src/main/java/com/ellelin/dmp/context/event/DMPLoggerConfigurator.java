/*
 * Holds the process-wide mapping from logger names to appender instances and severities, built
 * once from JSON taken from the DMP_ENV_LOGGER_APPENDER_RELATIONSHIP_CONF setting or the built-in
 * default. The lazily created singleton parses that document in its constructor and fills the
 * static maps. It then answers lookups by event source, falling back to the root logger's
 * appenders and severity. addAppender and updateLoggingSeverity change the concurrent maps at
 * runtime alongside lookups.
 */
package com.ellelin.dmp.context.event;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.ellelin.dmp.context.DMPContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DMPLoggerConfigurator {
	private static final Logger _logger = LoggerFactory.getLogger(DMPLoggerConfigurator.class);
	/**
	 * With this default, source com.ellelin.dmp.component.payload logs at INFO through
	 * BasicAppender, and any other source falls back to root, which is ERROR, also through
	 * BasicAppender.
	 */
	private static final String DEFAULT_LOGGER_APPENDER_RELATIONSHIP_CONF = "{ \"appenders\":[{\"className\": \"com.ellelin.dmp.context.event.BasicAppender\", \"name\": "
			+ "\"BasicAppender\"} ],"
			+ "\"loggers\":[ { \"name\": \"com.ellelin.dmp.component.payload\", \"level\": \"INFO\", \"appenders\": [\"BasicAppender\"]} ],"
			+ "\"root\": { \"level\": \"ERROR\", \"appenders\": [\"BasicAppender\" ]}}";
	private static final String ENV_LOGGER_APPENDER_RELATIONSHIP_CONF = DMPContext.getEnv(
			"DMP_ENV_LOGGER_APPENDER_RELATIONSHIP_CONF", DEFAULT_LOGGER_APPENDER_RELATIONSHIP_CONF);
	private static ConcurrentMap<String, LogAppender[]> loggerAppenderRelationMap = new ConcurrentHashMap<String, LogAppender[]>();

	private static ConcurrentMap<String, EventSeverity> loggerSeverityRelationMap = new ConcurrentHashMap<String, EventSeverity>();

	/**
	 * Appender definitions keyed by their name attribute; a later entry with a repeated name
	 * replaces the earlier one.
	 */
	private static Map<String, AppenderConfig> appenderConfigMap = new HashMap<String, AppenderConfig>();

	private static final String ROOT_LOGGER = "root";
	private static EventSeverity rootSeverity = null;
	/**
	 * Appenders mapped to the root logger, copied out at the end of configure and returned for any
	 * source that has no entry of its own.
	 */
	private LogAppender rootLogAppender[];

	private static class SingletonHolder {
		final static DMPLoggerConfigurator INSTANCE = new DMPLoggerConfigurator();
	}

	public static DMPLoggerConfigurator getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private DMPLoggerConfigurator() {
		try {
			// A failed parse is logged together with the raw configuration, and severity falls
			// back to INFO if the root level was never set; entries mapped before the failure stay
			// in place.
			configure();
		} catch (Exception e) {
			_logger.error(" logging env configuration for debugging exception ENV_LOGGERT_APPENDER_RELATIONSHIP_CONF="
					+ ENV_LOGGER_APPENDER_RELATIONSHIP_CONF, e);
			if (rootSeverity == null)
				rootSeverity = EventSeverity.INFO;
		}
	}

	public AppenderConfig getAppenderConfig(String appenderName) {
		return appenderConfigMap.get(appenderName);
	}

	public LogAppender[] getAppenders(DMPLogEvent event) {
		String key = event.getSource();
		LogAppender[] appenderArray = loggerAppenderRelationMap.get(key);
		// Exact match on the source string with no name hierarchy, so an unlisted name gets the
		// root appenders.
		return appenderArray == null ? rootLogAppender : appenderArray;

	}

	public void updateLoggingSeverity(String loggerName, EventSeverity eventSeverity) {
		loggerSeverityRelationMap.put(loggerName, eventSeverity);
	}

	public EventSeverity getLoggingSeverity(DMPLogEvent event) {
		String key = event.getSource();
		EventSeverity result = loggerSeverityRelationMap.get(key);
		return result == null ? rootSeverity : result;
	}

	private synchronized void configure() throws DMPLoggerConfigurationException, Exception {

		// Fields are read at any visibility and unknown JSON properties are ignored, so extra keys
		// in the configuration do not fail the parse.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		objectMapper.setVisibilityChecker(VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY));

		DMPLoggerConfig loggerConfObject = objectMapper.readValue(ENV_LOGGER_APPENDER_RELATIONSHIP_CONF, DMPLoggerConfig.class);
		List<AppenderConfig> appenderConfigList = loggerConfObject.getAppenders();

		for (AppenderConfig appenderConfig : appenderConfigList) {

			Object appenderName = appenderConfig.getAttribute("name");

			if (appenderName == null)
				throw new DMPLoggerConfigurationException(
						"Error in configuration Appender name found empty in Appender configuraion");

			appenderConfigMap.put(appenderName.toString(), appenderConfig);

		}

		List<LoggerConfig> loggerConfigList = loggerConfObject.getLoggers();

		// All appenders are registered before any logger is mapped, because each logger resolves
		// its appender names against appenderConfigMap.
		for (LoggerConfig loggerConfig : loggerConfigList) {
			mapAppendersToLogger(appenderConfigMap, loggerConfig);

		}

		LoggerConfig rootLogger = loggerConfObject.getRoot();
		if (rootLogger == null) {
			_logger.error(" Error in configuration Root Logger is mandatory ");
			throw new DMPLoggerConfigurationException(" Error in configuration Root Logger is mandatory ");
		}
		// The root is stored under the fixed name root, whatever name the JSON gave it. It is
		// mapped last, so a logger also named root in the loggers list is overwritten.
		rootLogger.setName(ROOT_LOGGER);
		if (StringUtils.isEmpty(rootLogger.getLevel())) {
			rootLogger.setLevel("INFO");
		}
		// valueOf must recognise the level text; otherwise it throws and configuration stops.
		rootSeverity = EventSeverity.valueOf(rootLogger.getLevel());
		mapAppendersToLogger(appenderConfigMap, rootLogger);
		rootLogAppender = loggerAppenderRelationMap.get(ROOT_LOGGER);

	}

	/**
	 * Builds a fresh appender array for one logger. Each listed name must resolve to a config with
	 * a className, whose class is loaded, must implement LogAppender and is created through its
	 * no-argument constructor, so two loggers naming the same appender get separate instances. Any
	 * failure, including the checks here, is logged and rethrown wrapped in
	 * DMPLoggerConfigurationException.
	 */
	private void mapAppendersToLogger(Map<String, AppenderConfig> mapAppenderInfo, LoggerConfig loggerConfig)
			throws DMPLoggerConfigurationException {

		try {
			String loggerName = loggerConfig.getName();
			String loggerSeverity = loggerConfig.getLevel();
			if (StringUtils.isEmpty(loggerName))
				throw new DMPLoggerConfigurationException("Error in configuration loggerName cannot be empty");
			List<String> appenderNameList = loggerConfig.getAppenders();
			if (appenderNameList == null || appenderNameList.isEmpty())
				throw new DMPLoggerConfigurationException(
						"Error in configuration AppenderNames cannot be empty for Logger Configuration");

			List<LogAppender> logAppenderList = new ArrayList<LogAppender>(appenderNameList.size());
			for (String strAppenderName : appenderNameList) {
				AppenderConfig appenderConfig = mapAppenderInfo.get(strAppenderName);
				if (appenderConfig == null)
					throw new DMPLoggerConfigurationException(
							"Error in configuration AppenderConfig information missing for LoggerName =" + loggerName);

				Object appenderClassName = appenderConfig.getAttribute("className");
				if (appenderClassName == null)
					throw new DMPLoggerConfigurationException(
							"Error in configuration Appender class name is missing in the AppenderConfiguration for AppenderName="
									+ strAppenderName);

				LogAppender appender = Class.forName(appenderClassName.toString()).asSubclass(LogAppender.class)
						.newInstance();
				logAppenderList.add(appender);
			}
			loggerAppenderRelationMap.put(loggerName, logAppenderList.toArray(new LogAppender[logAppenderList.size()]));

			// An empty level stores no severity, which leaves lookups for this logger to fall back
			// to the root severity.
			if (!StringUtils.isEmpty(loggerSeverity)) {
				EventSeverity eventSeverity = EventSeverity.valueOf(loggerSeverity);
				loggerSeverityRelationMap.put(loggerName, eventSeverity);
			}
		} catch (Exception e) {
			_logger.error(" Exception in mapping appenders to Loggers =" + e.getMessage());
			throw new DMPLoggerConfigurationException(e);
		}
	}

	/*
	 * Registers the given appenders and severity for the event type, replacing
	 * any appenders already configured for it.
	 */
	public void addAppender(String eventType, LogAppender appenderArrayArg[], String eventSeverityLevel) {
		// The incoming array is copied into a new one, so later edits to the caller's array do not
		// change the map. Appenders are stored before the level is parsed, so an unknown level
		// leaves the new appenders with the old severity; errors, including a null array, are only
		// logged.
		try {
			List<LogAppender> list = new ArrayList<LogAppender>(Arrays.asList(appenderArrayArg));
			loggerAppenderRelationMap.put(eventType, list.toArray(new LogAppender[list.size()]));
			EventSeverity eventLogSeverity = EventSeverity.valueOf(eventSeverityLevel);
			loggerSeverityRelationMap.put(eventType, eventLogSeverity);
		} catch (Exception e) {
			_logger.error("Exception in addAppender" + e.getMessage());
		}
	}
}
