/*
 * Models a stored job read from JSON, with unknown fields ignored: its id, creator, creation time
 * and nested JobConfig settings. main parses a sample payload into it.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JobInfo implements Serializable {

	private static final long serialVersionUID = -6555681532521983957L;
	private String      jobId;
	private JobConfig     settings;
	private String      createdUserName;
	private long      createdTime;
	
	/**
	 * The sample sends job_id as a JSON number; Jackson's default string handling turns it into
	 * text such as "22".
	 */
	@JsonProperty("job_id")
	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	/**
	 * Bound under the plain name settings. Fields inside it that JobConfig does not map, such as
	 * existing_cluster_id in the sample, are skipped.
	 */
	public JobConfig getSettings() {
		return settings;
	}
	public void setSettings(JobConfig jobConfig) {
		this.settings = jobConfig;
	}
	
	@JsonProperty("creator_user_name")
	public String getCreatedUserName() {
		return createdUserName;
	}
	public void setCreatedUserName(String createdUserName) {
		this.createdUserName = createdUserName;
	}
	/**
	 * A primitive long, so a payload without created_time leaves 0 rather than null.
	 */
	@JsonProperty("created_time")
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException {
		
		String json = "{\"job_id\":22,\"settings\":{\"name\":\"test_delta_jar\",\"existing_cluster_id\":\"0627-023331-lats8\",\"email_notifications\":{},\"timeout_seconds\":0,\"spark_jar_task\":{\"jar_uri\":\"66c4bd08_cf7a_4519_9e40_776ed1f2fb86-test_delta_2_11_1_0.jar\",\"main_class_name\":\"TestDeltaJar\",\"run_as_repl\":true},\"max_concurrent_runs\":1},\"created_time\":1530068403875,\"creator_user_name\":\"admin.user+dbadmin@company.example\"}";
		JobInfo jobDetails = new ObjectMapper().readValue(json, JobInfo.class);

		System.out.println();
	}
}
