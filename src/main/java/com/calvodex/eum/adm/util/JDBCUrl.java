/*
 * Splits a JDBC connection URL into driver type, host, port, database and key=value attributes
 * with one regular expression, and fills in a port from the type when the URL gives none. The
 * constructor does all of the parsing and throws on a URL that does not match. The getters return
 * the stored fields, except getHostIp, which resolves the host on each call, and getDatabaseType,
 * which renames sqlserver to mssql.
 */
package com.calvodex.eum.adm.util;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a JDBC URL: jdbc:TYPE://HOST[:PORT][/DB][;k=v...|?k=v&...], jdbc:oracle:thin:@HOST:PORT[:/]DB,
 * jdbc:jtds:sqlserver://... . Default ports by database type.
 */
public class JDBCUrl {

    private static final Pattern URL = Pattern.compile("jdbc:(?:jtds:)?([a-zA-Z0-9]+)(?::thin)?:(?://|@(?://)?)(\\[[^\\]]+\\]|[^:/;?]+)(?::(\\d+))?(?:[:/]([^;?]*))?(.*)");
    private final String type;
    private final String host;
    private final int port;
    private final String database;
    private final Map<String, String> attributes = new HashMap<String, String>();

    public JDBCUrl(String url) {
        Matcher m = URL.matcher(url.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a JDBC URL: " + url);
        }
        type = m.group(1).toLowerCase();
        // Brackets are stripped, so [::1] is stored as ::1.
        host = m.group(2).replace("[", "").replace("]", "");
        port = m.group(3) != null ? Integer.parseInt(m.group(3)) : defaultPort(type);
        database = m.group(4) == null || m.group(4).length() == 0 ? null : m.group(4);
        // Splitting on ; ? and & covers both the ;k=v and ?k=v&k=v forms. Pieces with no '=' or a
        // leading '=' are dropped, and a repeated key keeps its last value.
        for (String pair : m.group(5).split("[;?&]")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                attributes.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
    }

    /**
     * Matching is by prefix, so postgresql and postgres both map to 5432.
     */
    private static int defaultPort(String type) {
        if (type.startsWith("mysql") || type.startsWith("mariadb")) return 3306;
        if (type.startsWith("sqlserver")) return 1433;
        if (type.startsWith("postgres")) return 5432;
        if (type.startsWith("oracle")) return 1521;
        if (type.startsWith("db2")) return 50000;
        if (type.startsWith("sybase")) return 5000;
        return -1;
    }

    /** The type as the URL names it, e.g. mysql, sqlserver (reported as mssql), postgresql, oracle. */
    public String getDatabaseType() {
        return "sqlserver".equals(type) ? "mssql" : type;
    }

    public String getHostName() {
        return host;
    }

    public String getHostIp() throws Exception {
        return InetAddress.getByName(host).getHostAddress();
    }

    public int getPortNumber() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * This is the object's own map, so a caller's changes show up in later calls.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
