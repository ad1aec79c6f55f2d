package com.ellelin.dmp.core.security.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

/**
 * Password-based encryption. A key is derived from the pass phrase plus a per-call salt through
 * the configured SecretKeyFactory and is used as an AES key. IamCryptoSign packs the result as
 * "p0:iv:salt[:data]".
 */
public class IamCrypto {
    /**
     * Created on the first key derivation and then reused for this instance.
     */
    private SecretKeyFactory internalFactory;
    private final IamCryptoSign signer;
    private final String cipherAlgorithm;
    private final String keyAlgorithm;
    private final int keyStrength;
    private final char[] passPhrase;
    private final int iterationCount;

    /**
     * checkCryptoConfiguration
     * @param cipherAlgorithm
     * @param keyAlgorithm
     * @param keyStrength
     * @param passPhrase
     * @param iterationCount
     * @throws GeneralSecurityException
     */
    public void checkCryptoConfiguration(String cipherAlgorithm, String keyAlgorithm, int keyStrength, String passPhrase,
                                         int iterationCount) throws GeneralSecurityException {

        if (StringUtils.isBlank(cipherAlgorithm)) {
            throw new GeneralSecurityException("Missing Configuration::DMP_CRYPTO_CIPHERALGORITHM");
        }
        if (StringUtils.isBlank(keyAlgorithm)) {
            throw new GeneralSecurityException("Missing Configuration::DMP_CRYPTO_KEYALGORITHM");
        }
        // 1 is the "not configured" value: the constructor falls back to DMP_CRYPTO_KEYSTRENGTH
        // with the default "1". Still seeing 1 here means no setting was found.
        if (keyStrength == 1) {
            throw new GeneralSecurityException("Invalid Configuration::DMP_CRYPTO_KEYSTRENGTH , recommanded value 128");
        }
        if (StringUtils.isBlank(passPhrase)) {
            throw new GeneralSecurityException("Invalid Configuration passed to Crypto constructor::Crypto.passPhrase");
        }
        // iterationCount must be at least 2000
        if (iterationCount < 2000) {
            throw new GeneralSecurityException("Invalid Configuration::iterationCount , recommanded value 2000");
        }
    }

    /**
     * ctor with passphrase and iterationcount,
     * the remaining Crypto settings are read from the configuration
     * 
     * @param passPhrase
     * @param iterationCount
     * @throws GeneralSecurityException
     */
    public IamCrypto(String passPhrase, int iterationCount) throws GeneralSecurityException {
        // Empty strings and 1 make the main constructor read both algorithms and the key strength
        // from configuration.
        this("", "", 1, passPhrase, iterationCount);
    }

    /**
     * ctor with cipherAlgorithm, keyAlgorithm, keyStrength, passPhrase and iterationCount,
     * First three value can be read from application configuration-scope variable.
     * 
     * if cipherAlgorithm isn't provided, Key DMP_CRYPTO_CIPHERALGORITHM will be used for search in config
     * 
     * if keyAlgorithm isn't provided, Key DMP_CRYPTO_KEYALGORITHM will be used for search in config
     * 
     * if keyStrength is 1, Key DMP_CRYPTO_KEYSTRENGTH will be used for search in config
     * 
     * @param cipherAlgorithm
     * @param keyAlgorithm
     * @param keyStrength
     * @param passPhrase
     * @param iterationCount
     * @throws GeneralSecurityException
     */
    public IamCrypto(String cipherAlgorithm, String keyAlgorithm, int keyStrength, String passPhrase,
                     int iterationCount) throws GeneralSecurityException {

        ConfigurationUtil configurationUtil = ConfigurationUtil.getInstance();
        String strKeyStrength;

        // A blank argument is replaced from configuration. The fallback default "" is then
        // rejected by checkCryptoConfiguration.
        if (StringUtils.isBlank(cipherAlgorithm)) {
            cipherAlgorithm = configurationUtil.getInitParam("DMP_CRYPTO_CIPHERALGORITHM", "",  false);
        }

        if (StringUtils.isBlank(keyAlgorithm)) {
            keyAlgorithm = configurationUtil.getInitParam("DMP_CRYPTO_KEYALGORITHM", "", false);
        }

        if (keyStrength == 1) {
            strKeyStrength = configurationUtil.getInitParam("DMP_CRYPTO_KEYSTRENGTH", "1", false);
            // A non-numeric setting throws NumberFormatException here, not
            // GeneralSecurityException.
            keyStrength = Integer.parseInt(strKeyStrength);
        }

        checkCryptoConfiguration(cipherAlgorithm, keyAlgorithm, keyStrength, passPhrase, iterationCount);

        this.cipherAlgorithm = cipherAlgorithm;
        this.keyAlgorithm = keyAlgorithm;
        this.keyStrength = keyStrength;
        // Kept as char[] because PBEKeySpec takes the pass phrase in that form.
        this.passPhrase = passPhrase.toCharArray();
        this.iterationCount = iterationCount;

        this.signer = new IamCryptoSign();
    }

