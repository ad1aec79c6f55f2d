package com.ellelin.dmp.core.component;

import java.util.Objects;

/**
 * NamedElement is the base of the elements of a component model: an id, a name and a kind.
 */
public abstract class NamedElement {

	private String id;
	private String name;
	private String kind;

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

	@Override
	public int hashCode() {
		return Objects.hash(id, name, kind);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof NamedElement))
			return false;
		NamedElement other = (NamedElement) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(kind, other.kind);
	}

	public boolean canEqual(Object other) {
		return (other instanceof NamedElement);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + ", name=" + name + ", kind=" + kind + "]";
	}
}
