package com.ellelin.dmp.context;

/**
 * Every getter uses the same lookup order. Implementations must keep that order so that a
 * local-context value overrides the file, the environment and system properties.
 */
public interface Env {

    /**
     * Returns the value of a property. 
     * 
     * The hierarchy for finding a property uses this order of precedence: local context,
     * component instance configuration file, system environment variables and system properties.
     * If no property is found, null is returned.
     * 
     * 
     * @param name property name
     * @return String value or null if property not found
     */
    public String getProperty(String name);
    
    /**
     * 	Returns the property value of the specified key.
     * 
     * The hierarchy for finding a property uses this order of precedence: local context,
     * component instance configuration file, system environment variables and system properties.
     * If no property is found, the default property is returned.
     * 
     * 
     * @param key
     * @param defaultValue
     * @return String value or defaultValue if property not found
     */
    public String getProperty(String key, String defaultValue);
    
    /**
     * Returns the value of a property without decrypting it. 
     * 
     * The hierarchy for finding a property uses this order of precedence: local context,
     * component instance configuration file, system environment variables and system properties.
     * If no property is found, null is returned.
     * 
     * 
     * @param name property name
     * @return String value or null if property not found
     */
    public String getPropertyNoDecrypt(String name);
	
    
    /**
     * 
     * Returns the property value of the specified key without decrypting it.
     * 
     * The hierarchy for finding a property uses this order of precedence: local context,
     * component instance configuration file, system environment variables and system properties.
     * If no property is found, the default property is returned.
     * 
     * 
     * @param key
     * @param defaultValue
     * @return String value or defaultValue if property not found
     */
    public String getPropertyNoDecrypt(String key, String defaultValue);
    
    
    /**
     * Stores a property in the instance configuration file and the local context.
     * 
     * @param key
     * @param value
     * @param versioned - if true the value is stored with the versioned variables, and if false with the
     * instance's own.
     * @param encrypted - if true the value will be encrypted and if false the value will be stored as is.
     */
    public void setProperty(String key, String value, boolean versioned, boolean encrypted);
    
    /**
     * returns the id of this instance or null if it does not have an id.
     * 
     * Different implementations are allowed to use different concepts of an instance ID.
     * This value is provided for use by applications that need to differentiate among multiple
     * different implementations of this environment in an already running application.
     * 
     * @return the id of the instance.
     */
    public default String getInstanceId() {
        // Implementations without an instance concept need not override this. Callers must
        // therefore handle null.
        return null;
    }
}
