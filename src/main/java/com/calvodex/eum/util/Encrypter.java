/*
 * Derives one symmetric key from a passphrase and uses it both ways: encrypt turns UTF-8 text into
 * Base64 ciphertext and decrypt reverses it, so only an instance built with the same algorithm and
 * passphrase can read the text back.
 */
package com.calvodex.eum.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Symmetric encryption of stored secrets with the named JCE algorithm; the key is derived from the given passphrase. */
public class Encrypter {

    private final String algorithm;
    private final SecretKeySpec key;

    /** A JCE failure (unknown algorithm, text that isn't this key's ciphertext) is thrown as an IllegalArgumentException. */
    public Encrypter(String algorithm, String passphrase) {
        this.algorithm = algorithm;
        // Key length in bytes by algorithm: 8 for DES, 24 for DESede and 16 for any other name, so
        // "AES" gets a 128-bit key.
        int len = "DES".equalsIgnoreCase(algorithm) ? 8 : ("DESede".equalsIgnoreCase(algorithm) ? 24 : 16);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            // The 32-byte SHA-256 digest is cut to len, for example its first 8 bytes for DES.
            this.key = new SecretKeySpec(Arrays.copyOf(digest, len), algorithm);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String encrypt(String plain) {
        try {
            // With only a name given, mode and padding are the provider's defaults, so encrypt and
            // decrypt must keep requesting the cipher the same way.
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String decrypt(String encrypted) {
        try {
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.DECRYPT_MODE, key);
            // Text that is not valid Base64 fails in the decoder with IllegalArgumentException
            // before the cipher runs.
            return new String(c.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
