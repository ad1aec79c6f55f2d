package com.ellelin.dmp.core.component;

import static org.junit.Assert.assertEquals;

import com.ellelin.dmp.context.DMPObjectMapper;
import com.ellelin.dmp.core.component.util.KindAwareDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

public class ComponentModelTest {

	private static final ObjectMapper MAPPER = DMPObjectMapper.getInstance();

	@BeforeClass
	public static void registerKinds() {
		KindAwareDeserializer.registerKind("endpoint", RESTEndpoint.class);
		KindAwareDeserializer.registerKind("service", Dependency.class);
	}

	/** A component's JSON reads into the model with its contributions and dependencies, and writes back. */
	@Test
	public void componentReadsWithContributionsAndDependencies() throws Exception {
		Component component = MAPPER.readValue("{\"id\":\"c1\",\"name\":\"Scoring\",\"kind\":\"component\","
				+ "\"size\":\"Small\",\"authors\":[{\"name\":\"Ann\",\"email\":\"ann@example.com\"}],"
				+ "\"icons\":[{\"name\":\"logo\",\"url\":\"logo.png\"}],"
				+ "\"contributions\":[{\"kind\":\"endpoint\",\"id\":\"e1\",\"name\":\"score\",\"url\":\"rest/score\"}],"
				+ "\"dependencies\":[{\"kind\":\"service\",\"id\":\"db\",\"name\":\"Mongo\",\"type\":\"mongo\"}]}",
				Component.class);

		assertEquals(Size.Small, component.getSize());
		assertEquals("Ann", component.getAuthors().iterator().next().getName());
		Contribution endpoint = component.getContributions().iterator().next();
		assertEquals(RESTEndpoint.class, endpoint.getClass());
		assertEquals("e1", endpoint.getId());
		Collection<Dependency> dependencies = component.getDependencies();
		assertEquals(1, dependencies.size());
		assertEquals("db", dependencies.iterator().next().getId());

		assertEquals(component, MAPPER.readValue(MAPPER.writeValueAsString(component), Component.class));
	}

	@Test
	public void entriesOfUnregisteredOrOtherKindsAreLeftOut() throws Exception {
		Component component = MAPPER.readValue("{\"contributions\":[{\"kind\":\"service\",\"id\":\"s\"},"
				+ "{\"kind\":\"gadget\",\"id\":\"g\"}],\"dependencies\":[{\"kind\":\"endpoint\",\"id\":\"e\"},"
				+ "{\"kind\":\"gadget\"},{\"kind\":\"service\",\"id\":\"db\"}]}", Component.class);

		assertEquals(0, component.getContributions().size());
		assertEquals(1, component.getDependencies().size());
	}
}
