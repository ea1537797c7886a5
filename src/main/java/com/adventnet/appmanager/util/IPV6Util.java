package com.adventnet.appmanager.util;

/** IPv6 address helpers. */
public class IPV6Util
{
    /** Whether the text is an IPv6 address (bracketed or not). */
    public static boolean isIPV6Address(String host)
    {
        if (host == null) return false;
        String h = host.trim();
        if (h.startsWith("[") && h.endsWith("]")) h = h.substring(1, h.length() - 1);
        return h.indexOf(':') != -1 && h.matches("[0-9A-Fa-f:.]+(%\\w+)?");
    }
}
