package com.ellelin.dmp.core.adm2.model.event;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@dmp", scope = ComponentEvent.class)
public class ComponentEvent implements Serializable {
	private static final long serialVersionUID = -2374645825592736449L;
	private static final Logger LOG = LoggerFactory.getLogger(ComponentEvent.class);
	private static final String INPUT_KEY = "input";
	private static final String INPUTS_KEY = "inputs";
	private static final String OUTPUT_KEY = "output";
	private static final String OUTPUTS_KEY = "outputs";
    private static final String DMN_SERVERLESS_REST ="DMN Serverless Rest";

    /**
     * Shared by all events. Jackson mappers can be shared across threads once configured.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Starts non-null, but setDmp can make it null, which the type checks below allow for.
	 */
	private DMPEventInfo dmp = new DMPEventInfo();
	private Map<String, ComponentEventPayload> inputs;
	private Map<String, ComponentEventPayload> outputs;
	private Map<String, CustomEventPayload> customEvents;
	private String bucketLocation;

	/**
	 * Coverts generic object to ComponentEvent event
	 * 
	 * @param message generic object
	 * @return ComponentEvent
	 */
	@Nonnull
    public static ComponentEvent fromObject(Object message) {
		try {
            // The message is read through its string form, so it must hold the JSON text of an
            // event.
            JsonNode root = objectMapper.readTree(String.valueOf(message));
            // An "inputs" or "outputs" key marks the map-based format. Anything else is read as
            // the V1 format and converted.
            if (root != null && (root.has(INPUTS_KEY) || root.has(OUTPUTS_KEY))) {
                ComponentEvent event = objectMapper.treeToValue(root, ComponentEvent.class);
                return event;
            } else {
                ComponentEventV1 eventV1 = objectMapper.readValue(String.valueOf(message), ComponentEventV1.class);

                ComponentEvent event = new ComponentEvent();
                event.setDmp(eventV1.getDmp());

                // Each V1 key becomes both the map key and the payload type. Example:
                // {"audit":[a,b]} becomes "audit" mapped to a payload with type "audit" and data
                // [a,b].
                Map<String, CustomEventPayload> customEvents = new HashMap<>();
                Map<String, List<Object>> customEventsV1 = eventV1.getCustomEvents();
                if (customEventsV1 != null) {
                    for (Iterator<String> customEventsV1Keys = customEventsV1.keySet().iterator(); customEventsV1Keys
                            .hasNext();) {
                        String customEventsV1Key = customEventsV1Keys.next();

                        CustomEventPayload customEventPayload = new CustomEventPayload();
                        customEventPayload.setType(customEventsV1Key);

                        List<Object> data = customEventsV1.get(customEventsV1Key);
                        // A null list leaves the payload's default empty list in place.
                        if (data != null) {
                            customEventPayload.setData(data);
                        }

                        customEvents.put(customEventsV1Key, customEventPayload);
                    }

                    // Set only when V1 had custom events. Otherwise getCustomEvents creates an
                    // empty map when first called.
                    event.setCustomEvents(customEvents);
                }

                // A null type makes the payload type the data's class name. A null V1 input or
                // output adds no entry.
                event.setInput(eventV1.getInput(), null);
                event.setOutput(eventV1.getOutput(), null);

                return event;
            }
		} catch (IOException e) {
			// Malformed DMP message
			LOG.warn("Failed to deserialize event: " + e.getMessage());
			// Only IOException is caught. A malformed message gives an empty event instead of an
			// exception, which keeps the @Nonnull contract.
			return new ComponentEvent();
		}
	}

	@Override
	public String toString() {
		try {
			return objectMapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			LOG.warn("Failed to serialize event: " + e.getMessage());
			// Callers get null, not an exception, when serialization fails.
			return null;
		}
	}

	/**
	 * Get DMP metadata from the event
	 * 
	 * @return DMPEventInfo
	 */
	public DMPEventInfo getDmp() {
		return dmp;
	}

	/**
	 * Set DMP metadata to the event
	 * 
	 * @param dmpEventInfo DMP metadata object
	 */
	public void setDmp(DMPEventInfo dmpEventInfo) {
		this.dmp = dmpEventInfo;
	}

