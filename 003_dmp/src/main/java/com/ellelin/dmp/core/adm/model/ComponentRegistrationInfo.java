package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.EnvironmentValidator;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The Class ComponentRegistrationInfo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentRegistrationInfo {
	
	/** The component id. */
	private String componentId;
	
	/** The solution id. */
	private String solutionId;
	
	/** The env. */
	private String env;

	/** The namespace id. */
	private String namespaceId = ComponentEndpointInfo.DEFAULT_NAMESPACE_ID;
	
	/** The namespace name. */
	private String namespaceName = "";

	/** The version id. */
	private String versionId;

	/** The logging enabled. */
	private Boolean loggingEnabled = true;

	/** The registration state. */
	private ComponentRegistrationState registrationState;

	/** The registration state description. */
	private String registrationStateDescription;

	/** The creation date in milli seconds. */
	private long creationDateInMilliSeconds;

	/** The state modified date in milli seconds. */
	private long stateModifiedDateInMilliSeconds;

	/** The endpoints. */
	private List<ComponentEndpointInfo> endpoints = new ArrayList<ComponentEndpointInfo>();

	/**
	 * Gets the component id.
	 *
	 * @return the component id
	 */
	public String getComponentId() {
		return componentId;
	}

	/**
	 * Sets the component id.
	 *
	 * @param id the new component id
	 */
	public void setComponentId(String id) {
		this.componentId = id;
	}

	/**
	 * Gets the solution id.
	 *
	 * @return the solution id
	 */
	public String getSolutionId() {
		return solutionId;
	}

	/**
	 * Sets the solution id.
	 *
	 * @param solutionId the new solution id
	 */
	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}

	/**
	 * Gets the env.
	 *
	 * @return the env
	 */
	public String getEnv() {
		return env;
	}

	/**
	 * Sets the env.
	 *
	 * @param env the new env
	 */
	public void setEnv(String env) {
		this.env = env;
	}

	/**
	 * Gets the version id.
	 *
	 * @return the version id
	 */
	public String getVersionId() {
		return versionId;
	}

	/**
	 * Sets the version id.
	 *
	 * @param versionId the new version id
	 */
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	/**
	 * Gets the namespace id.
	 *
	 * @return the namespace id
	 */
	public String getNamespaceId() {
		return namespaceId;
	}

	/**
	 * Sets the namespace id.
	 *
	 * @param namespaceId the new namespace id
	 */
	public void setNamespaceId(String namespaceId) {
		this.namespaceId = namespaceId;
	}

	/**
	 * Gets the namespace name.
	 *
	 * @return the namespace name
	 */
	public String getNamespaceName() {
		return namespaceName;
	}

	/**
	 * Sets the namespace name.
	 *
	 * @param namespaceName the new namespace name
	 */
	public void setNamespaceName(String namespaceName) {
		this.namespaceName = namespaceName;
	}

	/**
	 * Gets the logging enabled.
	 *
	 * @return the logging enabled
	 */
	public Boolean getLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * Sets the logging enabled.
	 *
	 * @param loggingEnabled the new logging enabled
	 */
	public void setLoggingEnabled(Boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
	}

	/**
	 * Gets the endpoints.
	 *
	 * @return the endpoints
	 */
	public List<ComponentEndpointInfo> getEndpoints() {
		// Returns the live list, not a copy, so changes made through it change this object.
		return endpoints;
	}

	/**
	 * Sets the endpoints.
	 *
	 * @param endpoints the new endpoints
	 */
	public void setEndpoints(List<ComponentEndpointInfo> endpoints) {
		// Stores the given list reference, which may be null; safeCopy and equals both handle a
		// null list.
		this.endpoints = endpoints;
	}

	/**
	 * Gets the registration state.
	 *
	 * @return the registration state
	 */
	public ComponentRegistrationState getRegistrationState() {
		return registrationState;
	}

	/**
	 * Sets the registration state.
	 *
	 * @param registrationState the new registration state
	 */
	public void setRegistrationState(ComponentRegistrationState registrationState) {
		this.registrationState = registrationState;
	}

	/**
	 * Gets the registration state description.
	 *
	 * @return the registration state description
	 */
	public String getRegistrationStateDescription() {
		return registrationStateDescription;
	}

	/**
	 * Sets the registration state description.
	 *
	 * @param registrationStateDescription the new registration state description
	 */
	public void setRegistrationStateDescription(String registrationStateDescription) {
		this.registrationStateDescription = registrationStateDescription;
	}

	/**
	 * Safe copy.
	 *
	 * @return the component registration info
	 */
	public ComponentRegistrationInfo safeCopy() {
		// The raw env is checked before anything is built or sanitized, so a copy is never
		// produced for an env the validator refuses.
		EnvironmentValidator.validateEnv(getEnv());
		ComponentRegistrationInfo info = new ComponentRegistrationInfo();

		info.setComponentId(TextValidator.sanitize(getComponentId()));
		info.setSolutionId(TextValidator.sanitize(getSolutionId()));
		info.setEnv(TextValidator.sanitize(getEnv()));
		info.setNamespaceId(TextValidator.sanitize(getNamespaceId()));
		info.setNamespaceName(TextValidator.sanitize(getNamespaceName()));
		info.setVersionId(TextValidator.sanitize(getVersionId()));
		// These three fields are copied as they are. Only the string ids and names go through
		// TextValidator, so the state description keeps its original text.
		info.setLoggingEnabled(getLoggingEnabled());
		info.setRegistrationState(getRegistrationState());
		info.setRegistrationStateDescription(getRegistrationStateDescription());

		// A null source list leaves the new object's default empty list in place, so the copy
		// never has null endpoints.
		if (getEndpoints() != null) {
			info.setEndpoints(new ArrayList<ComponentEndpointInfo>());
			for (ComponentEndpointInfo endpoint : getEndpoints()) {
				// This writes the sanitized parent env into the source endpoint as well as into
				// its copy. Every copied endpoint carries the parent's env, and the original
				// endpoints are changed by this call.
				endpoint.setEnv(info.getEnv());
				info.getEndpoints().add(endpoint.safeCopy());
			}
		}
		return info;
	}
	
	/**
	 * Find an endpoint info by the env and operation name.
	 * @param env The environment.
	 * @param operationName The operation name.
	 * @return An endpoint info.
	 */
	public ComponentEndpointInfo findEndpointInfo(String env, String operationName) {
		// A null env or operation name returns null without scanning. Both are compared
		// case-insensitively, and the first endpoint matching both is returned.
		if ( env != null && operationName != null ) {
			for ( ComponentEndpointInfo info : endpoints ) {
				if (info.getEnv().equalsIgnoreCase(env) ) {
					if ( info.getOperationName().equalsIgnoreCase(operationName)) {
						return info;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the creation date in milli seconds.
	 *
	 * @return the creation date in milli seconds
	 */
	public long getCreationDateInMilliSeconds() {
		return creationDateInMilliSeconds;
	}

	/**
	 * Sets the creation date in milli seconds.
	 *
	 * @param creationDateInMilliSeconds the new creation date in milli seconds
	 */
	public void setCreationDateInMilliSeconds(long creationDateInMilliSeconds) {
		this.creationDateInMilliSeconds = creationDateInMilliSeconds;
	}

	/**
	 * Gets the state modified date in milli seconds.
	 *
	 * @return the state modified date in milli seconds
	 */
	public long getStateModifiedDateInMilliSeconds() {
		return stateModifiedDateInMilliSeconds;
	}

	/**
	 * Sets the state modified date in milli seconds.
	 *
	 * @param stateModifiedDateInMilliSeconds the new state modified date in milli seconds
	 */
	public void setStateModifiedDateInMilliSeconds(long stateModifiedDateInMilliSeconds) {
		this.stateModifiedDateInMilliSeconds = stateModifiedDateInMilliSeconds;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ComponentRegistrationInfo that = (ComponentRegistrationInfo) o;
		// Every field takes part, including both timestamps and the endpoint list. Keep this field
		// set in step with hashCode.
		return creationDateInMilliSeconds == that.creationDateInMilliSeconds &&
				stateModifiedDateInMilliSeconds == that.stateModifiedDateInMilliSeconds &&
				Objects.equals(componentId, that.componentId) &&
				Objects.equals(solutionId, that.solutionId) &&
				Objects.equals(env, that.env) &&
				Objects.equals(namespaceId, that.namespaceId) &&
				Objects.equals(namespaceName, that.namespaceName) &&
				Objects.equals(versionId, that.versionId) &&
				Objects.equals(loggingEnabled, that.loggingEnabled) &&
				registrationState == that.registrationState &&
				Objects.equals(registrationStateDescription, that.registrationStateDescription) &&
				Objects.equals(endpoints, that.endpoints);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals. Adding a field to one without the other breaks
		// hash-based collections.
		return Objects.hash(componentId, solutionId, env, namespaceId, namespaceName, versionId, loggingEnabled, registrationState, registrationStateDescription, creationDateInMilliSeconds, stateModifiedDateInMilliSeconds, endpoints);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ComponentRegistrationInfo{" +
				"componentId='" + componentId + '\'' +
				", solutionId='" + solutionId + '\'' +
				", env='" + env + '\'' +
				", namespaceId='" + namespaceId + '\'' +
				", namespaceName='" + namespaceName + '\'' +
				", versionId='" + versionId + '\'' +
				", loggingEnabled=" + loggingEnabled +
				", registrationState=" + registrationState +
				", registrationStateDescription='" + registrationStateDescription + '\'' +
				", creationDateInMilliSeconds=" + creationDateInMilliSeconds +
				", stateModifiedDateInMilliSeconds=" + stateModifiedDateInMilliSeconds +
				", endpoints=" + endpoints +
				'}';
	}
}
