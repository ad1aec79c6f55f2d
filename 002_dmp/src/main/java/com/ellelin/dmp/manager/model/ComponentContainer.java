/*
 * Abstract model that pairs a component instance with a list of gear UUID strings and compares by
 * the value of both. Its id comes from the component instance. equals also consults the other
 * object's canEqual, so a subclass that narrows canEqual is never equal to objects outside its own
 * type.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;

public abstract class ComponentContainer extends AbstractModelObject
{
	private ComponentInstance componentInstance;
	private List<String> gearUUIDs = null;
	
	public ComponentInstance getComponentInstance() {
		return componentInstance;
	}

	public void setComponentInstance(ComponentInstance componentInstance) {
		this.componentInstance = componentInstance;
	}
	
	public List<String> getGearUUIDs() {
		return gearUUIDs;
	}


	public void setGearUUIDs(List<String> gearUUIDs) {
		this.gearUUIDs = gearUUIDs;
	}


	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both fields null the hash is 31*(31*1+0)+0 = 961; an empty list contributes its
		// List hash of 1, giving 31*31+1 = 962.
		result = prime * result + ((componentInstance == null) ? 0 : componentInstance.hashCode());
		result = prime * result + ((gearUUIDs == null) ? 0 : gearUUIDs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ComponentContainer)) {
			return false;
		}
		ComponentContainer other = (ComponentContainer) obj;

		// Lets a subclass that overrides canEqual reject this comparison, so equality comes out
		// the same whichever side calls equals.
		if (!other.canEqual(this)) {
			return false;
		}

		if (componentInstance == null) {
			if (other.componentInstance != null) {
				return false;
			}
		} else if (!componentInstance.equals(other.componentInstance)) {
			return false;
		}

		if (gearUUIDs == null) {
			if (other.gearUUIDs != null) {
				return false;
			}
		} else if (!gearUUIDs.equals(other.gearUUIDs)) {
			return false;
		}
		return true;
	}

	public boolean canEqual(Object other) {
		return (other instanceof ComponentContainer);
	}
	
	@Override
	public String getId() {
		// Null when no component instance is set, so callers of getId must handle a missing id.
		return getComponentInstance() == null ? null : getComponentInstance().getId();
	}
 
}
