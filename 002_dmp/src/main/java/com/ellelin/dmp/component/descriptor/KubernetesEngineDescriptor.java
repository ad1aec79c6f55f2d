/*
 * Describes an engine of type "kubernetes" that adds one kubespec string. Equality and hashing are
 * final and extend the parent's. The canEqual check lets a subclass that overrides canEqual refuse
 * equality with a plain instance.
 */
package com.ellelin.dmp.component.descriptor;

/**
 * A descriptor of a Kubernetes engine
 */
public class KubernetesEngineDescriptor extends EngineDescriptor {
	public static final String TYPE = "kubernetes";

	private String kubespec;

	public KubernetesEngineDescriptor() {
		super(TYPE);
	}

	public String getKubespec() {
		return kubespec;
	}

	public void setKubespec(String kubespec) {
		this.kubespec = kubespec;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null kubespec contributes 0, matching the null-safe comparison in equals.
		result = prime * result + ((kubespec == null) ? 0 : kubespec.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof KubernetesEngineDescriptor))
			return false;
		KubernetesEngineDescriptor other = (KubernetesEngineDescriptor) obj;
		// Checks from the other side as well, so a.equals(b) and b.equals(a) agree.
		if (!other.canEqual(this))
			return false;
		if (kubespec == null) {
			if (other.kubespec != null)
				return false;
		} else if (!kubespec.equals(other.kubespec))
			return false;
		return true;
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof KubernetesEngineDescriptor);
	}
}
