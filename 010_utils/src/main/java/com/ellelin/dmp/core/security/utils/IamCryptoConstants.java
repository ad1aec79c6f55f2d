/*
 * Map keys that IamCryptoSign.verify fills and IamCrypto.decrypt reads.
 */
package com.ellelin.dmp.core.security.utils;

public class IamCryptoConstants {
    public static final String IV = "iv";
    public static final String SALT = "salt";
    public static final String DATA = "data";
}
