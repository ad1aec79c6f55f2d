/*
 * Resolves configuration values for a named context from several layered sources and expands
 * ${name} placeholders in them. On the first getInstance call, init loads a properties file from
 * the class path. It then reads a JSON file whose globalConfigs object, and whose contextConfigs
 * entry for the current context name, become two static JSON objects, and it looks up a static
 * getEnv(String) method by reflection. getInitParam checks the sources in a fixed order, may
 * decrypt the value it finds, and passes it through substituteVariables, which calls back into
 * getInitParam for each placeholder. All state is static and shared by the single instance, so
 * directory, context and file name arguments change what is loaded only when given before the
 * first load or after reset.
 */
package com.ellelin.dmp.core.security.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration utility
 */
public class ConfigurationUtil
{
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationUtil.class);
	
	private static JSONObject globalConfiguration = null; 
	private static JSONObject cntxConfiguration = null;
	/**
	 * Guards init; loadDefAppClassPathProperties sets it true on its way out, init sets it true
	 * again, and only reset clears it.
	 */
	private static boolean initialized = false;
	/**
	 * Blank until getInstance sets it; otherwise initConfigFilePath fills it from a system
	 * property or the user home directory.
	 */
	private static String configDir = "";
	private static String fileSeperator = System.getProperty("file.separator");
	private static String configFileName = "iamSecurityContext.json";
	/**
	 * Non-greedy, so "${a}${b}" yields two matches, a and b; the + needs at least one character,
	 * so "${}" is left as plain text.
	 */
	private final Pattern pattern = Pattern.compile("\\$\\{(.+?)\\}"); // matches ${variable} placeholders
	private static File configFilePath = null;
	private static String contextName = "";
	private static Properties appProperties = new Properties();
	private static final String configFilePropertyName = "dmpSecurity.properties";

	/**
	 * Resolved in init; it stays null when the class or method cannot be found, and
	 * getFromDMPContext then yields an empty string.
	 */
	private static Method mtdToDmpCntxJsonProps = null;
	private final static String iamSecEnvProps = "com.ellelin.dmp.context.DMPContext";
	private final static String getEnvMethodName = "getEnv";	

	private ConfigurationUtil() { }

	/**
	 * Holder idiom: the instance is created on first access to INSTANCE, and class initialization
	 * makes that creation happen once.
	 */
	private static class SingletonHolder
	{
		static final ConfigurationUtil INSTANCE = new ConfigurationUtil();
	}

	public static ConfigurationUtil getInstance()
	{
		// Runs before returning the instance so every caller sees loaded configuration; once
		// initialized is true it does nothing.
		init();
		return SingletonHolder.INSTANCE;
	}
	
	public static ConfigurationUtil getInstance(String pConfigDir, String pContextName)	
	{
		if(StringUtils.isNotBlank(pConfigDir)) {
			// Only a trailing separator is stripped, so "/etc/conf/" becomes "/etc/conf" where the
			// separator is "/"; blank input keeps the current value.
			configDir = StringUtils.removeEnd(pConfigDir, fileSeperator);
		} // else use default value

		if(StringUtils.isNotBlank(pContextName)) {
			// Every separator is removed, not just those at the ends, so "a/b" becomes "ab" when
			// used as the contextConfigs key.
			contextName = StringUtils.remove(pContextName, fileSeperator);
		} // else use default value

		if(logger.isDebugEnabled()) {
			logger.debug("in getInstance(): configDir={}, contextName={}", configDir, contextName);
		}
		
		return getInstance();
	}
	
	public static ConfigurationUtil getInstance(String pConfigDir, String pContextName, String pConfigFileName)
	{
		if(StringUtils.isNotBlank(pConfigFileName)) {
			// All separators are removed, so the name is joined to configDir as a single path
			// element.
			configFileName = StringUtils.remove(pConfigFileName, fileSeperator);
		} // else use default value

		if(logger.isDebugEnabled()) {
			logger.debug("in getInstance(): configFileName={}", configFileName);	
		}
		
		// The file name is set first because the two-argument overload goes on to trigger init,
		// which builds the path from it.
		return getInstance(pConfigDir, pContextName);
	}

	static void init() {
		if(!initialized) {
			if(logger.isDebugEnabled()) {
				logger.debug("ConfigurationUtil, has not yet been initialized, initializing now");
			}
						
			// This call sets initialized to true, but init is already past its own check, so the
			// rest of the load still runs.
			loadDefAppClassPathProperties();
			
			initConfigFilePath();
			logger.info("Location of the Iam Security Configuration File is configFilePath={}", configFilePath);
			
			JSONObject tempLoadConfigFile = null;
			JSONObject tempLoadContextConfigs = null;
			JsonUtils jsonUtils = new JsonUtils();

			try {
				
				// Both objects start empty, so lookups and toString have objects to read even when
				// the file is missing or lacks the keys.
				globalConfiguration = new JSONObject();
				cntxConfiguration = new JSONObject();
				
				if(configFilePath.exists()) {
					tempLoadConfigFile = jsonUtils.readJsonFile(configFilePath);
					if(logger.isDebugEnabled()) {
						logger.debug("Retrieving globalConfiguration data from JSON in file {} using key={}", configFilePath, "globalConfigs");
					}
					globalConfiguration = tempLoadConfigFile.optJSONObject("globalConfigs");
					if(globalConfiguration == null){
						logger.info("Resulting globalConfiguration is null, defaulting to empty globalConfiguration");
						logger.info("Configuration for global will be read from DMPContext.json or environment variables");
						globalConfiguration = new JSONObject();
					} else {
						logger.info("Successfully read globalConfiguration={}", globalConfiguration);
					}
					
					if(logger.isDebugEnabled()) {
						logger.debug("Reading tempLoadContextConfigs from key={}", "contextConfigs");
					}
					tempLoadContextConfigs = tempLoadConfigFile.optJSONObject("contextConfigs");
					if(tempLoadContextConfigs != null){
						if(logger.isDebugEnabled()) {
							logger.debug("Retrieving data from JSON using key contextName={}", contextName);
						}
						// A missing context entry becomes an empty object, which getInitParam
						// skips on its way to the global settings.
						cntxConfiguration = tempLoadContextConfigs.optJSONObject(contextName);
						if(cntxConfiguration == null) {
							logger.info("Resulting cntxConfiguration is null, defaulting to empty cntxConfiguration");
							logger.info("Configuration for contextName={} will be read from DMPContext.json or environment variables", contextName);
							cntxConfiguration = new JSONObject();
						} else {
							logger.info("For contextName={}, successfully read cntxConfiguration={}", contextName, cntxConfiguration);
						}
					} else {						
						logger.info("Value for key={} is null, unable to read tempLoadContextConfigs", "contextConfigs");
					}
				} else {
					logger.warn("configFilePath={} does not exist", configFilePath);
				}
				
				// Set before the reflective lookup, so the flag is true even when the lookups
				// below throw.
				initialized = true;
				Class<?> cls = Class.forName(iamSecEnvProps); 
				// The method is looked up with a single String parameter and later invoked with a
				// null target, so it has to be static.
				mtdToDmpCntxJsonProps = cls.getDeclaredMethod(getEnvMethodName, new Class[] {String.class});
			} catch (ClassNotFoundException e) {
				if(logger.isInfoEnabled()) {
					logger.info("Unable to load configuration from context class={}, ignoring; {}", iamSecEnvProps, e.getMessage());
				}
			} catch (NoSuchMethodException e) {
				if(logger.isInfoEnabled()) {
					logger.info("Unable to load configuration from context class={}, method={}; {}", iamSecEnvProps, getEnvMethodName, e.getMessage());
				}
				logger.debug("", e);
			} catch (SecurityException e) {
				if(logger.isInfoEnabled()) {
					logger.info("Unable to load configuration from context class={}, method={}; {}", iamSecEnvProps, getEnvMethodName, e.getMessage());
				}
				logger.debug("", e);
			} catch (Exception e) {
				logger.error("Unable to load Iam Security Configuration File configFilePath={}, contextName={}; {}", configFilePath, contextName, e.getMessage());
				logger.debug("", e);
			} finally {
				if(logger.isInfoEnabled()) {
					logger.info("Iam Security Configuration File loaded: configFilePath={}, contextName={}, initialized={}", configFilePath, contextName, initialized);
				}
			}
		}
	}

	/**
	 * The directory is taken first from getInstance, then from the system property, then from
	 * user.home; the file name is appended with File's two-argument constructor.
	 */
	static void initConfigFilePath() {
		if(StringUtils.isBlank(configDir)) {
			logger.info("configDir is null, getting configDir from property={} instead", "com.ellelin.dmp.security.app.configDir");
			configDir = System.getProperty("com.ellelin.dmp.security.app.configDir");
		}
		
		if(StringUtils.isBlank(configDir)) {
			logger.info("Defaulting configDir to user's home dir");
			configDir = System.getProperty("user.home");
		}
		
		configFilePath = new File(configDir, configFileName); // if user forgot to add the file seperator, File class already handles that
		logger.info("Resulting configFilePath={}", configFilePath);
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Only clears the flag. The next getInstance reruns init, which loads the properties file
	 * again into the existing Properties and reloads the JSON file and the reflective method using
	 * the current directory, context and file name.
	 */
	public static synchronized void reset() {
		initialized = false;
	}

	/**
	 * Looks in six places in order and stops at the first non-blank value: class path properties,
	 * this context's JSON, global JSON, DMPContext, system properties, then the environment. For
	 * example, a key present only as a system property gets blank results from the first four
	 * checks and is picked up in step five.
	 */
	public String getInitParam(String key, boolean bDecrypt) {
		String valueToReturn = "";
		String configSource = "dmpSecurity.properties";
		if(logger.isTraceEnabled()) {
			logger.trace("0. in getInitParam(key, bDecrypt): contextName={}, retrieving value for key={} (with bDecrypt={})", contextName, key, bDecrypt);
		}
		
		// A blank key returns "" before any lookup or placeholder expansion.
		if(StringUtils.isBlank(key)) {
			logger.warn("Input key is null, returning empty string value");
			return "";
		}

		valueToReturn = appProperties.getProperty(key, ""); // default to empty string if absent, otherwise would return null
		if(StringUtils.isNotBlank(valueToReturn)) {
			if(logger.isTraceEnabled()) {
				logger.trace("1. Retrieved value={} for key={} from appProperties={}", valueToReturn, key, appProperties);
			}
		}

		// The length check skips an empty object, which would only return the "" default anyway.
		if(StringUtils.isBlank(valueToReturn) && cntxConfiguration != null && cntxConfiguration.length() > 0) {
			configSource = "iamSecurityContext.json->"+contextName;
			valueToReturn = cntxConfiguration.optString(key, "");
			if(StringUtils.isNotBlank(valueToReturn)) {
				if(logger.isTraceEnabled()) {
					logger.trace("2. Retrieved value={} for key={} from configSource={}", valueToReturn, key, configSource);
				}
			}
		}

		if(StringUtils.isBlank(valueToReturn) && globalConfiguration != null && globalConfiguration.length() > 0) {
			configSource = "iamSecurityContext.json-><global configuration>";
			valueToReturn = globalConfiguration.optString(key, "");
			if(StringUtils.isNotBlank(valueToReturn)) {
				if(logger.isTraceEnabled()) {
					logger.trace("3. Retrieved value={} for key={} from configSource={}", valueToReturn, key, configSource);
				}
			}
		}

		if(StringUtils.isBlank(valueToReturn)) {
			configSource = "DMPContext";
			valueToReturn = getFromDMPContext(key);
			if(StringUtils.isNotBlank(valueToReturn)) {
				if(logger.isTraceEnabled()) {
					logger.trace("4. Retrieved value={} for key={} from configSource={}", valueToReturn, key, configSource);
				}
				// Clearing the flag here keeps the decrypt step below from running on a DMPContext
				// value.
				bDecrypt = false; // value from DMPContext.json shall already be decrypted
			}
		}
		
		if(StringUtils.isBlank(valueToReturn)) {
			configSource = "System.getProperty";
			valueToReturn = System.getProperty(key, ""); // return empty String if optional and not found
			if(StringUtils.isNotBlank(valueToReturn)) {
				if(logger.isTraceEnabled()) {
					logger.trace("5. Retrieved value={} for key={} from configSource={}", valueToReturn, key, configSource);
				}
			}
		}

		if(StringUtils.isBlank(valueToReturn)) {
			configSource = "System.getenv";
			// getenv yields null when the variable is unset; isBlank treats that as blank and
			// substituteVariables hands it back, so a key found nowhere makes this method return
			// null.
			valueToReturn = System.getenv(key);
			if(StringUtils.isNotBlank(valueToReturn)) {
				if(logger.isTraceEnabled()) {
					logger.trace("6. Retrieved value={} for key={} from configSource={}", valueToReturn, key, configSource);
				}
			}
		}

		// Decryption runs on values from every source except DMPContext; any Throwable turns the
		// result into "", which the default-value overloads then replace.
		if(bDecrypt && StringUtils.isNotBlank(valueToReturn)) {
			try {
				if(logger.isTraceEnabled()) {
					logger.trace("7. Before decrypting key={}, value={}, configSource={}", key, valueToReturn, configSource);
				}
				
				valueToReturn = IamEncryptionUtil.getInstance().decryptDigest(valueToReturn);
			} catch(Throwable e) {
				logger.error("Unable to decrypt value={} (key={}, configSource={}); Due to decrypt exception, returning decrypted value of empty string", valueToReturn, key, configSource);
				valueToReturn = "";
				logger.error("Review below exception::{}", e.getMessage());
				
				if(logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}
		}
				
		// Expansion happens after decryption, so placeholders are searched for in the plain value.
		valueToReturn = substituteVariables(valueToReturn);

		if(logger.isTraceEnabled()) {
			logger.trace("getInitParam(key, bDecrypt): for contextName={}, returning value={} (key={}, configSource={})", contextName, valueToReturn, key, configSource);
		}

		return valueToReturn;
	}

	/**
	 * This method will return defaultValue only if configuration value is not found or is empty
	 */
	public String getInitParam(String key, String defaultValue) {
		// Always asks for decryption; use the three-argument overload to read a value as stored.
		String returnValue = getInitParam(key, true);
		
		// A null or blank result, including the null returned for a key found nowhere, is replaced
		// by defaultValue.
		if(StringUtils.isBlank(key) || StringUtils.isBlank(returnValue)) {
			returnValue = defaultValue;
		}		
		
		if(logger.isTraceEnabled()) {
			logger.trace("getInitParam(key, defaultValue): for contextName={}, returning value={} for key={}", contextName, returnValue, key);
		}

		return returnValue;
	}

	public String getInitParam(String key) {
		// Unlike the default-value overloads, this passes a null or empty result back unchanged.
		String returnValue = getInitParam(key, true);
		
		if(logger.isTraceEnabled()) {
			logger.trace("getInitParam(key): for contextName={}, returning value={} for key={}", contextName, returnValue, key);
		}

		return returnValue;
	}
	
	/**
	 * This method will return defaultValue only if configuration value is not found or is empty
	 */
	public String getInitParam(String key, String defaultValue, boolean bDecrypt) {
		String returnValue = getInitParam(key, bDecrypt);
		
		if(StringUtils.isBlank(key) || StringUtils.isBlank(returnValue)) {
			returnValue = defaultValue;
		}		
		
		if(logger.isTraceEnabled()) {
			logger.trace("getInitParam(key, defaultValue, bDecrypt): for contextName={}, returning value={} for key={}", contextName, returnValue, key);
		}

		return returnValue;
	}

	public JSONObject getJsonValue(String key) {
		JSONObject valueToReturn = null;
		
		// The context entry wins; the global object is checked only when the context has no JSON
		// object under key, and null comes back when neither has one.
		valueToReturn = cntxConfiguration.optJSONObject(key);
		if(valueToReturn == null) {
			valueToReturn = globalConfiguration.optJSONObject(key);
			if(logger.isDebugEnabled()) {
				logger.debug("Got value=null for key={} from cntxConfiguration, using value={} from globalConfiguration instead", key, valueToReturn);
			}
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("Got value={} for key={} from cntxConfiguration", valueToReturn, key);
			}
		}
		
		return valueToReturn;
	}

	/**
     * Replaces all occurrences of Ant-like variables (keys of properties)
     * in the given source 'template' string with their matching values (values of properties),
     *
     * @param template Source string to process
     * @return Same string with all variables substituted
     */

	public String substituteVariables(String template) {

		// Blank input, including null, is returned as is, which also ends the recursion.
		if(StringUtils.isBlank(template)) {
			return template;
		}

		Matcher matcher = pattern.matcher(template);
		// StringBuilder cannot be used here because Matcher expects StringBuffer
		StringBuffer buffer = new StringBuffer();
		String returnBufferValue;

		while (matcher.find()) {
			// Each placeholder name is resolved through the full lookup chain with decryption, and
			// that call expands any placeholders in the value it finds. Example: with host=a and
			// port=8080, "${host}:${port}" becomes "a:8080".
			String replacement = getInitParam(matcher.group(1), true); // perform recursive substitution of property values
			// quoteReplacement stops a $ or \ in a value from being read as a group reference; an
			// unresolved name is replaced by "", so "${missing}/x" becomes "/x".
			matcher.appendReplacement(buffer, (StringUtils.isNotBlank(replacement) ? Matcher.quoteReplacement(replacement) : ""));
		}

		matcher.appendTail(buffer);
		returnBufferValue = buffer.toString();
		// Rescans the result; if a ${...} is still present, the whole string goes through another
		// pass.
		matcher = pattern.matcher(returnBufferValue);

		if (matcher.find()) {
			returnBufferValue = substituteVariables(returnBufferValue);  // perform recursive substitution of property values	
		}

		return returnBufferValue;
	}

	/**
	 * Global settings and the other lookup sources are also ignored, so this can return true while
	 * getInitParam still finds values.
	 */
	public boolean isEmpty() {
		// Note: properties loaded from dmpSecurity.properties file from the class path are not taken in this check
		boolean bIsEmpty = true;
		
		if(cntxConfiguration != null) {
			bIsEmpty = (cntxConfiguration.length() <= 0);
		}
		
		return bIsEmpty;
	}

	@Override
	public String toString() {
		JSONObject jsonConfigurationUtil = new JSONObject();
		// Both objects are stored as JSON text strings, so they appear escaped inside the outer
		// JSON.
		jsonConfigurationUtil.put("globalConfigs", globalConfiguration.toString());
		jsonConfigurationUtil.put("contextConfigs", cntxConfiguration.toString());
		
		return "ConfigurationUtil  [contextName:" + contextName + ",\r\n" + 
				jsonConfigurationUtil.toString() + "\r\n]";	
	}

	/**
	 * Runs only while initialized is false. It reads dmpSecurity.properties through the thread's
	 * context class loader, and on a read error swaps in a fresh empty Properties so nothing from
	 * the failed read is kept.
	 */
	static void loadDefAppClassPathProperties() {
		if(!initialized) { 
			ClassLoader cls = Thread.currentThread().getContextClassLoader();
			// load a properties file from class path, inside static method
			InputStream in = cls.getResourceAsStream(configFilePropertyName);
		    try {
		    	if (in != null) {
			    	if(logger.isDebugEnabled()) {
			    	    logger.debug("Reading security properties file={}", configFilePropertyName);
			    	}

		    		appProperties.load(in);
		    	} else {
		    		logger.warn("{} does not exist in Context Class path.", configFilePropertyName);
		    	}
		    } catch (IOException e) {
		    	if(logger.isDebugEnabled()) {
		    		logger.debug(e.getMessage(), e);
		    	} else {
		    		logger.error(e.getMessage());
		    	}
		    	appProperties = new Properties();
		    } finally{
		    	if(in != null) {
			       	try {
						in.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
		    	}

		    	if(appProperties.isEmpty()) {
		    		logger.info("{} is empty, no properties to load", configFilePropertyName);	    		
		    	} else {
					logger.info("Configurations loaded from class loader file {}::",configFilePropertyName);
					if(logger.isInfoEnabled()) {
						logger.info("appProperties [" + appProperties.toString() +"]");					
					}
		    	}

		    	// Because the flag is set here, a later direct call to this method does nothing
		    	// until reset.
		    	initialized = true;
		    }
		}

	}	

	/**
	 * Calls the reflected getEnv with the key; a missing method or any exception during the call
	 * yields "", and a null from getEnv is passed back as null.
	 */
	String getFromDMPContext(String key) {
		String valueToReturn = "";

		try {
			/* DMPContext method to read the configuration value for the specified 'key' 
			 * from DMPContext environment, before failing into system property or env 
			 * property */
			if(mtdToDmpCntxJsonProps != null) { 
				valueToReturn = (String) mtdToDmpCntxJsonProps.invoke(null, key);
			} else {
				logger.warn("in getFromDMPContext(), mtdToDmpCntxJsonProps is null, returning empty string for key={}", key);
			}
		} catch (Exception e) {
			logger.error("Exception trying to read the configuration value for key={} from DMPContext; {}", key, e.getMessage());
			
			if(logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		
		return valueToReturn;
	}
	
	/**
	 * Ensures a leading slash: blank becomes "/", "sales" becomes "/sales", and "/sales" is
	 * unchanged; trailing slashes are not touched.
	 */
	public String validateRealm(String realm) {
		if(StringUtils.isBlank(realm)) {
			realm = "/";
		}
		
		if(!StringUtils.startsWith(realm, "/")) {
			realm = "/"+realm;
		}
		
		return realm;
	}
}
