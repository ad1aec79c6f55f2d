package com.ellelin.dmp.core;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/** Starts the stand-in and points the settings of a component (client dmp-example) at its IAM and DMP manager. */
public abstract class ManagerClientTestBase {
	protected static StandInServer server;
	protected static String base;
	protected static String runtime;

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
}
