package com.calvodex.eum.util;

import java.net.InetAddress;

/** Small string and address helpers shared by the EUM collectors and their callers. */
public class Util {

    /** Wraps an IPv6 literal in brackets so it can be put into a URL; other hosts are returned as is. */
    public static String getLiteralAddress(String host) {
        if (host != null && host.indexOf(':') != -1 && !host.startsWith("[")) {
            return "[" + host + "]";
        }
        return host;
    }

    /** True when the text is an IPv4 or IPv6 address literal (not a host name). */
    public static boolean isValidAddressFormat(String host) {
        if (host == null || host.trim().length() == 0) {
            return false;
        }
        host = host.trim();
        if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : host.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        if (host.indexOf(':') != -1 && host.matches("[0-9a-fA-F:.%\\[\\]]+")) {
            try {
                InetAddress.getByName(host);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static String escapeXML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Replaces every occurrence of find in src with replace. */
    public static String findReplace(String src, String find, String replace) {
        if (src == null || find == null || find.length() == 0) {
            return src;
        }
        return src.replace(find, replace == null ? "" : replace);
    }
}
