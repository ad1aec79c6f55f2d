/*
 * Carries the settings of one job as a Jackson bean that ignores unknown fields on read: its
 * identifiers, tenant and cluster type names, cron schedule, jar task, libraries, table
 * configurations and flags.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JobConfig {
	/** identifier for a Job/Task in DB */
	private String dbJobId;
	private String name;
	private String dbTenantId;
	private String dbClusterTypeName;
	private String solutionId;	
	private String jobType;						
	/**
	 * Stored as plain text; nothing here checks the cron syntax.
	 */
	private String cronExpression;
	private SparkJarTask sparkJarTask;
	private List<Library> libraries;
	private List<TableConfiguration> tableConfigurations;
	private Boolean runNow;								// if a job run immediate after create 
	private String transformName;
	private String kmsKey;								 // key to encrypt disk volumes
	/**
	 * runNow and enabled are boxed Booleans, so null marks a flag that was not given, as distinct
	 * from false. Callers that unbox them must handle null.
	 */
	private Boolean enabled;
	
	public String getKmsKey() {
		return kmsKey;
	}
	public void setKmsKey(String kmsKey) {
		this.kmsKey = kmsKey;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDbJobId() {
		return dbJobId;
	}
	public void setDbJobId(String dbJobId) {
		this.dbJobId = dbJobId;
	}
	public String getDbTenantId() {
		return dbTenantId;
	}
	public void setDbTenantId(String dbTenantId) {
		this.dbTenantId = dbTenantId;
	}
	public String getDbClusterTypeName() {
		return dbClusterTypeName;
	}
	public void setDbClusterTypeName(String dbClusterTypeName) {
		this.dbClusterTypeName = dbClusterTypeName;
	}
	public String getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}
	public String getJobType() {
		return jobType;
	}
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}
	public String getTransformName() {
		return transformName;
	}
	public void setTransformName(String transformName) {
		this.transformName = transformName;
	}
	/**
	 * The explicit name applies to the whole property, so both reading and writing use
	 * spark_jar_task even though only the getter is annotated.
	 */
	@JsonProperty("spark_jar_task")
	public SparkJarTask getSparkJarTask() {
		return sparkJarTask;
	}
	public void setSparkJarTask(SparkJarTask sparkJarTask) {
		this.sparkJarTask = sparkJarTask;
	}

	/**
	 * This is the same as the default name, so the annotation only pins the JSON name to
	 * libraries.
	 */
	@JsonProperty("libraries")
	public List<Library> getLibraries() {
		return libraries;
	}

	public void setLibraries(List<Library> libraries) {
		this.libraries = libraries;
	}
	
	/**
	 * The list is created on first use, so a job read without libraries can still take one. A list
	 * set through setLibraries receives the adds directly, so that list must allow adding.
	 */
	public void addLibrary(Library library) {
		if (libraries == null) {
			libraries = new ArrayList<Library>();
		}
		libraries.add(library);
	}

	public String getCronExpression() {
		return cronExpression;
	}
	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public List<TableConfiguration> getTableConfigurations() { return tableConfigurations; }

	public void setTableConfigurations(List<TableConfiguration> tableConfigurations) {
		this.tableConfigurations = tableConfigurations;
	}
	
	public Boolean getRunNow() {
		return runNow;
	}

	public void setRunNow(Boolean runNow) {
		this.runNow = runNow;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
}
