package com.ellelin.dmp;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.AfterClass;

import standin.StandInServer;

/**
 * The settings every test shares, and the stand-in (stubs/standin) with the SDK's settings pointed at it: the
 * component is the stand-in's example-component (client dmp-example). Tests set their own extra settings after.
 */
public abstract class StandInTestBase {
	protected static StandInServer server;
	protected static String base;
	protected static String runtime;

	/** A data directory of its own and the crypto settings (the phrase is read as a hex number: no leading 00). */
	public static void settings() throws IOException {
		System.setProperty("DMP_DATA_DIR", Files.createTempDirectory("dmp-data").toString());
		System.setProperty("DMP_CRYPTO_ALGORITHM", "AES");
		System.setProperty("DMP_CRYPTO_PHRASE", "0123456789abcdef0123456789abcdef");
		System.setProperty("DMP_CRYPTO_KEYSIZE", "16");
		System.setProperty("DMP_CRYPTO_CIPHERALGORITHM", "AES/CBC/PKCS5Padding");
		System.setProperty("DMP_CRYPTO_KEYALGORITHM", "PBKDF2WithHmacSHA1");
		System.setProperty("DMP_CRYPTO_KEYSTRENGTH", "128");
	}

	protected static void startStandIn() throws IOException {
		settings();
		server = StandInServer.start(0);
		base = server.getBaseUrl();
		runtime = base + "/rest/dmp/runtime";
		System.setProperty("OPEN_AM_OAUTH_URL", base + "/oauth2");
		System.setProperty("OPEN_AM_URL", base);
		System.setProperty("DMP_MANAGER_URL", base);
		System.setProperty("DMP_ADM_URL", base);
		System.setProperty("CLIENT_ID", "dmp-example");
		System.setProperty("CLIENT_SECRET", "example-secret");
		System.setProperty("CLIENT_REALM", "/");
		System.setProperty("ADMIN_CLIENT_ID", "dmp-admin");
		System.setProperty("ADMIN_CLIENT_SECRET", "admin-secret");
		System.setProperty("DMP_ENV", "design");
		System.setProperty("DMP_SOLUTION_UUID", "example-solution");
		System.setProperty("DMP_COMPONENT_UUID", "example-component");
		System.setProperty("DMP_COMPONENT_INSTANCE_UUID", "example-instance");
	}

	@AfterClass
	public static void stopStandIn() {
		if (server != null) {
			server.stop();
		}
	}
}
