/*
 * Encrypts strings and streams with a key derived from a passphrase and a fresh random salt.
 * CryptoSign packs the salt, the IV and, for strings, the ciphertext into a token. Decryption
 * reads those parts back from the token, derives the same key again from the stored salt, and runs
 * the cipher with the stored IV. Algorithm names and key strength come from environment properties
 * read once when the class loads, unless the full constructor supplies them.
 */
package com.ellelin.dmp.security;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPEnv;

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

public class Crypto {

    /**
     * These statics are read during class loading, so the environment must be ready before Crypto
     * is first touched; a missing or non-numeric key strength makes parseInt fail at that point.
     */
    private static final DMPEnv env = DMPContext.getDMPEnv();

    private static final String SECRETKEYALGORITHM = env.getPropertyNoDecrypt("DMP_CRYPTO_ALGORITHM");
    private static final String CIPHERALGORITHM = env.getPropertyNoDecrypt("DMP_CRYPTO_CIPHERALGORITHM");
    private static final String KEYALGORITHM = env.getPropertyNoDecrypt("DMP_CRYPTO_KEYALGORITHM");
    private static final int KEYSTRENGTH = Integer.parseInt(env.getPropertyNoDecrypt("DMP_CRYPTO_KEYSTRENGTH"));

    private SecretKeyFactory internalFactory;
    private final CryptoSign signer;
    private final String cipherAlgorithm;
    private final String keyAlgorithm;
    private final int keyStrength;
    private final String secretkeyAlgorithm;
    private final char[] passPhrase;
    private final int iterationCount;

    /**
     * Uses the environment-configured algorithms and key strength; only the passphrase and the PBE
     * iteration count come from the caller.
     */
    public Crypto(final String passPhrase, final int iterationCount) {
        this(CIPHERALGORITHM, KEYALGORITHM, KEYSTRENGTH, SECRETKEYALGORITHM, passPhrase, iterationCount);
    }

    public Crypto(final String cipherAlgorithm, final String keyAlgorithm, final int keyStrength,
            final String secretKeyAlgorithm,
            final String passPhrase,
            final int iterationCount) {
        this.cipherAlgorithm = cipherAlgorithm;
        this.keyAlgorithm = keyAlgorithm;
        this.keyStrength = keyStrength;
        this.secretkeyAlgorithm = secretKeyAlgorithm;
        // Stored as a char array because PBEKeySpec takes the passphrase in that form.
        this.passPhrase = passPhrase.toCharArray();
        this.iterationCount = iterationCount;

        this.signer = new CryptoSign();
    }

    /**
     * Created on first use and reused for every key derivation made by this instance.
     */
    private SecretKeyFactory getFactory() throws GeneralSecurityException {
        if (internalFactory == null) {
            internalFactory = SecretKeyFactory.getInstance(keyAlgorithm);
        }
        return internalFactory;
    }

    /**
     * Each call draws a new salt, so encrypting the same text twice gives different tokens.
     */
    public String encrypt(final String data) throws Exception {
        final byte[] salt = generateSalt();

        return encrypt(data, salt);
    }

    public String encrypt(final String data, final byte[] salt) throws Exception {
        final Cipher cipher = Cipher.getInstance(cipherAlgorithm);

        // No IV is passed, so the cipher chooses its own; it is read back from the cipher
        // parameters so decrypt can rebuild it from the token.
        cipher.init(Cipher.ENCRYPT_MODE, getKey(salt));

        final AlgorithmParameters params = cipher.getParameters();
        final byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();

        final byte[] edata = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

        return signer.sign(edata, salt, iv);
    }

    public String decrypt(String token) throws Exception {
        final Map<String, Object> claims = signer.verify(token);

        // These are the Base64 claims written by CryptoSign; the salt is needed to derive the same
        // key that was used for encryption.
        final byte[] iv = Base64.decodeBase64((String) claims.get(CryptoConstants.IV));
        final byte[] salt = Base64.decodeBase64((String) claims.get(CryptoConstants.SALT));
        final byte[] data = Base64.decodeBase64((String) claims.get(CryptoConstants.DATA));

        final Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        // A token whose IV length differs from the cipher block size is rejected before the cipher
        // is initialized.
        if (iv.length != cipher.getBlockSize()) {
            throw new SecurityException("invalid cipher size");
        }

        cipher.init(Cipher.DECRYPT_MODE, getKey(salt), new IvParameterSpec(iv));

        final byte[] utf8 = cipher.doFinal(data);

        return new String(utf8, StandardCharsets.UTF_8);
    }

    public Key getKey(final byte[] salt) throws GeneralSecurityException {
        return new SecretKeySpec(getSecret(salt), secretkeyAlgorithm);
    }

    public byte[] getSecret(final byte[] salt) throws GeneralSecurityException {
        // keyStrength is the derived key length in bits, so a strength of 128 yields a 16-byte
        // encoded secret.
        final KeySpec spec = new PBEKeySpec(passPhrase, salt, iterationCount, keyStrength);
        SecretKey tmp = getFactory().generateSecret(spec);

        return tmp.getEncoded();
    }

    public static byte[] generateSalt() throws NoSuchAlgorithmException {
        // Each salt is 8 random bytes from a SHA1PRNG SecureRandom.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

        byte[] salt = new byte[8];
        random.nextBytes(salt);
        return salt;
    }
    
    
    // File Encryption
    
    public String encrypt(final InputStream in, final OutputStream out) throws Exception {
        // In the stream variant the ciphertext goes to out, and the returned token holds only the
        // salt and IV. The token and the encrypted stream must therefore be kept together.
        final byte[] salt = generateSalt();
        final Cipher cipher = Cipher.getInstance(cipherAlgorithm);

        cipher.init(Cipher.ENCRYPT_MODE, getKey(salt));
        doCrypto(cipher, in, out);
        
        // The IV was fixed when the cipher was initialized, so reading it after the stream is
        // processed still gives the one that was used.
        final AlgorithmParameters params = cipher.getParameters();
        final byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();

       // Passing null data makes CryptoSign leave out the data part, which gives a three-part
       // token.
       return signer.sign(null, salt, iv);
    }

    public void decrypt(String token, final InputStream in, final OutputStream out) throws Exception {
        // Only the salt and IV are taken from the token; the ciphertext comes from in, so any data
        // part in the token is ignored.
        final Map<String, Object> claims = signer.verify(token);

        final byte[] iv = Base64.decodeBase64((String) claims.get(CryptoConstants.IV));
        final byte[] salt = Base64.decodeBase64((String) claims.get(CryptoConstants.SALT));
        
        final Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        if (iv.length != cipher.getBlockSize()) {
            throw new SecurityException("invalid cipher size");
        }

        cipher.init(Cipher.DECRYPT_MODE, getKey(salt), new IvParameterSpec(iv));

        doCrypto(cipher, in, out);
    }

    /**
     * Copies in 1024-byte chunks through a CipherInputStream, which processes the final block when
     * the input ends. Closing it also closes in, while out is left open and unflushed for the
     * caller.
     */
    private static void doCrypto(final Cipher cipher, final InputStream in, final OutputStream out) throws IOException {
        try (CipherInputStream cis = new CipherInputStream(in, cipher)) {
            byte[] baBuff = new byte[1024];
            int nBytesRead = -1;
            while ((nBytesRead = cis.read(baBuff)) != -1) {
                out.write(baBuff, 0, nBytesRead);
            }
        }
    }
}
