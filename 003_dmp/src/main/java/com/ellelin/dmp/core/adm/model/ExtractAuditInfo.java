/*
 * Holds the audit record of one extract request: identifying fields that are fixed and checked
 * once when the record is built, plus query, result-location, timing and counter fields that are
 * updated as the extract proceeds. Callers go through create, which runs each identifier through
 * its validator and returns an empty Optional on the first failure. The private constructor then
 * sanitizes most text fields and fills the rest with placeholder defaults. Setters check or
 * sanitize their text input, the two state setters update a state and its description as a pair,
 * and setEndTime relies on startTime being set first.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.EnvironmentValidator;
import com.ellelin.dmp.security.IDValidator;
import com.ellelin.dmp.security.SolutionIdValidator;
import com.ellelin.dmp.security.TextValidator;
import com.ellelin.dmp.security.UserNameValidator;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains and handles extract's audit information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtractAuditInfo {
    /**
     * Logs validation failures; the messages name the field only, never its value.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractAuditInfo.class);
    /**
     * Placeholder held by both state-description fields until a state and description pair is set.
     */
    private static final String INITIAL_STATE_DESCRIPTION = "This class was initialized";
    /**
     * Placeholder for query and queryId before the query is known; it is a plain string, separate
     * from the enums' UNKNOWN constants.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * Identifying fields fixed at creation; all but resultLocation have passed a validator in
     * create.
     */
    private final String requestId;
    private final String userId;
    private final String tenantId;
    private final String solutionId;
    private final String componentId;
    private final String namespaceId;
    private final String env;
    private final String resultLocation;

    /**
     * Unlike startTime and endTime, this value is never compared or checked in this class.
     */
    private final long submissionTime;
    private String queryId;
    private String query;

    /**
     * Each state and its description are written only together, by one setter, so the two stay
     * paired.
     */
    private String queryStateDescription;
    private ExtractAuditInfoQueryState queryState;

    private String resultLocationStateDescription;
    private ExtractAuditInfoResultLocationState resultLocationState;

    /**
     * setEndTime reads these as epoch milliseconds; zero means not yet set.
     */
    private long startTime;
    private long endTime;
    private int numOfRows;
    private long size;
    private int numOfRequests;
    private long lastModifiedTime;

    /**
     * Assumes the arguments already passed create's checks. Every text field is sanitized except
     * env, which EnvironmentValidator has checked and which is stored as given.
     */
    private ExtractAuditInfo(@Nonnull String requestId, String userId, String tenantId, String solutionId, String componentId,
                             String namespaceId, String env, String resultLocation, long submissionTime) {
        this.requestId = TextValidator.sanitize(requestId);
        this.userId = TextValidator.sanitize(userId);
        this.tenantId = TextValidator.sanitize(tenantId);
        this.solutionId = TextValidator.sanitize(solutionId);
        this.componentId = TextValidator.sanitize(componentId);
        this.namespaceId = TextValidator.sanitize(namespaceId);
        this.env = env;
        this.resultLocation = TextValidator.sanitize(resultLocation);
        this.submissionTime = submissionTime;

        // These defaults mark a record whose query has not started: placeholder text, UNKNOWN
        // states, and zero for every time and counter.
        this.query = UNKNOWN;
        this.queryId = UNKNOWN;
        this.queryState = ExtractAuditInfoQueryState.UNKNOWN;
        this.queryStateDescription = INITIAL_STATE_DESCRIPTION;
        this.resultLocationState = ExtractAuditInfoResultLocationState.UNKNOWN;
        this.resultLocationStateDescription = INITIAL_STATE_DESCRIPTION;
        this.startTime = 0L;
        this.endTime = 0L;
        this.numOfRows = 0;
        this.size = 0L;
        this.numOfRequests = 0;
        this.lastModifiedTime = 0L;
    }

    /**
     * Factory method that creates a new {@link ExtractAuditInfo}
     */
    public static Optional<ExtractAuditInfo> create(@Nonnull String requestId, String userId, String tenantId, String solutionId, String componentId,
                                                    String namespaceId, String env, String resultLocation, long submissionTime) {
        // Checks run in field order and stop at the first failure, so only that field is logged.
        // For example, a bad userId together with a bad tenantId logs only "userId is not valid".
        // The checks see the raw values, before the constructor sanitizes them.
        if (!IDValidator.isValidId(requestId)) {
            LOGGER.error("requestId is not valid");

            return Optional.empty();
        }

        if (!UserNameValidator.checkUserName(userId)) {
            LOGGER.error("userId is not valid");

            return Optional.empty();
        }

        if (!IDValidator.isValidId(tenantId)) {
            LOGGER.error("tenantId is not valid");

            return Optional.empty();
        }

        if (!SolutionIdValidator.checkSolutionId(solutionId)) {
            LOGGER.error("solutionId is not valid");

            return Optional.empty();
        }

        if (!IDValidator.isValidId(componentId)) {
            LOGGER.error("componentId is not valid");

            return Optional.empty();
        }

        if (!IDValidator.isValidId(namespaceId)) {
            LOGGER.error("namespaceId is not valid");

            return Optional.empty();
        }

        // EnvironmentValidator reports failure by throwing rather than returning false; any
        // exception becomes an empty result, so create does not throw for a bad env.
        try {
            EnvironmentValidator.validateEnv(env);
        } catch (Exception e) {
            LOGGER.error("env is not valid");

            return Optional.empty();
        }

        // Reaching here means requestId, userId, tenantId, solutionId, componentId, namespaceId
        // and env all passed; resultLocation and submissionTime are not checked.
        return Optional.of(new ExtractAuditInfo(requestId, userId, tenantId, solutionId, componentId, namespaceId, env, resultLocation, submissionTime));
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getEnv() {
        return env;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        // Null is let through; any non-null value must be a valid ID. An invalid value throws and
        // is not stored, so the previous queryId stays in place.
        if (queryId != null && !IDValidator.isValidId(queryId)) {
            LOGGER.error("queryId is not valid");

            throw new IllegalArgumentException("queryId is not valid");
        }

        this.queryId = TextValidator.sanitize(queryId);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        // The query text has no validator here; it is only sanitized.
        this.query = TextValidator.sanitize(query);
    }

    public String getResultLocation() {
        return resultLocation;
    }

    public long getSubmissionTime() {
        return submissionTime;
    }

    public ExtractAuditInfoQueryState getQueryState() {
        return queryState;
    }

    public String getQueryStateDescription() {
        return queryStateDescription;
    }

    /**
     * Sets the given query state and description
     */
    public void setQueryStateAndDescription(ExtractAuditInfoQueryState queryState, String queryStateDescription) {
        if (queryState == null || queryStateDescription == null) {
            return; // Since both must be set, if one of the parameters is null we don't set anything
        }

        // The state is an enum and is stored as is; only the description text is sanitized.
        this.queryState = queryState;
        this.queryStateDescription = TextValidator.sanitize(queryStateDescription);
    }

    public ExtractAuditInfoResultLocationState getResultLocationState() {
        return resultLocationState;
    }

    public String getResultLocationStateDescription() {
        return resultLocationStateDescription;
    }

    /**
     * Sets the given result location state and description
     */
    public void setResultLocationStateAndDescription(ExtractAuditInfoResultLocationState resultLocationState, String resultLocationStateDescription) {
        if (resultLocationState == null || resultLocationStateDescription == null) {
            return; // Since both must be set, if one of the parameters is null we don't set anything
        }

        this.resultLocationState = resultLocationState;
        this.resultLocationStateDescription = TextValidator.sanitize(resultLocationStateDescription);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        // Not checked against endTime. Call this before setEndTime, because that setter compares
        // against whatever startTime holds at that moment.
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        // Both values are read as epoch milliseconds so they can be compared as instants.
        final Instant startTimeInstant = Instant.ofEpochMilli(startTime);
        final Instant endTimeInstant = Instant.ofEpochMilli(endTime);

        /*
         * Checks that the end time provided is later than the start time.
         */
        if (endTimeInstant.isAfter(startTimeInstant)) {
            // End times equal to or earlier than startTime are dropped without a log or exception.
            // With startTime 5000, setEndTime(5000) keeps the old endTime. With startTime still 0,
            // any positive end time is accepted.
            this.endTime = endTime;
        }
    }

    public int getNumOfRows() {
        return numOfRows;
    }

    public void setNumOfRows(int numOfRows) {
        // Stored without a range check, so any int, negative included, is kept.
        this.numOfRows = numOfRows;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getNumOfRequests() {
        return numOfRequests;
    }

    public void setNumOfRequests(int numOfRequests) {
        this.numOfRequests = numOfRequests;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Compares every field, the mutable ones included, so two records with the same identifiers
     * are unequal once any query, state, timing or counter field differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ExtractAuditInfo that = (ExtractAuditInfo) o;

        return submissionTime == that.submissionTime && startTime == that.startTime && endTime == that.endTime &&
                numOfRows == that.numOfRows && size == that.size && numOfRequests == that.numOfRequests &&
                lastModifiedTime == that.lastModifiedTime && Objects.equals(requestId, that.requestId) && Objects.equals(userId, that.userId) &&
                Objects.equals(tenantId, that.tenantId) && Objects.equals(solutionId, that.solutionId) && Objects.equals(componentId,
                that.componentId) && Objects.equals(namespaceId, that.namespaceId) && Objects.equals(env, that.env) &&
                Objects.equals(queryId, that.queryId) && Objects.equals(query, that.query) && Objects.equals(resultLocation,
                that.resultLocation) && queryState == that.queryState && Objects.equals(queryStateDescription,
                that.queryStateDescription) && resultLocationState == that.resultLocationState && Objects.equals(resultLocationStateDescription,
                that.resultLocationStateDescription);
    }

    @Override
    public int hashCode() {

        // Hashes the same fields that equals compares, so the hash changes after any setter alters
        // a field; a record used as a hash key must not be changed while it is stored.
        return Objects.hash(requestId, userId, tenantId, solutionId, componentId, namespaceId, env, queryId, query, resultLocation, submissionTime,
                queryState, queryStateDescription, resultLocationState, resultLocationStateDescription, startTime, endTime, numOfRows, size,
                numOfRequests, lastModifiedTime);
    }

    @Override
    public String toString() {
        // Prints the full query text and every identifier.
        return "ExtractAuditInfo{" + "requestId='" + requestId + '\'' + ", userId='" + userId + '\'' + ", tenantId='" + tenantId
                + '\'' + ", solutionId='" + solutionId + '\'' + ", componentId='" + componentId + '\'' + ", namespaceId='" + namespaceId
                + '\'' + ", env='" + env + '\'' + ", queryId='" + queryId + '\'' + ", query='" + query + '\''
                + ", resultLocation='" + resultLocation + '\'' + ", submissionTime=" + submissionTime + ", queryState="
                + queryState + ", queryStateDescription='" + queryStateDescription + '\'' + ", resultLocationState="
                + resultLocationState + ", resultLocationStateDescription='" + resultLocationStateDescription + '\''
                + ", startTime=" + startTime + ", endTime=" + endTime + ", numOfRows=" + numOfRows + ", size=" + size
                + ", numOfRequests=" + numOfRequests + ", lastModifiedTime=" + lastModifiedTime + '}';
    }
}
