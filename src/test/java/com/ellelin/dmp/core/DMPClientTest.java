package com.ellelin.dmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.context.ComponentContext;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.manager.model.LockAcquisitionException;
import com.ellelin.dmp.manager.model.LockEntry;
import com.ellelin.dmp.manager.model.ServiceInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.entity.ContentType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class DMPClientTest {
	private static StandInServer server;
	private static String base;
	private static String runtime;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() {
		server = StandInServer.start(0);
		base = server.getBaseUrl();
		runtime = base + "/rest/dmp/runtime";
		System.setProperty("OPEN_AM_OAUTH_URL", base + "/oauth2");
		System.setProperty("CLIENT_ID", "dmp-example");
		System.setProperty("CLIENT_SECRET", "example-secret");
		System.setProperty("CLIENT_REALM", "/");
		System.setProperty("DMP_MANAGER_URL", base);
		System.setProperty("DMP_COMPONENT_UUID", "example-component");
		System.setProperty("DMP_COMPONENT_INSTANCE_UUID", "example-instance");
		System.setProperty("DMP_CRYPTO_ALGORITHM", "AES");
		System.setProperty("DMP_CRYPTO_PHRASE", "00112233445566778899aabbccddeeff");
		System.setProperty("DMP_CRYPTO_KEYSIZE", "16");
		System.setProperty("DMP_CRYPTO_CIPHERALGORITHM", "AES/CBC/PKCS5Padding");
		System.setProperty("DMP_CRYPTO_KEYALGORITHM", "PBKDF2WithHmacSHA1");
		System.setProperty("DMP_CRYPTO_KEYSTRENGTH", "128");
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	/** J8 */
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
	public void postedFileComesBackByDownload() throws Exception {
		DMPClient client = new DMPClient();
		String state = runtime + "/components/example-component/instances/example-instance/state";
		File upload = folder.newFile("config.zip");
		Files.write(upload.toPath(), "zipped state".getBytes(StandardCharsets.UTF_8));

		client.postFile(state, upload, ContentType.APPLICATION_OCTET_STREAM);
		File downloaded = client.downloadFile(state, folder.newFolder("download"));

		assertEquals("config.zip", downloaded.getName());
		assertEquals("zipped state", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void lockHeldByAnotherKeyIsALockAcquisitionException() throws Exception {
		ComponentContext componentContext = DMPContext.getContext().getComponentContext();
		componentContext.acquireLock("first", 60000);
		try {
			componentContext.acquireLock("second", 60000);
			fail("the lock is held");
		} catch (LockAcquisitionException e) {
			LockEntry held = e.getLockEntry();
			assertEquals("first", held.getKey());
			assertEquals("dmp-example", held.getCreatedBy());
		} finally {
			componentContext.releaseLock("first");
		}
		assertNull(componentContext.checkLock());
	}

	/** J8: the command line */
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
		assertTrue(new DMPClient().get(runtime + "/solutions/example-solution/admLog").contains("example-solution"));

		String digest = DMPClient.process(new String[] { "encrypt", "s3cret" });
		assertEquals("s3cret", DMPClient.process(new String[] { "decrypt", digest }));
	}
}
