package com.ellelin.dmp.context;

import java.security.Principal;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Provides access to trusted, up to date information about the current user of the system.
 *
 */
public interface DMPUserPrincipal extends Principal
{
    /**
     * @return the id of the user the credentials are associated with.
     */
    String getUserId();

    /**
     * @return the email of the user the credentials are associated with, may be null.
     */
    String getEmail();

    /**
     * @return the ID (OAuth) access token for the logged in user, may be null.
     */
    String getAccessToken();

    /**
     * The names and values of attributes returned by this method are not specified by this interface and are expected
     * to be supported on a case by case basis by anyone using it.
     *
     * @param name the name of the attribute to return.
     * @return the named attribute or null if it is not known.
     */
    String getUserAttributeValue(String name);

    /**
     * @param name the name of a user attribute.
     * @return all values associated the indicated attribute.
     */
    Collection<String> getUserAttributeValues(String name);

    /**
     * @return the names of all the available user attributes.
     */
    Collection<String> getUserAttributes();

    /**
     * @return the organization ID of the organization that owns the user account if it is a local account or the domain if this account comes from Single sign on.
     */
    String getOrganizationId();

    /**
     * This returns the groups that the user belongs to (see {@link #isInGroup(String)} below for a check to see if the user
     * is in a specific group).  The group strings are an abstract value and may not represent a human understandable value.
     *
     * @return an immutable List of Strings.  If an order is needed the returned values should be sorted before use.
     */
    List<String> getGroups();

    /**
     * @return true if the user is marked as a trial user; false if not or if not applicable.
     */
    boolean isTrialUser();

    /**
     * Grants are abstract values that are also called "permissions".
     *
     * @return the Grants that are associated with this user.
     */
    List<String> getUserRoles();

    /**
     * Checks to see if the current user has the indicated grant.
     *
     * @param permission the grant to be check for.
     * @return true if the user has the indicated grant; false if not.
     * @deprecated use isUserInRole(String) instead.
     * @see DMPUserPrincipal#isUserInRole(String)
     */
    @Deprecated
    boolean hasPermission(String permission);

    /**
     * Checks to see if the current user has the indicated grant.
     *
     * @param role the grant to be check for.
     * @return true if the user has the indicated grant; false if not.
     */
    boolean isUserInRole(String role);

    /**
     * Grants are abstract values that are also called
     * "permissions".
     *
     * @return the Grants that are associated with this user.
     * @deprecated use getUserRoles()
     * @see DMPUserPrincipal#getUserRoles()
     */
    @Deprecated
    List<String> getPermissions();

    /**
     * @return the OAuth scopes that are associated with this user.
     */
    List<String> getScopes();

    /**
     * @param name the name of the restriction to return.
     * @return the named restriction or null if it is not known.
     */
    String getRestriction(String name);

    /**
     * Checks to see if the indicated attribute is known to be multi-valued.
     * @param name the name of the attribute to check.
     * @return true if the attribute is multi valued, false otherwise.
     */
    boolean isMultiValuedAttribute(String name);

    /**
     * Groups come in 2 forms, membership groups and privileged groups.  Membership groups are groups that the user
     * is a member of, and privileged groups are groups that the user has roles in.
     * <p>
     * This method returns true if the user has the indicated group as a member or privileged group.
     * @param group the group being checked for.
     * @return true if the user is in the indicated group.
     */
    boolean isInGroup(String group);

    /**
     * @return the Locale to be used for output to the user.
     */
    Locale getLocale();

    /**
     * @return true if the current principal refers to a client.  This does not necessarily
     * mean that the payload of the call is being executed by a client.
     */
    boolean isClientApplication();

    /**
     * @return the requester data ("rdata") carried by a chain-of-custody token, or null when the
     * principal did not come from one.
     */
    JSONObject getRequesterData();

    /**
     * @return the token of the user's session that a client sends back to prove the request is its own
     * (CSRF protection), may be null.
     */
    String getUserSessionToken();

    /**
     * @return the name of the DMPToken.TokenStoreType the principal's token came from, may be null.
     */
    String getTokenStoreType();
}
