/*
 * Custom-event payload that keeps its data as a list. addData appends one item and creates the
 * list first if a constructor or setter left it null.
 */
package com.ellelin.dmp.core.adm2.model.event;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@dmp", scope = ComponentEvent.class)
public class CustomEventPayload extends EventPayload {
	private static final long serialVersionUID = 8980326033786735282L;
	/**
	 * Starts as an empty list, but the two-argument constructor stores whatever list it is given,
	 * including null.
	 */
	private List<Object> data = new LinkedList<>();

	public CustomEventPayload() {
	}

	public CustomEventPayload(String type, List<Object> data) {
		super(type);
		this.data = data;
	}

	@Override
	public List<Object> getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		// A value that is not a List fails here with ClassCastException, because the unchecked
		// cast still checks the raw List type.
		this.data = (List<Object>) data;
	}

	@Override
	public void addData(Object data) {
		if (this.data == null) {
			this.data = new LinkedList<>();
		}
		this.data.add(data);
	}
}
