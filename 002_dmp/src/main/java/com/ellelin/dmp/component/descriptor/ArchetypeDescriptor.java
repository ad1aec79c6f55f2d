package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellelin.dmp.context.DMPObjectMapper;

import java.util.List;
import java.util.Objects;

/**
 * A descriptor that an archetype (Maven coordinates groupId:artifactId:version) stands behind: a component, an
 * asset or a solution.
 */
public class ArchetypeDescriptor extends DescriptorElement {
	public static final String KIND = "archetype";

	private String groupId;
	private String artifactId;
	private String version;
	private String prototypeUUID;
	private boolean lockConfiguration;
	private boolean requiredDependency;

	public ArchetypeDescriptor() {
		this(KIND, null);
	}

	public ArchetypeDescriptor(String kind, String type) {
		super(type);
		setKind(kind);
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPrototypeUUID() {
		return prototypeUUID;
	}

	public void setPrototypeUUID(String prototypeUUID) {
		this.prototypeUUID = prototypeUUID;
	}

	public boolean isLockConfiguration() {
		return lockConfiguration;
	}

	public void setLockConfiguration(boolean lockConfiguration) {
		this.lockConfiguration = lockConfiguration;
	}

	/**
	 * @return whether this archetype must be present when another descriptor names it as a dependency (true
	 *         when an element read inside another descriptor does not say; see DescriptorElementDeserializer)
	 */
	public boolean isRequiredDependency() {
		return requiredDependency;
	}

	public void setRequiredDependency(boolean requiredDependency) {
		this.requiredDependency = requiredDependency;
	}

	public String toJSON() throws JsonProcessingException {
		return DMPObjectMapper.getInstance().writeValueAsString(this);
	}

	/**
	 * Points every contribution and dependency, at any depth, at the element that contains it.
	 */
	public void resolveParentReferences() {
		resolveParentReferences(this);
	}

	private static void resolveParentReferences(DescriptorElement parent) {
		resolveParentReferences(parent, parent.getContributions());
		resolveParentReferences(parent, parent.getDependencies());
	}

	private static void resolveParentReferences(DescriptorElement parent, List<DescriptorElement> children) {
		if (children != null) {
			for (DescriptorElement child : children) {
				child.setParent(parent);
				resolveParentReferences(child);
			}
		}
	}

	/**
	 * @return the first element of the list of the kind, type and environment (see
	 *         {@link DescriptorElement#findContributions(String, String, String)}), or null
	 */
	public static DescriptorElement findDescriptorElement(List<DescriptorElement> elements, String kind, String type,
			String env) {
		if (elements != null) {
			for (DescriptorElement el : elements) {
				if (el.matches(kind, type, env))
					return el;
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
		result = prime * result + ((artifactId == null) ? 0 : artifactId.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + ((prototypeUUID == null) ? 0 : prototypeUUID.hashCode());
		result = prime * result + (lockConfiguration ? 1231 : 1237);
		result = prime * result + (requiredDependency ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ArchetypeDescriptor))
			return false;
		ArchetypeDescriptor other = (ArchetypeDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		if (lockConfiguration != other.lockConfiguration || requiredDependency != other.requiredDependency)
			return false;
		return Objects.equals(groupId, other.groupId) && Objects.equals(artifactId, other.artifactId)
				&& Objects.equals(version, other.version) && Objects.equals(prototypeUUID, other.prototypeUUID);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof ArchetypeDescriptor);
	}
}
