/*
 * Carries the per-request state passed between components: two request identifiers, the caller's
 * user id, the component and execution contexts, an execution type label and an arbitrary payload
 * with its class name. The constructor stamps fresh identifiers and resolves the user, and callers
 * fill in the rest through setters. clone keeps the request identifiers and the component context
 * but swaps in a new payload. Equality and hashing are final and cover all eight instance fields,
 * so two contexts match only when every field, payload included, is equal.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.context.DMPContext;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecutionContext implements Serializable {
	/**
	 * Label values for executionType; only the batch label has a dedicated setter in this class.
	 */
	public static final String EXECUTION_TYPE_MICROSERVICE = "Microservice";
	public static final String EXECUTION_TYPE_DMN_SPARK = "DMN Spark";
	public static final String EXECUTION_TYPE_SERVERLESS_REST = "DMN Serverless Rest";	
	public static final String EXECUTION_TYPE_FUNCTION_EXECUTOR = "Function Executor";
	public static final String EXECUTION_TYPE_WEB_SERVICE = "Web Service";
	public static final String EXECUTION_TYPE_BATCH = "Batch";
	public static final String EXECUTION_TYPE_OTHER_UNKNOWN = "Other.Unknown";
	private static final long serialVersionUID = 6627161527579122609L;

	private String solutionRequestId;
	private String componentRequestId;
	private String userId;
	private ComponentContext componentContext;
	private ComponentExecutionContext componentExecutionContext;
	
	// Internal use. The type of implementation.
	private String executionType;
	
	private Object payload;
	/**
	 * Fully qualified class name of the payload, such as "java.lang.String", recorded by
	 * setPayload from payload.getClass().getName().
	 */
	private String payloadClassName;

	/**
	 * Both identifiers come from System.nanoTime rendered in base 36, so they are short strings of
	 * digits and lowercase letters; 1295 renders as "zz". Each identifier comes from its own
	 * nanoTime call, so the two are not guaranteed to be equal.
	 */
	public ExecutionContext() {
		solutionRequestId = Long.toString( System.nanoTime(), 36 );
		componentRequestId = Long.toString( System.nanoTime(), 36 );
		setUserId();
	}
	
	/**
	 * Runs the no-argument constructor first so the identifiers and user id are set, then attaches
	 * the context and payload; setPayload also records the payload class name.
	 */
	public ExecutionContext(ComponentContext componentContext, Object payload) {
		this();
		setComponentContext(componentContext);
		setPayload(payload);
	}

	/**
	 * Builds the copy through the no-argument constructor, then overwrites its fresh identifiers
	 * with this context's ones so the copy stays in the same request. The component context
	 * reference is shared, not copied. userId is resolved anew, and executionType and
	 * componentExecutionContext are left null on the copy.
	 */
	public ExecutionContext clone(Object payload) {
		ExecutionContext clone = new ExecutionContext();
		clone.setSolutionRequestId(getSolutionRequestId());
		clone.setComponentRequestId(getComponentRequestId());
		clone.setComponentContext(getComponentContext());
		clone.setPayload(payload);
		return clone;
	}
	public String getSolutionRequestId() {
		return solutionRequestId;
	}

	public void setSolutionRequestId(String solutionRequestId) {
		this.solutionRequestId = solutionRequestId;
	}

	public String getComponentRequestId() {
		return componentRequestId;
	}

	public void setComponentRequestId(String componentRequestId) {
		this.componentRequestId = componentRequestId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ComponentContext getComponentContext() {
		return componentContext;
	}

	public void setComponentContext(ComponentContext componentContext) {
		this.componentContext = componentContext;
	}
	
	public ComponentExecutionContext getComponentExecutionContext() {
		return componentExecutionContext;
	}

	public void setComponentExecutionContext(ComponentExecutionContext componentExecutionContext) {
		this.componentExecutionContext = componentExecutionContext;
	}

	public Object getPayload() {
		return payload;
	}
	
	public void setPayload(Object payload) {
		this.payload = payload;
		// A null payload clears the payload but leaves payloadClassName as it was.
		if (payload != null) {
			setPayloadClassName(payload.getClass().getName());
		}
	}

	public String getPayloadClassName() {
		return payloadClassName;
	}

	public void setPayloadClassName(String payloadClassName) {
		this.payloadClassName = payloadClassName;
	}
	
	/**
	 * Reads the user from the platform security context. Any exception along that chain, such as a
	 * missing context or principal, falls back to the JVM's user.name property. The blank check
	 * also covers a principal whose id is empty or whitespace.
	 */
	private void setUserId() {
		try {
			userId = DMPContext.getContext().getSecurityContext().getUserPrincipal().getUserId();
		} catch (Exception e) {
			userId = System.getProperty("user.name");
		}
		
		if (StringUtils.isBlank(userId)){
			userId = System.getProperty("user.name");
		}
	}
	/**
	 * Mixes the same eight fields that equals compares, in a fixed order with the usual 31
	 * multiplier, so equal contexts hash alike; null fields count as 0. Because payload is
	 * included, changing it while the context is a hash key changes its hash.
	 */
	@Override
	final public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((componentContext == null) ? 0 : componentContext.hashCode());
		result = prime * result + ((componentExecutionContext == null) ? 0 : componentExecutionContext.hashCode());
		result = prime * result + ((componentRequestId == null) ? 0 : componentRequestId.hashCode());
		result = prime * result + ((payload == null) ? 0 : payload.hashCode());
		result = prime * result + ((payloadClassName == null) ? 0 : payloadClassName.hashCode());
		result = prime * result + ((executionType == null) ? 0 : executionType.hashCode());
		result = prime * result + ((solutionRequestId == null) ? 0 : solutionRequestId.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	/**
	 * Final together with hashCode, so subclasses cannot alter the comparison; instanceof still
	 * accepts subclass instances. Each field pair must be both null or equal by equals.
	 */
	@Override
	final public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ExecutionContext))
			return false;
		ExecutionContext other = (ExecutionContext) obj;
		if (componentContext == null) {
			if (other.componentContext != null)
				return false;
		} else if (!componentContext.equals(other.componentContext))
			return false;
		if (componentExecutionContext == null) {
			if (other.componentExecutionContext != null)
				return false;
		} else if (!componentExecutionContext.equals(other.componentExecutionContext))
			return false;
		if (componentRequestId == null) {
			if (other.componentRequestId != null)
				return false;
		} else if (!componentRequestId.equals(other.componentRequestId))
			return false;
		if (payload == null) {
			if (other.payload != null)
				return false;
		} else if (!payload.equals(other.payload))
			return false;
		if (payloadClassName == null) {
			if (other.payloadClassName != null)
				return false;
		} else if (!payloadClassName.equals(other.payloadClassName))
			return false;
		if (executionType == null) {
			if (other.executionType != null)
				return false;
		} else if (!executionType.equals(other.executionType))
			return false;
		if (solutionRequestId == null) {
			if (other.solutionRequestId != null)
				return false;
		} else if (!solutionRequestId.equals(other.solutionRequestId))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	public String getExecutionType() {
		return executionType;
	}

	public void setExecutionType(String executionType) {
		this.executionType = executionType;
	}

	public void setExecutionTypeAsBatch() {
		setExecutionType(EXECUTION_TYPE_BATCH);
	}

}
