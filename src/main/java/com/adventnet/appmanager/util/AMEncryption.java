/*
 * Encrypts stored passwords with AES in CBC mode and PKCS5 padding. The key is the first 16 bytes
 * of the SHA-256 hash of a secret, by default the system property read in secret(). Each
 * encryption draws a fresh random IV, puts it before the ciphertext and encodes both in Base64;
 * decrypt splits them again at byte 16. encryptStringWithTempKey instead uses a random secret for
 * each value and puts that secret in front of the result.
 */
package com.adventnet.appmanager.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the passwords the product stores: AES/CBC with a key derived from
 * the system property am.encryption.key, a random IV in front, Base64.
 */
public class AMEncryption
{
    private static byte[] key(String secret) throws Exception
    {
        // Cutting the 32-byte hash to 16 bytes gives a 128-bit AES key.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);
    }

    private static String secret()
    {
        return System.getProperty("am.encryption.key", "am.encryption");
    }

    static String encrypt(String plain, String secret)
    {
        if (plain == null) return null;
        try
        {
            byte[] iv = new byte[16];
            // A new IV for every call means the same password encrypts to a different text each
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(secret), "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The stored layout is 16 IV bytes then the ciphertext; a 5-byte password pads to 16
            // bytes, giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.getEncoder().encodeToString(out);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Encryption failed: " + e.getMessage(), e);
        }
    }

    static String decrypt(String encrypted, String secret)
    {
        if (encrypted == null) return null;
        try
        {
            byte[] in = Base64.getDecoder().decode(encrypted.trim());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV; input shorter than that, text that is not
            // Base64, or a different secret can make decryption fail, and each failure surfaces as
            // IllegalArgumentException.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(secret), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Not an encrypted value: " + e.getMessage(), e);
        }
    }

    public static String encrypt(String plain)
    {
        return encrypt(plain, secret());
    }

    public static String decrypt(String encrypted)
    {
        return decrypt(encrypted, secret());
    }

    /** Encrypts with a key made for this value alone; the key is put in front ("key:value") so that the value can be read back with it. */
    public static String encryptStringWithTempKey(String plain)
    {
        // Twelve random bytes encode to exactly 16 Base64 characters with no padding, and the
        // Base64 alphabet has no ':', so the first ':' always separates the key from the value.
        byte[] k = new byte[12];
        new SecureRandom().nextBytes(k);
        String tempKey = Base64.getEncoder().encodeToString(k);
        return tempKey + ":" + encrypt(plain, tempKey);
    }
}
