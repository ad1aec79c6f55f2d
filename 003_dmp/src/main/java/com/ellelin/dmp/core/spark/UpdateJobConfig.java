/*
 * Wraps a job description so that its settings are written and read under the JSON key
 * new_settings, as a payload for updating a job. A static factory copies the job id, creator,
 * creation time and settings from an existing JobInfo. Unknown JSON fields are ignored when
 * reading.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateJobConfig extends JobInfo {

	/**
	 * Only the JSON name changes, because the value still comes from JobInfo, so both reading and
	 * writing use new_settings.
	 */
	@Override
	@JsonProperty("new_settings")
	public JobConfig getSettings() {
		return super.getSettings();
	}

	public static UpdateJobConfig getUpdateJobConfig(JobInfo jobDetails) {
		UpdateJobConfig jobConfig = new UpdateJobConfig();
		jobConfig.setCreatedTime(jobDetails.getCreatedTime());
		jobConfig.setCreatedUserName(jobDetails.getCreatedUserName());
		jobConfig.setJobId(jobDetails.getJobId());
		jobConfig.setSettings(jobDetails.getSettings());
		return jobConfig;
	}

	/**
	 * Reads a sample payload to show that new_settings is bound back into the settings.
	 */
	public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException {
		String json = "{\"job_id\":22,\"new_settings\":{\"name\":\"test_delta_jar\",\"existing_cluster_id\":\"0627-023331-lats8\",\"email_notifications\":{},\"timeout_seconds\":0,\"spark_jar_task\":{\"jar_uri\":\"66c4bd08_cf7a_4519_9e40_776ed1f2fb86-test_delta_2_11_1_0.jar\",\"main_class_name\":\"TestDeltaJar\",\"run_as_repl\":true},\"max_concurrent_runs\":1},\"created_time\":1530068403875,\"creator_user_name\":\"sample.user@example.com\"}";
		UpdateJobConfig jobDetails = new ObjectMapper().readValue(json, UpdateJobConfig.class);
		System.out.println();
	}

}
