package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Objects;

/**
 * A user of a component and the roles the user holds on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentUser {

	private String userId;
	private List<IamComponentUserRole> roles;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<IamComponentUserRole> getRoles() {
		return roles;
	}

	public void setRoles(List<IamComponentUserRole> roles) {
		this.roles = roles;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ComponentUser))
			return false;
		ComponentUser other = (ComponentUser) obj;
		return Objects.equals(userId, other.userId)
				&& Objects.equals(roles, other.roles);
	}

	@Override
	public int hashCode() {
		return Objects.hash(userId, roles);
	}
}