	/**
	 * Retrieves data object from the map of generic components if it has key 'input'.
	 * 
	 * @return data object
	 */
	@JsonIgnore
	public Object getInput() {
		// The "input" key wins. Otherwise the first entry is used, which is the first one inserted
		// only when the map is a LinkedHashMap. A map passed to setInputs may order its entries
		// differently.
		ComponentEventPayload payload = getInputs().get(INPUT_KEY);
		if (payload != null) {
			return payload.getData();
		} else {
			// Return first value from the map as an input
			if (getInputs().size() > 0) {
				return getInputs().values().iterator().next().getData();
			} else {
				return null;
			}
		}
	}

	/**
	 * Sets data object in the map of generic components with key 'input'.
	 * 
	 * @param data Data object
	 */
	@JsonIgnore
	public void setInput(Object data) {
		setInput(data, null);
	}

	/**
	 * Sets data object in the map of generic components with key 'input'.
	 * 
	 * @param data Data object
	 * @param type Optional type of payload
	 */
	@JsonIgnore
	public void setInput(Object data, String type) {
		// Null data is ignored, so an existing "input" entry is kept, not cleared.
		if (data != null) {
			if (type == null) {
				// Example: a String argument gives the type "java.lang.String".
				type = data.getClass().getName();
			}
			ComponentEventPayload payload = new ComponentEventPayload(type, data);
			// Replaces any earlier "input" entry, unlike addInput.
			this.getInputs().put(INPUT_KEY, payload);
		}
	}

	/**
	 * Get map of generic components from the event
	 * 
	 * @return map of input generic components
	 */
	public Map<String, ComponentEventPayload> getInputs() {
		if (inputs == null) {
			// Create a new map and preserve order of the keys with LinkedHashMap
			inputs = new LinkedHashMap<>();
		}
		return inputs;
	}

	/**
	 * Set map of input generic components to an event
	 * 
	 * @param in input generic components map
	 */
	public void setInputs(Map<String, ComponentEventPayload> in) {
		this.inputs = in;
	}

	/**
	 * Add input to the map of generic components
	 * 
	 * @param key     key of the components
	 * @param type    class name of the data stored
	 * @param data    actual data objects
	 */
	public void addInput(String key, String type, Object data) {
		// A key that is already present is rejected, so this never replaces an entry.
		ComponentEventPayload currentPayload = getInputs().get(key);
		if (currentPayload != null) {
			throw new RuntimeException(String.format("Input with key = '%s' already exists", key));
		}
		ComponentEventPayload payload = new ComponentEventPayload(type, data);
		this.getInputs().put(key, payload);
	}

	/**
	 * Retrieves data object from the map of generic components if it has key 'output'.
	 * 
	 * @return data object
	 */
	@JsonIgnore
	public Object getOutput() {
		// Same rule as getInput: the "output" key wins, otherwise the first entry is used.
		ComponentEventPayload payload = getOutputs().get(OUTPUT_KEY);
		if (payload != null) {
			return payload.getData();
		} else {
			// Return first value from the map as an output
			if (getOutputs().size() > 0) {
				return getOutputs().values().iterator().next().getData();
			} else {
				return null;
			}
		}
	}

	/**
	 * Sets data object in the map of generic components with key 'output'.
	 * 
	 * @param data Data object
	 */
	@JsonIgnore
	public void setOutput(Object data) {
		setOutput(data, null);
	}

	/**
	 * Sets data object in the map of generic components with key 'output'.
	 * 
	 * @param data Data object
	 * @param type Optional type of payload
	 */
	@JsonIgnore
	public void setOutput(Object data, String type) {
		// Null data is ignored, and an existing "output" entry is replaced only by non-null data.
		if (data != null) {
			if (type == null) {
				type = data.getClass().getName();
			}
			ComponentEventPayload payload = new ComponentEventPayload(type, data);
			this.getOutputs().put(OUTPUT_KEY, payload);
		}
	}

	/**
	 * Get map of generic components from the event
	 * 
	 * @return map of output generic components
	 */
	public Map<String, ComponentEventPayload> getOutputs() {
		if (outputs == null) {
			// Create a new map and preserve order of the keys with LinkedHashMap
			outputs = new LinkedHashMap<>();
		}
		return outputs;
	}

