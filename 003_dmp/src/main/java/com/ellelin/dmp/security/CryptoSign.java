/*
 * Builds and parses colon-separated tokens of the form p0:iv:salt or p0:iv:salt:data, with each
 * byte part Base64 encoded. verify checks only the layout and the marker, and returns the
 * still-encoded parts in a map keyed by CryptoConstants.
 */
package com.ellelin.dmp.security;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class CryptoSign {
   
    private static final String DELIM = ":";
    private static final String CID = "p0";
    private static final int TOKEN_LENGTH_WITHOUT_DATA = 3;
    private static final int TOKEN_LENGTH_WITH_DATA = 4;
    private static final int TOKEN_CID_INDEX = 0;
    private static final int TOKEN_IV_INDEX = 1;
    private static final int TOKEN_SALT_INDEX = 2;
    private static final int TOKEN_DATA_INDEX = 3;
    
    public String sign(byte[] data, byte[] salt, byte[] iv) {

        return format(data, salt, iv).toString();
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
        
        // The extra 5 covers the two marker characters plus three delimiters; it only sizes the
        // builder up front.
        StringBuilder sb = new StringBuilder(length + eiv.length() + esalt.length() + 5);
        sb.append(CID).append(DELIM).append(eiv).append(DELIM).append(esalt); 
        
        // Without data the token ends after the salt, so it has three parts instead of four.
        if (data != null) {
            sb.append(DELIM).append(edata);
        }
        return sb;
    }

    public Map<String, Object> verify(String token) throws Exception {
        
        final Map<String, Object> claims = new HashMap<>();

        // Splitting on the colon is unambiguous because standard Base64 output never contains one.
        final String[] split = token.split(DELIM);
        // Any part count other than three or four, or a first part other than the marker, is
        // rejected; for example, "p0:a:b:c:d" fails because it has five parts.
        if ((split.length < TOKEN_LENGTH_WITHOUT_DATA) || (split.length > TOKEN_LENGTH_WITH_DATA) || (!split[TOKEN_CID_INDEX].equals(CID))) {
            throw new SecurityException("invalid encryption format");
        }

        claims.put(CryptoConstants.IV, split[TOKEN_IV_INDEX]);
        claims.put(CryptoConstants.SALT, split[TOKEN_SALT_INDEX]);
        // Three-part tokens produce no DATA entry, so callers that need data must expect it to be
        // absent.
        if (split.length == TOKEN_LENGTH_WITH_DATA) {
            claims.put(CryptoConstants.DATA, split[TOKEN_DATA_INDEX]);
        }
 
        return claims;
    }
}
