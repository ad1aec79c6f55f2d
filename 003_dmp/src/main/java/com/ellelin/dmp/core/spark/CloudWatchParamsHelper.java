/*
 * Fills a mutable parameter map for an EMR-style cluster job from the cluster config, job config,
 * tenant config and asset location. When asked, it also sets a `TemplateURL` in the separate
 * CloudFormation map. The central step builds a comma-separated spark-submit argument string. That
 * string holds the cluster's default properties, optional KMS server-side-encryption settings and
 * the jar task, and it replaces `SparkArgs`. The input map is changed in place and returned.
 */
package com.ellelin.dmp.core.spark;

import com.ellelin.dmp.core.adm2.AdmNamingUtilities;
import com.ellelin.dmp.security.EncryptionUtil;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudWatchParamsHelper {

  private static final Logger LOGGER = LoggerFactory.getLogger(CloudWatchParamsHelper.class);

  public static final String PLACEHOLDER_CHAR = "$";
  public static final String DEFAULT_S3_ASSETS_URI_FOR_JOB_CFNs = PLACEHOLDER_CHAR + "{DMP_ASSETS_URI}";
  private static final String IAM_ROLE_NAME = "iamRoleName";
  private static final String TENANT_ID = "TenantId";
  private static final String ENVIRONMENT = "EnvironmentName";
  private static final String MASTER_EC2_TYPE = "MasterEC2Type";
  private static final String CORE_INSTANCE_COUNT = "CoreInstanceCount";
  private static final String CORE_EC2_TYPE = "CoreEC2Type";
  private static final String EMR_RELEASE = "EMRrelease";
  private static final String DMP_ASSETS_LOCATION = "DmpAssetsS3Url";
  private static final String SPARK_ARGS = "SparkArgs";
  private static final String PROFILE_NAME = "ProfileName";

  public Map<String, String> updateParameters(Map<String, String> params,
                                              Map<String, Object> cloudFormationParams,
                                              String hostedRegionName,
                                              ClusterConfig clusterConfig,
                                              ClusterType clusterTypeForJob,
                                              String assetLocation,
                                              JobConfig jobConfig,
                                              SparkTenantConfig tenantConfig) {
    String tenantId = params.get(TENANT_ID);
    String executionEnv = params.get(ENVIRONMENT);
    String iamRoleName = params.get(IAM_ROLE_NAME);

    // A caller-supplied role name is kept; a role name is generated from the tenant and
    // environment only when it is null or empty.
    if (iamRoleName == null || iamRoleName.isEmpty()) {
      params.put(IAM_ROLE_NAME, AdmNamingUtilities.generateIamRoleName(tenantId, executionEnv));
    }

    // This is from job level cluster config
    params.put(CORE_EC2_TYPE, clusterConfig.getNodeTypeId());
    params.put(CORE_INSTANCE_COUNT, String.valueOf(clusterConfig.getNumWorkers()));

    // This is from job level cluster config
    params.put(MASTER_EC2_TYPE, clusterConfig.getDriverNodeTypeId());
    params.put(EMR_RELEASE,clusterConfig.getSparkVersion() );
    params.put(PROFILE_NAME, clusterConfig.getProfile().getValue());

    if (!StringUtils.isEmpty(assetLocation)) {
      if (cloudFormationParams != null && hostedRegionName != null) {
        // The cluster type value is lower-cased into the path. A value of `Batch` yields
        // `/adm/emr-batch.template`, which is appended to `assetLocation`.
        final String templateRelativePath = String.format("/adm/emr-%s.template",clusterTypeForJob.getValue().toLowerCase());
        LOGGER.info("Generated template Relative Path {}", templateRelativePath);
        cloudFormationParams.put("TemplateURL", assetLocation+templateRelativePath);
      }

      params.put(DMP_ASSETS_LOCATION, assetLocation);
    }

    ClusterPropertiesClassifier clusterPropertiesClassifier = clusterConfig.getClusterPropertiesClassifier();
    String defaultProperties = "";
    // Each property becomes `key,value`, with the value's spaces turned into commas. For example,
    // `--conf` mapped to `a=1 b=2` gives `--conf,a=1,b=2`. Entries are joined with commas in
    // key-set order. A trailing comma is added so later fragments can be concatenated directly.
    if (clusterPropertiesClassifier != null && clusterPropertiesClassifier.getProperties() != null) {

      // format each property into intended form by spark submit
      defaultProperties = StringUtils.join(clusterPropertiesClassifier.getProperties().keySet().stream()
              .map(x -> x.trim() + "," + clusterPropertiesClassifier.getProperties().get(x).replaceAll(" ", ",").trim())
              .collect(Collectors.toList()), ",") + ",";
       LOGGER.info("Default Properties {}", defaultProperties);

    } else {
      LOGGER.info("No default properties found in database for cluster type {}, and tenant {}", clusterTypeForJob.getValue(), tenantId);
    }

    // fetch decrypted kms key if there in tenant config
    String decryptedTenantKMSKey = null;
    // A decryption failure is stored, not thrown. It only surfaces if the job config supplies no
    // key of its own.
    GeneralSecurityException tenantKeyDecryptionFailure = null;
    String encryptedTenantKMSKey = tenantConfig != null ? tenantConfig.getKmsKey() : null;
    if (!StringUtils.isEmpty(encryptedTenantKMSKey)) {
      try {
        decryptedTenantKMSKey = EncryptionUtil.decryptString(encryptedTenantKMSKey);
      } catch (GeneralSecurityException e) {
        // the key stays unset; the failure is reported if the tenant key is needed
        tenantKeyDecryptionFailure = e;
      }
    }

    // Without a tenant config, the key is taken from the last occurrence of the key-id setting in
    // the existing `SparkArgs`, up to the next comma. For `x,...key-id=K1,y` this gives `K1`. If
    // no comma follows, nothing is taken. This read happens before `SparkArgs` is overwritten.
    if (tenantConfig == null) {
      // without tenant config - lookup in old params
      final String existingSparkArgs = params.get(SPARK_ARGS);
      if (!StringUtils.isEmpty(existingSparkArgs)) {
        // search by key
        final int indexOfkmsKey = existingSparkArgs.lastIndexOf("spark.hadoop.fs.s3.server-side-encryption-kms-master-key-id=");
        if (indexOfkmsKey != -1) {
          final int endOfKmsKey = existingSparkArgs.indexOf(',', indexOfkmsKey);
          if (endOfKmsKey != -1) {
            decryptedTenantKMSKey = existingSparkArgs.substring(indexOfkmsKey+ "spark.hadoop.fs.s3.server-side-encryption-kms-master-key-id=".length(), endOfKmsKey);
          }
        }
      }
    }

    // The job config's key takes precedence over the tenant key. Each branch appends three
    // `--conf` pairs ending in a comma, matching the properties format.
    if (!StringUtils.isEmpty(jobConfig.getKmsKey())) {
      LOGGER.info("KMS key encryption is enabled. Reading from job config");
      defaultProperties = defaultProperties +
              String.format("--conf,%s=%s,--conf,%s=%s,--conf,%s=%s,",
                      "spark.hadoop.fs.s3.enableServerSideEncryption", "true",
                      "spark.hadoop.fs.s3.server-side-encryption-algorithm", "aws:kms",
                      "spark.hadoop.fs.s3.server-side-encryption-kms-master-key-id", jobConfig.getKmsKey());
    } else if (!StringUtils.isEmpty(decryptedTenantKMSKey)) {
      LOGGER.info("KMS key encryption is enabled. Reading from tenant config");
      defaultProperties = defaultProperties +
              String.format("--conf,%s=%s,--conf,%s=%s,--conf,%s=%s,",
                      "spark.hadoop.fs.s3.enableServerSideEncryption", "true",
                      "spark.hadoop.fs.s3.server-side-encryption-algorithm", "aws:kms",
                      "spark.hadoop.fs.s3.server-side-encryption-kms-master-key-id", decryptedTenantKMSKey);
    } else if (tenantKeyDecryptionFailure != null) {
      // Reached only when a tenant key existed but failed to decrypt and the job config has no
      // key.
      LOGGER.error("Tenant KMS key could not be decrypted for tenant {}", tenantId);
      throw new IllegalStateException("Tenant KMS key could not be decrypted", tenantKeyDecryptionFailure);
    } else {
      LOGGER.info("Encryption is disabled while submitting jobs");
    }

    // This is from job level jar task
    String sparkArgsBuilder = "spark-submit," +
            defaultProperties +
            "--class," + jobConfig.getSparkJarTask().getMainClassName() + "," +
            jobConfig.getSparkJarTask().getJarUri() + "," +
            StringUtils.join(jobConfig.getSparkJarTask().getParameters(), ",");
    // The result replaces any earlier `SparkArgs` and reads like
    // `spark-submit,<props>--class,Main,jarUri,p1,p2`. The jar parameters follow, joined with
    // commas.
    params.put(SPARK_ARGS, sparkArgsBuilder);

    // This is the same map instance the caller passed in, with its contents changed.
    return params;

  }

}