    /**
     * private function
     * @return
     * @throws GeneralSecurityException
     */
    private SecretKeyFactory getFactory() throws GeneralSecurityException {
        if (internalFactory == null) {
            internalFactory = SecretKeyFactory.getInstance(keyAlgorithm);
        }
        return internalFactory;
    }

    /**
     * encrypt
     * @param data
     * @return
     * @throws Exception
     */
    public String encrypt(String data) throws Exception {
        // A fresh 8-byte salt is used on every call, so the same text encrypts to a different
        // token each time. The salt travels inside the token, which lets decrypt derive the same
        // key again.
        byte[] salt = generateSalt();
        return encrypt(data, salt);
    }

    /**
     * encrypt String type
     * @param data
     * @param salt
     * @return string representation for digest
     * @throws Exception
     */
    public String encrypt(String data, byte[] salt) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(salt));

        // The IV is chosen by the cipher during init and read back here. This requires an IV-based
        // cipherAlgorithm; getParameters returns null for a cipher without parameters.
        AlgorithmParameters params = cipher.getParameters();
        byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
        byte[] edata = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

        return signer.sign(edata, salt, iv);
    }

    /**
     * decrypt  digest string representation
     * @param token
     * @return plaintext
     * @throws Exception
     */
    public String decrypt(String token) throws Exception {

        Map<String, Object> claims = signer.verify(token);

        byte[] iv = Base64.decodeBase64((String) claims.get(IamCryptoConstants.IV));
        byte[] salt = Base64.decodeBase64((String) claims.get(IamCryptoConstants.SALT));
        byte[] data = Base64.decodeBase64((String) claims.get(IamCryptoConstants.DATA));

        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        // The IV must match the block size, 16 bytes for AES. A malformed token is rejected here
        // before any key derivation runs.
        if (iv.length != cipher.getBlockSize()) {
            throw new SecurityException("invalid cipher size");
        }
        cipher.init(Cipher.DECRYPT_MODE, getKey(salt), new IvParameterSpec(iv));
        byte[] utf8 = cipher.doFinal(data);
        return new String(utf8, StandardCharsets.UTF_8);
    }

    public Key getKey(byte[] salt) throws GeneralSecurityException {
        // The derived bytes are always used as an AES key, whatever keyAlgorithm is. keyStrength
        // is in bits, so 128 yields a 16-byte key.
        return new SecretKeySpec(getSecret(salt), "AES");
    }

    public byte[] getSecret(byte[] salt) throws GeneralSecurityException {
        // Every encrypt and decrypt runs the full iteration count once.
        KeySpec spec = new PBEKeySpec(passPhrase, salt, iterationCount, keyStrength);
        SecretKey tmp = getFactory().generateSecret(spec);
        return tmp.getEncoded();
    }
    /**
     * @return salt byte array
     * @throws NoSuchAlgorithmException
     */
    public static byte[] generateSalt() throws NoSuchAlgorithmException {
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        // 8 bytes of salt become 12 Base64 characters in the token.
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        return salt;
    }

    /**
     * encrypt stream type
     * 
     * @param in
     * @param out
     * @return
     * @throws Exception
     */
    @Deprecated
    public String encrypt(InputStream in, OutputStream out) throws Exception {
        byte[] salt = generateSalt();
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(salt));
        doCrypto(cipher, in, out);

        AlgorithmParameters params = cipher.getParameters();
        byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();

        // The token carries only iv and salt, with no data field. The ciphertext goes to out, and
        // the same token must later be passed with that stream to decrypt.
        return signer.sign(null, salt, iv);
    }

    /**
     * decrypt stream type
     * @param token
     * @param in
     * @param out
     * @throws Exception
     */
    @Deprecated
    public void decrypt(String token, InputStream in, OutputStream out) throws Exception {
        Map<String, Object> claims = signer.verify(token);

        byte[] iv = Base64.decodeBase64((String) claims.get(IamCryptoConstants.IV));
        byte[] salt = Base64.decodeBase64((String) claims.get(IamCryptoConstants.SALT));

        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        if (iv.length != cipher.getBlockSize()) {
            throw new SecurityException("invalid cipher size");
        }
        cipher.init(Cipher.DECRYPT_MODE, getKey(salt), new IvParameterSpec(iv));
        doCrypto(cipher, in, out);
    }

    /**
     * @param cipher
     * @param in
     * @param out
     * @throws IOException
     */
    @Deprecated
    private static void doCrypto(Cipher cipher, InputStream in, OutputStream out) throws IOException {
        // Closing the cipher stream also closes in, while out is left open for the caller. The
        // final padded block is emitted when the read reaches end of stream.
        try (CipherInputStream cis = new CipherInputStream(in, cipher)) {
            byte[] baBuff = new byte[1024];
            int nBytesRead = -1;
            while ((nBytesRead = cis.read(baBuff)) != -1) {
                out.write(baBuff, 0, nBytesRead);
            }
        }
    }
}
