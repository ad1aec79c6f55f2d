package com.ellelin.dmp.manager.model;

import java.util.Objects;

/**
 * A component as the DMP manager knows it (see ComponentContainerServiceRequest).
 */
public class Component extends AbstractModelObject {

	private String id;
	private String name;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Component)) {
			return false;
		}
		Component other = (Component) obj;
		if (!other.canEqual(this)) {
			return false;
		}
		return Objects.equals(id, other.id) && Objects.equals(name, other.name);
	}

	public boolean canEqual(Object other) {
		return (other instanceof Component);
	}
}
