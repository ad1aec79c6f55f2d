package com.ellelin.dmp.component.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.functions.FunctionFactorySupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ComponentDescriptorTest {

	private static ComponentDescriptor read() throws Exception {
		return ComponentDescriptor.fromJSON(ComponentDescriptorTest.class.getResource("component.json"));
	}

	private static List<String> ids(List<DescriptorElement> elements) {
		String[] ids = new String[elements.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = elements.get(i).getId();
		return Arrays.asList(ids);
	}

	/** A component.json parses into the classes of its kinds and answers the queries its users make. */
	@Test
	public void parsesAndQueriesComponentJson() throws Exception {
		ComponentDescriptor d = read();
		assertEquals("1.2.0", d.getVersion());

		List<DescriptorElement> c = d.getContributions();
		assertEquals(InboundRootDescriptor.class, c.get(0).getClass());
		assertEquals(DataElementDescriptor.class, c.get(1).getClass());
		assertEquals(RESTEndpointDescriptor.class, c.get(2).getClass());
		assertEquals("rest/score/batch", ((EndpointDescriptor) c.get(2)).getBatchUrl());
		assertEquals("ws/score?wsdl", ((WSEndpointDescriptor) c.get(4)).getWsdl());
		assertEquals(FunctionFactoryDescriptor.class, c.get(5).getClass());
		assertEquals(UserInterfaceDescriptor.class, c.get(7).getClass());
		assertEquals(ConfigurationDescriptor.class, c.get(8).getClass());
		assertEquals(DescriptorElement.class, c.get(9).getClass());
		assertEquals("blue", c.get(9).any().get("color"));
		assertEquals(KubernetesEngineDescriptor.class, d.getDependencies().get(0).getClass());
		assertEquals("spec.yaml", ((KubernetesEngineDescriptor) d.getDependencies().get(0)).getKubespec());
		ArchetypeDescriptor archetype = (ArchetypeDescriptor) d.getDependencies().get(1);
		assertTrue("an archetype dependency is required unless it says otherwise", archetype.isRequiredDependency());

		assertEquals(Arrays.asList("score", "soap"), ids(d.findContributions("endpoint", null, "production")));
		assertEquals(Arrays.asList("score", "debug"), ids(d.findContributions("endpoint", "rest", "design")));
		assertEquals("http://host:8080/scoring/rest/score", d.resolveUrl("http://host:8080", "rest/score", null));

		FunctionFactoryDescriptor[] bkm = FunctionFactorySupport.getBKMFunctionFactories(d);
		assertEquals(1, bkm.length);
		assertEquals("rest/functions", bkm[0].getUrl());
		assertEquals(2, FunctionFactorySupport.getFunctionFactories(d).length);
		assertSame(c.get(6), FunctionFactorySupport.findFunctionFactory(d, "plain"));

		((DataElementDescriptor) c.get(1)).setMinOccurs(0); // optional, not the default 1
		assertEquals("written JSON reads back equal, unknown properties included", d,
				ComponentDescriptor.fromJSON(d.toJSON()));
	}

	@Test
	public void registeredClassWinsForItsKindAndTypeUntilUnregistered() throws Exception {
		String json = "{\"contributions\":[{\"kind\":\"factory\",\"type\":\"grpc\",\"url\":\"g\"}]}";
		DescriptorElementDeserializer.registerClass("factory", "grpc", GrpcFactory.class);
		try {
			assertEquals(GrpcFactory.class, ComponentDescriptor.fromJSON(json).getContributions().get(0).getClass());
		} finally {
			DescriptorElementDeserializer.registerClass("factory", "grpc", null);
		}
		DescriptorElement el = ComponentDescriptor.fromJSON(json).getContributions().get(0);
		assertEquals("falls back to the kind's class", FactoryDescriptor.class, el.getClass());
	}

	public static class GrpcFactory extends FactoryDescriptor {
	}

	@Test
	public void mergeAddsSubComponentElementsUnderItsInboundRoot() throws Exception {
		ComponentDescriptor d = read();
		ComponentDescriptor sub = ComponentDescriptor.fromJSON("{\"contributions\":["
				+ "{\"kind\":\"inboundRoot\",\"url\":\"/other\"},"
				+ "{\"kind\":\"endpoint\",\"type\":\"rest\",\"id\":\"score\",\"url\":\"v2/score\"},"
				+ "{\"kind\":\"endpoint\",\"type\":\"ws\",\"id\":\"ext\",\"url\":\"https://x/ws\",\"wsdl\":\"ext.wsdl\"}],"
				+ "\"dependencies\":[{\"kind\":\"engine\"},{\"kind\":\"service\",\"id\":\"db\"}]}");

		d.mergeSubComponentDescriptor(sub, "/sub");

		List<DescriptorElement> endpoints = d.findContributions("endpoint", null, null);
		assertEquals("same id replaces", Arrays.asList("debug", "soap", "score", "ext"), ids(endpoints));
		assertEquals("sub/v2/score", ((EndpointDescriptor) endpoints.get(2)).getUrl());
		assertEquals("https://x/ws", ((EndpointDescriptor) endpoints.get(3)).getUrl());
		assertEquals("sub/ext.wsdl", ((WSEndpointDescriptor) endpoints.get(3)).getWsdl());
		assertEquals(1, d.findContributions("inboundRoot", null, null).size());
		assertEquals("engines stay the component's own", Arrays.asList(null, null, "db"), ids(d.getDependencies()));
		assertSame(d, endpoints.get(3).getParent());
	}

	@Test
	public void validateValueChecksTypeLiteralsAndOccurrence() throws Exception {
		DataElementDescriptor color = (DataElementDescriptor) read().getContributions().get(1);
		assertEquals("red", color.validateValue("red"));
		expectRejected(color, 7);
		expectRejected(color, "blue");
		expectRejected(color, null);

		DataElementDescriptor counts = new DataElementDescriptor(DataElementDescriptor.TYPE_INTEGER);
		counts.setMaxOccurs(3);
		counts.setDefaultValue(1);
		assertEquals(Collections.singletonList(1), counts.validateValue(null));
		assertEquals(Collections.singletonList(5), counts.validateValue(5));
		expectRejected(counts, Arrays.asList(1, "2"));
	}

	private static void expectRejected(DataElementDescriptor element, Object value) {
		try {
			element.validateValue(value);
			fail("accepted " + value);
		} catch (DMPException expected) {
		}
	}

	@Test
	public void dmpDataSchemaFindsItsDataTypes() throws Exception {
		DMPDataSchemaDescriptor schema = new DMPDataSchemaDescriptor();
		DataElementDescriptor maxSolutions = schema.getDataType(DMPDataSchemaDescriptor.DATA_ELEMENT_ID_MAX_SOLUTIONS);
		assertEquals("organization", maxSolutions.getScope());
		assertEquals(4, maxSolutions.validateValue(4));
		assertNull(maxSolutions.validateValue(null));
		assertNull(schema.getDataType("nothing"));
	}

	@Test
	public void appdConfigFromMapReadsTheEnableFlagAsText() {
		Map<String, Object> params = new HashMap<>();
		params.put(AppDConfigDescriptor.APPD_SERVICE, "svc");
		params.put(AppDConfigDescriptor.APPD_ENABLED, "true");
		AppDConfigDescriptor config = AppDConfigDescriptor.fromMap(params);
		assertEquals("svc", config.getAppdService());
		assertEquals(Boolean.TRUE, config.getAppdEnabled());
		assertNull(AppDConfigDescriptor.fromMap(null).getAppdEnabled());
	}

	@Test
	public void loadGivesNullForAMissingOrUnreadableFile() throws Exception {
		File file = File.createTempFile("component", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), "{\"kind\":\"component\",\"version\":\"3\"}".getBytes(StandardCharsets.UTF_8));
		assertEquals("3", ComponentDescriptor.load(file.getPath()).getVersion());
		Files.write(file.toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
		assertNull(ComponentDescriptor.load(file.getPath()));
		assertNull(ComponentDescriptor.load(file.getPath() + ".missing"));
	}
}
