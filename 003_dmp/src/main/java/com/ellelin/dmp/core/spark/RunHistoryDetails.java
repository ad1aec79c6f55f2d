/*
 * Maps one job-run JSON record into a serializable bean through Jackson, turning snake_case keys
 * into properties with @JsonProperty on the getters. Nested objects bind to RunState,
 * RunParameters, ClusterInstance and SparkJarTask, so a single readValue call fills the whole
 * tree. Nothing is validated: keys that are absent leave references null and numeric fields 0. The
 * main method parses an embedded sample document to exercise the mapping.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

/**
 * Keys with no matching property are skipped instead of failing the parse, so the source can send
 * more fields than are modelled here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RunHistoryDetails implements Serializable{

	/**
	 * Fixed stream version: changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2879788450567150851L;
	
	/**
	 * The ids are held as Strings. Jackson's default scalar coercion lets JSON numbers fill them.
	 */
	private String jobId;
	private String runId;
	private String numberInJob;
	/**
	 * Two task slots: this one binds a top-level "spark_jar_task" key, while jobTask binds the
	 * "task" object.
	 */
	private SparkJarTask sparkJarTask;
	private String trigger;
	/**
	 * Missing time and duration keys leave these primitives at 0, not null.
	 */
	private long startTime;
	private long setupDuration;
	private long executionDuration;
	private long cleanupDuration;
	private String userName;
	private RunState state;
	private RunParameters runParameters;
	private ClusterInstance clusterInstance;
	private SparkJarTask jobTask;
	
	
	/**
	 * Jackson applies the key named on a getter to the setter of the same property, so the setters
	 * need no annotation of their own.
	 */
	@JsonProperty("job_id")
	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	@JsonProperty("run_id")
	public String getRunId() {
		return runId;
	}
	
	public void setRunId(String runId) {
		this.runId = runId;
	}
	
	
	@JsonProperty("task")
	public SparkJarTask getJobTask() {
		return jobTask;
	}
	public void setJobTask(SparkJarTask jobTask) {
		this.jobTask = jobTask;
	}
	
	@JsonProperty("overriding_parameters")
	public RunParameters getRunParameters() {
		return runParameters;
	}
	public void setRunParameters(RunParameters runParameters) {
		this.runParameters = runParameters;
	}
	
	@JsonProperty("cluster_instance")
	public ClusterInstance getClusterInstance() {
		return clusterInstance;
	}
	public void setClusterInstance(ClusterInstance clusterInstance) {
		this.clusterInstance = clusterInstance;
	}

	@JsonProperty("number_in_job")
	public String getNumberInJob() {
		return numberInJob;
	}
	public void setNumberInJob(String numberInJob) {
		this.numberInJob = numberInJob;
	}
	
	@JsonProperty("spark_jar_task")
	public SparkJarTask getSparkJarTask() {
		return sparkJarTask;
	}
	public void setSparkJarTask(SparkJarTask sparkJarTask) {
		this.sparkJarTask = sparkJarTask;
	}
	
	@JsonProperty("trigger")
	public String getTrigger() {
		return trigger;
	}
	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}
	
	@JsonProperty("start_time")
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	@JsonProperty("setup_duration")
	public long getSetupDuration() {
		return setupDuration;
	}
	public void setSetupDuration(long setupDuration) {
		this.setupDuration = setupDuration;
	}
	
	@JsonProperty("execution_duration")
	public long getExecutionDuration() {
		return executionDuration;
	}
	public void setExecutionDuration(long executionDuration) {
		this.executionDuration = executionDuration;
	}
	
	@JsonProperty("cleanup_duration")
	public long getCleanupDuration() {
		return cleanupDuration;
	}
	public void setCleanupDuration(long cleanupDuration) {
		this.cleanupDuration = cleanupDuration;
	}
	
	@JsonProperty("creator_user_name")
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Without an annotation this binds under its plain property name, "state".
	 */
	public RunState getState() {
		return state;
	}
	public void setState(RunState state) {
		this.state = state;
	}
	

	/**
	 * Parses the embedded sample with a default ObjectMapper. Malformed JSON or a type that cannot
	 * be mapped raises the declared exceptions.
	 */
	public static void main(String s[]) throws JsonParseException, JsonMappingException, IOException {
		String json="{\"job_id\":22,\"run_id\":135,\"number_in_job\":2,\"original_attempt_run_id\":135,\"state\":{\"life_cycle_state\":\"TERMINATED\",\"result_state\":\"FAILED\",\"state_message\":\"\"},\"task\":{\"spark_jar_task\":{\"jar_uri\":\"66c4bd08_cf7a_4519_9e40_776ed1f2fb86-test_delta_2_11_1_0.jar\",\"main_class_name\":\"TestDeltaJar\",\"run_as_repl\":true}},\"cluster_spec\":{\"existing_cluster_id\":\"0627-023331-lats8\"},\"cluster_instance\":{\"cluster_id\":\"0627-023331-lats8\",\"spark_context_id\":\"1348639663532725592\"},\"overriding_parameters\":{\"jar_params\":[\"true\",\"10.0\"]},\"start_time\":1530138130667,\"setup_duration\":136000,\"execution_duration\":25000,\"cleanup_duration\":0,\"trigger\":\"ONE_TIME\",\"creator_user_name\":\"sample.user@mail.example\",\"run_name\":\"test_delta_jar\",\"run_page_url\":\"https://workspace.example#job/22/run/2\",\"run_type\":\"JOB_RUN\"}";
		
		 ObjectMapper objectMapper = new ObjectMapper();
		 
		 RunHistoryDetails runHistoryDetails = objectMapper.readValue(json, RunHistoryDetails.class);
		 
	
		 System.out.println();
	}
}
