package com.ellelin.dmp.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An input/output parameter for a Data Management Platform instance.
 */
public abstract class DMPEntity implements Serializable {

	/**
	 * Map of event key to payloads. A key's list is created on first logEvent for it, so every key
	 * present holds at least one payload. Duplicate payloads are kept in order.
	 */
	private String id;

	private String generatedBy;

	/**
	 * Map of event key to the payloads logged under that key, in logging order.
	 */
	private Map<String, List<Object>> events = new HashMap<>();

	/**
	 * Default constructor
	 */
	public DMPEntity() {
	}

	/**
	 * @param id The ID of this {@link DMPEntity} object.
	 */
	public DMPEntity(String id) {
		this.id = id;
	}

	/**
	 * Logs an event with an associated payload object.
	 * 
	 * @param eventKey The event key.
	 * @param value The object associated with the event.
	 */
	public void logEvent(String eventKey, Object value) {
		List<Object> valuesForKey = events.get(eventKey);
		if(valuesForKey == null) {
			valuesForKey = new ArrayList<>();
			events.put(eventKey, valuesForKey);
		}
		valuesForKey.add(value);
	}

	/**
	 * Shallow copy. Adding or removing keys on the result leaves this entity unchanged, but each
	 * list is the live one, so edits to it show through.
	 */
	public Map<String, List<Object>> getAllEvents() { return new HashMap<>(events); }

	/**
	 * Remove all events
	 */
	public void reset() {
		events.clear();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the result of the execution of this function.
	 */
	public abstract Object getResultOfFunction();

	public String getGeneratedBy() {
		return generatedBy;
	}

	public void setGeneratedBy(String generatedBy) {
		this.generatedBy = generatedBy;
	}

}
