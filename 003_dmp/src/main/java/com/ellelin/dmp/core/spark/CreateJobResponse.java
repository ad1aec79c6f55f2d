/*
 * Holds the job id, job name and cloud-formation text that come back when a job is created;
 * unknown JSON fields are ignored on read.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateJobResponse  {
	/**
	 * Any property missing from the JSON stays null.
	 */
	private String jobId;
	private String cloudFormation;
	private String jobName;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getCloudFormation() {
		return cloudFormation;
	}

	public void setCloudFormation(String cloudFormation) {
		this.cloudFormation = cloudFormation;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
}
