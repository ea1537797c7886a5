/* Application discovery and dependency mapping (ADM) helpers: read the process list (ps, or the SNMP host
 * resources table) and netstat output of a host, tell the known applications by their process names, record the
 * host's connections in ADMDISCOVERYINFO, and group the applications that talk to each other. */
package com.adventnet.appmanager.server.discovery.ADM;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.AddToSynchronizedTable;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MGUtil;

/**
 * Has no fields of its own: every method works only from its arguments, the static tables and the
 * database, so an instance can be made for each call, as HostDiscoveryHandler does.
 */
public class ADMUtil {
    /** Process name fragment (lower case) and the application type it shows. */
    private static final String[][] PROCESS_TYPES = {{"mysqld", "MYSQLDB"}, {"sqlservr", "MSSQLDB"}, {"dataserver", "SYBASEDB"},
            {"db2sysc", "DB2"}, {"tnslsnr", "ORACLEDB"}, {"ora_pmon", "ORACLEDB"}, {"postgres", "PostgreSQL"}, {"httpd", "APACHE"},
            {"apache", "APACHE"}, {"catalina", "Tomcat"}, {"tomcat", "Tomcat"}, {"weblogic", "WEBLOGIC"}, {"jboss", "JBoss"}};
    /** netstat -anp (Unix): proto recv send local remote LISTEN pid/name. */
    public static final int PATTERN_UNIX = 1;
    /** netstat -ano (Windows): proto local remote LISTENING pid. */
    public static final int PATTERN_WINDOWS = 2;
    /** Rows of the SNMP host resources process table: index, name, path, parameters. */
    public static final int PATTERN_SNMP = 3;

    /**
     * Only WMI, in any case, selects the Windows netstat layout; every other protocol, null
     * included, falls back to the Unix layout, and PATTERN_SNMP is never returned.
     */
    public int getPatternNoForProtocol(String protocol) {
        return "WMI".equalsIgnoreCase(protocol) ? PATTERN_WINDOWS : PATTERN_UNIX;
    }

    /** The processes by id: pid, ppid, name and command, from ps lines ("PID PPID ARGS") or SNMP rows (pattern 3). */
    public JSONObject getPScmdAsJsonObject(Vector lines, int pattern) {
        // Keyed by pid, so a later line with the same pid replaces the earlier one; a null vector
        // yields an empty object.
        JSONObject all = new JSONObject();
        for (int i = 0; lines != null && i < lines.size(); i++) {
            // String.valueOf turns a null element into the text null, which then fails the digit
            // test and is skipped.
            String line = String.valueOf(lines.get(i)).trim();
            try {
                // SNMP rows split on commas into at most four columns, keeping any commas in the
                // parameters; ps lines split on whitespace into at most three, keeping the whole
                // argument list in one column. Example: 412 1 /usr/sbin/mysqld --port=3306 gives
                // pid 412, ppid 1 and args /usr/sbin/mysqld --port=3306.
                String[] cols = pattern == PATTERN_SNMP ? line.split(",\\s*", 4) : line.split("\\s+", 3);
                // Header lines such as PID PPID ARGS and blank lines fail the digit test and are
                // passed over.
                if (cols.length < 2 || !cols[0].matches("\\d+")) {
                    continue;
                }
                JSONObject proc = new JSONObject();
                proc.put("pid", cols[0]);
                if (pattern == PATTERN_SNMP) {
                    // The SNMP table has no parent column, so every process read this way gets
                    // ppid -1.
                    proc.put("ppid", "-1");
                    proc.put("name", cols[1]);
                    // The command is the path, or the name when there is no path column, plus the
                    // parameters if present; 7,sqlservr.exe,C:\bin\sqlservr.exe,-sMSSQL gives
                    // C:\bin\sqlservr.exe -sMSSQL.
                    proc.put("command", (cols.length > 2 ? cols[2] : cols[1]) + (cols.length > 3 ? " " + cols[3] : ""));
                } else {
                    proc.put("ppid", cols[1]);
                    String command = cols.length > 2 ? cols[2] : "";
                    // A line with only pid and ppid leaves the command empty, so the name comes
                    // out empty too.
                    String exe = command.split("\\s+")[0];
                    // Keeps the part after the last slash or backslash; lastIndexOf gives -1 when
                    // there is neither, and +1 then keeps the whole word. Example:
                    // /usr/sbin/mysqld gives mysqld.
                    proc.put("name", exe.substring(Math.max(exe.lastIndexOf('/'), exe.lastIndexOf('\\')) + 1));
                    proc.put("command", command);
                }
                all.put(cols[0], proc);
            } catch (Exception e) {
                AMLog.logDiscoveryInfo("ADMUtil : process line not read : " + line);
            }
        }
        return all;
    }

