package com.ellelin.dmp.core.security.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts values (with IamEncryptionUtil) into a form that can be stored in a cookie: the encrypted text in URL-safe
 * base64, and back.
 */
public class CipherUtil {

	private static final Logger logger = LoggerFactory.getLogger(CipherUtil.class);

	private CipherUtil() {
	}

	private static class SingletonHolder {
		static final CipherUtil INSTANCE = new CipherUtil();
	}

	public static CipherUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * @return the encrypted, cookie-safe form of the value; null if it cannot be encrypted
	 */
	public String encryptAndEncode(String value) {
		try {
			String encrypted = IamEncryptionUtil.getInstance().encryptString(value);
			return Base64.encodeBase64URLSafeString(encrypted.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.error("Could not encrypt the value: {}", e.getMessage());
			logger.debug("", e);
			return null;
		}
	}

	/**
	 * @return the value of a form made by encryptAndEncode; null if it cannot be decrypted
	 */
	public String decodeAndDecrypt(String encodedValue) {
		try {
			String encrypted = new String(Base64.decodeBase64(encodedValue), StandardCharsets.UTF_8);
			return IamEncryptionUtil.getInstance().decryptString(encrypted);
		} catch (Exception e) {
			logger.error("Could not decrypt the value: {}", e.getMessage());
			logger.debug("", e);
			return null;
		}
	}
}
