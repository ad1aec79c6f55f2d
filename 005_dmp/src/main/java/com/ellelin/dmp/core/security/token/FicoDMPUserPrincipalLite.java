package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.context.DMPUserPrincipal;

import java.util.Locale;
import java.util.Map;

public interface FicoDMPUserPrincipalLite extends DMPUserPrincipal {
	
	/**
	 * Returns one attribute value by name, or null when the principal holds none.
	 */
	String getUserAttributeValue(String attributeName);
	
	/**
	 * FicoDMPUserPrincipal keeps only scopes containing a colon, trimmed and lowercased.
	 */
	java.util.List<String> getScopes();
	
	/**
	 * The unique name for the user. Maps to Common Name "cn"
	 */
	String getName();

	/**
	 * userId
	 * returns user id read from the configured user principal attribute
	 * (uid by default)
	 */
	String getUserId();

	/**
	 * Returns true or false if it is a client application
	 */
	boolean isClientApplication();

	/**
	 * Maps to email Id of the user. Maps to Mail
	 */
	String getEmail();

	/**
	 * Returns the Base64 encoded access token
	 */
	String getAccessToken();

	/**
	 * roles include system roles, component roles and groups
	 */
	java.util.List<String> getUserRoles();
	
	/**
	 * FicoDMPUserPrincipal compares the trimmed, lowercased role against system and component
	 * roles only.
	 */
	boolean isUserInRole(String role);

	java.util.List<String> getComponentRoles();

	java.util.List<String> getSystemRoles();

	java.util.List<String> getPermissions();

	boolean hasPermission(String permission);

	/**
	 * Returns the access token, raw if requested, Base64 encoded otherwise
	 *
	 * @param returnRawToken
	 */
	String getAccessToken(boolean returnRawToken);

	String toString();

	/**
	 * Returns the restrictions if there is any attribute that represents them
	 * 
	 * @param restrictionName
	 * @return nameValue
	 */
	String getRestriction(String restrictionName);

	/**
	 * Returns the restrictions map having restriction names as keys.
	 */
	Map<String, String> getRestrictions();

	String getOrganizationId();

	/**
	 * FicoDMPUserPrincipal fills this from the token's expires_in when the principal is built.
	 */
	String getAccessTokenExpirationTime();

	java.util.Collection<String> getUserAttributeValues(String attributeName);

	java.util.Collection<String> getUserAttributes();

	java.util.List<String> getGroups();

	/**
	 * FicoDMPUserPrincipal always answers false.
	 */
	boolean isMultiValuedAttribute(String attributeName);

	boolean isTrialUser();

	boolean isInGroup(String checkGroup);

	Locale getLocale();

	void setLocale(Locale locale);

}
