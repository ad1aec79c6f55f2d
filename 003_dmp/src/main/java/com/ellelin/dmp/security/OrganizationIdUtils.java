package com.ellelin.dmp.security;

import com.ellelin.dmp.context.DMPContext;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * An organization ID is a tenant optionally followed by the delimiter and a subtenant, e.g. "A/B".
 */
public final class OrganizationIdUtils {

    private static final String TENANT_HIERARCHY_DELIMITER_KEY = "TENANT_HIERARCHY_DELIMITER";

    private static final String TENANT_HIERARCHY_DELIMITER_DEFAULT = "/";

    private static final String SUBTENANT_WILDCARD = "*";

    /**
     * Read once at class load; default "/".
     */
    public static String TENANT_HIERARCHY_DELIMITER = DMPContext.getEnv(TENANT_HIERARCHY_DELIMITER_KEY,
            TENANT_HIERARCHY_DELIMITER_DEFAULT);

    private OrganizationIdUtils() {

        // Shouldn't be instantiated
    }

    /**
     * Returns the top-level tenantId portion of an organization ID, or the organization Id if no subtenancy support or
     * no subtenant exists.
     *
     * @param organizationId the organization ID
     * @return the top level tenant Id, if one exists, or the organizationId if no subtenancy support
     */
    public static String getTenantId(String organizationId) {

        // Only the first delimiter splits, so "A/B/C" gives tenant "A"; a null ID yields -1 and is
        // returned as is.
        final int delimiterPosition = getTenantHierarchyDelimiterPosition(organizationId);

        return hasHierarchy(delimiterPosition) ? organizationId.substring(0, delimiterPosition) : organizationId;
    }

    /**
     * Returns the hierarchy portion of an organization ID, or null if no subtenancy support or not defined
     *
     * @param organizationId the organization id
     * @return the subtenant portion of the tenantID, or null if no subtenancy exists
     */
    public static String getSubtenantId(String organizationId) {

        final int delimiterPosition = getTenantHierarchyDelimiterPosition(organizationId);

        // "A/B/C" gives subtenant "B/C", and "A/" gives an empty string rather than null.
        return hasHierarchy(delimiterPosition)
                ? organizationId.substring(delimiterPosition + TENANT_HIERARCHY_DELIMITER.length()) : null;
    }

    /**
     * For an organization Id, constructs a list of <tt>String</tt>s intended for pattern matching against organization
     * IDs. The list is returned in order of most to least specific - best to worst match.
     *
     * @param organizationId the organization ID. may be null.
     *
     * @return the list of match expressions
     */
    public static List<String> getMatchExpressions(String organizationId) {

        final Deque<String> matchExpressions = new LinkedList<>();

        // Null is last as the catch-all; LinkedList allows null elements where ArrayDeque would
        // throw.
        matchExpressions.addFirst(null);

        if (organizationId != null) {
            final String tenantId = getTenantId(organizationId);

            matchExpressions.addFirst(tenantId);

            if (tenantId.length() < organizationId.length()) {
                matchExpressions.addFirst(tenantId + TENANT_HIERARCHY_DELIMITER + SUBTENANT_WILDCARD);
                matchExpressions.addFirst(organizationId);
            } else if (tenantId.trim().length() > 0) {
                // Blank tenants get no delimiter entry, so "" yields ["", null].
                matchExpressions.addFirst(tenantId + TENANT_HIERARCHY_DELIMITER);
            }
        }

        return new ArrayList<>(matchExpressions);
    }

    /**
     * For a given organization Id, determines if that tenant satisfies the given expression.
     *
     * An expression satisfies a tenant ID if the tenant Id is either equal to the expression or directly or indirectly
     * falls within the scope of the expression. For example an expression of A will satisfy tenant ID of A, and A/B and
     * A/B/C.
     *
     * A null expression is seen as satisfied.
     *
     * @param organizationIdExpression organizationId expression
     * @param organizationId       the organization ID candidate
     *
     * @return true if the expression satisfies the tenant ID.
     */
    public static boolean satisfies(String organizationIdExpression, String organizationId) {

        if (organizationIdExpression == null) {
            return true;
        }

        final List<String> matchExpressions = getMatchExpressions(organizationId);

        for (String matchExpression : matchExpressions) {
            if (organizationIdExpression.equals(matchExpression)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Normalizes the organization ID by eliminating the existence of a hierarchy if the hierarchy is blank or
     * represents the wildcard.
     *
     * @param organizationIdExpression the expression to normalize.
     * @return the normalized ID, or the ID as is if no normalization was required.
     */
    public static String normalize(String organizationIdExpression) {

        return normalize(organizationIdExpression, null);
    }

    /**
     * While removing a blank or wildcard hierarchy, as in the normalize method above, it also substitutes the
     * hierarchy delimiter with the one given.
     *
     * @param organizationIdExpression the expression to normalize.
     * @param replaceDelimiter a delimiter to use. If null, then no substitution is done.
     * @return the normalized ID, or the ID as is if no normalization was required.
     */
    public static String normalize(String organizationIdExpression, String replaceDelimiter) {

        String result = null;
        if (organizationIdExpression != null) {

            String subtenantId = getSubtenantId(organizationIdExpression);
            result = (StringUtils.isBlank(subtenantId) || SUBTENANT_WILDCARD.equals(subtenantId))
                    ? getTenantId(organizationIdExpression) : organizationIdExpression;
        }

        // replaceFirst treats the delimiter as a regex and replaceDelimiter as a replacement
        // string, where '$' and '\' are special; only the first delimiter changes, e.g. "A/B/C"
        // with "." gives "A.B/C".
        return (result != null && replaceDelimiter != null && !TENANT_HIERARCHY_DELIMITER.equals(replaceDelimiter))
                ? result.replaceFirst(TENANT_HIERARCHY_DELIMITER, replaceDelimiter) : result;
    }

    private static boolean hasHierarchy(final int delimiterPosition) {

        return (delimiterPosition > -1);
    }

    private static int getTenantHierarchyDelimiterPosition(String organizationId) {

        return StringUtils.indexOf(organizationId, TENANT_HIERARCHY_DELIMITER);
    }
}
