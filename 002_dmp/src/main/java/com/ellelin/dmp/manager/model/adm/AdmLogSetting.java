package com.ellelin.dmp.manager.model.adm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Whether ADM logs the events of one id from one producer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmLogSetting {
	private String producer;
	private String eventId;
	private boolean enabled;

	public AdmLogSetting() {
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((producer == null) ? 0 : producer.hashCode());
		result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
		result = prime * result + (enabled ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AdmLogSetting))
			return false;
		AdmLogSetting other = (AdmLogSetting) obj;
		if (producer == null) {
			if (other.producer != null)
				return false;
		} else if (!producer.equals(other.producer))
			return false;
		if (eventId == null) {
			if (other.eventId != null)
				return false;
		} else if (!eventId.equals(other.eventId))
			return false;
		return enabled == other.enabled;
	}
}
