package com.ellelin.dmp.context.event;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Free-form appender settings. Jackson puts every JSON property into the map and writes them back
 * as flat properties.
 */
public class AppenderConfig
{

    private Map<String, Object> _attributes = new HashMap<String, Object>();

    /**
     * Returns the value for the specified attribute or null if no such attribute is set.
     * @param name the name of the attribute to get.
     * @return the attribute value.
     */
    public Object getAttribute(String name)
    {
        return _attributes.get(name);
    }

    @JsonAnyGetter
    public Map<String, Object> any() {
        // Returns the live map, so changes made through it change this config.
        return _attributes;
    }

    @JsonAnySetter
    public void setAttribute(String name, Object value) {
        _attributes.put(name, value);
    }

    @Override
    public String toString()
    {
	return "AppenderConfig [_attributes=" + _attributes + "]";
    }



}
