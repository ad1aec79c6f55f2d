/*
 * Pairs a component descriptor with a deployment descriptor in one value object and compares or
 * hashes the pair by both members.
 */
package com.ellelin.dmp.component.descriptor;

public class ComponentDeploymentDescriptor {

    private ComponentDescriptor componentDescriptor;

    private DeploymentDescriptor deploymentDescriptor;

    /**
     * @return the componentDescriptor
     */
    public ComponentDescriptor getComponentDescriptor() {
        return componentDescriptor;
    }

    /**
     * @param componentDescriptor the componentDescriptor to set
     */
    public void setComponentDescriptor(ComponentDescriptor componentDescriptor) {
        this.componentDescriptor = componentDescriptor;
    }

    /**
     * @return the deploymentDescriptor
     */
    public DeploymentDescriptor getDeploymentDescriptor() {
        return deploymentDescriptor;
    }

    /**
     * @param deploymentDescriptor the deploymentDescriptor to set
     */
    public void setDeploymentDescriptor(DeploymentDescriptor deploymentDescriptor) {
        this.deploymentDescriptor = deploymentDescriptor;
    }

    /**
     * Final, like equals, so subclasses cannot change the comparison. It delegates to each
     * descriptor's own hashCode and uses 0 for a missing one.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((componentDescriptor == null) ? 0 : componentDescriptor.hashCode());
        result = prime * result
                + ((deploymentDescriptor == null) ? 0 : deploymentDescriptor.hashCode());
        return result;
    }

    /**
     * Uses instanceof, so a subclass instance with equal members counts as equal. Both members
     * must match, and two nulls are treated as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ComponentDeploymentDescriptor)) {
            return false;
        }
        ComponentDeploymentDescriptor other = (ComponentDeploymentDescriptor) obj;
        if (componentDescriptor == null) {
            if (other.componentDescriptor != null) {
                return false;
            }
        } else if (!componentDescriptor.equals(other.componentDescriptor)) {
            return false;
        }
        if (deploymentDescriptor == null) {
            if (other.deploymentDescriptor != null) {
                return false;
            }
        } else if (!deploymentDescriptor.equals(other.deploymentDescriptor)) {
            return false;
        }
        return true;
    }



}
