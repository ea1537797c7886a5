package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the services and running processes of a monitored host. It reads the connection
 * settings from AM_HOSTINFO, checks that the host is reachable, and then runs the per-OS commands
 * or queries SNMP.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,
        HostResourceConstants {

    public boolean printInvalidDisks = false;
    private static ApplnDataCollectionAPI dcApi = null;
    private static HostResourceUtil hrUtil = null;
    private static int maxQId = -1;
    private static int selQId = -1;
    public Vector processvector = new Vector();
    static Hashtable alreadyconfigured = new Hashtable();

    private static final int SUN_DISKCMD_TOKEN = 3;
    private static final int HP_DISKCMD_TOKEN = 6;
    private static final String SEPERATOR = "_";

    ArrayList ignoreDisks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));

    private static Hashtable missingDisksPollCount = new Hashtable();

    public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();

    /**
     * The constructor and initialize both store the HostResourceUtil instance in a static field,
     * so every instance of this class shares whatever getInstance last returned.
     */
    public HostResourceMonitor() {
        hrUtil = HostResourceUtil.getInstance();
    }

    public void initialize(String xmlFile) {
        hrUtil = HostResourceUtil.getInstance();
    }

    /**
     * Splits a category id on "#" into its parts. For example, "Process#java#tomcat" gives
     * [Process, java, tomcat]. Returns null when there is no "#". Empty parts are dropped, so "#"
     * alone gives an empty Vector.
     */
    private Vector getProcessList(String catId) {
        if (catId.indexOf("#") == -1) {
            return null;
        }
        StringTokenizer strtkr = new StringTokenizer(catId, "#");
        Vector processList = new Vector();
        while (strtkr.hasMoreTokens()) {
            processList.add(strtkr.nextToken());
        }
        return processList;
    }

    /**
     * Maps each requested category to its command for this OS. A "#" category is looked up by its
     * first part but stored under the full id. Categories without a command are left out. Returns
     * null when the OS has no command table at all.
     */
    public Properties getCatIdVsCmdForThisHost(String os, Vector listOfCategories) {
        Properties allCatVsCmd = hrUtil.getCategoryIdVsCmdForOs(os);
        if (allCatVsCmd == null) {
            return null;
        }
        Properties hostCatVsCmd = new Properties();
        Enumeration en = listOfCategories.elements();
        while (en.hasMoreElements()) {
            String category = (String) en.nextElement();
            Vector processList = getProcessList(category);
            String cmd = null;
            if (processList == null) {
                cmd = allCatVsCmd.getProperty(category);
            } else {
                String processId = (String) processList.elementAt(0);
                cmd = allCatVsCmd.getProperty(processId);
            }
            if (cmd != null) {
                hostCatVsCmd.setProperty(category, cmd);
            }
        }
        return hostCatVsCmd;
    }

    public Vector getAllServicesInHost(HostDetails hostDls) {
        return getAllServicesInHost(hostDls, true);
    }

    /**
     * Returns either an error as one Vector wrapped in the result, or the status string followed
     * by one row per service. With doPingCheck false, all reachability checks are skipped and
     * collection is attempted directly.
     */
    public Vector getAllServicesInHost(HostDetails hostDls, boolean doPingCheck) {

        Vector servicesToReturn = new Vector();
        String dcErrors = "Data Collection Successful";
        String resourceName = hostDls.getResourceName();
        String osType = hostDls.getResourceType();
        String rType = hostDls.getResourceType();

        if (hostDls.getCategory().equals("VirtualMachine")) {
            rType = "VirtualMachine";
        }
        
        // The resource id is looked up with the name and type as the host reports them, before a
        // VirtualMachine is renamed to its display name just below. Swapping these two steps would
        // query with the display name instead.
        int resourceid = getresourceID(resourceName, rType);
        if(hostDls.getCategory().equals("VirtualMachine")){
            hostDls.setResourceName(hostDls.getDisplayName());
            resourceName = hostDls.getDisplayName();
        }
        Properties hostProps = hostDls.getProperties();
        hostProps.setProperty("targetAddress", hostProps.getProperty("resourceName"));
        String initCmd = hrUtil.getInitialCommand(osType);
        if (initCmd != null) {
            hostProps.setProperty("initialCommand", initCmd);
        }
        String maxSessions = hrUtil.getMaxSessions(osType);
        if (maxSessions != null) {
            hostProps.setProperty("maxSessions", maxSessions);
        }
        String os = System.getProperty("os.name");
        AMConnectionPool amdb = AMConnectionPool.getInstance();
        String mode = null;
        ResultSet rs = null;
        int telnetSshPort = 23;
        int snmpPort = 161;
        String community = "public";    //No I18N

        try {
            //Getting snmpport,snmpversion,snmpcommu,snmpUname,snmpContext,snmpsecLevel,snmpAuthproto,snmpPrivProto from AM_HOSTINFO
            String detailsquery = "select *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING  from AM_HOSTINFO where RESOURCEID=" + resourceid; //No I18N

            rs = AMConnectionPool.executeQueryStmt(detailsquery);
            // With no AM_HOSTINFO row, mode stays null and the defaults above remain. In that case
            // only the port-test branch can report the host as reachable after a failed ping.
            if (rs.next()) {
                mode = rs.getString("MODE");
                hostProps.setProperty("MODE", mode);
                hostProps.setProperty("SNMPPORT", String.valueOf(rs.getInt("SNMPPORT")));
                snmpPort = rs.getInt("SNMPPORT");
                String snmpVersion = rs.getString("SNMPVERSION");

                if (snmpVersion != null && snmpVersion.equalsIgnoreCase("v3")) {
                    hostProps.setProperty("SNMPVERSION", snmpVersion);
                    hostProps.setProperty("SNMPUserName", rs.getString("USERNAME"));
                    hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
                    hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
                    hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
                    hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
                    // On PostgreSQL the passwords are read as bytes and turned into text with the
                    // platform default charset. A null column leaves the property unset rather
                    // than setting null.
                    if (DBQueryUtil.isPgsql()) {
                        if (rs.getBytes("AUTHPASSWORD") != null) {
                            hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORD")));  //NO I18N
                        }
                        if (rs.getBytes("PRIVPASSWORD") != null) {
                            hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORD")));  //NO I18N
                        }
                    } else {
                        hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORD"));
                        hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORD"));
                    }
                } else {
                    // Anything other than "v3", null included, is sent as v2 with the community
                    // string decoded by the query.
                    hostProps.setProperty("SNMPVERSION", "v2");
                    hostProps.setProperty("SNMPCOMMUNITY", rs.getString("SNMPCOMMUNITYSTRING"));
                }

                hostProps.setProperty("TELNETPORT", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("port", String.valueOf(rs.getInt("TELNETPORT")));
                telnetSshPort = rs.getInt("TELNETPORT");
                // For WMI, the user name and password are wrapped in double quotes. An unset value
                // becomes the text "null" inside quotes.
                if (mode.equalsIgnoreCase("WMI")) {
                    hostProps.setProperty("userName", "\"" + hostProps.getProperty("userName") + "\""); //No I18N
                    hostProps.setProperty("password", "\"" + hostProps.getProperty("password") + "\""); //No I18N
                }
                String timeout = rs.getString("TIMEOUT");//No I18N
                // A TIMEOUT stored as the literal text "null" counts as absent, as does a real SQL
                // NULL.
                boolean isValid = (timeout != null && !timeout.trim().equalsIgnoreCase("null"));//No I18N
                if (isValid) {
                    hostProps.setProperty("TIMEOUT", timeout);
                }
            }
        } catch (Exception e) {
            // A failure part-way through the lookup is only printed, and collection continues with
            // whatever properties were set before it.
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception rsexc) {
                rsexc.printStackTrace();
            }
        }
        //Ping Check using AppManagerPing Utility
        if (doPingCheck) {
            AppManagerPing app = new AppManagerPing();
            Properties result = app.ping(hostDls.getResourceName(), PingTestConstants.PING_RETRIES);
            // A missing "result" property gives false, so the host is then treated as not
            // answering ping.
            boolean up = new Boolean(result.getProperty("result")).booleanValue();
            if (!up) {
                boolean up1 = false;
                // When port tests are enabled they take precedence over every mode-specific check.
                // An unknown or null mode otherwise leaves up1 false, and the host is reported
                // down.
                boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
                if (usePortTest) {
                    Properties p = testPorts(resourceName);
                    up1 = new Boolean(p.getProperty("result")).booleanValue();
                } else if (mode != null && (mode.equals("TELNET") || mode.equals("SSH")))//No I18N
                {
                    Properties p = testPort(resourceName, telnetSshPort);
                    AMLog.debug("AppManager : testing using port" + telnetSshPort + "for " + resourceName + " is " + p);
                    up1 = new Boolean(p.getProperty("result")).booleanValue();
                } else if (mode != null && mode.equals("SNMP")) //No I18N
                {
                    DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
                    HashMap output = diagnosticsUtil.checkAgentRunningAndGetSystemValues(hostProps);
                    // A missing "isRunning" value parses as false.
                    up1 = Boolean.parseBoolean((String) output.get("isRunning"));
                } else if ((mode != null) && mode.equalsIgnoreCase("WMI")) { //No I18N
                    // Testing the WMI port
                    int wmiPort = 445;
                    // The WMI check always probes port 445; TELNETPORT from the database is not
                    // used here.
                    Properties p = testPort(resourceName, wmiPort);
                    AMLog.debug("HOSTRESOURCE-GETALLSERVICE:" + resourceName + ":Testing using port " + wmiPort + " result is =====>" + p);
                    up1 = Boolean.valueOf(p.getProperty("result")).booleanValue();
                }

                if (!up1) {
                    dcErrors = FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
                    Vector v = new Vector();
                    v.add(dcErrors);
                    servicesToReturn.add(v);
                    return servicesToReturn;
                }
            }
            //Ping test fileds end here
        } //To skip ping test

        Vector categoryVector = new Vector();

        categoryVector.add("Services");     //No I18N

        Properties catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
        Properties cmdVsCatId = new Properties();
        if (catIdVsCmd != null) {
            Enumeration en = catIdVsCmd.keys();
            while (en.hasMoreElements()) {
                String catId = (String) en.nextElement();
                // Reverse lookup from command to category; if two categories share a command, the
                // later one enumerated wins.
                cmdVsCatId.setProperty(catIdVsCmd.getProperty(catId), catId);
            }
        }
        Hashtable cmdVsOutputVec = new Hashtable();
        if (catIdVsCmd != null) {
            Enumeration en = catIdVsCmd.elements();
            while (en.hasMoreElements()) {
                // Keys are the commands themselves, each paired with an empty Vector for the
                // protocol class to fill. Categories sharing a command collapse to one key.
                cmdVsOutputVec.put((String) en.nextElement(), new Vector());
            }
        }

        String processcmd = catIdVsCmd.getProperty("Services");
        PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
        if (pdcifc == null) {
            dcErrors = "Protocol Class For this Object " + osType + " is null. Cannot proceed datacollection."; //No   I18N
            Vector v = new Vector();
            v.add(dcErrors);
            servicesToReturn.add(v);
            return servicesToReturn;
        }

        Hashtable outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);

        String errorFromOutput = (String) outputs.get("ErrorMsg");

        // Any "ErrorMsg" entry aborts collection. Only these two exact messages, compared after
        // trimming and ignoring case, are replaced by the localized authentication text.
        if (errorFromOutput != null) {
            dcErrors = errorFromOutput; //No i18n
            // Returning ErrorString to the client.
            if (errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
                dcErrors = FormatUtil.getString("am.webclient.host.services.auth.wrong.text");
            }
            Vector v = new Vector();
            v.add(dcErrors);
            servicesToReturn.add(v);
            return servicesToReturn;
        }

        Vector listofservices = new Vector();
        Enumeration en = catIdVsCmd.keys();
        while (en.hasMoreElements()) {
            String categoryId = (String) en.nextElement();
            String cmd = (String) catIdVsCmd.get(categoryId);
            Vector outputForCmd = (Vector) outputs.get(cmd);

            Vector entityobjectsList = hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
            if (entityobjectsList != null) {
                Enumeration entityList = entityobjectsList.elements();
                while (entityList.hasMoreElements()) {
                    EntityObject entityObj = (EntityObject) entityList.nextElement();
                    // Output entries start at index 2, so the first two entries of the command
                    // output never become rows. Every later entry must hold at least three
                    // tab-separated fields, and only the first three are kept. An entry with fewer
                    // fields throws from nextToken and is skipped. The whole pass is repeated once
                    // for each entity object of the category.
                    for (int i = 2; i < outputForCmd.size(); i++) {
                        Vector v = new Vector();
                        String serviceEntry = (String) outputForCmd.elementAt(i);
                        serviceEntry = serviceEntry.trim();
                        // splitting serviceEntry based on \t(tab) character.
                        try {
                            StringTokenizer tok = new StringTokenizer(serviceEntry, "\t");
                            v.add(tok.nextToken());
                            v.add(tok.nextToken());
                            v.add(tok.nextToken());
                            listofservices.add(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The status string goes in front only when at least one row was parsed, so an empty
        // Vector comes back when nothing parsed. On success, element 0 is a String and the rest
        // are three-element Vectors. Every early return above is instead a single Vector holding
        // the message.
        if(listofservices.size() >0){
            listofservices.add(0,dcErrors);
        }
        return listofservices;
    }

    /**
     * Same return shape as the services method for errors. On success, the first element is a
     * Vector holding the status, followed by the parsed process rows. Unlike the services method,
     * the ping check here always runs.
     */
    public Vector getRunningProcessInHost(HostDetails hostDls) {

        Vector toreturn = new Vector();
        String dcErrors = "Data Collection Successful";
        String resourceName = hostDls.getResourceName();
        String resourceType = hostDls.getResourceType();
        String osType = hostDls.getResourceType();
        String rType = hostDls.getResourceType();
        if (hostDls.getCategory().equals("VirtualMachine")) {
            rType = "VirtualMachine";
        }
        
        int resourceid = getresourceID(resourceName, rType);
        if(hostDls.getCategory().equals("VirtualMachine")){
            hostDls.setResourceName(hostDls.getDisplayName());
            resourceName = hostDls.getDisplayName();
        }
        Properties hostProps = hostDls.getProperties();
        String host = hostProps.getProperty("resourceName");//No I18N
        hostProps.setProperty("targetAddress", host);
        hostProps.setProperty("HOST", host);//No I18N

        String initCmd = hrUtil.getInitialCommand(osType);
        if (initCmd != null) {
            hostProps.setProperty("initialCommand", initCmd);
        }
        String maxSessions = hrUtil.getMaxSessions(osType);
        if (maxSessions != null) {
            hostProps.setProperty("maxSessions", maxSessions);
        }
        String os = System.getProperty("os.name");
        AMConnectionPool amdb = AMConnectionPool.getInstance();
        String mode = null;
        ResultSet rs = null;
        int telnetSshPort = 23;
        int snmpPort = 161;
        String community = "public";    //No I18N

        try {
            //Getting snmpport,snmpversion,snmpcommu,snmpUname,snmpContext,snmpsecLevel,snmpAuthproto,snmpPrivProto from AM_HOSTINFO
            String detailsquery = "select *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING from AM_HOSTINFO where RESOURCEID=" + resourceid; //No I18N

            rs = AMConnectionPool.executeQueryStmt(detailsquery);
            if (rs.next()) {
                mode = rs.getString("MODE");
                hostProps.setProperty("MODE", mode);
                hostProps.setProperty("SNMPPORT", String.valueOf(rs.getInt("SNMPPORT")));
                String snmpVersion = rs.getString("SNMPVERSION");

                if (snmpVersion != null && snmpVersion.equalsIgnoreCase("v3")) {
                    hostProps.setProperty("SNMPVERSION", snmpVersion);
                    hostProps.setProperty("SNMPUserName", rs.getString("USERNAME"));
                    hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
                    hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
                    hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
                    hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
                    if (DBQueryUtil.isPgsql()) {
                        if (rs.getBytes("AUTHPASSWORD") != null) {
                            hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORD"))); //NO I18N
                        }
                        if (rs.getBytes("PRIVPASSWORD") != null) {
                            hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORD")));  //NO I18N
                        }
                    } else {
                        hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORD"));
                        hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORD"));
                    }
                } else {
                    hostProps.setProperty("SNMPVERSION", "v2");
                    community = rs.getString("SNMPCOMMUNITYSTRING");
                    hostProps.setProperty("SNMPCOMMUNITY", rs.getString("SNMPCOMMUNITYSTRING"));
                }

                hostProps.setProperty("TELNETPORT", String.valueOf(rs.getInt("TELNETPORT")));
                telnetSshPort = rs.getInt("TELNETPORT");
                hostProps.setProperty("port", String.valueOf(rs.getInt("TELNETPORT")));
                if (mode.equalsIgnoreCase("WMI")) {
                    hostProps.setProperty("userName", "\"" + hostProps.getProperty("userName") + "\""); //No I18N
                    hostProps.setProperty("password", "\"" + hostProps.getProperty("password") + "\""); //No I18N
                }
                String timeout = rs.getString("TIMEOUT");//No I18N
                boolean isValid = (timeout != null && !timeout.trim().equalsIgnoreCase("null"));//No I18N
                if (isValid) {
                    hostProps.setProperty("TIMEOUT", timeout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception rsexc) {
                rsexc.printStackTrace();
            }
        }
        //Ping Check using AppManagerPing Utility
        AppManagerPing app = new AppManagerPing();
        Properties result = app.ping(hostDls.getResourceName(), PingTestConstants.PING_RETRIES);
        boolean up = new Boolean(result.getProperty("result")).booleanValue();
        if (!up) {
            boolean up1 = false;
            boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
            if (usePortTest) {
                Properties p = testPorts(resourceName);
                up1 = new Boolean(p.getProperty("result")).booleanValue();
            } else if (mode != null && (mode.equals("TELNET") || mode.equals("SSH")))//No I18N
            {
                Properties p = testPort(resourceName, telnetSshPort);
                AMLog.debug("AppManager : testing using port" + telnetSshPort + "for " + resourceName + " is " + p);
                up1 = new Boolean(p.getProperty("result")).booleanValue();
            } else if (mode != null && mode.equals("SNMP")) //No I18N
            {
                DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
                HashMap output = diagnosticsUtil.checkAgentRunningAndGetSystemValues(hostProps);
                up1 = Boolean.parseBoolean((String) output.get("isRunning"));
            } else if ((mode != null) && mode.equalsIgnoreCase("WMI")) { //No I18N
                // Testing the WMI port
                int wmiPort = 445;
                Properties p = testPort(resourceName, wmiPort);
                AMLog.debug("HOSTRESOURCE-GETALLPROCESS:" + resourceName + ":Testing using port " + wmiPort + " result is =====>" + p);
                up1 = Boolean.valueOf(p.getProperty("result")).booleanValue();
            }

            if (!up1) {
                dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
                Vector v = new Vector();
                v.add(dcErrors);
                toreturn.add(v);
                return toreturn;
            }
        }
        //Ping test fileds end here

        Properties configProps = hostDls.getProperties();
        // Collection start time in milliseconds, set before any command or SNMP query runs.
        configProps.setProperty("dcTime", Long.toString(System.currentTimeMillis()));
        Vector categoryVector = new Vector();

        categoryVector.add("Process");     //No I18N

        Properties catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
        Properties cmdVsCatId = new Properties();
        if (catIdVsCmd != null) {
            Enumeration en = catIdVsCmd.keys();
            while (en.hasMoreElements()) {
                String catId = (String) en.nextElement();
                cmdVsCatId.setProperty(catIdVsCmd.getProperty(catId), catId);
            }
        }
        Hashtable cmdVsOutputVec = new Hashtable();
        String processcmd = "";
        if (catIdVsCmd != null) {
            Enumeration en = catIdVsCmd.elements();
            while (en.hasMoreElements()) {
                cmdVsOutputVec.put((String) en.nextElement(), new Vector());
            }
            processcmd = catIdVsCmd.getProperty("Process");
        }

        PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
        if (pdcifc == null) {
            dcErrors = "Protocol Class For this Object " + osType + " is null. Cannot proceed datacollection."; //No   I18N
            Vector v = new Vector();
            v.add(dcErrors);
            toreturn.add(v);
            return toreturn;
        }

        // In SNMP mode, the process list comes from the SNMP collector and the command output is
        // never fetched. The result is stored in the instance field processvector. It is returned
        // as is, so a null or empty list comes back without the status Vector.
        if (mode != null && mode.equals("SNMP")) {
            HostSnmpDataCollector snmp = new HostSnmpDataCollector();
            processvector = snmp.getProcessList(hostProps, true);
            if (processvector != null && processvector.size() > 0) {
                Vector v = new Vector();
                v.add(dcErrors);
                processvector.add(0, v);
            }
            return processvector;
        }

        Hashtable outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
        AMLog.info("HOSTRESOURCES : GetCollectedData Method : The outout hastable is ===========for " + resourceName + " is =====>" + outputs);
        String errorFromOutput = (String) outputs.get("ErrorMsg");

        if (errorFromOutput != null) {
            dcErrors = errorFromOutput; //No i18n
            // Returning ErrorString to the client.
            if (errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
                dcErrors = FormatUtil.getString("am.webclient.host.process.auth.wrong.text");
            }
            Vector v = new Vector();
            v.add(dcErrors);
            toreturn.add(v);
            return toreturn;
        }

        Vector listOfProcessesRunning = (Vector) outputs.get(processcmd);

        resourceType = hostDls.getResourceType();

        // An empty process output is reported as a message rather than as an empty list of rows.
        if (listOfProcessesRunning.size() == 0) {
            dcErrors = FormatUtil.getString("am.webclient.host.process.empty.text");
            Vector v = new Vector();
            v.add(dcErrors);
            toreturn.add(v);
            return toreturn;
        }
        // The status Vector is added before parsing, so it stays at index 0 of the returned list.
        Vector v1 = new Vector();
        v1.add(dcErrors);
        toreturn.add(v1);

        return parseVector(listOfProcessesRunning, toreturn, resourceType, mode);
    }

}