    /** {"ProcessTypes": {pid: {"type": ..., "name": ..., "command": ...}}} for the processes of known applications. */
    public JSONObject findAllProcessTypes(JSONObject allProcess) throws Exception {
        JSONObject types = new JSONObject();
        for (Iterator it = allProcess.keys(); it.hasNext();) {
            String pid = (String) it.next();
            JSONObject proc = allProcess.getJSONObject(pid);
            // Name and command are tested together, so a java process whose command holds
            // -Dcatalina.home is typed Tomcat; the first fragment in table order wins, so text
            // holding both apache and catalina is typed APACHE.
            String type = getProcessType(proc.optString("name") + " " + proc.optString("command"));
            if (type != null) {
                JSONObject typed = new JSONObject();
                typed.put("type", type);
                typed.put("name", proc.optString("name"));
                typed.put("command", proc.optString("command"));
                types.put(pid, typed);
            }
        }
        JSONObject result = new JSONObject();
        // The ProcessTypes wrapper is present even when no process matched.
        result.put("ProcessTypes", types);
        return result;
    }

    /**
     * Case-insensitive substring test of each fragment in table order, returning the first match
     * or null. Example: MYSQLD.EXE lowers to mysqld.exe and gives MYSQLDB.
     */
    private static String getProcessType(String text) {
        String lower = text.toLowerCase();
        for (int i = 0; i < PROCESS_TYPES.length; i++) {
            if (lower.indexOf(PROCESS_TYPES[i][0]) != -1) {
                return PROCESS_TYPES[i][1];
            }
        }
        return null;
    }

