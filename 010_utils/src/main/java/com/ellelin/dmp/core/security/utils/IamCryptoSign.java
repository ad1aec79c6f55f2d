/*
 * Packs and unpacks the colon-separated tokens that IamCrypto writes and reads. sign emits the
 * fixed tag "p0", the Base64 IV, the Base64 salt and, when data is given, the Base64 ciphertext.
 * verify splits such a token back into a map keyed by IamCryptoConstants. Base64 text never
 * contains a colon, so the delimiter separates the fields without ambiguity.
 */
package com.ellelin.dmp.core.security.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class IamCryptoSign {
	private static final String DELIM = ":";
	private static final String CID = "p0";
	private static final int TOKEN_LENGTH_WITHOUT_DATA = 3;
	private static final int TOKEN_LENGTH_WITH_DATA = 4;

	private static final int TOKEN_CID_INDEX = 0;
	private static final int TOKEN_IV_INDEX = 1;
	private static final int TOKEN_SALT_INDEX = 2;
	private static final int TOKEN_DATA_INDEX = 3;
	
	/**
	 * ctor
	 */
	public IamCryptoSign() {
	}
	
	public String sign(byte[] data, byte[] salt, byte[] iv) {
		StringBuilder sb = format(data, salt, iv);
		return sb.toString();
	}
    private StringBuilder format(byte[] data, byte[] salt, byte[] iv) {
        String edata = null;
        int length = 0;
        if (data != null) {
        	edata = Base64.encodeBase64String(data);
        	length = edata.length();
        }

		String eiv = Base64.encodeBase64String(iv);
		String esalt = Base64.encodeBase64String(salt);

		// The extra 5 covers the two-character tag plus up to three delimiters; e.g. a 16-byte IV
		// (24 chars) and an 8-byte salt (12 chars) with no data need 2+1+24+1+12 = 40, within
		// 36+5.
		StringBuilder sb = new StringBuilder(length + eiv.length() + esalt.length() + 5);

		sb.append(CID).append(DELIM);
        sb.append(eiv).append(DELIM);
        sb.append(esalt);
        if (data != null) {
	        sb.append(DELIM).append(edata);
        }
		return sb;
	}
	public Map<String, Object> verify(String token) throws Exception {
		Map<String, Object> claims = new HashMap<>();
			String[] split = token.split(DELIM);
			// Accepts three fields (no data, as from stream encryption) or four; any other count
			// or a tag other than "p0" throws SecurityException.
			if (split.length < TOKEN_LENGTH_WITHOUT_DATA || split.length > TOKEN_LENGTH_WITH_DATA ||
				!split[TOKEN_CID_INDEX].equals(CID)) {
				throw new SecurityException("invalid encryption format");
			}
			claims.put(IamCryptoConstants.IV, split[TOKEN_IV_INDEX]);
			claims.put(IamCryptoConstants.SALT, split[TOKEN_SALT_INDEX]);
			if (split.length == TOKEN_LENGTH_WITH_DATA) {
				claims.put(IamCryptoConstants.DATA, split[TOKEN_DATA_INDEX]);
			}
		return claims;
	}
}
