/*
 * Presents an existing principal as another user by overriding only the user ID and organization
 * ID. The access token and requester data are withheld by returning null. Every other query,
 * including name, email, roles, permissions, scopes, groups and attributes, is answered by the
 * wrapped principal. The original IDs stay reachable through the getOriginal accessors.
 */
package com.ellelin.dmp.context;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ImpersonatedDMPUserPrincipal implements DMPUserPrincipal {
	private DMPUserPrincipal principal;
	private String userId;
	private String organizationId;

	public ImpersonatedDMPUserPrincipal(DMPUserPrincipal principal, String userId, String organizationId) {
		this.principal = principal;
		this.userId = userId;
		this.organizationId = organizationId;
	}

	/**
	 * The organization ID is read from the wrapped principal once, at construction, so a null
	 * principal fails here with a NullPointerException.
	 */
	public ImpersonatedDMPUserPrincipal(DMPUserPrincipal principal, String userId) {
		this.principal = principal;
		this.userId = userId;
		this.organizationId = principal.getOrganizationId();
	}
	
    @Override
    public String getName() {
    	return principal.getName();
    }

	@Override
	public String getUserId() {
		return userId;
	}

	/**
	 * Reads through to the wrapped principal on every call, unlike userId, which is fixed at
	 * construction.
	 */
	public String getOriginalUserId() {
		return principal.getUserId();
	}
	
	public String getOriginalOrganizationId() {
		return principal.getOrganizationId();
	}
	
	@Override
	public String getEmail() {
		return principal.getEmail();
	}

	@Override
	public String getAccessToken() {
		return null;  // the original principal's token is not exposed
	}

	@Override
	public List<String> getUserRoles() {
		return principal.getUserRoles();
	}

	@Override
	public boolean isUserInRole(String role) {
		return principal.isUserInRole(role);
	}

	@Override
	public List<String> getPermissions() {
		return principal.getPermissions();
	}

	@Override
	public boolean hasPermission(String permission) {
		return principal.hasPermission(permission);
	}

	@Override
	public List<String> getScopes() {
		return principal.getScopes();
	}

	@Override
	public String getRestriction(String restrictionId) {
		return principal.getRestriction(restrictionId);
	}

	@Override
	public String getOrganizationId() {
		return organizationId;
	}

    @Override
    public String getUserAttributeValue(String attributeName) {
        return principal.getUserAttributeValue(attributeName);
    }

    @Override
    public Collection<String> getUserAttributeValues(String attributeName) {
        return principal.getUserAttributeValues(attributeName);
    }

    @Override
    public Collection<String> getUserAttributes() {
        return principal.getUserAttributes();
    }

    @Override
    public boolean isMultiValuedAttribute(String attributeName) {
        return principal.isMultiValuedAttribute(attributeName);
    }

    @Override
    public boolean isTrialUser() {
        return principal.isTrialUser();
    }

    @Override
    public Locale getLocale() {
        return principal.getLocale();
    }

	@Override
	public boolean isClientApplication() {
		return principal.isClientApplication();
	}
	
	@Override
    public List<String> getGroups() {
		return principal.getGroups();
	}

	@Override
	public boolean isInGroup(String checkGroup) {
		return principal.isInGroup(checkGroup);
	}

	@Override
	public JSONObject getRequesterData() {
		return null;  // the requester is the impersonated user, not the original principal's requester
	}

	@Override
	public String getUserSessionToken() {
		return principal.getUserSessionToken();
	}

	@Override
	public String getTokenStoreType() {
		return principal.getTokenStoreType();
	}
}
