/*
 * Chooses the concrete DescriptorElement class for incoming JSON from its "kind" and "type"
 * fields. The lookup uses a registry filled in the static block, which registerClass can change at
 * runtime. deserialize reads the whole tree: an array becomes a list with each item resolved on
 * its own, and anything else yields one object. Each node is bound with the shared
 * DMPObjectMapper, and archetypes get a default for requiredDependency.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ellelin.dmp.context.DMPObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DescriptorElementDeserializer extends JsonDeserializer<Object> {

	static Logger logger = LoggerFactory.getLogger(DescriptorElementDeserializer.class);

	/**
	 * Static and concurrent, so registrations are shared JVM-wide and may change while other
	 * threads deserialize. Keys are either a bare kind or kind/type.
	 */
	private static ConcurrentHashMap<String, Class<? extends DescriptorElement>> classMap = new ConcurrentHashMap<>();

	static {
		registerClass(DataElementDescriptor.KIND, DataElementDescriptor.class);
		registerClass("schema", DataSchemaDescriptor.class);

		registerClass("endpoint", "rest", RESTEndpointDescriptor.class);
		registerClass("endpoint", "ws", WSEndpointDescriptor.class);

		registerClass(EngineDescriptor.KIND, EngineDescriptor.class);
		registerClass(EngineDescriptor.KIND, "kubernetes", KubernetesEngineDescriptor.class);

		registerClass("service", ServiceDescriptor.class);

		registerClass("inboundRoot", InboundRootDescriptor.class);

		registerClass("ui", UserInterfaceDescriptor.class);

		registerClass("factory", FactoryDescriptor.class);
		registerClass("factory", "function", FunctionFactoryDescriptor.class);

		registerClass("function", FunctionDescriptorElement.class);

		registerClass("event", EventDescriptor.class);
		registerClass("configuration", ConfigurationDescriptor.class);
		registerClass("literal", DataLiteralDescriptor.class);

		registerClass("envVar", EnvVarDescriptor.class);
		registerClass("idlePolicy", IdlePolicyDescriptor.class);
		registerClass("archetype", ArchetypeDescriptor.class);

		registerClass("component", ComponentDescriptor.class);
		registerClass("constructor", ComponentDescriptor.class);
		registerClass("asset", AssetArchetypeDescriptor.class);
		registerClass("solution", SolutionArchetypeDescriptor.class);
	}

	/**
	 * A null class removes the mapping instead of adding one, and a later call for the same key
	 * replaces the earlier class.
	 */
	public static void registerClass(String kind, Class<? extends DescriptorElement> clazz) {
		if (clazz != null) {
			logger.debug("Registering kind '" + kind + "' to class " + clazz.getCanonicalName());

			classMap.put(kind, clazz);
		} else {
			logger.debug("Unregistering kind '" + kind + "'");

			classMap.remove(kind);
		}
	}

	public static void registerClass(String kind, String type, Class<? extends DescriptorElement> clazz) {
		if (clazz != null) {
			logger.info("Registering kind '" + kind + "' and type '" + type + "' to class "
					+ clazz.getCanonicalName());

			classMap.put(kind + "/" + type, clazz);
		} else {
			logger.info("Unregistering kind '" + kind + "' and type '" + type + "'");

			classMap.remove(kind + "/" + type);
		}
	}

	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode jsonNode = jp.readValueAsTree();
		if (jsonNode instanceof ArrayNode) {
			List<Object> objects = new ArrayList<>();
			for (JsonNode node : (ArrayNode) jsonNode) {
				objects.add(deserializeJsonNode(node));
			}
			return objects;
		} else {
			return deserializeJsonNode(jsonNode);
		}
	}

	private Object deserializeJsonNode(JsonNode node) throws JsonProcessingException {
		ObjectMapper objectMapper = DMPObjectMapper.getInstance();

		JsonNode kindNode = node.get("kind");
		String kind = kindNode != null ? kindNode.asText() : null;

		Class<? extends DescriptorElement> clazz = null;
		if (kind != null) {
			JsonNode typeNode = node.get("type");
			String type = typeNode != null ? typeNode.asText() : null;

			// The kind/type key wins over the bare kind. {"kind":"engine","type":"kubernetes"}
			// resolves to KubernetesEngineDescriptor, while type "docker" misses engine/docker and
			// falls back to EngineDescriptor. A missing type is joined as the text null, as in
			// engine/null, which matches only if registered.
			clazz = classMap.get(kind + "/" + type);
			if (clazz == null)
				clazz = classMap.get(kind);
		}
		// A node with no kind, or with an unregistered kind, is bound as the base
		// DescriptorElement.
		if (clazz == null)
			clazz = DescriptorElement.class;

		Object obj = objectMapper.treeToValue(node, clazz);
		setRequiredDependency(node, obj);
		return obj;
	}

	private void setRequiredDependency(JsonNode node, Object obj) {
		// Only an absent requiredDependency field defaults it to true; an explicit false in the
		// JSON is kept.
		if (obj instanceof ArchetypeDescriptor && node.get("requiredDependency") == null) {
			((ArchetypeDescriptor) obj).setRequiredDependency(true);
		}
	}
}
