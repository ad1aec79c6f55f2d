package com.ellelin.dmp.core.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

public class SparkJobTest {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final String JOB = "{\"job_id\":22,\"settings\":{\"name\":\"scoring\",\"kmsKey\":\"job-key\","
			+ "\"spark_jar_task\":{\"jar_uri\":\"s3://bucket/scoring.jar\",\"main_class_name\":\"com.example.Score\","
			+ "\"parameters\":[\"true\",\"10.0\"]}},\"created_time\":1530068403875,\"creator_user_name\":\"alice\"}";

	private static final String CLUSTER = "{\"cluster_name\":\"batch\",\"spark_version\":\"emr-5.20.0\","
			+ "\"node_type_id\":\"m4.xlarge\",\"driver_node_type_id\":\"m4.large\",\"num_workers\":4,"
			+ "\"autoscale\":{\"min_workers\":2,\"max_workers\":4},\"custom_tags\":{\"team\":\"risk\"},"
			+ "\"profile\":\"MEDIUM\",\"clusterPropertiesClassifier\":{\"classification\":\"spark-defaults\","
			+ "\"properties\":{\"--conf\":\"spark.executor.memory=4g\"}}}";

	@Test
	public void cloudWatchParametersAreBuiltFromTheJobAndCluster() throws Exception {
		JobInfo job = MAPPER.readValue(JOB, JobInfo.class);
		GetClusterConfig cluster = MAPPER.readValue(CLUSTER, GetClusterConfig.class);
		Map<String, String> params = new HashMap<>();
		params.put("TenantId", "tenant1");
		params.put("EnvironmentName", "design");
		Map<String, Object> cloudFormation = new LinkedHashMap<>();

		new CloudWatchParamsHelper().updateParameters(params, cloudFormation, "us-west-2", cluster, ClusterType.BATCH,
				"s3://assets", job.getSettings(), null);

		assertEquals("m4.xlarge", params.get("CoreEC2Type"));
		assertEquals("4", params.get("CoreInstanceCount"));
		assertEquals("m4.large", params.get("MasterEC2Type"));
		assertEquals("emr-5.20.0", params.get("EMRrelease"));
		assertEquals("MEDIUM", params.get("ProfileName"));
		assertEquals("s3://assets", params.get("DmpAssetsS3Url"));
		assertEquals("s3://assets/adm/emr-batch.template", cloudFormation.get("TemplateURL"));
		assertTrue(params.get("iamRoleName").length() > 0);
		assertEquals("spark-submit,--conf,spark.executor.memory=4g,"
				+ "--conf,spark.hadoop.fs.s3.enableServerSideEncryption=true,"
				+ "--conf,spark.hadoop.fs.s3.server-side-encryption-algorithm=aws:kms,"
				+ "--conf,spark.hadoop.fs.s3.server-side-encryption-kms-master-key-id=job-key,"
				+ "--class,com.example.Score,s3://bucket/scoring.jar,true,10.0", params.get("SparkArgs"));
	}

	@Test
	public void withoutTenantConfigTheKmsKeyOfEarlierSparkArgsIsKept() throws Exception {
		JobConfig jobConfig = MAPPER.readValue(JOB, JobInfo.class).getSettings();
		jobConfig.setKmsKey(null);
		Map<String, String> params = new HashMap<>();
		params.put("SparkArgs", "spark-submit,--conf,spark.hadoop.fs.s3.server-side-encryption-kms-master-key-id=old-key,--class,X");
		params.put("iamRoleName", "role");

		new CloudWatchParamsHelper().updateParameters(params, null, null, new ClusterConfig(), ClusterType.DMN, null, jobConfig, null);

		assertTrue(params.get("SparkArgs"), params.get("SparkArgs").startsWith("spark-submit,--conf,spark.hadoop.fs.s3.enableServerSideEncryption=true"));
		assertTrue(params.get("SparkArgs").contains("kms-master-key-id=old-key,--class,com.example.Score"));
		assertEquals("SMALL", params.get("ProfileName"));
	}

	@Test
	public void databricksModelsReadTheirSnakeCaseJson() throws Exception {
		UpdateJobConfig update = UpdateJobConfig.getUpdateJobConfig(MAPPER.readValue(JOB, JobInfo.class));
		String updateJson = MAPPER.writeValueAsString(update);
		assertTrue(updateJson, updateJson.contains("\"new_settings\":{") && updateJson.contains("\"spark_jar_task\":{\"jar_uri\""));
		assertEquals("com.example.Score", MAPPER.readValue(updateJson, UpdateJobConfig.class).getSettings().getSparkJarTask().getMainClassName());

		RunHistory history = MAPPER.readValue("{\"runs\":[{\"job_id\":22,\"run_id\":135,\"state\":{\"life_cycle_state\":\"TERMINATED\","
				+ "\"result_state\":\"FAILED\"},\"spark_jar_task\":{\"jar_uri\":\"a.jar\",\"main_class_name\":\"A\"},"
				+ "\"cluster_instance\":{\"cluster_id\":\"c1\",\"spark_context_id\":\"134\"},"
				+ "\"overriding_parameters\":{\"jar_params\":[\"true\"]}}],\"has_more\":true}", RunHistory.class);
		RunHistoryDetails run = history.getRunHistoryDetails().get(0);
		assertTrue(history.isHasMore());
		assertEquals("FAILED", run.getState().getResultState());
		assertEquals("a.jar", run.getSparkJarTask().getJarUri());
		assertEquals("c1", run.getClusterInstance().getClusterId());

		GetClusterConfig cluster = MAPPER.readValue(CLUSTER, GetClusterConfig.class);
		assertEquals("team", cluster.getCustomTags()[0].getKey());
		assertEquals("{\"team\":\"risk\"}", MAPPER.writeValueAsString(cluster.getCustomTagsAsMap()));
		assertTrue(cluster.getAutoscale().isAutoScale());
	}
}
