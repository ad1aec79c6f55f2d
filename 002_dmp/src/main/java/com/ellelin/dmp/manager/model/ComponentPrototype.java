package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A component prototype offered by the DMP manager, from which components are made.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentPrototype extends AbstractModelObject {

	private String id;
	private String name;
	private String description;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ComponentPrototype))
			return false;
		ComponentPrototype other = (ComponentPrototype) obj;
		return Objects.equals(id, other.id)
				&& Objects.equals(name, other.name)
				&& Objects.equals(description, other.description);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, description);
	}
}
