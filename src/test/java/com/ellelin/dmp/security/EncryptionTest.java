package com.ellelin.dmp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPEnv;
import com.ellelin.dmp.core.security.utils.ConfigurationUtil;
import com.ellelin.dmp.core.security.utils.IamCrypto;
import com.ellelin.dmp.core.security.utils.IamEncryptionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** Encrypt and decrypt strings and the encrypted ("p0:" / "digest[") settings */
public class EncryptionTest {

	@BeforeClass
	public static void settings() throws Exception {
		StandInTestBase.settings();
	}

	@Test
	public void encryptedSettingsAreReadBackDecrypted() throws Exception {
		DMPEnv env = DMPContext.getDMPEnv();
		env.setProperty("DB_PASSWORD", "s3cret", false, true);
		assertTrue(env.getPropertyNoDecrypt("DB_PASSWORD").startsWith("p0:"));
		assertEquals("s3cret", env.getProperty("DB_PASSWORD"));
		assertEquals("s3cret", ConfigurationUtil.getInstance().getInitParam("DB_PASSWORD"));

		// a value encrypted by the IAM utilities, and one in the old digest[..] form, set as system properties
		System.setProperty("IAM_SECRET", IamEncryptionUtil.getInstance().encryptDigest("iam-s3cret"));
		assertEquals("iam-s3cret", env.getProperty("IAM_SECRET"));
		System.setProperty("OLD_SECRET", "digest[" + EncryptionUtil.encryptStringOld("old-s3cret") + "]");
		assertEquals("old-s3cret", env.getProperty("OLD_SECRET"));
		assertEquals("old-s3cret", IamEncryptionUtil.getInstance().decryptDigest(System.getProperty("OLD_SECRET")));

		assertEquals("plain", EncryptionUtil.decryptDigest("plain"));
		String digest = EncryptionUtil.encryptDigest("s3cret");
		assertEquals(digest, EncryptionUtil.encryptDigest(digest));
	}

	@Test
	public void cryptoClassesRoundTrip() throws Exception {
		Crypto crypto = new Crypto("pass phrase", 2000);
		String token = crypto.encrypt("text ü");
		assertNotEquals(token, crypto.encrypt("text ü"));
		assertEquals("text ü", crypto.decrypt(token));
		assertEquals("text", new IamCrypto("pass phrase", 2000).decrypt(crypto.encrypt("text")));
		assertEquals("text", Encryption.getInstance().decryptString(IamEncryptionUtil.getInstance().encryptString("text")));

		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		String fileToken = crypto.encrypt(new ByteArrayInputStream("file content".getBytes(StandardCharsets.UTF_8)), encrypted);
		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		crypto.decrypt(fileToken, new ByteArrayInputStream(encrypted.toByteArray()), decrypted);
		assertEquals("file content", decrypted.toString("UTF-8"));

		// another pass phrase mostly fails on the padding; when the padding happens to fit, the text is garbage
		String otherPhrase;
		try {
			otherPhrase = new Crypto("another phrase", 2000).decrypt(token);
		} catch (Exception refused) {
			otherPhrase = null;
		}
		assertNotEquals("text ü", otherPhrase);
		try {
			crypto.decrypt("x0:aaaa:bbbb:cccc");
			fail("decrypted a token of another format");
		} catch (SecurityException expected) {
		}
		try {
			new IamCrypto("pass phrase", 100);
			fail("accepted too few iterations");
		} catch (java.security.GeneralSecurityException expected) {
		}
	}
}
