/*
 * FilterConfig for the filters that DMPFilter creates. It holds a name, the servlet context and a
 * private parameter map built from the filter's own parameters plus every init parameter of the
 * parent config.
 */
package com.ellelin.dmp.context.web;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * Defines a simple FilterConfig implementation and includes parameters from the servlet context
 */
public class DMPFilterConfig implements FilterConfig {
	private String                   filterName;
	private Map<String, String>      params;
	private ServletContext           servletContext;
	
	public DMPFilterConfig(String filterName, Map<String,String> filterParams, FilterConfig parentConfig,
			ServletContext servletContext) {
		this.filterName = filterName;
		this.servletContext = servletContext;
		initFilterParams(filterParams, parentConfig);
	}
	
	private void initFilterParams(Map<String, String> filterParams, FilterConfig parentConfig) {
		this.params = new HashMap<String, String>();
		// Own parameters go in first and parent parameters are copied over them, so on a duplicate
		// name the parent's value wins. Example: own DMPTokenValidator=X with parent
		// DMPTokenValidator=Y yields Y.
		if(filterParams != null) {
			this.params.putAll(filterParams);
		}
		if(parentConfig != null) {
        	Enumeration<String> e = parentConfig.getInitParameterNames();
        	while(e.hasMoreElements()) {
        		String paramName = e.nextElement();
        		this.params.put(paramName, parentConfig.getInitParameter(paramName));
        	}
        }
	}

	@Override
	public String getFilterName() {
		return this.filterName;
	}

	@Override
	public String getInitParameter(String name) {
		// Returns null for names not in the map.
		return this.params.get(name);
	}

	@Override
	public Enumeration<String> getInitParameterNames() {
		// Enumerates the map's key set; the map is not changed after construction.
		return Collections.enumeration(this.params.keySet());
	}

	@Override
	public ServletContext getServletContext() {
		return this.servletContext;
	}
}
