package com.ellelin.dmp.core.adm;

import java.nio.file.Files;

import standin.StandInServer;

/** Starts the stand-in and points the SDK's settings (manager, ADM, IAM client, crypto) at it. */
public final class StandInSettings {

	private StandInSettings() {
	}

	public static StandInServer start() throws Exception {
		StandInServer server = StandInServer.start(0);
		String base = server.getBaseUrl();
		System.setProperty("DMP_DATA_DIR", Files.createTempDirectory("dmp-data").toString());
		System.setProperty("DMP_ADM_URL", base);
		System.setProperty("DMP_MANAGER_URL", base);
		System.setProperty("OPEN_AM_OAUTH_URL", base + "/oauth2");
		System.setProperty("CLIENT_ID", "dmp-example");
		System.setProperty("CLIENT_SECRET", "example-secret");
		System.setProperty("ADMIN_CLIENT_ID", "dmp-admin");
		System.setProperty("ADMIN_CLIENT_SECRET", "admin-secret");
		System.setProperty("DMP_SOLUTION_UUID", "example-solution");
		System.setProperty("DMP_ENV", "design");
		System.setProperty("DMP_CRYPTO_ALGORITHM", "AES");
		System.setProperty("DMP_CRYPTO_PHRASE", "00112233445566778899aabbccddeeff");
		System.setProperty("DMP_CRYPTO_KEYSIZE", "16");
		System.setProperty("DMP_CRYPTO_CIPHERALGORITHM", "AES/CBC/PKCS5Padding");
		System.setProperty("DMP_CRYPTO_KEYALGORITHM", "PBKDF2WithHmacSHA1");
		System.setProperty("DMP_CRYPTO_KEYSTRENGTH", "128");
		return server;
	}
}
