package com.ellelin.dmp.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.component.descriptor.AssetArchetypeDescriptor;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.manager.model.LockAcquisitionException;
import com.ellelin.dmp.manager.model.ServiceInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A component's calls to the DMP manager (the stand-in) through ComponentContext.
 */
public class ComponentContextTest extends StandInTestBase {

	private static final String COMPONENT = "example-component";
	private static final String INSTANCE = "example-instance";

	private static File tmp;
	private static File configDir;

	@BeforeClass
	public static void setUp() throws Exception {
		startStandIn();
		tmp = Files.createTempDirectory("componentcontext").toFile();
		configDir = new File(tmp, "config");
		System.setProperty("DMP_DATA_DIR", new File(tmp, "data").getPath());
		System.setProperty("DMP_CONFIG_DIR", configDir.getPath());
		System.setProperty("DMP_GEAR_UUID", "gear-1");
	}

	@Before
	public void newRequest() {
		DMPContext.resetContext();
	}

	private static ComponentContext context() {
		return DMPContext.getContext().getComponentContext();
	}

	private String managerGet(String path) throws DMPException {
		return context().getDMPClient().get(runtime + "/components/" + path);
	}

	@Test
	public void configDirIsPushedAsZipAndPulledBack() throws Exception {
		FileUtils.write(new File(configDir, "settings.json"), "{\"a\":1}", StandardCharsets.UTF_8);
		FileUtils.write(new File(configDir, "rules/rule1.txt"), "approve", StandardCharsets.UTF_8);

		context().pushConfigDir();

		File other = new File(tmp, "other");
		other.mkdirs();
		File zip = context().pullConfig(other);
		assertEquals(other, zip.getParentFile());
		assertTrue(zip.length() > 0);

		FileUtils.cleanDirectory(configDir);
		assertTrue(context().pullConfigDir());
		assertEquals("{\"a\":1}", FileUtils.readFileToString(new File(configDir, "settings.json"), StandardCharsets.UTF_8));
		assertEquals("approve", FileUtils.readFileToString(new File(configDir, "rules/rule1.txt"), StandardCharsets.UTF_8));

		// a state with an entry outside of the folder is not unpacked
		File evil = new File(tmp, "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
		}
		context().pushConfig(evil);
		try {
			context().pullConfigDir();
			fail("unpacked ../escaped.txt");
		} catch (DMPException expected) {
		}
		assertTrue(new File(configDir, "settings.json").isFile());
	}

	@Test
	public void nothingToPullLeavesConfigDirAlone() throws Exception {
		context().setComponentInstanceUUID("instance-without-state");
		FileUtils.write(new File(configDir, "kept.txt"), "kept", StandardCharsets.UTF_8);

		assertFalse(context().pullConfigDir());
		assertTrue(new File(configDir, "kept.txt").isFile());
	}

	@Test
	public void pullIntoMissingDirectoryIsRefused() {
		try {
			context().pullConfig(new File(tmp, "missing"));
			fail("pulled into a missing directory");
		} catch (DMPException expected) {
		}
	}

	@Test
	public void lockIsTakenReadReleasedAndRefusedToSecondTaker() throws Exception {
		context().acquireLock("first", 60000);
		assertEquals("first", context().checkLock().getKey());

		try {
			context().acquireLock("second", 60000);
			fail("a second taker got the lock");
		} catch (LockAcquisitionException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("key=first"));
		}

		context().releaseLock("first");
		assertNull(context().checkLock());
	}

	@Test
	public void serviceInstanceIsCreatedListedAndDeleted() throws Exception {
		ServiceInstance params = new ServiceInstance();
		params.setServiceId("cache");

		ServiceInstance created = context().provisionServiceInstance(params);
		assertNotNull(created.getId());
		assertEquals("cache", context().getServiceInstance(created.getId()).getServiceId());
		assertTrue(ids(context().listServices()).contains(created.getId()));

		context().deprovisionServiceInstance(created);
		assertFalse(ids(context().listServices(true)).contains(created.getId()));
	}

	private static List<String> ids(Collection<ServiceInstance> services) {
		List<String> ids = new ArrayList<String>();
		for (ServiceInstance s : services) {
			ids.add(s.getId());
		}
		return ids;
	}

	@Test
	public void assetsAreListedAndPulledWithSubAssetPath() throws Exception {
		Collection<AssetArchetypeDescriptor> assets = context().listAssets();
		assertEquals(1, assets.size());
		AssetArchetypeDescriptor asset = assets.iterator().next();

		File dir = new File(tmp, "assets");
		dir.mkdirs();
		File whole = context().pullAsset(asset, dir);
		assertTrue(FileUtils.readFileToString(whole, StandardCharsets.UTF_8).startsWith("rule 1"));
		File part = context().pullAsset(asset, "/readme.txt", dir);
		assertEquals("readme.txt", part.getName());
		assertTrue(FileUtils.readFileToString(part, StandardCharsets.UTF_8).startsWith("The example rules"));
	}

	@Test
	public void restartAndSyncReachTheManager() throws Exception {
		context().requestRestart();
		context().sync();

		assertTrue(managerGet(COMPONENT + "/instances/" + INSTANCE + "/command").contains("restart"));
		assertTrue(managerGet(COMPONENT + "/instances/" + INSTANCE + "/sync").contains("gear-1"));
	}
}
