/*
 * Holds the identifiers that describe one component call (component, instance, prototype, service
 * type, request URI, environment, SOAP operation and namespace) plus a SolutionContext, and can be
 * written with Java serialization or read from JSON. The static factory copies IDs out of a
 * DMPContext's component and web contexts. The rest is plain get/set state. equals and hashCode
 * both use all nine fields, so two contexts are equal only when every field matches, including the
 * solution context.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.context.DMPContext;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so payloads with extra
 * fields still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentContext implements Serializable {
	private static final long serialVersionUID = -4481510951736720331L;

    /**
     * Component, instance, prototype and solution IDs come from dmpContext.getComponentContext(),
     * the request URI from its web context, and the environment from the static
     * DMPContext.getDmpEnvironment(). serviceType and namespaceId stay null. dmpContext and both
     * of its sub-contexts must be non-null, or this throws NullPointerException.
     */
    public static ComponentContext getNewComponentContext(DMPContext dmpContext, String soapOperationName) {
        ComponentContext componentContext = new ComponentContext();
        componentContext.setComponentId(dmpContext.getComponentContext().getComponentUUID());
        componentContext.setComponentInstanceId(dmpContext.getComponentContext().getComponentInstanceUUID());
        componentContext.setComponentPrototypeId(dmpContext.getComponentContext().getComponentPrototypeUUID());
        // Writes the solution ID into the SolutionContext that the no-arg constructor took from
        // SolutionContextHolder.getInstance(), so that object must be non-null here.
        componentContext.getSolutionContext().setSolutionId(dmpContext.getComponentContext().getSolutionUUID());
        componentContext.setRequestURI(dmpContext.getWebContext().getRequestURI());
        componentContext.setDmpEnvironment(DMPContext.getDmpEnvironment());
        componentContext.setSoapOperationName(soapOperationName);
        return componentContext;
    }

	private String componentId;
	private String componentInstanceId;
	private String componentPrototypeId;
	private String serviceType;
	private String requestURI;
	private String dmpEnvironment;
	private String soapOperationName;
	private String namespaceId;
	private SolutionContext solutionContext;

	/**
	 * Takes its SolutionContext from SolutionContextHolder instead of creating one, so the factory
	 * above and Jackson binding both start from the holder's instance.
	 */
	public ComponentContext() {
		solutionContext = SolutionContextHolder.getInstance();
	}

	/**
	 * Uses the given SolutionContext as is; null is accepted and is then handled by the null
	 * checks in equals and hashCode.
	 */
	public ComponentContext(SolutionContext solutionContext) {
		setSolutionContext(solutionContext);
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getComponentInstanceId() {
		return componentInstanceId;
	}

	public void setComponentInstanceId(String componentInstanceId) {
		this.componentInstanceId = componentInstanceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getComponentPrototypeId() {
		return componentPrototypeId;
	}

	public void setComponentPrototypeId(String componentPrototypeId) {
		this.componentPrototypeId = componentPrototypeId;
	}

	public SolutionContext getSolutionContext() {
		return solutionContext;
	}

	public void setSolutionContext(SolutionContext solutionContext) {
		this.solutionContext = solutionContext;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	public String getDmpEnvironment() {
		return dmpEnvironment;
	}

	public void setDmpEnvironment(String dmpEnvironment) {
		this.dmpEnvironment = dmpEnvironment;
	}

	public String getSoapOperationName() {
		return soapOperationName;
	}

	public void setSoapOperationName(String soapOperationName) {
		this.soapOperationName = soapOperationName;
	}

	public String getNamespaceId() {
		return namespaceId;
	}

	public void setNamespaceId(String namespaceId) {
		this.namespaceId = namespaceId;
	}

	/**
	 * Folds each field in a fixed order with the multiplier 31, and a null field adds 0 before the
	 * next multiplication; it must cover the same fields as equals. Every field has a setter, so
	 * changing one after the object is stored as a hash key changes its hash.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((componentId == null) ? 0 : componentId.hashCode());
		result = prime * result + ((componentInstanceId == null) ? 0 : componentInstanceId.hashCode());
		result = prime * result + ((componentPrototypeId == null) ? 0 : componentPrototypeId.hashCode());
		result = prime * result + ((dmpEnvironment == null) ? 0 : dmpEnvironment.hashCode());
		result = prime * result + ((requestURI == null) ? 0 : requestURI.hashCode());
		result = prime * result + ((serviceType == null) ? 0 : serviceType.hashCode());
		result = prime * result + ((soapOperationName == null) ? 0 : soapOperationName.hashCode());
		result = prime * result + ((namespaceId == null) ? 0 : namespaceId.hashCode());
		result = prime * result + ((solutionContext == null) ? 0 : solutionContext.hashCode());
		return result;
	}

	/**
	 * equals and hashCode are both final, so no subclass override can make the instanceof test
	 * asymmetric. Two fields that are both null count as equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ComponentContext))
			return false;
		ComponentContext other = (ComponentContext) obj;
		if (componentId == null) {
			if (other.componentId != null)
				return false;
		} else if (!componentId.equals(other.componentId))
			return false;
		if (componentInstanceId == null) {
			if (other.componentInstanceId != null)
				return false;
		} else if (!componentInstanceId.equals(other.componentInstanceId))
			return false;
		if (componentPrototypeId == null) {
			if (other.componentPrototypeId != null)
				return false;
		} else if (!componentPrototypeId.equals(other.componentPrototypeId))
			return false;
		if (dmpEnvironment == null) {
			if (other.dmpEnvironment != null)
				return false;
		} else if (!dmpEnvironment.equals(other.dmpEnvironment))
			return false;
		if (requestURI == null) {
			if (other.requestURI != null)
				return false;
		} else if (!requestURI.equals(other.requestURI))
			return false;
		if (serviceType == null) {
			if (other.serviceType != null)
				return false;
		} else if (!serviceType.equals(other.serviceType))
			return false;
		if (soapOperationName == null) {
			if (other.soapOperationName != null)
				return false;
		} else if (!soapOperationName.equals(other.soapOperationName))
			return false;
		if (namespaceId == null) {
			if (other.namespaceId != null)
				return false;
		} else if (!namespaceId.equals(other.namespaceId))
			return false;
		if (solutionContext == null) {
			if (other.solutionContext != null)
				return false;
		} else if (!solutionContext.equals(other.solutionContext))
			return false;
		return true;
	}

}
