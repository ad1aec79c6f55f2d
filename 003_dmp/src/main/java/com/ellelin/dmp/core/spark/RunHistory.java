/*
 * Holds the list of job runs read from JSON under runs, plus the has_more flag, and ignores other
 * top-level fields. main parses a sample holding one run.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RunHistory implements Serializable {

	private static final long serialVersionUID = 3082079511398968109L;
	
	/**
	 * Null when the JSON has no runs field, rather than an empty list.
	 */
	List<RunHistoryDetails> runHistoryDetails;
	boolean hasMore;
	
	/**
	 * This name covers the setter too, so reading fills runHistoryDetails from the runs array,
	 * with each element bound as a RunHistoryDetails.
	 */
	@JsonProperty("runs")
	public List<RunHistoryDetails> getRunHistoryDetails() {
		return runHistoryDetails;
	}
	
	public void setRunHistoryDetails(List<RunHistoryDetails> runHistory) {
		this.runHistoryDetails = runHistory;
	}
	
	/**
	 * A primitive boolean, so a payload without has_more reads as false; the sample sets it to
	 * true.
	 */
	@JsonProperty("has_more")
	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	
	public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException {
		String json = "{\n" + 
		"  \"runs\": [\n" + 
		"    {\n" + 
		"      \"job_id\": 1,\n" + 
		"      \"run_id\": 452,\n" + 
		"      \"number_in_job\": 5,\n" + 
		"      \"state\": {\n" + 
		"        \"life_cycle_state\": \"RUNNING\",\n" + 
		"        \"state_message\": \"Performing action\"\n" + 
		"      },\n" + 
		"      \"task\": {\n" + 
		"        \"notebook_task\": {\n" + 
		"          \"notebook_path\": \"/Users/donald@duck.com/my-notebook\"\n" + 
		"        }\n" + 
		"      },\n" + 
		"      \"cluster_spec\": {\n" + 
		"        \"existing_cluster_id\": \"1201-my-cluster\"\n" + 
		"      },\n" + 
		"      \"cluster_instance\": {\n" + 
		"        \"cluster_id\": \"1201-my-cluster\",\n" + 
		"        \"spark_context_id\": \"1102398-spark-context-id\"\n" + 
		"      },\n" + 
		"      \"overriding_parameters\": {\n" + 
		"        \"jar_params\": [\"param1\", \"param2\"]\n" + 
		"      },\n" + 
		"      \"start_time\": 1457570074236,\n" + 
		"      \"setup_duration\": 259754,\n" + 
		"      \"execution_duration\": 3589020,\n" + 
		"      \"cleanup_duration\": 31038,\n" + 
		"      \"trigger\": \"PERIODIC\"\n" + 
		"    }\n" + 
		"  ],\n" + 
		"  \"has_more\": true\n" + 
		"}";
		ObjectMapper objectMapper = new ObjectMapper(); 

		// Parses the one-run sample; any parse or mapping failure surfaces as the IOException that
		// main declares.
		RunHistory runHistory =  objectMapper.readValue(json, RunHistory.class);
		System.out.println();
		}
}
