/*
 * Claim keys that CryptoSign.verify writes and Crypto reads to get the token parts.
 */
package com.ellelin.dmp.security;

public class CryptoConstants {

    public final static String DATA = "data";
    public final static String IV = "iv";
    public final static String SALT = "salt";
}
