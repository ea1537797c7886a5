// Stand-in for the framework's reversible encoding of stored passwords (database_params.conf
// "encryptedpassword", credential values): the text's UTF-8 bytes as hexadecimal digits.
package com.adventnet.security.authorization;

import java.nio.charset.StandardCharsets;

public class Coding
{
    public static String convertToNewBase(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++)
        {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return sb.toString();
    }

    /** Decodes what convertToNewBase wrote; text that is not such an encoding is returned as it is. */
    public static String convertFromBase(String coded)
    {
        if (coded == null || coded.length() % 2 != 0)
        {
            return coded;
        }
        byte[] bytes = new byte[coded.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int hi = Character.digit(coded.charAt(2 * i), 16);
            int lo = Character.digit(coded.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
            {
                return coded;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
