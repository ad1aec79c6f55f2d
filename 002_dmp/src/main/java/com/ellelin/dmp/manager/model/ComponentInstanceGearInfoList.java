/*
 * Wraps a list of gear infos so it can be passed around as one object. Equality and hash delegate
 * to the list, so two wrappers match when their lists hold equal elements in the same order.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;
import java.util.Objects;

public class ComponentInstanceGearInfoList {
    
    private List<ComponentInstanceGearInfo> componentInstanceGears;
    
    public ComponentInstanceGearInfoList() {
	}
	
	public ComponentInstanceGearInfoList(List<ComponentInstanceGearInfo> componentInstanceGears) {
		// The given list is stored without copying, so later changes the caller makes to it show
		// through this wrapper.
		this.componentInstanceGears = componentInstanceGears;
	}

	public List<ComponentInstanceGearInfo> getComponentInstanceGearInfos() {
		return componentInstanceGears;
	}

	public void setComponentInstanceGearInfos(List<ComponentInstanceGearInfo> componentInstanceGears) {
		this.componentInstanceGears = componentInstanceGears;
	}

	@Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        else if (!(other instanceof ComponentInstanceGearInfoList)) {
            return false;
        }

        final ComponentInstanceGearInfoList that = (ComponentInstanceGearInfoList) other;

        // Objects.equals treats two null lists as equal, and a null list against a real one as
        // unequal.
        return Objects.equals(componentInstanceGears, that.componentInstanceGears);
    }
    
    @Override
    public int hashCode() {
        // Objects.hash of a single value is 31 plus that value's hash, so a null list hashes to 31
        // and an empty list to 32.
        return Objects.hash(componentInstanceGears);
    }

}
