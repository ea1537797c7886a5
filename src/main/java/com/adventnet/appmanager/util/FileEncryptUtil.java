package com.adventnet.appmanager.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

/** Keeps a text file encrypted on disk (AMEncryption with the file key). */
public class FileEncryptUtil
{
    /** Writes the content to the file, encrypted. */
    public static void encryptFile(String filePath, String content) throws Exception
    {
        Files.write(new File(filePath).toPath(), AMEncryption.encrypt(content).getBytes(StandardCharsets.UTF_8));
    }

    /** The decrypted content of a file written by encryptFile. */
    public static String decryptFile(String filePath) throws Exception
    {
        return AMEncryption.decrypt(new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8));
    }

    /** A new random initialisation vector, Base64. */
    public static String generateIV()
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return Base64.getEncoder().encodeToString(iv);
    }
}
