/*
 * Lazily configured singleton that encrypts and decrypts strings in two formats. The current
 * format is the "p0:" token built by a shared IamCrypto. The older one uses a single Cipher keyed
 * directly from the configured phrase and writes its output as hex text. init fills the static
 * settings and the IamCrypto once, and getInstance calls it on every request. encryptDigest and
 * decryptDigest pick a format by prefix, so stored values of either kind can be read back, while
 * new values are always encrypted in the "p0:" format.
 */
package com.ellelin.dmp.core.security.utils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class IamEncryptionUtil {
    
    /**
     * Set only after init completes every step, so a failing init leaves it false and the next
     * getInstance tries again.
     */
    private static boolean hasInitialized = false;

   
    private static String ALGORITHM = "";
    private static String PHRASE = "";
    private static int KEYSIZE = 1;
    private static byte[] PRIVATEKEY = null;
    private final static String PREFIX = "p0:";
    private final static String PREFIXOLD = "digest[";

    private static IamCrypto crypto  = null;
    
    private IamEncryptionUtil() {
	}

    private static class SingletonHolder {
        static final IamEncryptionUtil INSTANCE = new IamEncryptionUtil();
    }

    /**
     * getInstance
     * @return
     * @throws GeneralSecurityException
     */
    public static IamEncryptionUtil getInstance() throws GeneralSecurityException {
		init();
		return SingletonHolder.INSTANCE;
    }
  //--------------------------------------------------------------------------------------
	// INIT
	//--------------------------------------------------------------------------------------
    /**
     * init
     * @throws GeneralSecurityException
     */
    static void init() throws GeneralSecurityException {
        String strKEYSIZE;

        if (!hasInitialized) {
        	ALGORITHM = ConfigurationUtil.getInstance().getInitParam("DMP_CRYPTO_ALGORITHM", "", false);
			PHRASE = ConfigurationUtil.getInstance().getInitParam("DMP_CRYPTO_PHRASE", "", false);
            
			strKEYSIZE = ConfigurationUtil.getInstance().getInitParam("DMP_CRYPTO_KEYSIZE", "1", false);
            KEYSIZE = Integer.parseInt(strKEYSIZE);

			// Reads PHRASE as a number in radix KEYSIZE and uses its two's-complement bytes as the
			// old-scheme key; e.g. "ff" in radix 16 is 255, giving the bytes 00 FF. A radix
			// outside 2..36 throws NumberFormatException.
			PRIVATEKEY = new BigInteger(PHRASE, KEYSIZE).toByteArray();
            
			checkEncDecConfiguration();
            // Blank algorithms and a strength of 1 make IamCrypto take those settings from
            // configuration; 2000 is the lowest iteration count it accepts.
            crypto = new IamCrypto(PHRASE, 2000);

            hasInitialized = true;
        }
    }
    /**
     * 
     * @param plainText
     * @return
     * @throws GeneralSecurityException
     */
    public String encryptString(String plainText) throws GeneralSecurityException {
        
        try {
            // getInstance always runs init before it returns the instance, so crypto is already
            // set when this runs.
            return crypto.encrypt(plainText);
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }
    /**
     * 
     * @param encryptedString
     * @return
     * @throws GeneralSecurityException
     */
    public String decryptString(String encryptedString) throws GeneralSecurityException {

        try {
            return crypto.decrypt(encryptedString);
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * @param plainText
     * @return
     * encrypt Java default algorithm for old Application
     * @throws GeneralSecurityException 
     */
    public String encryptStringOld(String plainText) throws GeneralSecurityException{
		String encryptedValue = "";
        SecretKey key = new SecretKeySpec(PRIVATEKEY, ALGORITHM);
        Cipher c = Cipher.getInstance(ALGORITHM);
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] encVal = c.doFinal(plainText.getBytes());
        // Reads the ciphertext as a signed number and writes it in base 16, e.g. the bytes 01 0A
        // become "10a"; a set high bit in the first byte gives a leading minus sign.
        encryptedValue = new BigInteger(encVal).toString(16);
        return encryptedValue;
    }
    
    /**
     * @param encryptedString
     * @return decrypt Java default algorithm
     * @throws GeneralSecurityException 
     */
    public String decryptStringOld(String encryptedString) throws GeneralSecurityException  {
        String returnPlainText = "";
        SecretKey key = new SecretKeySpec(PRIVATEKEY, ALGORITHM);
            Cipher c = Cipher.getInstance(ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, key);
            // Parsing in radix KEYSIZE reads back the base-16 text of encryptStringOld only when
            // KEYSIZE is 16.
            byte[] decdodedValue = new BigInteger(encryptedString, KEYSIZE).toByteArray();
            byte[] decVal = c.doFinal(decdodedValue);
            returnPlainText = new String(decVal);
        return returnPlainText;
    }
    /**
     * @param value
     * @return
     * @throws GeneralSecurityException
     */
    public String decryptDigest(String value) throws GeneralSecurityException {
        if(value != null) {
            // Routes by prefix. "p0:" tokens go to IamCrypto. For "digest[" values the prefix and
            // the final character are stripped, e.g. "digest[10a]" yields "10a". Null and
            // unprefixed values pass through unchanged.
            if(value.startsWith(PREFIX)) {
                return decryptString(value);
            } else if(value.startsWith(PREFIXOLD)) {
                return decryptStringOld(value.substring(PREFIXOLD.length(), (value.length() - 1)));
            }
        }
        return value;
    }

    /**
     * @param value
     * @return
     * @throws GeneralSecurityException
     */
    public String encryptDigest(String value) throws GeneralSecurityException {
		String encValue = value;
        // Values that already carry either prefix are returned as they are, so a second call does
        // not encrypt twice; new values always get the "p0:" format.
        if ((encValue != null) && (!encValue.startsWith(PREFIX) && !encValue.startsWith(PREFIXOLD))) {
			encValue = encryptString(encValue);
        }
        return encValue;
    }

    static void checkEncDecConfiguration() throws GeneralSecurityException {

        if (StringUtils.isBlank(ALGORITHM)) {
            throw new GeneralSecurityException("Missing Configuration::DMP_CRYPTO_ALGORITHM");
        } else if (StringUtils.isBlank(PHRASE)) {
            throw new GeneralSecurityException("Missing Configuration::DMP_CRYPTO_PHRASE");
        } else if (KEYSIZE == 1) {
            throw new GeneralSecurityException("Invalid Configuration::DMP_CRYPTO_KEYSIZE, recommanded value 16");
        }
    }

}