    /**
     * Splits the listening ports of the netstat output (Vector.toString form) by their process: knownPorts maps the
     * pid of a known application to {"port": [...], "type": ..., "processName": ..., "ExtraProcessDetails": {"command": ...}}, unknownPorts lists
     * the other ports, and parentChildProcessesMap maps each ppid to its children's pids.
     */
    public JSONObject getListeningPorts(String netstat, int pattern, Vector pscommand) throws Exception {
        // The ps lines are always read in the ps layout here whatever pattern says; pattern only
        // picks the netstat column that holds the local address.
        JSONObject processes = getPScmdAsJsonObject(pscommand, PATTERN_UNIX);
        JSONObject knownPorts = new JSONObject();
        JSONArray unknownPorts = new JSONArray();
        JSONObject parentChild = new JSONObject();
        // Built before the netstat pass: each pid is appended to its ppid's list, so ppid 1 may
        // map to [412, 518].
        for (Iterator it = processes.keys(); it.hasNext();) {
            JSONObject proc = processes.getJSONObject((String) it.next());
            String ppid = proc.getString("ppid");
            if (!parentChild.has(ppid)) {
                parentChild.put(ppid, new JSONArray());
            }
            parentChild.getJSONArray(ppid).put(proc.getString("pid"));
        }
        // The netstat text arrives in a Vector's toString form, [line1, line2], so the brackets
        // are stripped and lines are split on a comma followed by whitespace or on a newline.
        String text = netstat.startsWith("[") && netstat.endsWith("]") ? netstat.substring(1, netstat.length() - 1) : netstat;
        String[] lines = text.split(",\\s+|\\n");
        for (int i = 0; i < lines.length; i++) {
            String[] cols = lines[i].trim().split("\\s+");
            // Rows with fewer than four columns or without LISTEN in any case are skipped;
            // LISTENING on Windows contains LISTEN and passes.
            if (cols.length < 4 || !lines[i].toUpperCase().contains("LISTEN")) {
                continue;
            }
            // netstat -anp puts the local address in the fourth column, netstat -ano in the
            // second.
            String local = pattern == PATTERN_WINDOWS ? cols[1] : cols[3];
            String port = local.substring(local.lastIndexOf(':') + 1);
            String last = cols[cols.length - 1];
            // The last column is pid/name on Unix, so 412/mysqld gives pid 412, and the bare pid
            // on Windows.
            String pid = last.indexOf('/') != -1 ? last.substring(0, last.indexOf('/')) : last;
            // Non-numeric ports, such as * in *:*, are dropped.
            if (!port.matches("\\d+")) {
                continue;
            }
            JSONObject proc = processes.optJSONObject(pid);
            // A pid missing from the ps list is typed from its pid/name column when it has one,
            // else left untyped; a known pid is typed from its name and command.
            String type = proc == null ? (last.indexOf('/') != -1 ? getProcessType(last) : null)
                    : getProcessType(proc.optString("name") + " " + proc.optString("command"));
            if (type == null) {
                // Unknown ports are appended with no duplicate check, so a port listening on IPv4
                // and IPv6 can appear twice.
                unknownPorts.put(port);
                continue;
            }
            // The first listening row of a pid creates its entry; later rows only add ports to it.
            if (!knownPorts.has(pid)) {
                JSONObject details = new JSONObject();
                details.put("type", type);
                details.put("port", new JSONArray());
                // Without a ps entry the raw pid/name column becomes processName and the command
                // is empty.
                details.put("processName", proc == null ? last : proc.optString("name"));
                JSONObject extra = new JSONObject();
                extra.put("command", proc == null ? "" : proc.optString("command"));
                details.put("ExtraProcessDetails", extra);
                knownPorts.put(pid, details);
            }
            JSONArray ports = knownPorts.getJSONObject(pid).getJSONArray("port");
            // A port listed on several addresses is recorded once per pid.
            if (!contains(ports, port)) {
                ports.put(port);
            }
        }
        JSONObject result = new JSONObject();
        result.put("knownPorts", knownPorts);
        result.put("unknownPorts", unknownPorts);
        result.put("parentChildProcessesMap", parentChild);
        return result;
    }

