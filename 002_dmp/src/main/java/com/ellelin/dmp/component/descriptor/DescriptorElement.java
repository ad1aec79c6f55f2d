package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An element of a component descriptor (component.json). The kind and type of an element choose its class
 * (see {@link DescriptorElementDeserializer}); an element of an unknown kind is read as a DescriptorElement.
 */
public class DescriptorElement extends DescriptorElementBase {

	/**
	 * The environments a solution revision runs in (see SolutionRevisionState.getEnv()).
	 */
	public static final String[] DMP_ENV = { "design", "staging", "production" };

	private String id;
	private String name;
	private String kind;
	private String type;
	private String description;
	private String scope;
	private List<String> env;

	private List<DescriptorElement> contributions;
	private List<DescriptorElement> dependencies;

	private DescriptorElement parent;

	public DescriptorElement() {
	}

	public DescriptorElement(String type) {
		this.type = type;
	}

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

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * @return the environments this element is for; none means every environment
	 */
	public List<String> getEnv() {
		return env;
	}

	public void setEnv(List<String> env) {
		this.env = env;
	}

	public List<DescriptorElement> getContributions() {
		return contributions;
	}

	@JsonDeserialize(using = DescriptorElementDeserializer.class)
	public void setContributions(List<DescriptorElement> contributions) {
		this.contributions = contributions;
	}

	public List<DescriptorElement> getDependencies() {
		return dependencies;
	}

	@JsonDeserialize(using = DescriptorElementDeserializer.class)
	public void setDependencies(List<DescriptorElement> dependencies) {
		this.dependencies = dependencies;
	}

	public void addDependency(DescriptorElement dependency) {
		if (dependencies == null)
			dependencies = new ArrayList<>();
		dependencies.add(dependency);
	}

	/**
	 * @return the element that contains this one, once resolved (see ArchetypeDescriptor.resolveParentReferences)
	 */
	@JsonIgnore
	public DescriptorElement getParent() {
		return parent;
	}

	@JsonIgnore
	public void setParent(DescriptorElement parent) {
		this.parent = parent;
	}

	/**
	 * Finds the contributions of a kind, type and environment. A null argument matches any value; an element
	 * that names no environment matches every environment.
	 */
	public List<DescriptorElement> findContributions(String kind, String type, String env) {
		List<DescriptorElement> result = new ArrayList<>();
		if (contributions != null) {
			for (DescriptorElement el : contributions) {
				if (el.matches(kind, type, env))
					result.add(el);
			}
		}
		return result;
	}

	boolean matches(String kind, String type, String env) {
		if (kind != null && !kind.equals(this.kind))
			return false;
		if (type != null && !type.equals(this.type))
			return false;
		return env == null || this.env == null || this.env.isEmpty() || this.env.contains(env);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((scope == null) ? 0 : scope.hashCode());
		result = prime * result + ((env == null) ? 0 : env.hashCode());
		result = prime * result + ((contributions == null) ? 0 : contributions.hashCode());
		result = prime * result + ((dependencies == null) ? 0 : dependencies.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DescriptorElement))
			return false;
		DescriptorElement other = (DescriptorElement) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(kind, other.kind)
				&& Objects.equals(type, other.type) && Objects.equals(description, other.description)
				&& Objects.equals(scope, other.scope) && Objects.equals(env, other.env)
				&& Objects.equals(contributions, other.contributions)
				&& Objects.equals(dependencies, other.dependencies);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof DescriptorElement);
	}
}
