package com.ellelin.dmp.core.adm2.model.event;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@dmp", scope = ComponentEvent.class)
public class ComponentEventPayload extends EventPayload {
	private static final long serialVersionUID = -5043617797722046219L;
	private Object data;

	public ComponentEventPayload() {
	}

	public ComponentEventPayload(String type, Object data) {
		super(type);
		this.data = data;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * A component event payload holds one object: the data added last.
	 */
	@Override
	public void addData(Object data) {
		this.data = data;
	}
}
