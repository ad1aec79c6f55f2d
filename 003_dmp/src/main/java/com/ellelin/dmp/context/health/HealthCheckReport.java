package com.ellelin.dmp.context.health;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * What a health check reports: run and failure counts, its latest report and,
 * with details, its response times and earlier failures.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HealthCheckReport {

	private long failureCount;
	private long totalCount;
	private HealthReport currentReport;
	private String description;
	private String responses;
	private List<HealthReport> failures;

	public long getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(long failureCount) {
		this.failureCount = failureCount;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public HealthReport getCurrentReport() {
		return currentReport;
	}

	public void setCurrentReport(HealthReport currentReport) {
		this.currentReport = currentReport;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the response times of the check (a JSON timer)
	 */
	public String getResponses() {
		return responses;
	}

	public void setResponses(String responses) {
		this.responses = responses;
	}

	public List<HealthReport> getFailures() {
		return failures;
	}

	public void setFailures(List<HealthReport> failures) {
		this.failures = failures;
	}

	@Override
	public String toString() {
		return "HealthCheckReport [failureCount=" + failureCount + ", totalCount=" + totalCount + ", currentReport="
				+ currentReport + ", description=" + description + "]";
	}
}
