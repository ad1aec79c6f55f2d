/*
 * Holds one organization record as a mutable bean: an identifier, an internal solution id,
 * free-form options, a lifecycle state with description, audit fields, and a row version counter
 * exposed through VersionedRow. Jackson reads and writes the identifier under the JSON key
 * "organizationId" and skips unknown JSON properties. A child list of organizations can be
 * attached. That list is printed by toString but left out of equals and hashCode.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Organization extends AbstractModelObject implements VersionedRow {

    private String id;
    private String internalSolutionId;
    /**
     * Starts as an empty map, but the two-argument constructor and setOptions assign the caller's
     * map directly, so later changes to that map show here and a null argument leaves this null.
     */
    private Map<String, Object> options = new HashMap<>();
    /**
     * Defaults to UNKNOWN until a state is set.
     */
    private ComponentState state = ComponentState.UNKNOWN;
    private String stateDescription;
    private String createdBy;
    private Timestamp createdTS;
    private String lastModifiedBy;
    private Timestamp lastModifiedTS;
    /**
     * Starts at 0. incrementRowVersion adds one and setRowVersion overwrites it.
     */
    private int rowVersion;

    public Organization() {

    }

    /**
     * The other fields keep their defaults: state UNKNOWN, rowVersion 0, and null for the rest.
     */
    public Organization(String organizationId, Map<String, Object> options) {
        this.id = organizationId;
        this.options = options;
    }

    /**
     * Annotating both getter and setter makes the field appear as "organizationId" in JSON in both
     * directions instead of "id".
     */
    @Override
    @JsonProperty("organizationId")
    public String getId() {
        return id;
    }

    @JsonProperty("organizationId")
    public void setId(String id) {
        this.id = id;
    }

    public String getInternalSolutionId() {
        return internalSolutionId;
    }

    public void setInternalSolutionId(String internalSolutionId) {
        this.internalSolutionId = internalSolutionId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public ComponentState getState() {
        return state;
    }

    public void setState(ComponentState state) {
        this.state = state;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    public void setStateDescription(String stateDescription) {
        this.stateDescription = stateDescription;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Timestamp getCreatedTS() {
        return createdTS;
    }

    public void setCreatedTS(Timestamp createdTS) {
        this.createdTS = createdTS;
    }

    public Timestamp getLastModifiedTS() {
        return lastModifiedTS;
    }

    public void setLastModifiedTS(Timestamp lastModifiedTS) {
        this.lastModifiedTS = lastModifiedTS;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    @Override
    public int getRowVersion() {
        return rowVersion;
    }

    @Override
    public void incrementRowVersion() {
        // Plain int increment, so past Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
        rowVersion++;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * Excluded from Java serialization by transient and from equals and hashCode, so two
     * organizations with different children can still be equal.
     */
    transient private List<Organization> organizations;
    
	public List<Organization> getOrganizations() {
		return organizations;
	}

	public void setOrganizations(List<Organization> organizations) {
		this.organizations = organizations;
	}

	/**
	 * A null argument is ignored. The list is created on the first add, so getOrganizations
	 * returns null until then unless set, and duplicates are kept.
	 */
	public void addOrganization(Organization organization) {
		if (organization != null) {
			if (getOrganizations() == null) {
				setOrganizations(new ArrayList<>());
			}
			getOrganizations().add(organization);
		}
	}

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Organization)) return false;
        Organization that = (Organization) o;
        return rowVersion == that.rowVersion && Objects.equals(id, that.id) && Objects.equals(internalSolutionId, that.internalSolutionId) && Objects.equals(options, that.options) && state == that.state && Objects.equals(stateDescription, that.stateDescription) && Objects.equals(createdBy, that.createdBy) && Objects.equals(createdTS, that.createdTS) && Objects.equals(lastModifiedBy, that.lastModifiedBy) && Objects.equals(lastModifiedTS, that.lastModifiedTS);
    }

    @Override
    public final int hashCode() {

        // Uses the same fields as equals so equal objects share a hash. Because options is hashed
        // by content, changing the map after storing the object in a hash set changes its hash.
        return Objects.hash(id, internalSolutionId, options, state, stateDescription, createdBy, createdTS, lastModifiedBy, lastModifiedTS, rowVersion);
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("Organization{")
            .append("id='").append(id).append('\'')
            .append(", internalSolutionId='").append(internalSolutionId).append('\'')
            .append(", options=").append(options)
            .append(", state=").append(state)
            .append(", stateDescription='").append(stateDescription).append('\'')
            .append(", createdBy='").append(createdBy).append('\'')
            .append(", createdTS=").append(createdTS)
            .append(", lastModifiedBy='").append(lastModifiedBy).append('\'')
            .append(", lastModifiedTS=").append(lastModifiedTS)
            .append(", rowVersion=").append(rowVersion)
            .append(", organizations=").append(organizations)
            .append('}')
            .toString();
    }
}
