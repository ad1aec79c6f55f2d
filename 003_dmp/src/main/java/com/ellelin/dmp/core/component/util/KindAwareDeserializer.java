package com.ellelin.dmp.core.component.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deserialize a list of object contributions utilizing a kind field to 
 * deserialize into the correct contribution object type.
 * Entries without a registered kind are returned as ObjectNode trees.
 */

public class KindAwareDeserializer extends JsonDeserializer<List<Object>> {

	
	/**
	 * This map is static and shared by every instance. Registering the same kind again replaces
	 * the earlier class.
	 */
	static private ConcurrentMap<String, Class<?>> kinds = new ConcurrentHashMap<String, Class<?>>();
	
	/** 
	 * Add to the list of kinds that are supported 
	 */
	public static void registerKind(String kind, Class<?> clazz) {
		logger.info("Registering kind " + kind + " to class " + clazz.getCanonicalName());
		kinds.put(kind, clazz);
	}
	
	static Logger logger = LoggerFactory.getLogger(KindAwareDeserializer.class);
	
	@Override
	public List<Object> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		// Init 
		List<Object>       contributions = new ArrayList<Object>();
		ObjectMapper       om            = new ObjectMapper();
		// The input must be a JSON array. Any other token cannot be cast to ArrayNode.
		ArrayNode          nodes         = jp.readValueAsTree();
		for (JsonNode node : nodes) {
			logger.debug("Serializing " + node.toString());
			// Entries with no kind field, or with a kind that was never registered, go to the
			// ObjectNode branch.
			String   kind = node.path("kind").asText();
			if (kinds.containsKey(kind)) {
				logger.info("Found a kind " + kind);
				Class<?> c = kinds.get(kind);
				// Each entry is written back to text and read by a fresh default ObjectMapper, so
				// settings of the calling mapper do not apply here.
				Object contribution = om.readValue(node.toString(), c);
				contributions.add(contribution);
			} else {
				// We must create a tree because we don't know how to deserialize this 
				// contribution type.
				logger.info("Could not find a kind field. Defaulting to ObjectNode");
				ObjectNode c = om.readValue(node.toString(), ObjectNode.class);
				contributions.add(c);
			}
		}
		// The result holds one element per array entry, in input order.
		return contributions;
	}
}
