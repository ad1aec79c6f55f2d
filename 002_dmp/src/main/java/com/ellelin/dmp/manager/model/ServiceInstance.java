package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * A service provisioned by the DMP manager for a component instance or, with scope "solution", for a solution:
 * the service it is an instance of, the environment it serves and its options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceInstance extends AbstractModelObject {

	private String id;
	private String scope;
	private String env;
	private String serviceId;
	private Map<String, Object> options = new HashMap<String, Object>();

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}
}
