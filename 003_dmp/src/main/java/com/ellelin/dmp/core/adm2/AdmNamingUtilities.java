package com.ellelin.dmp.core.adm2;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.DmpNamingUtilities;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdmNamingUtilities extends DmpNamingUtilities {

    /**
     * Upper bound for generated names. An overlong name is shortened by dropping tenant id
     * characters one at a time.
     */
    private static final int MAX_NAME_LENGTH = 64;

    private static final int MAX_RECURSIVE_LEVEL = 100;

    private static final String DASH = "-";
    private static final String UNDERSCORE = "_";

    private static final String EXTRACT_FILE_NAME_FORMAT = "%s_%s_%s";

    /**
     * Formats in UTC so names do not depend on the host time zone.
     */
    private static SimpleDateFormat extractTableNameTimestampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

    static {
        extractTableNameTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final Logger LOG = LoggerFactory.getLogger(AdmNamingUtilities.class);

    public static String getLambdaFunctionFullName(String functionName, String tenantId, String envName) {
        return getLambdaFunctionFullName(functionName, tenantId, envName, "", 0);
    }

    /**
     * Builds "function-tenant<preserved>-env". While the result exceeds 64 characters, each call
     * drops the tenant id's last character. Digits are moved into preservedChars, and so is one
     * dash or underscore in front of them, so a numeric tenant suffix survives. Example: tenant
     * "acme-42" shortens to "acme-42", then "acm-42", then "ac-42". Once the tenant id is used up,
     * the empty check at the top throws. Recursion stops after 100 levels.
     */
    public static String getLambdaFunctionFullName(String functionName, String tenantId, String envName, String preservedChars, int level) {

        if (StringUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("functionName is empty");
        }
        if (StringUtils.isEmpty(tenantId)) {
            throw new IllegalArgumentException("tenantId is empty");
        }
        if (StringUtils.isEmpty(envName)) {
            throw new IllegalArgumentException("envName is empty");
        }

        String name = functionName + DASH + tenantId + preservedChars + DASH + envName;

        if (name.length() > MAX_NAME_LENGTH) {
            if (StringUtils.isEmpty(tenantId)) {
                String msg = String.format("Unable to trim final name to %s characters because tenant id is empty",
                        MAX_NAME_LENGTH);
                throw new RuntimeException(msg);
            } else if (level > MAX_RECURSIVE_LEVEL) {
                String msg = String.format("Number of recursive level exceeded maximum of %s",
                        MAX_RECURSIVE_LEVEL);
                throw new RuntimeException(msg);
            } else {
                String tenantIdLeadingChars =
                        tenantId.substring(0, tenantId.length() - 1);
                String tenantIdLastChar = tenantId.substring(tenantId.length() - 1, tenantId.length());
                if (NumberUtils.isCreatable(tenantIdLastChar)) {
                    // char is numerical value. Add to the preserved string
                    return getLambdaFunctionFullName(functionName, tenantIdLeadingChars, envName, tenantIdLastChar + preservedChars, level + 1);
                } else if ((tenantIdLastChar.equals(DASH) || tenantIdLastChar.equals(UNDERSCORE))
                        && (preservedChars.isEmpty() || (!preservedChars.substring(0, 1).equals(DASH) && !preservedChars.substring(0, 1).equals(UNDERSCORE)))) {
                    // char is a '-' or '_', add it as long as preservedChars does not already start with '-' or '_'
                    return getLambdaFunctionFullName(functionName, tenantIdLeadingChars, envName, tenantIdLastChar + preservedChars, level + 1);
                } else {
                    // other (e.g. letter, special character)
                    return getLambdaFunctionFullName(functionName, tenantIdLeadingChars, envName, preservedChars, level + 1);
                }
            }
        }

        return name;
    }

    /**
     * Construct a new name based on the inputs and some transformations.
     *
     * @param tenantId
     * @param solutionId
     * @param executionEnv
     * @param transformName
     */
    public static String getUpdatedName(String tenantId, String solutionId, String executionEnv,
            String transformName) {
        return getUpdatedName(tenantId, solutionId, executionEnv, transformName, "", 0);
    }

    /**
     * Joins, with no separator, the tenant database name (tenant plus preserved characters plus
     * "_" plus env name), the solution id and the transform name. The execution env is added only
     * when tenantId is null. The result is lowercased. Trimming works as in
     * getLambdaFunctionFullName. Once the tenant id is used up, though, the overlong name is
     * returned with a warning instead of an exception.
     */
    public static String getUpdatedName(String tenantId, String solutionId, String executionEnv,
            String transformName, String preservedChars, int level) {
        List<String> finalName = new LinkedList<>();

        // the tenant id, suffixed with the environment, is used as the prefix of this name
        if (!StringUtils.isEmpty(tenantId)) {
            finalName.add(removeInvalidTokens(getDatabaseNameForTenant(tenantId + preservedChars)));
        }
        if (!StringUtils.isEmpty(solutionId)) {
            finalName.add(removeInvalidTokens(solutionId));
        }
        if (!StringUtils.isEmpty(executionEnv) && (null == tenantId)) {
            finalName.add(removeInvalidTokens(executionEnv));
        }
        if (!StringUtils.isEmpty(transformName)) {
            finalName.add(removeInvalidTokens(transformName));
        }

        // join the parts and lowercase the result
        String name = StringUtils.join(finalName, "").toLowerCase();

        if (name.length() > MAX_NAME_LENGTH) {
            if (StringUtils.isEmpty(tenantId)) {
                LOG.warn("Unable to trim final name to {} characters because tenant id is empty", MAX_NAME_LENGTH);
                return name;
            } else if (level > MAX_RECURSIVE_LEVEL) {
                String msg = String.format("Number of recursive level exceeded maximum of %s",
                        MAX_RECURSIVE_LEVEL);
                throw new RuntimeException(msg);
            } else {
                String tenantIdLeadingChars =
                        tenantId.substring(0, tenantId.length() - 1);
                String tenantIdLastChar = tenantId.substring(tenantId.length() - 1, tenantId.length());
                if (NumberUtils.isCreatable(tenantIdLastChar)) {
                    // char is numerical value. Add to the preserved string
                    return getUpdatedName(tenantIdLeadingChars, solutionId, executionEnv, transformName, tenantIdLastChar + preservedChars, level + 1);
                } else if ((tenantIdLastChar.equals(DASH) || tenantIdLastChar.equals(UNDERSCORE))
                        && (preservedChars.isEmpty() || (!preservedChars.substring(0, 1).equals(DASH) && !preservedChars.substring(0, 1).equals(UNDERSCORE)))) {
                    // char is a '-' or '_', add it as long as preservedChars does not already start with '-' or '_'
                    return getUpdatedName(tenantIdLeadingChars, solutionId, executionEnv, transformName, tenantIdLastChar + preservedChars, level + 1);
                } else {
                    // other (e.g. letter, special character)
                    return getUpdatedName(tenantIdLeadingChars, solutionId, executionEnv, transformName, preservedChars, level + 1);
                }
            }
        }

        return name;
    }

    /**
     * Add the configured env string suffix to the tenant id.
     * Then replace any dashes and spaces with underscores
     *
     * @param tenantId
     */
    public static String getDatabaseNameForTenant(String tenantId) {

        // Example: "my-tenant" with env name "dev" gives "my_tenant_dev".
        String tenantIdWithEnvString = tenantId + UNDERSCORE + DMPContext.getEnv("DMP_ENV_NAME", "UNKNOWN");

        // "-" and " " are changed to "_"
        return tenantIdWithEnvString.replaceAll(DASH, UNDERSCORE).replaceAll(" ", UNDERSCORE);
    }

    /**
     * Construct a stack name from the given name.
     *
     * @param name
     */
    public static String getStackName(String name) {

        // The result always starts with a lowercase "s".
        return "s" + removeInvalidTokens(name).toLowerCase();
    }

    /**
     *
     * @param solutionId the solution id
     * @param tableName the table name
     * @return The name of the extract file
     */
    public static String getExtractTableName(String solutionId, String tableName) throws Exception {

        if (solutionId == null) {
            throw new IllegalArgumentException("The input solutionId cannot be null");
        }
        if (tableName == null) {
            throw new IllegalArgumentException("The input tableName cannot be null");
        }

        // Create a timestamp string
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // The stamp has one-second resolution, so two calls for the same solution and table within
        // one second give the same name.
        String ts = extractTableNameTimestampFormat.format(timestamp);

        return String.format(EXTRACT_FILE_NAME_FORMAT, solutionId, tableName, ts);
    }

    /**
     * Construct a new name based on the inputs.
     *
     * @param tenantId
     */
    public static String getAthenaWorkgroupName(String tenantId) {
      // The tenant id is lowercased along with the env name, so "ACME" with "dev" gives
      // "dmp-acme-dev".
      return String.format("dmp-%s-%s", tenantId, DMPContext.getEnv("DMP_ENV_NAME", "UNKNOWN")).toLowerCase();
    }
}
