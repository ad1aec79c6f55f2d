/*
 * Pairs a component instance id with a service instance id as a plain value object whose equality
 * and hash depend on both ids. The class is marked deprecated.
 */
package com.ellelin.dmp.manager.model;

@Deprecated
public class ComponentInstanceService {
	
	private String componentInstanceId;
	private String serviceInstanceId;

	public ComponentInstanceService() {
		super();
	}
	
	public ComponentInstanceService(String componentInstanceId, String serviceInstanceId) {
		this.componentInstanceId = componentInstanceId;
		this.serviceInstanceId = serviceInstanceId;
	}
	
	public String getComponentInstanceId() {
		return componentInstanceId;
	}

	public void setComponentInstanceId(String componentInstanceId) {
		this.componentInstanceId = componentInstanceId;
	}

	public String getServiceInstanceId() {
		return serviceInstanceId;
	}

	public void setServiceInstanceId(String serviceInstanceId) {
		this.serviceInstanceId = serviceInstanceId;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		// Seeded with 1 and folded with 31, with null ids counting as 0. With both ids null the
		// result is 31*(31*1+0)+0 = 961.
		int result = 1;
		result = prime * result + ((componentInstanceId == null) ? 0 : componentInstanceId.hashCode());
		result = prime * result + ((serviceInstanceId == null) ? 0 : serviceInstanceId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof would already reject null, so this check only returns sooner. No canEqual
		// check is made here, so a subclass instance can equal a base instance.
		if (obj == null)
			return false;
		if (!(obj instanceof ComponentInstanceService))
			return false;
		ComponentInstanceService other = (ComponentInstanceService) obj;
		if (componentInstanceId == null) {
			if (other.componentInstanceId != null)
				return false;
		} else if (!componentInstanceId.equals(other.componentInstanceId))
			return false;
		if (serviceInstanceId == null) {
			if (other.serviceInstanceId != null)
				return false;
		} else if (!serviceInstanceId.equals(other.serviceInstanceId))
			return false;
		return true;
	}

}