    /** The established connections of the host's netstat output go to ADMDISCOVERYINFO. */
    public Properties addToADMDiscoveryInfo(Properties authProps) {
        String ip = authProps.getProperty("ipAddress");
        JSONArray connections = new JSONArray();
        String netstat = authProps.getProperty("netstat", "");
        // Only the exact string true selects the Windows column layout.
        boolean windows = "true".equals(authProps.getProperty("isWMIPassed"));
        String text = netstat.startsWith("[") && netstat.endsWith("]") ? netstat.substring(1, netstat.length() - 1) : netstat;
        String[] lines = text.split(",\\s+|\\n");
        try {
            for (int i = 0; i < lines.length; i++) {
                String[] cols = lines[i].trim().split("\\s+");
                // Five columns are needed because the Unix remote address is the fifth; rows that
                // are not ESTABLISHED are skipped.
                if (cols.length < 5 || !lines[i].toUpperCase().contains("ESTABLISHED")) {
                    continue;
                }
                String local = windows ? cols[1] : cols[3];
                String remote = windows ? cols[2] : cols[4];
                JSONObject con = new JSONObject();
                con.put("sourceIp", local.substring(0, local.lastIndexOf(':')));
                con.put("sourcePort", local.substring(local.lastIndexOf(':') + 1));
                con.put("destinationIp", remote.substring(0, remote.lastIndexOf(':')));
                con.put("destinationPort", remote.substring(remote.lastIndexOf(':') + 1));
                // The last column is kept whole: pid/name on Unix, the bare pid on Windows.
                con.put("processString", cols[cols.length - 1]);
                connections.put(con);
            }
            // Nothing is written when no connection was found; id and discoveryID must parse as
            // longs, or the catch logs the failure.
            if (connections.length() > 0) {
                return AddToSynchronizedTable.getInstance().addToADMDiscoveryInfo(Long.parseLong(authProps.getProperty("id")),
                        Long.parseLong(authProps.getProperty("discoveryID")), connections, ip);
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil : connections of " + ip + " not recorded : " + e.getMessage());
        }
        // Empty when no connection was found or any step threw.
        return new Properties();
    }

    /** Port to application resource id of the applications already found on the host. */
    public Properties getAllPorts(String hostResourceId) {
        Properties ports = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Rows whose SOURCEAPPID is -1 are left out; when a port has several application ids,
            // the last row read overwrites the others.
            ps = AMConnectionPool.getConnection().prepareStatement("select distinct SOURCEPORT,SOURCEAPPID from ADMDISCOVERYINFO where SOURCEHOSTID=? and SOURCEAPPID<>-1");
            // A non-numeric hostResourceId throws here; the catch logs it and an empty Properties
            // is returned.
            ps.setLong(1, Long.parseLong(hostResourceId));
            rs = ps.executeQuery();
            while (rs.next()) {
                ports.setProperty(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil : ports of " + hostResourceId + " not read : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return ports;
    }

    /** A port can be added unless a monitor already has it, and, for ports found by netstat, only if it listens. */
    public boolean filterPorts(Properties props, String port) {
        // hostAppList maps ports to ids; a port mapped to anything other than -1 is already taken
        // and rejected, while a missing entry counts as -1 and passes.
        Properties hostApps = (Properties) props.get("hostAppList");
        if (hostApps != null && !"-1".equals(hostApps.getProperty(port, "-1"))) {
            return false;
        }
        JSONArray listening = (JSONArray) props.get("PORTSTOADD");
        // Without PORTSTOADD every free port passes; with it, only ports in that array, compared
        // as text, so 3306 and the string 3306 match.
        return listening == null || contains(listening, port);
    }

    /** Whether the array holds the value, as text (ports are held as numbers or as strings). */
    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            // Both sides go through String.valueOf, which is what lets numbers and strings compare
            // equal.
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    /** The quoted, comma-separated values of the array, for an SQL IN list. */
    public String getQueryString(JSONArray values) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; values != null && i < values.length(); i++) {
            // Each value is quoted with its single quotes doubled, so [a, b'c] gives 'a','b''c'.
            buf.append(i == 0 ? "" : ",").append("'").append(String.valueOf(values.opt(i)).replace("'", "''")).append("'");
        }
        // A null or empty array gives '' so the IN list always has one entry.
        return buf.length() == 0 ? "''" : buf.toString();
    }

    /** Addresses that stand for the host itself in its own netstat output. */
    public String getLocalHostPattern(String ip) {
        return "^(127\\.|0\\.0\\.0\\.0|::1$|::$|\\*|\\[::|::ffff:127\\." + (ip == null ? "" : "|" + Pattern.quote(ip) + "$") + ")";
    }

    /** The next free value of the table's numeric id column. */
    public long getNextID(String table, String column) {
        ResultSet rs = null;
        try {
            // Returns max plus one, so gaps below the maximum are not reused; on an empty table
            // max is SQL NULL, getLong reads it as 0 and the result is 1.
            rs = AMConnectionPool.executeQueryStmt("select max(" + column + ") from " + table);
            return rs.next() ? rs.getLong(1) + 1 : 1;
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil : next id of " + table + " not read : " + e.getMessage());
            // Any failure also yields 1.
            return 1;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public long getDiscoveryStartTime(long discoveryId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select STARTTIME from DISCOVERYSCANDETAILS where DISCOVERYID=?");
            ps.setLong(1, discoveryId);
            rs = ps.executeQuery();
            // -1 when the discovery has no row; a failing query also gives -1.
            return rs.next() ? rs.getLong(1) : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public int getBaseTypeID(String type) {
        // Integer.parseInt throws when the base id is null or not numeric.
        return Integer.parseInt(DBUtil.getBaseId(type));
    }

    /** The pre-configured monitor key ("MYSQLDB:3306") of a type, or the type itself when it has none. */
    public String getResourceTypeForPreConf(String type) {
        if (type == null) {
            return null;
        }
        // Normalizes names such as MySQL-DB-Server to mysqldb and Tomcat-Server to tomcat.
        String wanted = type.toLowerCase().replace("-db-server", "db").replace("-server", "");
        for (Iterator it = new CredentialManagerUtil().populateClassMap().keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            // Each key must hold a colon; only the part before it, in lower case, is compared.
            String name = key.substring(0, key.indexOf(':')).toLowerCase();
            // Matches the exact key, the normalized name, or that name with db appended, so MySQL
            // lowers to mysql and matches the key MYSQLDB:3306; the first key met in the map's
            // iteration order wins.
            if (key.equalsIgnoreCase(type) || name.equals(wanted) || name.equals(wanted + "db")) {
                return key;
            }
        }
        // Unmatched types come back unchanged.
        return type;
    }

    public int createSubGroup(HashMap group, boolean isADDMDiscovery) {
        return MGUtil.createSubGroup(group);
    }

    public String createGroup(String haid, String applicationName, String resourcename, String description, String mgtype, String locationID,
            String[] owner, boolean isADDMDiscovery) throws Exception {
        return MGUtil.createGroup(haid, applicationName, resourcename, description, mgtype, locationID, owner);
    }

    /**
     * Puts the applications of the new connections into the discovery's monitor group ("ADM_<discovery id>"), made on
     * first use; removed connections are only logged, since the applications may still talk to others.
     */
    public void manageApplicationsBasedOnConnections(Map connMap, long startTime, long endTime, String discoveryName, String discoveryId) {
        // NewConnections holds sets of application ids; the removed connections are only logged on
        // the next line.
        Set newConnections = (Set) connMap.get("NewConnections");
        AMLog.logDiscoveryInfo("ADMUtil : connections removed since the last run of " + discoveryName + " : " + connMap.get("RemovedConnections"));
        if (newConnections == null || newConnections.isEmpty()) {
            return;
        }
        // Each id is kept once, as a string, so the sets {5,7} and {7,9} yield the three ids 5, 7
        // and 9.
        ArrayList<String> apps = new ArrayList<String>();
        for (Iterator it = newConnections.iterator(); it.hasNext();) {
            for (Iterator ids = ((Set) it.next()).iterator(); ids.hasNext();) {
                String id = String.valueOf(ids.next());
                if (!apps.contains(id)) {
                    apps.add(id);
                }
            }
        }
        // One group per discovery, found again by this resource name on later runs.
        String groupName = "ADM_" + discoveryId;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE='HAI'");
            ps.setString(1, groupName);
            rs = ps.executeQuery();
            // The group is created only when no HAI row of that name exists, with haid -1, mgtype
            // 0, location -1 and no owners.
            String haid = rs.next() ? rs.getString(1) : createGroup("-1", discoveryName, groupName, "Applications found connected by " + discoveryName, "0", "-1",
                    new String[0], true);
            // All collected application ids are added to the group in a single call.
            MGUtil.updateManagedApplicationResources(haid, discoveryName, apps.toArray(new String[apps.size()]), new Vector());
        } catch (Exception e) {
            // Any failure, including group creation, is logged and not thrown, so the caller
            // carries on.
            AMLog.logDiscoveryInfo("ADMUtil : applications of " + discoveryName + " not grouped : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
