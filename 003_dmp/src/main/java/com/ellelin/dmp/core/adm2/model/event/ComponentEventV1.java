/*
 * Legacy event shape with a single input object, a single output object, and custom events held as
 * plain lists per key; it is read and written as JSON with Jackson. ComponentEvent.fromObject
 * falls back to this class when the JSON has neither inputs nor outputs. It then copies the dmp,
 * custom events, input and output into the newer form.
 */
package com.ellelin.dmp.core.adm2.model.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unknown JSON fields are skipped, so messages carrying extra properties still parse into this
 * shape.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentEventV1 implements Serializable {
	private static final long serialVersionUID = -2374645825592736449L;
	private static final Logger LOG = LoggerFactory.getLogger(ComponentEventV1.class);
	private static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Starts as an empty DMPEventInfo, but setDmp or a JSON null can clear it, which is why equals
	 * and hashCode guard against null.
	 */
	private DMPEventInfo dmp = new DMPEventInfo();
	private Object input;
	private Object output;
	/**
	 * Each key maps to its raw list; ComponentEvent turns every entry into a CustomEventPayload
	 * whose type is the key.
	 */
	private Map<String, List<Object>> customEvents;
	private String bucketLocation;

	/**
	 * Coverts generic object to ComponentEventV1 event
	 * 
	 * @param message generic object 
	 * @return ComponentEventV1
	 */
	@Nonnull
	public static ComponentEventV1 fromObject(Object message) {
		try {
			// String.valueOf lets the caller pass any object whose string form is JSON, such as a
			// String or a Jackson JsonNode.
			ComponentEventV1 event = objectMapper.readValue(String.valueOf(message), ComponentEventV1.class);
		 	return event;
		} catch (IOException e) {
			// Malformed DMP message
			LOG.warn("Failed to deserialize event: " + e.getMessage());
			// Malformed input is logged and answered with an empty event, so callers never see the
			// parse exception.
			return new ComponentEventV1();
		}
	}
	
	@Override
	public String toString() {
		try {
			// Returns the event as JSON, or null after logging if serialization fails.
			return objectMapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			LOG.warn("Failed to serialize event: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Get DMP metadata 
	 * 
	 * @return DMPEventInfo 
	 */
	public DMPEventInfo getDmp() {
		return dmp;
	}

	/**
	 * Set DMP metadata 
	 * 
	 * @param dmpEventInfo DMP metadata object
	 */
	public void setDmp(DMPEventInfo dmpEventInfo) {
		this.dmp = dmpEventInfo;
	}

	/**
	 * Get event payload 
	 * 
	 * @return input payload
	 */
	public Object getInput() {
		return input;
	}

	/**
	 * Sets input payload in the event
	 * 
	 * @param in event payload
	 */
	public void setInput(Object in) {
		this.input = in;
	}

	/**
	 * Get event payload 
	 * 
	 * @return output payload
	 */
	public Object getOutput() {
		return output;
	}

	/**
	 * Sets output payload in the event
	 * 
	 * @param out event payload
	 */
	public void setOutput(Object out) {
		this.output = out;
	}

	/**
	 * Get bucket location 
	 * 
	 * @return bucket location from the event
	 */
	public String getBucketLocation() {
		return bucketLocation;
	}

	/**
	 * Set bucket location 
	 * 
	 * @param bucketLocation bucket location 
	 */
	public void setBucketLocation(String bucketLocation) {
		this.bucketLocation = bucketLocation;
	}

	public Map<String, List<Object>> getCustomEvents() {
		return customEvents;
	}

	public void setCustomEvents(Map<String, List<Object>> customEvents) {
		this.customEvents = customEvents;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dmp == null) ? 0 : dmp.hashCode());
		// Input and output use their own equals. Jackson's default untyped values are maps, lists
		// and scalars, so parsed payloads compare by content.
		result = prime * result + ((input == null) ? 0 : input.hashCode());
		result = prime * result + ((output == null) ? 0 : output.hashCode());
		result = prime * result + ((bucketLocation == null) ? 0 : bucketLocation.hashCode());
		result = prime * result + ((customEvents == null) ? 0 : customEvents.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof; since both methods are final, no subclass can make the comparison
		// asymmetric.
		if (!(obj instanceof ComponentEventV1))
			return false;
		ComponentEventV1 other = (ComponentEventV1) obj;
		if (dmp == null) {
			if (other.dmp != null)
				return false;
		} else if (!dmp.equals(other.dmp))
			return false;
		if (input == null) {
			if (other.input != null)
				return false;
		} else if (!input.equals(other.input))
			return false;
		if (output == null) {
			if (other.output != null)
				return false;
		} else if (!output.equals(other.output))
			return false;
		if (bucketLocation == null) {
			if (other.bucketLocation != null)
				return false;
		} else if (!bucketLocation.equals(other.bucketLocation))
			return false;
		if (customEvents == null) {
			if (other.customEvents != null)
				return false;
		} else if (!customEvents.equals(other.customEvents))
			return false;
		return true;
	}
}
