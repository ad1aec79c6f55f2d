/*
 * Holds a list of AdmRegistrationInfo entries for JSON binding and ignores unknown properties when
 * it is read. The list starts empty, and equality and hashing depend on it alone.
 */
package com.ellelin.dmp.manager.model.adm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmRegistrationInfos {

	private List<AdmRegistrationInfo> admRegistrationInfos = new ArrayList<AdmRegistrationInfo>();

	public List<AdmRegistrationInfo> getAdmRegistrationInfos() {
		return admRegistrationInfos;
	}

	/**
	 * Recreates the list if a setter left it null, so adding always has a target; duplicates and
	 * null entries are kept as given.
	 */
	public void addAdmRegistrationInfo(AdmRegistrationInfo admRegistrationInfo) {
		if (admRegistrationInfos == null) {
			admRegistrationInfos = new ArrayList<AdmRegistrationInfo>();
		}
		admRegistrationInfos.add(admRegistrationInfo);
	}
	
	public void setAdmRegistrationInfos(List<AdmRegistrationInfo> admRegistrationInfos) {
		this.admRegistrationInfos = admRegistrationInfos;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null list hashes as 0, which keeps hashCode consistent with equals treating two null
		// lists as equal.
		result = prime * result + ((admRegistrationInfos == null) ? 0 : admRegistrationInfos.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this uses instanceof, a subclass instance compares equal to this class when the
		// lists match.
		if (!(obj instanceof AdmRegistrationInfos))
			return false;
		AdmRegistrationInfos other = (AdmRegistrationInfos) obj;
		if (admRegistrationInfos == null) {
			if (other.admRegistrationInfos != null)
				return false;
		} else if (!admRegistrationInfos.equals(other.admRegistrationInfos))
			return false;
		return true;
	}
}
