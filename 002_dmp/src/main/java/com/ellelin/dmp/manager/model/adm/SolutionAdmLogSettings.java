/*
 * Holds a solution's ADM logging switches, grouped by environment, and answers which events should
 * be logged. Lookups go from the two public query methods through getAdmLogSetting to
 * isLogEnabled, which scans every environment group for a matching producer and event id. Each
 * query returns a map keyed by event id, where any event without a matching entry maps to false.
 */
package com.ellelin.dmp.manager.model.adm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.component.descriptor.DescriptorElement;
import com.ellelin.dmp.manager.model.FunctionInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Model Class to hold the details of Adm Logger settings for a Decision Service
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionAdmLogSettings {
	private String solutionId;
	private List<AdmLogSettings> admLogSettings;
	
	/**
	 * No-argument constructor leaves both fields null; the list is created lazily on first
	 * getAdmLogSettings call.
	 */
	public SolutionAdmLogSettings(){
		
	}
	
	public SolutionAdmLogSettings(String solutionId){
		this(solutionId, new ArrayList<AdmLogSettings>());
	}
	
	public SolutionAdmLogSettings(String solutionId, List<AdmLogSettings> admLogSettings) {
		this.setSolutionId(solutionId);
		this.setAdmLogSettings(admLogSettings);
	}
	
	public String getSolutionId() {
		return solutionId;
	}
	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}
	/**
	 * Lazily replaces a null list with an empty one, so callers such as addAdmLogSettings can add
	 * without a null check.
	 */
	public List<AdmLogSettings> getAdmLogSettings() {
		if(this.admLogSettings == null){
			this.admLogSettings = new ArrayList<AdmLogSettings>();
		}
		return admLogSettings;
	}
	public void setAdmLogSettings(List<AdmLogSettings> admLogSettings) {
		this.admLogSettings = admLogSettings;
	}
	
	public void addAdmLogSettings(AdmLogSettings admLogSetting){
		this.getAdmLogSettings().add(admLogSetting);
	}
	
	/**
	 * Always returns exactly three keys, input, output and internal, looked up under producer
	 * "DMP"; with no settings it yields {input=false, output=false, internal=false}.
	 */
	public Map<String, Boolean> getSettingsForDecisionService(String env){
		Map<String, Boolean> setting = new HashMap<String, Boolean>();
		setting.putAll(getAdmLogSetting(env, "DMP", "input"));
		setting.putAll(getAdmLogSetting(env, "DMP", "output"));
		setting.putAll(getAdmLogSetting(env, "DMP", "internal"));
		return setting;
	}
	
	public Map<String, Boolean> getSettingForFunction(String env, FunctionInstance functionInstance){
		Map<String, Boolean> setting = new HashMap<String, Boolean>();
		// Only contributions of kind "event" are looked up, each under the factory descriptor's id
		// as producer; a repeated event id overwrites the earlier value.
		List<DescriptorElement> descs = functionInstance.getFactoryDescriptor().getContributions();
		for (DescriptorElement descElement : descs) {
			if ("event".equals(descElement.getKind())) {
				String producer = functionInstance.getFactoryDescriptor().getId();
				String eventId = descElement.getId();
				setting.putAll(getAdmLogSetting(env, producer, eventId));
			}
		}
		return setting;
	}
	
	/**
	 * Wraps one lookup in a single-entry map so callers can merge results with putAll.
	 */
	private Map<String, Boolean> getAdmLogSetting(String env, String producer, String eventId) {
		Map<String, Boolean> setting = new HashMap<String, Boolean>();
		Boolean enabled = isLogEnabled(env, producer, eventId);
		setting.put(eventId, enabled);
		return setting;
	}
	
	/**
	 * Reads the field directly rather than through the lazy getter, so a null list means false
	 * without creating one. The first entry matching env, producer and event id decides the
	 * result.
	 */
	private boolean isLogEnabled(String env, String producer, String eventId) {
		if(this.admLogSettings!=null){
			for (AdmLogSettings admLogSetting : admLogSettings) {
				if(admLogSetting.getEnv().equals(env)){
					for (AdmLogSetting setting : admLogSetting.getSettings()) {
						if(setting.getProducer().equals(producer) && setting.getEventId().equals(eventId)){
							return setting.getEnabled();
						}
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Hash and equality both use the solution id and the whole settings list, in order.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((admLogSettings == null) ? 0 : admLogSettings.hashCode());
		result = prime * result + ((solutionId == null) ? 0 : solutionId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof, so a subclass instance with equal fields also compares equal.
		if (!(obj instanceof SolutionAdmLogSettings))
			return false;
		SolutionAdmLogSettings other = (SolutionAdmLogSettings) obj;
		if (admLogSettings == null) {
			if (other.admLogSettings != null)
				return false;
		} else if (!admLogSettings.equals(other.admLogSettings))
			return false;
		if (solutionId == null) {
			if (other.solutionId != null)
				return false;
		} else if (!solutionId.equals(other.solutionId))
			return false;
		return true;
	}

	
}