	/**
	 * Set map of output generic components to an event
	 * 
	 * @param out output generic components map
	 */
	public void setOutputs(Map<String, ComponentEventPayload> out) {
		this.outputs = out;
	}

	/**
	 * Add output to the map of generic components
	 * 
	 * @param key     key of the components
	 * @param type    class name of the data stored
	 * @param data    actual data objects
	 */
	public void addOutput(String key, String type, Object data) {
		// A duplicate key is rejected instead of overwriting the entry.
		ComponentEventPayload currentPayload = getOutputs().get(key);
		if (currentPayload != null) {
			throw new RuntimeException(String.format("Output with key = '%s' already exists", key));
		}
		ComponentEventPayload payload = new ComponentEventPayload(type, data);
		this.getOutputs().put(key, payload);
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

	public Map<String, CustomEventPayload> getCustomEvents() {
		if (customEvents == null) {
			// Create a new map and preserve order of the keys with LinkedHashMap
			customEvents = new LinkedHashMap<>();
		}
		return customEvents;
	}

	public void setCustomEvents(Map<String, CustomEventPayload> customEvents) {
		this.customEvents = customEvents;
	}

	/**
	 * Add custom event to the map of custom event payloads
	 * 
	 * @param key     key of the custom event
	 * @param type    class name of the data stored
	 * @param data    actual data object
	 */
	public void addCustomEvent(String key, String type, Object data) {
		// Wraps the single object in a one-element list, which is merged with any existing entry
		// for the key.
		CustomEventPayload payload = new CustomEventPayload(type, null);
		payload.addData(data);
		addCustomEvents(key, payload);
	}

	/**
	 * Add custom event to the map of custom event payloads
	 * 
	 * @param key     key of the custom event
	 * @param type    class name of the data stored
	 * @param data    list of actual data objects
	 */
	public void addCustomEvents(String key, String type, List<Object> data) {
		CustomEventPayload customEvents = new CustomEventPayload(type, data);
		addCustomEvents(key, customEvents);
	}
	
	/**
	 * Add custom event to the map of custom event payloads
	 * 
	 * @param key          key of the custom event
	 * @param customEvents custom event payload
	 */
	public void addCustomEvents(String key, CustomEventPayload customEvents) {
		// For an existing key, the new data is appended to the current list and the current
		// payload's type is kept. Example: [a] plus [b] gives [a,b].
		CustomEventPayload currentPayload = this.getCustomEvents().get(key);
		if (currentPayload != null) {
			// Update already existing collection with the new list of objects
			currentPayload.getData().addAll(customEvents.getData());
		} else {
			this.getCustomEvents().put(key, customEvents);
		}
	}

    /**
     * Is ADM Output Function Class 
     */
    @JsonIgnore
    public Boolean isAdmOutputFunction() {
        // Returns false when dmp is null. The boxed result is never null.
        if (this.dmp != null) {
            String serviceTypeCd = this.dmp.getServiceTypeCd();
            return "com.ellelin.dmp.adm2.function.output.ADMOutputFunction".equals(serviceTypeCd);            
        }
        return false;
    }

    /**
     * Is DMN Serverless REST Class 
     */
    @JsonIgnore
    public Boolean isSentFromDMNServerlessREST() {
        if (this.dmp != null) {
            // Returns false when dmp is null.
            return ComponentEvent.DMN_SERVERLESS_REST.equals(this.dmp.getExecutionType());
        }
        return false;      
    }
    
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dmp == null) ? 0 : dmp.hashCode());
		result = prime * result + ((inputs == null) ? 0 : inputs.hashCode());
		result = prime * result + ((outputs == null) ? 0 : outputs.hashCode());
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
		if (!(obj instanceof ComponentEvent))
			return false;
		ComponentEvent other = (ComponentEvent) obj;
		if (dmp == null) {
			if (other.dmp != null)
				return false;
		} else if (!dmp.equals(other.dmp))
			return false;
		if (inputs == null) {
			if (other.inputs != null)
				return false;
		} else if (!inputs.equals(other.inputs))
			return false;
		if (outputs == null) {
			if (other.outputs != null)
				return false;
		} else if (!outputs.equals(other.outputs))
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
