/*
 * A singleton that encrypts and decrypts values in two formats. The current format is the "p0:"
 * token handled by Crypto. The older format is wrapped in "digest[...]" and uses a key built
 * directly from the configured phrase. The digest methods pick the format by prefix and pass
 * unprefixed values through, and all settings are read once when the singleton is created.
 */
package com.ellelin.dmp.security;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPEnv;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    /**
     * Matches the marker and delimiter that CryptoSign writes at the start of every token.
     */
    public static final String PREFIX = "p0:";
    public static final String PREFIXOLD = "digest[";
   
    private final String ALGORITHM;
    private final String PHRASE;
    private static int KEYRADIX; 
    private static byte[] PRIVATEKEY; 
    
    private final Crypto crypto; 
    
    // Lazily created singleton instance
    private static class SingletonHolder {
        /**
         * The holder class loads only on the first getInstance call, and class initialization
         * creates this instance exactly once.
         */
        static final Encryption INSTANCE = new Encryption();
    }

    public static Encryption getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    Encryption() {
        DMPEnv env = DMPContext.getDMPEnv();
        ALGORITHM = env.getPropertyNoDecrypt("DMP_CRYPTO_ALGORITHM");
        // The second arguments are the values used when the properties are absent.
        PHRASE = env.getPropertyNoDecrypt("DMP_CRYPTO_PHRASE","10");
        KEYRADIX = Integer.parseInt(env.getPropertyNoDecrypt("DMP_CRYPTO_KEYSIZE","2"));
        // The phrase is parsed as an integer in the configured radix, and its big-endian
        // two's-complement bytes become the key for the older format.
        PRIVATEKEY= new BigInteger(PHRASE,KEYRADIX).toByteArray();
        // The current format derives its keys from the same phrase with 2000 PBE iterations.
        crypto = new Crypto(PHRASE, 2000);
    }
    
    public String encryptString(String plainText) throws GeneralSecurityException {
        try {
            return crypto.encrypt(plainText);
        } catch (Exception e) {
            // Every failure, including a malformed token, is rethrown as GeneralSecurityException.
            throw new GeneralSecurityException(e);
        } 
    }
    
    public String decryptString(String encryptedString) throws GeneralSecurityException {
        try {
            return crypto.decrypt(encryptedString);
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        } 
    } 
    
    public String encryptStringOld(String plainText) throws GeneralSecurityException {
     
        // create key
        SecretKey key = new SecretKeySpec(PRIVATEKEY, ALGORITHM);

        // do the encryption
        Cipher c = Cipher.getInstance(ALGORITHM);
        c.init(Cipher.ENCRYPT_MODE, key);
        // Uses the platform default charset, whereas the current format uses UTF-8.
        byte[] encVal = c.doFinal(plainText.getBytes());

        // hex encode it
        return new BigInteger(encVal).toString(16);
    }
    
    public String decryptStringOld(String encryptedString) throws GeneralSecurityException {
        // create key
        SecretKey key = new SecretKeySpec(PRIVATEKEY, ALGORITHM);
        
        // do the decryption
        Cipher c = Cipher.getInstance(ALGORITHM);
        c.init(Cipher.DECRYPT_MODE, key);

        // parse the encoded string in the configured radix
        byte[] decdodedValue = new BigInteger(encryptedString, KEYRADIX).toByteArray();
        byte[] decVal = c.doFinal(decdodedValue);

        return new String(decVal);
    }
    
    public String decryptDigest(String value) throws GeneralSecurityException {
        if (value != null) {
             if (value.startsWith(PREFIX)) {
                return decryptString(value);
            } else if (value.startsWith(PREFIXOLD))  {
                // The wrapper is removed by dropping the prefix and the last character, so
                // "digest[abcd]" gives "abcd".
                return decryptStringOld(value.substring(PREFIXOLD.length(), value.length() - 1));
            } 
        }
        // Null and values with neither prefix are returned unchanged.
        return value;
   }
   
    public String encryptDigest(String value) throws GeneralSecurityException {
         if (value != null) {
              // Values already in either format are left alone, so applying this twice never
              // encrypts twice.
              if ((!value.startsWith(PREFIX)) &&
                  (!value.startsWith(PREFIXOLD)) ) { 
                  return encryptString(value);
              }
         }
         return value;
    } 
 }
