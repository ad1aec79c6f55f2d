/*
 * A static facade over the Encryption singleton, so callers can encrypt and decrypt without
 * holding an instance. Each method delegates its argument unchanged, and the prefixes are
 * re-exported from Encryption.
 */
package com.ellelin.dmp.security;

import java.security.GeneralSecurityException;

public class EncryptionUtil {
   
    public static final String PREFIX = Encryption.PREFIX;
    public static final String PREFIXOLD = Encryption.PREFIXOLD;
   
    /**
     * Assigned when this class initializes, which creates the Encryption singleton and reads its
     * settings at that moment.
     */
    private static final Encryption encryption = Encryption.getInstance();
    
    public static String encryptString(String plainText) throws GeneralSecurityException {
       return encryption.encryptString(plainText);
    }
    
    public static String decryptString(String encryptedString) throws GeneralSecurityException {
        return encryption.decryptString(encryptedString);
     }
    
    
    public static String encryptStringOld(String plainText) throws GeneralSecurityException {
        return encryption.encryptStringOld(plainText);
    }
    
    public static String decryptStringOld(String encryptedString) throws GeneralSecurityException {
       return encryption.decryptStringOld(encryptedString);
    }
    
    /**
     * Plain text and null come back unchanged, so this can be applied to any stored value whatever
     * its format.
     */
    public static String decryptDigest(String value) throws GeneralSecurityException {
              return encryption.decryptDigest(value);
    }
      
    public static String encryptDigest(String value) throws GeneralSecurityException {
         return encryption.encryptDigest(value);
    }
  }
