package com.ellelin.dmp.core.adm2.model.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * DMP metadata of a component event: who, where and when the invocation ran.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DMPEventInfo implements Serializable {
	private static final long serialVersionUID = 3416482906370751592L;
	private String inputClassName;
	private String outputClassName;
	private String env;
	private String tenantId;
	private String organizationId;
	private String solutionId;
	private String solutionName;
	private String componentId;
	private String componentName;
	private String componentInstanceId;
	private String componentPrototypeId;
	private String componentPrototypeName;
	private String versionId;
	private String namespaceId;
	private String invocationId;
	private String solutionRequestId;
	private String userId;
	private Date startTimestamp;
	private Date endTimestamp;
	private String componentEvalEventId;
	private String componentEvalEventType;
	private String serviceTypeCd;
	private String serverId;
	private String executionType;
	private String operationName;
	private String requestUrl;

	public String getInputClassName() {
		return inputClassName;
	}

	public void setInputClassName(String inputClassName) {
		this.inputClassName = inputClassName;
	}

	public String getOutputClassName() {
		return outputClassName;
	}

	public void setOutputClassName(String outputClassName) {
		this.outputClassName = outputClassName;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}

	public String getSolutionName() {
		return solutionName;
	}

	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentInstanceId() {
		return componentInstanceId;
	}

	public void setComponentInstanceId(String componentInstanceId) {
		this.componentInstanceId = componentInstanceId;
	}

	public String getComponentPrototypeId() {
		return componentPrototypeId;
	}

	public void setComponentPrototypeId(String componentPrototypeId) {
		this.componentPrototypeId = componentPrototypeId;
	}

	public String getComponentPrototypeName() {
		return componentPrototypeName;
	}

	public void setComponentPrototypeName(String componentPrototypeName) {
		this.componentPrototypeName = componentPrototypeName;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getNamespaceId() {
		return namespaceId;
	}

	public void setNamespaceId(String namespaceId) {
		this.namespaceId = namespaceId;
	}

	public String getInvocationId() {
		return invocationId;
	}

	public void setInvocationId(String invocationId) {
		this.invocationId = invocationId;
	}

	public String getSolutionRequestId() {
		return solutionRequestId;
	}

	public void setSolutionRequestId(String solutionRequestId) {
		this.solutionRequestId = solutionRequestId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Date startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Date getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Date endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public String getComponentEvalEventId() {
		return componentEvalEventId;
	}

	public void setComponentEvalEventId(String componentEvalEventId) {
		this.componentEvalEventId = componentEvalEventId;
	}

	public String getComponentEvalEventType() {
		return componentEvalEventType;
	}

	public void setComponentEvalEventType(String componentEvalEventType) {
		this.componentEvalEventType = componentEvalEventType;
	}

	public String getServiceTypeCd() {
		return serviceTypeCd;
	}

	public void setServiceTypeCd(String serviceTypeCd) {
		this.serviceTypeCd = serviceTypeCd;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getExecutionType() {
		return executionType;
	}

	public void setExecutionType(String executionType) {
		this.executionType = executionType;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(inputClassName,
				outputClassName,
				env,
				tenantId,
				organizationId,
				solutionId,
				solutionName,
				componentId,
				componentName,
				componentInstanceId,
				componentPrototypeId,
				componentPrototypeName,
				versionId,
				namespaceId,
				invocationId,
				solutionRequestId,
				userId,
				startTimestamp,
				endTimestamp,
				componentEvalEventId,
				componentEvalEventType,
				serviceTypeCd,
				serverId,
				executionType,
				operationName,
				requestUrl);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DMPEventInfo))
			return false;
		DMPEventInfo other = (DMPEventInfo) obj;
		return Objects.equals(inputClassName, other.inputClassName)
				&& Objects.equals(outputClassName, other.outputClassName)
				&& Objects.equals(env, other.env)
				&& Objects.equals(tenantId, other.tenantId)
				&& Objects.equals(organizationId, other.organizationId)
				&& Objects.equals(solutionId, other.solutionId)
				&& Objects.equals(solutionName, other.solutionName)
				&& Objects.equals(componentId, other.componentId)
				&& Objects.equals(componentName, other.componentName)
				&& Objects.equals(componentInstanceId, other.componentInstanceId)
				&& Objects.equals(componentPrototypeId, other.componentPrototypeId)
				&& Objects.equals(componentPrototypeName, other.componentPrototypeName)
				&& Objects.equals(versionId, other.versionId)
				&& Objects.equals(namespaceId, other.namespaceId)
				&& Objects.equals(invocationId, other.invocationId)
				&& Objects.equals(solutionRequestId, other.solutionRequestId)
				&& Objects.equals(userId, other.userId)
				&& Objects.equals(startTimestamp, other.startTimestamp)
				&& Objects.equals(endTimestamp, other.endTimestamp)
				&& Objects.equals(componentEvalEventId, other.componentEvalEventId)
				&& Objects.equals(componentEvalEventType, other.componentEvalEventType)
				&& Objects.equals(serviceTypeCd, other.serviceTypeCd)
				&& Objects.equals(serverId, other.serverId)
				&& Objects.equals(executionType, other.executionType)
				&& Objects.equals(operationName, other.operationName)
				&& Objects.equals(requestUrl, other.requestUrl);
	}
}
