package com.ellelin.dmp.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * Base of the request-scoped contexts: named attributes and the logging
 * context (SLF4J MDC) that each context fills in.
 */
public abstract class ContextBase implements Serializable {

    private static final long serialVersionUID = 3306594447385553870L;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public ContextBase() {
    }

    /**
     * Copy constructor
     *
     * @param source
     */
    public ContextBase(ContextBase source) {
        attributes.putAll(source.attributes);
    }

    /**
     * @return true when this context holds values of the current request
     */
    public abstract boolean isSet();

    /**
     * Puts the values of this context into the logging context.
     */
    public abstract void setLoggingContext();

    protected void setLoggingContext(String key, String value) {
        if (value != null) {
            MDC.put(key, value);
        } else {
            MDC.remove(key);
        }
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public <T> T getAttribute(String name, Class<T> clazz) {
        return clazz.cast(attributes.get(name));
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
