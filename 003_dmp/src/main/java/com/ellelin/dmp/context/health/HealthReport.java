package com.ellelin.dmp.context.health;

import com.codahale.metrics.health.HealthCheck;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

/**
 * The outcome of one run of a health check.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HealthReport {

	private boolean healthy;
	private String message;
	private Map<String, Object> details;
	private String scanId;
	private String hostName;

	public HealthReport(HealthCheck.Result result, Map<String, Object> details, String scanId) {
		this.healthy = result.isHealthy();
		this.message = result.getMessage();
		this.details = details;
		this.scanId = scanId;
	}

	public boolean isHealthy() {
		return healthy;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getDetails() {
		return details;
	}

	public String getScanId() {
		return scanId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@Override
	public String toString() {
		return "HealthReport [healthy=" + healthy + ", message=" + message + ", scanId=" + scanId + ", hostName="
				+ hostName + "]";
	}
}
