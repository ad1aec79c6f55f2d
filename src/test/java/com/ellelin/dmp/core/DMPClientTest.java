package com.ellelin.dmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.manager.model.ServiceInstance;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.http.entity.ContentType;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DMPClientTest extends StandInTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startStandIn();
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void callsTheManagerWithABearerTokenOfTheClient() throws Exception {
		DMPClient client = new DMPClient();
		String services = runtime + "/components/example-component/instances/example-instance/services";

		String created = client.post(services, "{\"serviceId\":\"ADMData\",\"env\":\"design\",\"options\":{\"size\":2}}",
				ContentType.APPLICATION_JSON);
		ServiceInstance service = DMPContext.getObjectMapper().readValue(created, ServiceInstance.class);
		assertNotNull(service.getId());
		assertEquals(2, service.getOptions().get("size"));

		client.put(services + "/" + service.getId(), "{\"id\":\"" + service.getId() + "\",\"env\":\"staging\"}",
				ContentType.APPLICATION_JSON);
		assertTrue(client.get(services + "/" + service.getId()).contains("\"staging\""));

		client.delete(services + "/" + service.getId());
		assertEquals("", client.get(services + "/" + service.getId()));
	}

	@Test
	public void downloadGivesNullForNoContentAndFailsForAnErrorStatus() throws Exception {
		DMPClient client = new DMPClient();
		String instance = runtime + "/components/example-component/instances/other-instance";
		assertNull(client.downloadFile(instance + "/state", folder.getRoot()));
		try {
			client.downloadFile(instance + "/assets/no-such-asset", folder.getRoot());
			fail("404 is not a file");
		} catch (DMPException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("status 404"));
		}
	}

	/** The command line */
	@Test
	public void commandLinePrintsAnAccessToken() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			DMPClient.main(new String[] { "accessToken", "--raw" });
		} finally {
			System.setOut(out);
		}
		String token = printed.toString("UTF-8").trim();
		assertTrue(token, token.matches("[\\w-]+"));

		String digest = DMPClient.process(new String[] { "encrypt", "s3cret" });
		assertEquals("s3cret", DMPClient.process(new String[] { "decrypt", digest }));
	}
}
