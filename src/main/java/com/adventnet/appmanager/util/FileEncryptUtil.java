package com.adventnet.appmanager.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

/** Keeps a text file encrypted on disk: AES (AMEncryption) with the file key (Constants.setFileKey), or the product key when none is set. */
public class FileEncryptUtil
{
    /** Writes the content to the file, encrypted. */
    public static void encryptFile(String content, String filePath)
    {
        try
        {
            Files.write(new File(filePath).toPath(), encrypt(content).getBytes(StandardCharsets.UTF_8));
        }
        catch (java.io.IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The decrypted content of a file written by encryptFile. */
    public static String decryptFile(String filePath)
    {
        try
        {
            return decrypt(new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8));
        }
        catch (java.io.IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String encrypt(String content)
    {
        return Constants.getFileKey() != null ? AMEncryption.encrypt(content, Constants.getFileKey()) : AMEncryption.encrypt(content);
    }

    private static String decrypt(String content)
    {
        return Constants.getFileKey() != null ? AMEncryption.decrypt(content, Constants.getFileKey()) : AMEncryption.decrypt(content);
    }

    /** A new random initialisation vector, Base64. */
    public static String generateIV()
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return Base64.getEncoder().encodeToString(iv);
    }
}
