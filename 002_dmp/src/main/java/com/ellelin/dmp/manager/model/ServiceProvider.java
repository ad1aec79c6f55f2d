package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A provider of services that the DMP manager provisions for components and solutions (see ServiceInstance).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceProvider extends AbstractModelObject {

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
		if (!(obj instanceof ServiceProvider))
			return false;
		ServiceProvider other = (ServiceProvider) obj;
		return Objects.equals(id, other.id)
				&& Objects.equals(name, other.name)
				&& Objects.equals(description, other.description);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, description);
	}
}
