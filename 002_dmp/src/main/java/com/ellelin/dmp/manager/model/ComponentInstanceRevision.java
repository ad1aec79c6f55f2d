/*
 * Holds one revision of a component instance. It links the instance to the component revision and
 * component prototype revision it was built from, and to the instance revision it came from, and
 * it carries two separate state fields. The shared revision data lives in the Revision superclass
 * and is pulled in through super calls and getters. Jackson skips unknown JSON properties when
 * reading it. equals and hashCode are final, while canEqual stays overridable, so the two-way
 * check in equals decides whether a subtype may compare equal.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentInstanceRevision extends Revision {
	
	private String componentInstanceId;
	private String componentPrototypeRevisionId;
	private String componentRevisionId;
	private String fromComponentInstanceRevisionId;
	
	/**
	 * A new revision starts with state READY and lcmState NEW. The two are independent, and equals
	 * compares each one.
	 */
	private ComponentState state = ComponentState.READY;
	
	private ComponentState lcmState = ComponentState.NEW;
	private String lcmStateDescription;
	
	public ComponentInstanceRevision() {
		super();
	}
	
	/**
	 * Sets only the two source revision ids. The instance id, source instance revision and
	 * description stay null, and both states keep their defaults. The superclass no-argument
	 * constructor still runs implicitly.
	 */
	public ComponentInstanceRevision(String prototypeRevisionId, String componentRevisionId) {
		componentPrototypeRevisionId = prototypeRevisionId;
		this.componentRevisionId = componentRevisionId;
	}
	
	public String getComponentInstanceId() {
		return componentInstanceId;
	}

	public void setComponentInstanceId(String componentInstanceId) {
		this.componentInstanceId = componentInstanceId;
	}

	public String getComponentRevisionId() {
		return componentRevisionId;
	}

	public void setComponentRevisionId(String componentRevision) {
		this.componentRevisionId = componentRevision;
	}

	public String getComponentPrototypeRevisionId() {
		return componentPrototypeRevisionId;
	}

	public void setComponentPrototypeRevisionId(String componentPrototypeRevision) {
		this.componentPrototypeRevisionId = componentPrototypeRevision;
	}
	

	public String getFromComponentInstanceRevisionId() {
		return fromComponentInstanceRevisionId;
	}

	public void setFromComponentInstanceRevisionId(String fromComponentInstanceRevisionId) {
		this.fromComponentInstanceRevisionId = fromComponentInstanceRevisionId;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash, then folds in each field by multiplying by 31 and
		// adding the field hash, with null counting as 0. For example, a super hash of 7 with a
		// null instance id gives 7*31+0 = 217 after the first step. Enum hashes come from object
		// identity, so the result is stable within one JVM but not across runs.
		int result = super.hashCode();
		result = prime * result + ((componentInstanceId == null) ? 0 : componentInstanceId.hashCode());
		result = prime * result + ((componentPrototypeRevisionId == null) ? 0 : componentPrototypeRevisionId.hashCode());
		result = prime * result + ((componentRevisionId == null) ? 0 : componentRevisionId.hashCode());
		result = prime * result + ((fromComponentInstanceRevisionId == null) ? 0 : fromComponentInstanceRevisionId.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((lcmState == null) ? 0 : lcmState.hashCode());
		result = prime * result + ((lcmStateDescription == null) ? 0 : lcmStateDescription.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass comparison runs first, so the Revision fields must match before any field
		// here is looked at.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ComponentInstanceRevision))
			return false;
		ComponentInstanceRevision other = (ComponentInstanceRevision) obj;
		// The other object must also accept this one, which keeps equality symmetric when a
		// subclass overrides canEqual to narrow the match.
		if (!other.canEqual(this))
			return false;
		if (componentInstanceId == null) {
			if (other.componentInstanceId != null)
				return false;
		} else if (!componentInstanceId.equals(other.componentInstanceId))
			return false;
		if (componentPrototypeRevisionId == null) {
			if (other.componentPrototypeRevisionId != null)
				return false;
		} else if (!componentPrototypeRevisionId.equals(other.componentPrototypeRevisionId))
			return false;
		if (componentRevisionId == null) {
			if (other.componentRevisionId != null)
				return false;
		} else if (!componentRevisionId.equals(other.componentRevisionId))
			return false;
		if (fromComponentInstanceRevisionId == null) {
			if (other.fromComponentInstanceRevisionId !=null)
				return false;
		} else if (!fromComponentInstanceRevisionId.equals(other.fromComponentInstanceRevisionId))
			return false;
		// Enum constants are singletons, so reference comparison is exact here and also treats two
		// nulls as equal.
		if ( state != other.state)
			return false;
		if (lcmState != other.lcmState)
			return false;
		if (lcmStateDescription == null) {
			if (other.lcmStateDescription != null)
				return false;
		} else if (!lcmStateDescription.equals(other.lcmStateDescription))
			return false;
		return true;
	}

	@Override
	public boolean canEqual(Object other) {
		return other instanceof ComponentInstanceRevision;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ComponentInstanceRevision [componentInstanceId=");
		builder.append(componentInstanceId);
		builder.append(", componentPrototypeRevisionId=");
		builder.append(componentPrototypeRevisionId);
		builder.append(", componentRevisionId=");
		builder.append(componentRevisionId);
		builder.append(", fromComponentInstanceRevisionId=");
		builder.append(fromComponentInstanceRevisionId);
		builder.append(", state=");
		builder.append(state);
		builder.append(", lcmState=");
		builder.append(lcmState);
		builder.append(", lcmStateDescription=");
		builder.append(lcmStateDescription);
		// Appends the Revision values after this class's own fields; StringBuilder prints a null
		// as the text null.
		builder.append(", getId()=");
		builder.append(getId());
		builder.append(", getLabel()=");
		builder.append(getLabel());
		builder.append(", getCreatedTS()=");
		builder.append(getCreatedTS());
		builder.append(", getCreatedBy()=");
		builder.append(getCreatedBy());
		builder.append(", getComment()=");
		builder.append(getComment());
		builder.append("]");
		return builder.toString();
	}

	public ComponentState getState() {
		return state;
	}

	public void setState(ComponentState state) {
		this.state = state;
	}

	public ComponentState getLcmState() {
		return lcmState;
	}

	public void setLcmState(ComponentState lcmState) {
		this.lcmState = lcmState;
	}

	public String getLcmStateDescription() {
		return lcmStateDescription;
	}

	public void setLcmStateDescription(String lcmStateDescription) {
		this.lcmStateDescription = lcmStateDescription;
	}

	
}
