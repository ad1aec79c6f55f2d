package com.ellelin.dmp.manager.model.adm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.adm.model.SolutionRegistrationState;

/**
 * The ADM registration of a solution in one environment, as the DMP manager returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmRegistrationInfo {

	private String solutionId;
	private String env;
	private SolutionRegistrationState registrationState;

	public String getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public SolutionRegistrationState getRegistrationState() {
		return registrationState;
	}

	public void setRegistrationState(SolutionRegistrationState registrationState) {
		this.registrationState = registrationState;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((solutionId == null) ? 0 : solutionId.hashCode());
		result = prime * result + ((env == null) ? 0 : env.hashCode());
		result = prime * result + ((registrationState == null) ? 0 : registrationState.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AdmRegistrationInfo))
			return false;
		AdmRegistrationInfo other = (AdmRegistrationInfo) obj;
		if (solutionId == null) {
			if (other.solutionId != null)
				return false;
		} else if (!solutionId.equals(other.solutionId))
			return false;
		if (env == null) {
			if (other.env != null)
				return false;
		} else if (!env.equals(other.env))
			return false;
		return registrationState == other.registrationState;
	}

	@Override
	public String toString() {
		return "AdmRegistrationInfo [solutionId=" + solutionId + ", env=" + env + ", registrationState=" + registrationState + "]";
	}
}
