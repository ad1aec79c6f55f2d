package com.ellelin.dmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.manager.model.ComponentInstance;
import com.ellelin.dmp.manager.model.ServiceInstance;
import com.ellelin.dmp.manager.model.adm.AdmLogSetting;
import com.ellelin.dmp.manager.model.adm.AdmLogSettings;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.junit.BeforeClass;
import org.junit.Test;

public class SolutionClientTest extends StandInTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startStandIn();
	}

	@Test
	public void solutionServicesAndAdmLogSettingsComeFromTheManager() throws Exception {
		new DMPClient().post(runtime + "/solutions/example-solution/services",
				"{\"id\":\"adm-data\",\"scope\":\"solution\",\"env\":\"design\",\"serviceId\":\"ADMData\","
						+ "\"options\":{\"resource\":{\"bucketName\":\"b1\"}}}", ContentType.APPLICATION_JSON);
		SolutionClient client = new SolutionClient();

		Collection<ServiceInstance> services = client.getSolutionServices("example-solution");
		ServiceInstance admData = null;
		for (ServiceInstance service : services) {
			if ("adm-data".equals(service.getId())) {
				admData = service;
			}
		}
		assertEquals("ADMData", admData.getServiceId());
		assertEquals("b1", ((Map<?, ?>) admData.getOptions().get("resource")).get("bucketName"));

		AdmLogSettings design = client.getSolutionAdmLogSettings("example-solution").getAdmLogSettings().get(0);
		assertEquals("design", design.getEnv());
		AdmLogSetting input = design.getSettings().get(0);
		assertEquals("example-prototype", input.getProducer());
		assertEquals("input", input.getEventId());
		assertTrue(input.getEnabled());
	}

	@Test
	public void componentInstancesTheirExecutionContextAndDescriptors() throws Exception {
		ComponentInstanceClient client = new ComponentInstanceClient();

		List<ComponentInstance> instances = client.getComponentInstancesUsingDMPClient("example-component");
		assertEquals(1, instances.size());
		assertEquals("example-instance", instances.get(0).getId());
		assertEquals("http://127.0.0.1:8080/example", instances.get(0).getUrl());

		ComponentExecutionContext context = client.getComponentExecutionContext("example-component", "example-instance", "example-solution");
		assertEquals("Example solution", context.getSolutionName());
		assertEquals("Example prototype", context.getComponentPrototypeName());

		ComponentDescriptor descriptor = client.getComponentInstanceDescriptor("example-component", "example-instance");
		assertEquals("example-prototype", descriptor.getId());
	}
}
