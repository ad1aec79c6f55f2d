/*
 * Wraps a single ComponentPullRequest for a sync operation. Equality and hashing depend only on
 * that wrapped request, whose final equals compares all seven of its pull fields.
 */
package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

public class ComponentSyncRequest implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -5999736495585849189L;
	
	public ComponentPullRequest getPullRequest() {
		return pullRequest;
	}
	
	public void setPullRequest(ComponentPullRequest pullRequest) {
		this.pullRequest = pullRequest;
	}
	
	private ComponentPullRequest pullRequest;

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// With no pull request set, the hash is 31 * 1 + 0 = 31, the same for every empty
		// instance.
		result = prime * result + ((pullRequest == null) ? 0 : pullRequest.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ComponentSyncRequest)) {
			return false;
		}
		ComponentSyncRequest other = (ComponentSyncRequest) obj;
		// Two sync requests that both have a null pull request are equal.
		if (pullRequest == null) {
			if (other.pullRequest != null) {
				return false;
			}
		} else if (!pullRequest.equals(other.pullRequest)) {
			return false;
		}
		return true;
	}
}
