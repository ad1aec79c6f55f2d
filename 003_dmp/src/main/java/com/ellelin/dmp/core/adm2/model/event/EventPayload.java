package com.ellelin.dmp.core.adm2.model.event;

import java.io.Serializable;
import java.util.Objects;

/**
 * Payload of an event: the class name of the data and the data itself.
 */
public abstract class EventPayload implements Serializable {
	private static final long serialVersionUID = -1394187364203364112L;
	private String type;

	public EventPayload() {
	}

	public EventPayload(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public abstract Object getData();

	public abstract void setData(Object data);

	public abstract void addData(Object data);

	@Override
	public int hashCode() {
		return Objects.hash(type, getData());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		EventPayload other = (EventPayload) obj;
		return Objects.equals(type, other.type) && Objects.equals(getData(), other.getData());
	}
}
