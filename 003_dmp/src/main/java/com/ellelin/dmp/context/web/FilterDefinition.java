package com.ellelin.dmp.context.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines a filter to register: its name, class, init parameters and URL patterns
 */
public class FilterDefinition {
	private String                 name;
	private String                 className;
	private Map<String, String>    initParameters;
	private List<String>           urlPatterns;

	public FilterDefinition(String name, String className, String urlPattern) {
		this.name = name;
		this.className = className;
		this.initParameters = new HashMap<String, String>();
		this.urlPatterns = new ArrayList<String>();
		this.urlPatterns.add(urlPattern);
	}

	public String getName() {
		return this.name;
	}

	public String getClassName() {
		return this.className;
	}

	public Map<String, String> getInitParameters() {
		return this.initParameters;
	}

	public void addInitParameter(String name, String value) {
		this.initParameters.put(name, value);
	}

	public List<String> getUrlPatterns() {
		return this.urlPatterns;
	}
}
