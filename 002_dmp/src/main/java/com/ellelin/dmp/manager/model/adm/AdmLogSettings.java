package com.ellelin.dmp.manager.model.adm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The ADM log switches of one environment of a solution.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmLogSettings {
	private String env;
	private List<AdmLogSetting> settings = new ArrayList<AdmLogSetting>();

	public AdmLogSettings() {
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public List<AdmLogSetting> getSettings() {
		return settings;
	}

	public void setSettings(List<AdmLogSetting> settings) {
		this.settings = settings;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((env == null) ? 0 : env.hashCode());
		result = prime * result + ((settings == null) ? 0 : settings.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AdmLogSettings))
			return false;
		AdmLogSettings other = (AdmLogSettings) obj;
		if (env == null) {
			if (other.env != null)
				return false;
		} else if (!env.equals(other.env))
			return false;
		if (settings == null) {
			if (other.settings != null)
				return false;
		} else if (!settings.equals(other.settings))
			return false;
		return true;
	}
}
