package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Status of a task the DMP manager runs as a workflow: the task's name (a workflow or file name), the token of the
 * workflow, and the state it is in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskStatus implements Serializable {
	private static final long serialVersionUID = -4955062950442346528L;

	private String name;
	private String workflowTokenId;
	private ComponentState state;
	private String stateDescription;

	public TaskStatus() {
	}

	public TaskStatus(String name, String workflowTokenId) {
		this.name = name;
		this.workflowTokenId = workflowTokenId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkflowTokenId() {
		return workflowTokenId;
	}

	public void setWorkflowTokenId(String workflowTokenId) {
		this.workflowTokenId = workflowTokenId;
	}

	public ComponentState getState() {
		return state;
	}

	public void setState(ComponentState state) {
		this.state = state;
	}

	public String getStateDescription() {
		return stateDescription;
	}

	public void setStateDescription(String stateDescription) {
		this.stateDescription = stateDescription;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((workflowTokenId == null) ? 0 : workflowTokenId.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((stateDescription == null) ? 0 : stateDescription.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TaskStatus))
			return false;
		TaskStatus other = (TaskStatus) obj;
		if (!other.canEqual(this))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (workflowTokenId == null) {
			if (other.workflowTokenId != null)
				return false;
		} else if (!workflowTokenId.equals(other.workflowTokenId))
			return false;
		if (state != other.state)
			return false;
		if (stateDescription == null) {
			if (other.stateDescription != null)
				return false;
		} else if (!stateDescription.equals(other.stateDescription))
			return false;
		return true;
	}

	public boolean canEqual(Object other) {
		return other instanceof TaskStatus;
	}
}
