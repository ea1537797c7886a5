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
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.as400.datacollection.AS400DataCollector;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostHardwareInfoUpdate;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.scheduledtasks.util.ScheduledTasksUtil;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import com.adventnet.appmanager.fault.FaultUtil;
import java.util.Map;
import java.util.regex.Pattern;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import java.sql.PreparedStatement;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.db.util.ResultSetWrapper;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.extranet.threshold.server.ThresholdHandler;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Statement;
import java.math.BigDecimal;
import java.util.regex.Matcher;

/**
 * Collects the services and running processes of a monitored host. It reads the connection
 * settings from AM_HOSTINFO, checks that the host is reachable, and then runs the per-OS commands
 * or queries SNMP.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,
        HostResourceConstants {

    /**
     * Reset at the start of each parse. Set to true when any disk reports values that are missing,
     * not numeric or left at -1.
     */
    public boolean printInvalidDisks = false;
    private static ApplnDataCollectionAPI dcApi = null;
    private static HostResourceUtil hrUtil = null;
    /**
     * Ids of the pooled prepared statements used by comparePreValueAndGetProps; -1 until set.
     */
    private static int maxQId = -1;
    private static int selQId = -1;
	/**
	 * Process list attached to FreeBSD and Mac OS memory alerts when processes are configured for
	 * the host.
	 */
    public Vector processvector = new Vector();
	/**
	 * Shared by all instances. A host's entry is removed when processing one of its entities
	 * throws.
	 */
    static Hashtable alreadyconfigured = new Hashtable();

    private static final int SUN_DISKCMD_TOKEN = 3;
    private static final int HP_DISKCMD_TOKEN = 6;
    private static final String SEPERATOR = "_";

	/**
	 * Read from the IgnoreDisks system property when the instance is built. Entries are prefixes,
	 * matched case-insensitively against removed disk names.
	 */
    ArrayList ignoreDisks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));

	//Number of consecutive polls in which each disk (by disk id) was found missing
    private static Hashtable missingDisksPollCount = new Hashtable();

	/**
	 * Maps a resource id string to "1" once the configuration-info thread has started for it.
	 */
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

	
	/**
	 * Get the real time values for custom message of configured monitors.
	 * Combines the parsed memory outputs to get the physical memory utilization
	 * and the free physical memory and caches them for the resource.
	 */		
	public void getRealTimeValuesForCustomMessage(Hashtable outputs, String osType, String categoryId, int resourceId, String cmd)
	{
		try
		{
			String phyMemValue = null;
			String freeMemValue = null;
			Vector outputForMemory = null;
			// When no entity objects exist for the OS and category, nothing is cached.
			Vector entityobjects = hrUtil.getEntitiyObjectsForOsAndCategory(osType,categoryId);
			if(entityobjects != null)
			{
				Hashtable exprTable = new Hashtable();
				boolean latestLinuxVersion = false;
				if (osType.equalsIgnoreCase("Linux")){
					//Check whether the memory output is of a newer Linux version
					outputForMemory = (Vector)outputs.get(cmd);
					latestLinuxVersion = isLatestLinuxVersion(outputForMemory, "buffers");
				}		
				for(Enumeration entityList = entityobjects.elements();entityList.hasMoreElements();)
				{
					EntityObject entityObj = (EntityObject)entityList.nextElement();
					try{
					if(osType.equalsIgnoreCase("Linux") && entityObj.getEntityId().equals("PhysicalMemUtilization")){
						// The Linux check above may already have loaded this output.
						if (outputForMemory == null){
							outputForMemory = (Vector)outputs.get(cmd);
						}
						for (int i = 0; i<entityObj.getParseListCount(); i++)
						{
							String  name = entityObj.getName(i);
							int tokenNumber = -1;
		      				int lineNumber = -1;
							lineNumber = getLineNumber1(outputForMemory,"shared");
							// The values are read from the line after the header line containing
							// "shared".
							lineNumber = lineNumber +1;
							tokenNumber = entityObj.getToken(i);
							// On the newer Linux layout token 7 is skipped, since its value is
							// covered by the combined BuffersAndCached value.
							if(!latestLinuxVersion || tokenNumber != 7 ){
								String valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
								try
	                			{
	                    			String exOption = null; 
	                    			exOption =  entityObj.getParseOption(name,1);
	                   				if(exOption != null)
	                    			{
	                        			valueObtained = parseOptionForString(name, valueObtained, 1, exOption);
	                    			}
	                    			//Replace the buffers with buffers+cached
	                    			if(latestLinuxVersion && name != null && name.equalsIgnoreCase("Buffers")){
	                    				// The key is renamed so that it matches the rewritten
	                    				// threshold expression below.
	                    				name = name.replace("Buffers","BuffersAndCached");
	                    			}
	                    			exprTable.put(name,valueObtained);
	                			}
	                			catch (Exception e)
	                			{
	                    			// The raw value is still stored when parsing fails, so the
	                    			// expression always finds the key.
	                    			exprTable.put(name,valueObtained);
	                			}
							}
						}
						if(latestLinuxVersion){
							String applyThresholdOver = entityObj.getApplyThresholdOver();
							 if(applyThresholdOver.contains("Buffers + Cached")){
								 // The expression names must match exprTable keys, so "Buffers +
								 // Cached" becomes the single key BuffersAndCached, the name
								 // stored above.
								 applyThresholdOver = applyThresholdOver.replace("Buffers + Cached","BuffersAndCached");
							 }
							 phyMemValue = Long.toString(evaluateExpression(applyThresholdOver, exprTable));
						 }
						 else{
		            		phyMemValue = Long.toString(evaluateExpression(entityObj.getApplyThresholdOver(), exprTable ));
						 }
		            	// Only the first Linux PhysicalMemUtilization entity is used. Windows does
		            	// not stop here because it needs both the used and free entities.
		            	break;
					}
					else if(osType.contains("Windows") && (entityObj.getEntityId().equals("PhysicalMemUtilization") || entityObj.getEntityId().equals("Free Physical Memory"))){
						if (outputForMemory == null){
							// Windows always reads the memory.vbs output, whatever cmd is.
							outputForMemory = (Vector)outputs.get("memory.vbs");
						}
						for (int i = 0; i<entityObj.getParseListCount(); i++)
						{
							String name = entityObj.getName(i);
							int tokenNumber = -1;
							int lineNumber = -1;
							lineNumber = entityObj.getLine(i);
							tokenNumber = entityObj.getToken(i);
							String valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
							try
							{
								String exOption =  entityObj.getParseOption(name,1);
								if(exOption != null)
								{
									valueObtained = parseOptionForString(name, valueObtained, 1, exOption);
								}
							}
							catch (Exception e)
							{
								//Do nothing as no parsing is required / not valid
							}
							// Only values of the "Memory Utilization-MB" category are cached.
							if(entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("PhysicalMemUtilization")){
								phyMemValue = valueObtained;
							}
							else if(entityObj.getCategory().equals("Memory Utilization-MB")&& entityObj.getEntityId().equals("Free Physical Memory"))
							{
								freeMemValue = valueObtained;
							}
						}
					} 
					else if(osType.contains("FreeBSD") && entityObj.getEntityId().equals("Memory")){
						 if (outputForMemory == null){
							 outputForMemory = (Vector)outputs.get(cmd);
						 }
						int memline = getLineNumber(outputForMemory, "Mem:");
		            	int swapline = getLineNumber(outputForMemory, "Swap:");
		            	Properties p = null;
		            	
		            	try{
		            		if(getLineNumber(outputForMemory,"Mem:") != -1){
		            			memline = getLineNumber(outputForMemory, "Mem:");
		            			// getLineNumber's result is one past the Vector index, hence
		            			// memline - 1. A "Mem:" line is read by the FreeBSD parser and a
		            			// "Memory:" line by the OpenBSD parser.
		            			p = getFreeBSDMemory((String) outputForMemory.get(memline - 1));
		            		}
		            		else if(getLineNumber(outputForMemory,"Memory:") != -1){
		            			memline = getLineNumber(outputForMemory, "Memory:");
		            			p = getOpenBSDMemory((String) outputForMemory.get(memline-1));
		            			
		            		}
		            		else if(getLineNumber(outputForMemory,"Mem:") == -1 && getLineNumber(outputForMemory,"Swap:") == -1){
		            			swapline = getLineNumber(outputForMemory, "Memory:");
		            		}
		            	}
		            	catch(Exception ex){
		            		ex.printStackTrace();
		            	}
		            	phyMemValue = p.getProperty("usedmb");
						
					}
					else if(osType.contains("Mac OS")){
						if (outputForMemory == null){
							outputForMemory = (Vector)outputs.get(cmd);
						}
					}
					else if (osType.contains("SUN") && entityObj.getEntityId().equals("PhysicalMemUtilization"))
					{
						if (outputForMemory == null){
							outputForMemory = (Vector)outputs.get(cmd);
						}
						for (int i = 0; i<entityObj.getParseListCount(); i++)
						{
							String name = entityObj.getName(i);
							int tokenNumber = -1;
							int lineNumber = -1;
							tokenNumber = entityObj.getToken(i);
							if(name.equals("total")){
								lineNumber =  getLineNumber1(outputForMemory,"Memory size:");
							}
							if(name.equals("free")){
								lineNumber =  getLineNumber1(outputForMemory,"sy id");
								// The free value is three lines below the "sy id" header line.
								lineNumber = lineNumber+3;
							}
							if(name.equals("ZFSCache")){
								lineNumber =  getLineNumber1(outputForMemory,"^size");
							}
							// Falls back to the configured line when the header is not found or
							// the token is -1.
							if (lineNumber == -1||tokenNumber == -1){
								lineNumber = entityObj.getLine(i);
							}
							String valueObtained = getValueForLineToken(lineNumber, tokenNumber, outputForMemory);
							if(name.equals("ZFSCache")){
								try{
									// ZFSCache is rounded to a whole number, e.g. "1234.6" becomes
									// "1235". An unparsable value becomes "0" so the expression
									// still evaluates.
									double d= Double.parseDouble(valueObtained);
									valueObtained = String.valueOf(Math.round(d));
								}
		                           catch(Exception ex){
									valueObtained = "0";
								}
							}
							try
							{
								String exOption =  entityObj.getParseOption(name,1);
								if(exOption != null)
								{
									valueObtained = parseOptionForString(name, valueObtained, 1, exOption);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							exprTable.put(name,valueObtained);
						}
						phyMemValue = Long.toString(evaluateExpression(entityObj.getApplyThresholdOver(), exprTable ));
					}
					//Other Os is not checked for Mem, if OS is need then the code has to be modified accordingly
				}
				catch (Exception e)
				{
					// A failing entity is logged and the loop goes on to the next one.
					e.printStackTrace();
				}
			}
		}
		// Each value is cached only if some branch produced it. 51201 is used memory and 51202 is
		// free memory.
		if(phyMemValue != null )
		{
			cacheRealTimeValues(resourceId, 51201, phyMemValue);
		}
		if(freeMemValue != null)
		{
			cacheRealTimeValues(resourceId, 51202, freeMemValue);
		}
    }
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	  /**
	   * Unit is always MB. Ids other than 51201 and 51202 get a null display name.
	   */
	  public void cacheRealTimeValues(int resourceId, int attributeId, String value)
	    {
	         String displayName = null;
	         String unit = "MB";
	         if(attributeId == 51201)
	         	displayName = "Physical Memory Utilization";
	         else if(attributeId == 51202)
				displayName = "Free Physical Memory";
	         AMAttributesCache.setcustomMsgAttrValues(resourceId, attributeId, value, displayName, unit);
	    }
	  /**
	   * Empty type and mode select the non-WMI column offset of 2.
	   */
	  public Vector parseVector(Vector listOfProcessesRunning,Vector toreturn)
	  {
	  	return parseVector(listOfProcessesRunning, toreturn, "", "");
	  }
		  
    public Vector parseVector(Vector listOfProcessesRunning,Vector toreturn, String resourceType, String mode)
    {
    	String runname;
    	String pcpu1;
    	int j;
    	int numOfProcessors = HostUtil.getNumberOfProcessor(resourceType, listOfProcessesRunning);
    	boolean isWmiMode = mode.equalsIgnoreCase("WMI");
    	//Offset from the CPU column to the command column differs in WMI mode
    	int offset = isWmiMode ? 3 : 2; 
    	for(j=0;j<listOfProcessesRunning.size();j++) //To start extraction from line number 2 (1st is header line)
    	{
    		String process = (String)listOfProcessesRunning.get(j);
    		process = process.toLowerCase();
    		if( (process.indexOf("windows script host version") == -1) && (process.indexOf("microsoft corporation") == -1) && ((process.indexOf("%cpu") == -1) && (process.indexOf("%CPU") == -1)) && (j != 0))
    		{
    			//Separate the columns one by one
    			Vector v = new Vector();
    			runname = getStringAtToken(1,j,listOfProcessesRunning).trim();
                String pcpu = "Null";
    			pcpu1 = "Null";
    			int c = 2;
                try
                {
                    pcpu = getStringAtToken(2,j,listOfProcessesRunning).trim();//2nd col is PID
                    // Scans columns 2 to 5 for the first numeric value. Non-numeric tokens are
                    // appended to the name, and c stops at the CPU column.
                    for (c=2;c<6;c++)//In case the position of the pid column changes
                    {
                        try
                        {
                            String checkRun = getStringAtToken(c,j,listOfProcessesRunning).trim();
                            try
                            {
                                double perc = Double.parseDouble(checkRun);
                                pcpu1 = Double.toString(perc);
                            }
                            catch(Exception ex1)
                            {
                                String copyOfCheckRun = checkRun;
                                if (checkRun.indexOf(",") != -1)
                                {
                                    // Accepts a comma as the decimal separator, e.g. "12,5"
                                    // becomes 12.5.
                                    checkRun = findReplace(checkRun, ",", ".");
                                }
                                try
                                {
                                    double perc = Double.parseDouble(checkRun);
                                    pcpu1 = Double.toString(perc);
                                }
                                catch(Exception ex2)
                                {
                                	runname = runname + " " + copyOfCheckRun;
                                }
                            }
                            if(!pcpu1.equals("Null"))
                            {
                                pcpu = pcpu1;
                                break;
                            }
                        }
                        catch(Exception e)
                        {
                            // A missing token ends the scan with whatever pcpu holds.
                            break;
                        }
                    }
                }
    			catch(Exception e){
    			}
                finally
                {
					// -1 marks a CPU value that could not be read.
					if(pcpu.equals("Null")){
                        int cp = -1;
                        pcpu = Integer.toString(cp);
                    }
				}
    			String runcommand1;
                // When the column at c+offset is numeric, the column at c was part of the name.
                // The name takes it and the CPU moves one column right.
                if(getStringAtToken(c+offset,j,listOfProcessesRunning) != null){
    			    runcommand1 = getStringAtToken(c+offset,j,listOfProcessesRunning).trim();
                    try{
                        Double.parseDouble(runcommand1);//To check if we face non-numeric value and discard at catch block. This is needed since the arg in the cmd can have the cpu% 
                        String runnameToAdd = getStringAtToken(c,j,listOfProcessesRunning).trim();
                        runname = runname  + " " +runnameToAdd;
                        pcpu = getStringAtToken(++c,j,listOfProcessesRunning).trim();
                    }
                    catch(Exception e){
    			}
                }
    			v.add(runname);
                    //Process CPU utilization is calculated relative to the number of processors
                try
                {
                	// Divided by processor count and rounded to two places, e.g. 50 on 3
                	// processors gives 16.666… and then 16.67.
                	double d1 = Double.parseDouble(pcpu);
                    d1 = d1/numOfProcessors;
                    pcpu = String.valueOf((Math.floor(d1 * 100 + 0.5) / 100.0));

                }
                catch(Exception ex)
                {
                	// If parsing fails, pcpu is kept as read.
                	ex.printStackTrace();
                }
    			v.add(pcpu);
    			String pmem = "Null";
                try
                {
                	// The memory column directly follows the CPU column.
                	pmem = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
                             pmem = findReplace(pmem, ",", ".");
    			}
    			catch(Exception e){
    			}
    			finally{
					if(pmem.equals("Null")){
                        int me = -1;
                        pmem = Integer.toString(me);
                    }
				}
    			v.add(pmem);
    			// The command is read from the same column, c+offset, that the numeric check above
    			// used.
    			String runcommand = getStringAtTokenGreaterThan(c+offset,j,listOfProcessesRunning).trim();
    			v.add(runcommand);
    			toreturn.add(v);
    		}
    	}
    	return toreturn;
    }

    /**
     * Runs one poll for a host: availability check, thresholds and data collection for its categories.
     */
    public ApplnData[] getCollectedData(CollectData configObj) {

        String error_type = "information";
        String error_message = "am.datacollection.success";
        int resourceid = 0;
        // dcStartTime and nextpoll start at 1 so the finally block always has values, even when
        // the poll fails before timing begins.
        long dcStartTime = 1;
        long nextpoll = 1;
        boolean removeDcTimeCache = false;
        boolean valueStatus = false;
        try {
            boolean dcsuccess = true;
            boolean resetErrCache = true;
            boolean vbScriptTimedout = false;
            ArrayList disks = new ArrayList();
			Hashtable hpuxMemory = new Hashtable();
			StringBuffer hostErrorMsg = new StringBuffer();
			StringBuilder noDataAttributes = new StringBuilder();
            // The ignored-disk list is re-read from the system property on every poll.
            ignoreDisks =   FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));
            try{
                // The API is bound lazily. If it is still unbound, the poll returns null, and
                // finally still records the status.
                if (dcApi == null) {
                    dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                    if (dcApi == null) {//Added if the API is not binded
                       ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Cannot proceed data collection since the data collection API is not binded"),null);
                        return null;
                    }
                }
                HostDetails hostDls1 = (HostDetails) configObj;

                // AS400/iSeries hosts are handed to AS400DataCollector, and none of the steps
                // below run for them.
                if (hostDls1.getResourceType().equals("AS400/iSeries")) {
                    AS400DataCollector as400 = new AS400DataCollector();
                    return as400.getCollectedData(configObj);
                }
                
                HostDetails hostDls =(HostDetails)configObj;
                String osType = hostDls.getResourceType();
                String resourceName = hostDls.getResourceName();
                ResultSet rs 	= null;
                dcStartTime = System.currentTimeMillis(); 
    			// The next poll time is the start time plus the interval in seconds. For example,
    			// a 300 s interval gives dcStartTime + 300000.
    			nextpoll = dcStartTime + (configObj.getPollInterval() * 1000);
                int availability = 1;
                int responseTime = -1;
                Properties resProps = getResourceProperties(resourceName, osType);
                // With no stored properties for the resource, nothing is collected and the poll
                // only logs.
                if(!resProps.isEmpty()){
                	resourceid = Integer.parseInt(resProps.getProperty("RESOURCEID"));
                    AMThresholdApplier app = new AMThresholdApplier(); 
                    // Maintenance: the uptime entry is removed, child resources are added to the
                    // maintenance cache, and the timing cache is removed in finally.
                    if(DataCollectionControllerUtil.underMaintenance(resourceid,getAttributeId("Availability",osType),dcStartTime)){
                        boolean ret = HostUtil.removeUptimeValue(resourceid);
                        if(ret) AMLog.debug("HOSTRESOURCE:"+resourceName+":REMOVE UPTIME Entry for Maintainenance resource: "+resourceid);
                    	removeDcTimeCache = true;
                    	error_type = "information";
                        error_message = "am.datacollection.maintenance";
 	                    addChildResourcesToMaintenanceCache(resourceid);
                        return null;
                    }
                   else if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))){
                        boolean ret = HostUtil.removeUptimeValue(resourceid);
                        if(ret) AMLog.debug("HOSTRESOURCE:"+resourceName+":REMOVE UPTIME Entry for Unmanaged resource: "+resourceid);
                    	removeDcTimeCache = true;
                    	error_type = "information";
                        error_message = "am.datacollection.unmanaged";
                        HostUtil.resetErrorCache(resProps.getProperty("RESOURCEID"),resourceName,HostUtil.WMI_CALL_REJECTED);
                        return null;
                    }else{
                	// configured == 1 means this poll stops after the availability check (see the
                	// return after it). Full collection runs only when DCSTARTED holds another
                	// value, full data collection is enabled, and the type-15 wait is not in
                	// force.
                	int configured = 1;
                	if(!"".equals(resProps.getProperty("DCSTARTED"))) {
                       configured = Integer.parseInt(resProps.getProperty("DCSTARTED"));
                	}
                    Properties hostProps = hostDls.getProperties();
                    hostProps.setProperty("targetAddress", hostProps.getProperty("resourceName"));        
                    String initCmd = hrUtil.getInitialCommand(osType);
                    if(initCmd!=null)hostProps.setProperty("initialCommand",initCmd);
                    String maxSessions = hrUtil.getMaxSessions(osType);
                    if(maxSessions!=null)hostProps.setProperty("maxSessions",maxSessions);		
                    hostProps.setProperty("HOST", hostDls.getResourceName());
                    boolean unKnownMonitor = true;
                    String mode = null;
                    // Without a MODE, unKnownMonitor stays true, and the success message is then
                    // set whenever the availability severity is 5.
                    if(!"".equals(resProps.getProperty("MODE"))) {
                    	mode = resProps.getProperty("MODE");
                    	hostProps.setProperty("MODE", mode);
                        unKnownMonitor = false;
                    }
                    String dctimeout = resProps.getProperty("TIMEOUT");
                    // The literal text "null" is treated as no timeout.
                    if (dctimeout != null && !dctimeout.trim().equalsIgnoreCase("null")) { //to avoid 'null'
                         hostProps.setProperty("TIMEOUT", dctimeout);
                    }
                    String community = "public";
                    int snmpPort = 161;
                    // SNMP settings are passed on only when a port is stored. v3 copies the user
                    // and security fields. Any other version is sent as v2 with the stored
                    // community, or "public".
                    if(!"".equals(resProps.getProperty("SNMPPORT"))) {
                    	snmpPort = Integer.parseInt(resProps.getProperty("SNMPPORT"));
                    	hostProps.setProperty("SNMPPORT", resProps.getProperty("SNMPPORT"));
                    	String snmpVersion = resProps.getProperty("SNMPVERSION");
                    	if(!"".equals(snmpVersion) && snmpVersion.equalsIgnoreCase("v3")) {
                    		hostProps.setProperty("SNMPVERSION", snmpVersion);
                    		hostProps.setProperty("SNMPUserName", resProps.getProperty("USERNAME"));
                    		hostProps.setProperty("contextName", resProps.getProperty("CONTEXTNAME"));
                    		hostProps.setProperty("securityLevel", resProps.getProperty("SECURITYLEVEL"));
                    		hostProps.setProperty("authProtocol", resProps.getProperty("AUTHPROTOCOL"));
                    		hostProps.setProperty("authPassword", resProps.getProperty("AUTHPASSWORD"));
                    		hostProps.setProperty("privProtocol", resProps.getProperty("PRIVPROTOCOL"));
                    		hostProps.setProperty("privPassword", resProps.getProperty("PRIVPASSWORD"));
                    	}
                    	else {
                    		hostProps.setProperty("SNMPVERSION", "v2");
                        	if(!"".equals(resProps.getProperty("SNMPCOMMUNITY"))) {
                        		community = resProps.getProperty("SNMPCOMMUNITY");
                        	}
                    		hostProps.setProperty("SNMPCOMMUNITY", community);
                    	}
                    }
                    int telnetSshPort = 23;
                    // The Telnet/SSH port defaults to 23, and the same value is set as both
                    // TELNETPORT and port.
                    if(!resProps.getProperty("TELNETPORT").equals("")) telnetSshPort = Integer.parseInt(resProps.getProperty("TELNETPORT"));
                    hostProps.setProperty("TELNETPORT", String.valueOf(telnetSshPort));
                    hostProps.setProperty("port", String.valueOf(telnetSshPort));
                    // In WMI mode, the user name and password are wrapped in double quotes, e.g.
                    // admin becomes "admin".
                    if (mode !=null && mode.equalsIgnoreCase("WMI")) {
                    	hostProps.setProperty("userName", "\""+hostProps.getProperty("userName")+"\"");
                    	hostProps.setProperty("password", "\""+hostProps.getProperty("password")+"\"");
                    }

                    AppManagerPing apm = new AppManagerPing();
                    Properties result = apm.ping(resourceName, PingTestConstants.PING_RETRIES);
                    if (result != null && result.getProperty("result") != null && !result.getProperty("result").equals("true")) {
                        AMLog.debug("HOSTRESOURCE:"+resourceName+":Host Resource Ping result is "+result);//No I18N
                    }
                    boolean up = Boolean.parseBoolean(result.getProperty("result"));
                    // When full data collection is off, only availability is checked this poll.
                    if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceid))){
                    	configured = 1;
                    	AMLog.debug("HOSTRESOURCE:"+resourceName+":Full Data Collection is false");
                    }
                    // Error type 15 is the same code the output-error branch assigns to "call was
                    // canceled by the message filter". After 3 such errors, data collection pauses
                    // until the wait period has passed since the last one. The wait period is a
                    // global setting that defaults to 1800 s. With an error 1000 s ago, only
                    // availability is checked (configured = 1). At 2000 s the error cache is reset
                    // and full collection is tried again.
                    int errorCount = HostUtil.getErrorCount(resourceid, HostUtil.WMI_CALL_REJECTED);
                    int timeElapsedSinceError = 0;
                    Long errorLoggedTime = HostUtil.getErrorLogTime(resourceid, HostUtil.WMI_CALL_REJECTED);
                    if (errorLoggedTime != 0) {
                    	Long currTime = System.currentTimeMillis();
                        // The timestamps are in milliseconds and the wait period is in seconds,
                        // hence the division by 1000.
                        timeElapsedSinceError = (int) ((currTime - errorLoggedTime)/1000);
                    }
                    if(errorCount >= 3) {
                    	String globalKeyWaitPeriod = DBUtil.getGlobalConfigValue("am.server.DCattempt.waitperiod");
                    	int waitPeriodinSeconds = ((globalKeyWaitPeriod != null) && !globalKeyWaitPeriod.equals(""))?Integer.parseInt(globalKeyWaitPeriod):1800;
                    	if(timeElapsedSinceError >= waitPeriodinSeconds) {
                    		AMLog.debug("HOSTRESOURCE:"+resourceName+" Time elapsed since last recorded error :: "+timeElapsedSinceError+" seconds. WaitPeriod :: "+waitPeriodinSeconds +" :: Clearing the error cache & attempting to collect data again..");
                    		HostUtil.resetErrorCache(String.valueOf(resourceid), resourceName, HostUtil.WMI_CALL_REJECTED); //Resetting error cache as waitperiod has elapsed for this host to reattempt data collection
                    	} else {
		        			AMLog.debug("HOSTRESOURCE:"+resourceName+"Datacollection will not proceed further. Error: WMI call is rejected by the target server. ErrorCount ::"+errorCount);
		        			configured = 1;
                    	}

        			}

                    if(up){//Ping Success
                    	String resp = result.getProperty("responseTime");
                    	// A response time of "-1" means none was measured. A parse or threshold
                    	// failure is ignored.
                    	if (resp != null && !resp.equals("-1")) {
                    		try{
	                    		responseTime = Integer.parseInt(resp);
	                            int resAttributeId = getAttributeId("Response Time",osType);
	                            app.applyThreshold(resourceid,resAttributeId,responseTime,dcStartTime);
                    		}catch(Exception ex){
                    			//ignore
                    		}
                        }
                    	// Availability goes in as 1 (up), and the threshold result is a severity;
                    	// 5 leads to the success message here. Availability is then reset to 1
                    	// before later inserts. The port-test branch below keeps the threshold
                    	// result instead.
                    	availability = 1; //Ping is fine
                    	availability = app.applyThreshold(resourceid,getAttributeId("Availability",osType),availability,dcStartTime);
                    	// On availability-only polls, availability and health 5 are stored here.
                    	// Full polls store them after RCA at the end.
                    	if(configured == 1){
                			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, 5, responseTime, dcStartTime);
                			AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                			int resHealthAttrId = getAttributeId("Health",osType);
                			applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                			
            				error_type = "information";
                            error_message = "am.datacollection.success";
                		}
                		if(availability==5){
                        	updateErrorMsg("Data Collection Successful",hostDls); //No I18N
                            if(unKnownMonitor){
                                error_type = "information";
                                error_message = "am.datacollection.success";
                            }
                		}
                		availability = 1;
                    }else{
                    	// Without ping success, up1 comes from a port test. With global port tests
                    	// on, testPorts is used. Otherwise the test follows the mode: the
                    	// Telnet/SSH port, the SNMP agent check, or port 445 for WMI. With no
                    	// mode, usePortTest stays false and the host is reported down.
                    	boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;//No I18N
                    	boolean up1 = false;
                    	if(usePortTest){
                    		result = testPorts(resourceName);
                    		AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port result is =====>"+result);
                    		up1 = new Boolean(result.getProperty("result"));
                    	}else{
                    		if (mode != null && (mode.equals("TELNET") || mode.equals("SSH"))) {
                    			result = testPort(resourceName, telnetSshPort);
                    			AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port "+telnetSshPort+" result is =====>"+result);
                    			up1 = new Boolean(result.getProperty("result"));
                    			usePortTest = true;
                    		} else if (mode != null && mode.equals("SNMP")) {
                    			long start = System.currentTimeMillis();
                    			DiagnosticsUtil diagutil = new DiagnosticsUtil();
                    			HashMap output = diagutil.checkAgentRunningAndGetSystemValues(hostProps);
                    			long end = System.currentTimeMillis();
							    up1 = Boolean.parseBoolean((String)output.get("isRunning"));
                    			AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port "+snmpPort+" result is =====>"+up1);
                    			if (up1) {
	                    			// For SNMP, the response time is the time the agent check
	                    			// took, in milliseconds.
	                    			long responseTime1 = end - start;
	                    			result.setProperty("responseTime", String.valueOf(responseTime1));
                    			}
                    			usePortTest = true;
                    		}  else if (mode != null && mode.equalsIgnoreCase("WMI")) {
                    			int wmiPort = 445;
                    			result = testPort(resourceName, wmiPort);
                    			AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port "+wmiPort+" result is =====>"+result);
                    			up1 = Boolean.valueOf(result.getProperty("result")).booleanValue();	
                    			usePortTest = true;
                    		}
                    	}
                		if(usePortTest && up1){
                			//Check for the Port Status
                			String resp = result.getProperty("responseTime");
                			try{
                				responseTime = Integer.parseInt(resp);
                				int resAttributeId = getAttributeId("Response Time",osType);
                				app.applyThreshold(resourceid,resAttributeId,responseTime,dcStartTime);
                			}catch(Exception ex){
                				ex.printStackTrace();
                			}
                			availability = 1; //Ping is fine
                			availability = app.applyThreshold(resourceid,getAttributeId("Availability",osType),availability,dcStartTime);
                			if(configured == 1){
                				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, 5, responseTime, dcStartTime);
                				AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                				int resHealthAttrId = getAttributeId("Health",osType);
                				applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                				error_type = "information";
                				error_message = "am.datacollection.success";
                			}
                			if(availability==5){
                				updateErrorMsg("Data Collection Successful",hostDls); //No I18N
                				if(unKnownMonitor){
                					error_type = "information";
                					error_message = "am.datacollection.success";
                				}
                			}
                		}else{
                			// Passing 0 marks the host down. A resulting severity of 1 records the
                			// ping-failed message. An RCA health of -1 means none was found and is
                			// stored as 5.
                			availability = app.applyThreshold(resourceid,getAttributeId("Availability",osType),0,dcStartTime);
                			AMLog.debug("HOSTRESOURCE:"+resourceName+":Availability:"+availability);
                			if(availability==1)updateErrorMsg(FormatUtil.getString("am.servermonitor.pingfailed"),hostDls);
                			int health = 5;
                			AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                			int resHealthAttrId = getAttributeId("Health",osType);
                			health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                			if(health==-1){
                				health = 5;
                			}
                			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, -1, dcStartTime);
                		
                			// Process and Windows service monitors are marked down only when their
                			// global flags are "true".
                			String showProccessStatus = DBUtil.getGlobalConfigValue("am.show.process.down.if.server.down");
                			if (showProccessStatus !=null && showProccessStatus.equalsIgnoreCase("true")) {
                				HostUtil.markAllProcessMonitorsAsDown(resourceid,resourceName,dcStartTime);
                			}
                			
                			showProccessStatus = DBUtil.getGlobalConfigValue("am.show.windows.service.down.if.server.down");
                			if (showProccessStatus !=null && showProccessStatus.equalsIgnoreCase("true")) {
                				HostUtil.markAllWinServiceMonitorsAsDown(resourceid,resourceName,dcStartTime);
                			}
                			error_type = "error";
                			error_message = FormatUtil.getString("am.servermonitor.pingfailed");
                			return null;
                		}
                    }
					AMLog.debug("HOSTRESOURCE:"+resourceName+": Availability check done - configured::::"+ configured );
                    // An availability-only poll ends here, with the success or ping state set
                    // above.
                    if(configured == 1)
                    {
                    	return null;
                    }
                    Hashtable disableTable = EnterpriseUtil.getDisableTable();
                    Properties configProps = configObj.getProperties();
                    configProps.setProperty("dcTime",Long.toString(dcStartTime));
                    configProps.setProperty("mode",mode);
                    //Fetch the CategoryVec List
                    Vector categoryVector = hostDls.getCategorysAsVector();
					
					// adding the configuredprocesses based on monitor configuration for process monitor. symptom/problem manager.
				    Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
					int noOfConfiguredProcess = configuredprocesses.size();
					Vector processesToBeRemoved = new Vector();
					boolean showProcessRestartAlert = HostUtil.showAlertInError("PROCESS_RESTART_ALERT");
					//getting Process managed resource ids
					if(noOfConfiguredProcess > 0){
						for(int i=0; i < noOfConfiguredProcess;i++){
							Vector tempVec = (Vector)configuredprocesses.get(i);
							String processResId = tempVec.get(0).toString();
							boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(processResId);
    		                boolean isProcessUnManaged = DataCollectionControllerUtil.isUnManaged(processResId);
							if(isProcessUnderMaintenance){
								if(showProcessRestartAlert && mode != null && mode.equalsIgnoreCase("WMI")){
									AMAttributesCache.resourcesGoneIntoMaintenance.add(processResId);
								}
								processesToBeRemoved.add(configuredprocesses.get(i));
							}
    		                if(isProcessUnManaged){
								if(showProcessRestartAlert && mode != null && mode.equalsIgnoreCase("WMI")){
									AMAttributesCache.resourcesGoneIntoUnManagedState.add(processResId);
								}
								processesToBeRemoved.add(configuredprocesses.get(i));
							}
							
						}
					}
    		        if(processesToBeRemoved.size() > 0){
    		        	configuredprocesses.removeAll(processesToBeRemoved);
                    }
					// The Process category is polled only if a configured process remains.
					if(configuredprocesses.size() > 0) {
		                    categoryVector.add("Process");//No I18N
					}
                    categoryVector.add("CPU Core Utilization");
                    
                    // The Windows disk IO flag is read from the "Windows#DISK IO STATS" key
                    // regardless of osType. Other OS types use their own key below.
                    String s = "Windows" + "#DISK IO STATS";//No I18N
                    s = (String) disableTable.get(s);
                    if (s != null && Boolean.valueOf(s)) {//DISK IO Stat has to be shown for Windows systems(DataCollection should be done only for Windows)
                        categoryVector.add("Win Physical Disk Stats");
                    }
                    categoryVector.add("Memory Utilization-MB");
                    if(!osType.toLowerCase().startsWith("windows")) {//For all, but Windows
                    	s = osType + "#DISK IO STATS";//No I18N
                    	s = (String) disableTable.get(s);
                    	if (s != null && Boolean.valueOf(s)) {
                    		categoryVector.add("Disk IO Stats");
                    	}
                    }
                    
                    categoryVector.add("System Uptime");
                    categoryVector.add("Network Interface");
                    boolean isNetAdapterEnabled = DBUtil.getServerConfigValueasBoolean("am.server.network.adapter.monitoring");
                    if(isNetAdapterEnabled){
                    	categoryVector.add("Network Adapter");
                    }
                    categoryVector.add("Physical Memory");
                    categoryVector.add("Physical Memory 2");
                    categoryVector.add("Page Size");
                    categoryVector.add("Page SizeKc");
                    categoryVector.add("Page Space");
                    categoryVector.add("LPAR");
                    categoryVector.add("Zone Server Utilization");
                    categoryVector.add("System Uptime");
                    categoryVector.add("ThreadCount");
                    categoryVector.add("LinuxProcessCount");
                    categoryVector.add("LinuxZombieProcessCount");
					Vector configuredservices = getConfiguredServicesForHost(resourceid+"");
					// Services are collected only in WMI mode. Only services under maintenance are
					// removed here.
					if(mode != null && mode.equalsIgnoreCase("WMI")) {
						int noOfConfServices = configuredservices.size();
						Vector servicesToBeRemoved = new Vector();
						//getting resource ids of services under maintenance
						if(noOfConfServices > 0){
							AMLog.debug("HostResourceMonitor-getCollectedData-Configuredservices: "+configuredservices+", size === "+noOfConfServices);
							for(int i=0; i < noOfConfServices;i++){
								Vector tempVec = (Vector)configuredservices.get(i);
								String serviceResId = tempVec.get(0).toString();
								boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(serviceResId);
								if(isServiceUnderMaintenance){
									servicesToBeRemoved.add(configuredservices.get(i));
								}
							}
						}
						if(servicesToBeRemoved.size() >0 ){
							AMLog.debug("HostResourceMonitor-getCollectedData-servicesToBeRemoved: "+servicesToBeRemoved);
		    		        configuredservices.removeAll(servicesToBeRemoved);
		                }
						if(configuredservices.size() > 0) {
		                    categoryVector.add("Services");//No I18N
		                    AMLog.debug("For HOSTRESOURCE :"+resourceName+" services added into categoryVector");
						}
					}
                    Properties catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
                    
                    String dcErrors = ApplnMonitorUtil.getString("Data Collection Successful");//No I18N
                    Hashtable cmdVsOutputVec = new Hashtable();
                    String cmdVsArguments = "";
                    //builds the comma separated script list; disk.vbs gets the quoted drive type as its argument
                    if(catIdVsCmd!=null){
                    	Enumeration en	= catIdVsCmd.elements();
	                    while(en.hasMoreElements()){
	                        String scriptName = (String)en.nextElement();
	                        Vector argumentsVec = new Vector();                                        
	                        cmdVsOutputVec.put(scriptName,argumentsVec);
	                        try {
		                        if(scriptName.equals("disk.vbs"))
		                        		{
		                        			String type = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
		                        			AMLog.debug("(HostResourceMonitor):(getCollectedData):(driveType): "+type);
		                        			// An empty drive type is left unquoted, giving
		                        			// "disk.vbs:".
		                        			if (!"".equals(type)) {
		                        				type = "\""+type+"\"";
		                        			}
			                        		scriptName +=":"+type;
		                        		}
		                        if(!cmdVsArguments.contains(scriptName))cmdVsArguments += scriptName + ",";
	                        } catch (Exception ex) {
	                        	ex.printStackTrace();
	                        }
	                    }
	                    cmdVsArguments = cmdVsArguments.substring(0,cmdVsArguments.length()-1);
                    }
                    String processcmd = catIdVsCmd.getProperty("Process");//No I18N
                    PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
                    // Without a protocol class, attribute 721 gets severity 1 with the message,
                    // RCA is re-run, and the poll ends. Attribute 721 carries the data-collection
                    // status message on every path.
                    if(pdcifc==null) {
                    	//Updating the error_type and error_message
                    	AMThresholdApplier apply = new AMThresholdApplier();
                    	dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
                    	String message = FormatUtil.getString("am.servermonitor.protocolnull", new String[]{osType}) + "<br>";
                    	int attributeId = 721;
						long severity = 1;
						apply.applyThreshold(resourceid, attributeId, severity, dcStartTime, message);
						AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                		int resHealthAttrId = getAttributeId("Health",osType);
						applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                    	updateErrorMsg(dcErrors,hostDls);
                        updateErrorMsg(dcErrors,hostDls);
                        error_type = "error";
                        error_message = FormatUtil.getString("am.servermonitor.protocolnull", new String[]{osType});
                        return null;
                    }
                    Hashtable outputs = null;
                    if (mode != null && mode.equalsIgnoreCase("WMI")) {
                        try{
                            if(!"".equals(cmdVsArguments)){
                                WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl)pdcifc;
                                outputs = wpdcifc.doAndGetResult(hostProps,cmdVsArguments);
                            }else{
                                AMLog.debug("(HostResourceMonitor):(getCollectedData):no scripts are available to form cmdVsArguments object and hence unable to collect some of the perfomanace info of the host: "+resourceid);
                            }
                        }catch(Exception ex){
                                ex.printStackTrace();
                        }
                    } else if (mode != null && mode.equals("SNMP")) {
                        String strUptimeOutput = null;
                        boolean isServerRestarted = false;
                        HostSnmpDataCollector snmp = new HostSnmpDataCollector();
                        ApplnData[] data = null;
                        try {
                            hostProps.setProperty("dcTime",Long.toString(dcStartTime));
                            hostProps.setProperty("resourceId",Integer.toString(resourceid));
                            data = snmp.getData(hostDls.getResourceName(), hostProps,dcStartTime,hostDls.getResourceType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Vector NetworkInterface = snmp.getNetworkInterfaceList(resourceName, hostProps);
                            if (NetworkInterface != null && NetworkInterface.size() > 0) {
                                getNetworkInterface(NetworkInterface, resourceid, hostProps, hostDls, dcStartTime, hostErrorMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // snmpAgentStatus 1 means the agent is not running, and 2 means the MIB is
                        // not implemented. Any other value keeps the message "NONE". When
                        // applyErrorToHealth is false, the poll is reported as success.
                        if (data == null) {
                            int severity = 1;
                            String error = "NONE";
                            boolean applyErrorToHealth = false;
                            String typeforMonitorErrorTable = "error";
                            if (snmp.snmpAgentStatus == 1) {
                                error = "am.webclient.discovery.snmp.agentnotrunning.text";
                                applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,HostUtil.ERROR_SNMP_AGENT_NOT_RUNNING,"ERROR_SNMP_AGENT_NOT_RUNNING");
                            } else if (snmp.snmpAgentStatus == 2) {
                                error = "am.webclient.discovery.snmp.nomib.text";
                                applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,HostUtil.HOST_RESOURCE_MIB_NOT_IMPL,"HOST_RESOURCE_MIB_NOT_IMPL");
                            }
                            if(!applyErrorToHealth){
                                severity = 5;
                                typeforMonitorErrorTable = "information";
                                error = "am.datacollection.success";
                            }
                            AMThresholdApplier apply = new AMThresholdApplier();
                            int attributeId = 721;
                            apply.applyThreshold(resourceid, attributeId, severity, dcStartTime, FormatUtil.getString(error) + "<br>");
                            AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                            int resHealthAttrId = getAttributeId("Health",osType);
                            int health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                            if (health == -1) {
                                health = 5;
                            }
                            AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                            error_type = typeforMonitorErrorTable;
                            error_message = error;
                            if(applyErrorToHealth){
                                updateErrorMsg(error, hostDls);
                            }
                            // The host is dropped from alreadyconfigured, so disk rows are
                            // inserted again after the next successful poll.
                            alreadyconfigured.remove(hostDls.getResourceName());
                            return null;
                        }
                        HostUtil.removeAllErrorType(resourceid);
                        HashMap attrbAndVals = new HashMap();
                        AMThresholdApplier apply = new AMThresholdApplier();
                        for(int i=0; i<data.length; ++i) {
                        	HostDataCollected hdd = (HostDataCollected) data[i];
                            hdd.setCollectionTime(dcStartTime);
                        	
                        	// to find the attribute name for apply thershold method
                            if(hdd.getCategory().indexOf("CPU Core Utilization") != -1 || hdd.getCategory().indexOf("System Uptime") != -1)
                            {
                            	String attrbName = hdd.getEntity();
    							if ((attrbName != null) && (attrbName.length() > 0)) {
    								int idx = attrbName.indexOf(":");
    								if (idx != -1) {
    									attrbName = attrbName.substring(0, idx);
    								} 
    								ArrayList al = (ArrayList) attrbAndVals.get(attrbName);
                              	   	if (al == null) {
                              		   al = new ArrayList();
                              		   attrbAndVals.put(attrbName, al);
                              	   	}
                              	   	al.add(hdd);
    							}
                            }
                            else
                            {
                            	if(hdd.getCategory().indexOf("Disk Utilization") != -1)
                            	{
                            		// The disk name is everything after the first '-' of the
                            		// entity. For example, "DiskUtilization-C:" gives "C:".
                            		String diskName	        = hdd.getEntity().substring(hdd.getEntity().indexOf("-")+1, hdd.getEntity().length());
									// Once the host is in alreadyconfigured, the disk row is only
									// looked up, not inserted. A lookup result of -1 or -2 still
									// leads to an insert.
									if(!alreadyconfigured.containsKey(hostDls.getResourceName()))
										insertAMMO(hostDls.getResourceName()+":DiskUtilization-"+diskName, resourceid);
                            		int diskid = getresourceID(hostDls.getResourceName()+":DiskUtilization-"+diskName, "Disk", resourceid,true);
									if(diskid == -2 || diskid == -1) diskid = insertAMMO(hostDls.getResourceName()+":DiskUtilization-"+diskName,resourceid);
                    
                        
                            		if(hdd.getCurValue()<0) hdd.setCurValue(0);
                                    // Negative values are floored at 0. Only the percentage
                                    // categories are capped at 100; the MB categories are not.
                                    if ((hdd.getCategory().equals("Disk Utilization") || hdd.getCategory().equals("Free Disk Utilization")) && hdd.getCurValue() > 100) {
									hdd.setCurValue(100);
									}
									String entity = "DiskUtil";
									if(hdd.getCategory().equals("Disk Utilization-MB")){
										entity = "DiskUtilMB";
									}
									if(hdd.getCategory().equals("Free Disk Utilization")){
										entity = "FreeDiskUtil";
									}
									if(hdd.getCategory().equals("Free Disk Utilization-MB")){
										entity = "FreeDiskUtilMB";
									}
									int entityAttributeId = getAttributeId(entity, hostDls.getResourceType());

									apply.applyThreshold(diskid, entityAttributeId, hdd.getCurValue(),dcStartTime);

                                }
								else if((hdd.getEntity().equals("PhysicalMemUtilization") || hdd.getEntity().equals("SwapMemUtilization")) && hdd.getCategory().equals("Memory Utilization")){
									if(hdd.getCurValue()<0) hdd.setCurValue(0);
									if(hdd.getCurValue()>100) hdd.setCurValue(100);
                                    int memAttributeId = 0;
                                    if(hdd.getEntity().equals("PhysicalMemUtilization")){
										memAttributeId = getAttributeId("PhysicalMemUtilization",hostDls.getResourceType());
									}else{
										memAttributeId = getAttributeId("SwapMemUtilization",hostDls.getResourceType());
									}
									// Threshold configuration is keyed "resourceid_attributeid",
									// for example "1001_55". When checkAlert is true, the
									// threshold message also carries process details. The
									// processvector field is used only if processes are
									// configured.
									HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+memAttributeId);
									if(thresholdInfo != null) {
										if(checkAlert(resourceid, memAttributeId, hdd.getCurValue(), thresholdInfo)) {
                                            if(configuredprocesses.size() > 0) {
	                                            apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, processvector, true));
                                            } else {
                                            	apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, null, false));
                                            }
									} else {
                                    		apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(),dcStartTime);
									}
									}
                                }
								else if(hdd.getCategory().equals("CPU Utilization")){
                        	
									String cpuEntity = hdd.getEntity();
									int entityAttributeId = getAttributeId(cpuEntity, hostDls.getResourceType());
									HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+entityAttributeId);
									// Interrupts per second may exceed 100, so only the other CPU
									// entities are clamped to 0..100. Thresholds are applied only
									// when a configuration exists.
									if(!cpuEntity.equals("IntrsPerSec")){
										// only "Interrupts /sec" can take > 100
										if(hdd.getCurValue()<0) hdd.setCurValue(0);
										if(hdd.getCurValue()>100) hdd.setCurValue(100);
									}
									if(thresholdInfo != null) {
										if(cpuEntity.equalsIgnoreCase("CPUUtilization")) {
											if(checkAlert(resourceid, entityAttributeId, hdd.getCurValue(), thresholdInfo)) {
	                                            if(configuredprocesses.size() > 0) {
	                                            	apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, processvector, true));
	                                            } else {
	                                            	apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, null, false));
	                                            }
											} else {
												apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime);
											}
										} else {
											apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime);
										}
									}
                                } else if(hdd.getCategory().equals("System Load")) {
									if(hdd.getCurValue()<0) hdd.setCurValue(0);
									int attributeId = getAttributeId(hdd.getEntity(), hostDls.getResourceType());
    								apply.applyThreshold(resourceid, attributeId, hdd.getCurValue(), dcStartTime);
                            	}	
                        	}

                    	}

                        Iterator itr = attrbAndVals.keySet().iterator();
	       	           while (itr.hasNext()) {
	    	   				    String attrb = (String) itr.next();
			                    ArrayList alHostDataColl = (ArrayList) attrbAndVals.get(attrb);
			                    HashMap parsedVals = HostAttrbOutputParser.parseSNMPOutputs(resourceid, osType, attrb, alHostDataColl);
			                    if(parsedVals == null || parsedVals.size() == 0 )
			                    {
			                    	continue;
			                    }
			                    if (attrb.equals("System_Uptime")) {
				                    strUptimeOutput = (String) parsedVals.get(attrb);
				                    isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceid, strUptimeOutput, dcStartTime);
									continue;
			                    }
								
                    			if (attrb.equals("CpuCoreUsage")) {
									HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"), attrb, parsedVals, configProps.getProperty("dcTime"));
                    				continue;
                    			}
			
            				}
	                        if (disks.size() != 0) {
	            	    		checkForDisk(resourceid,disks,resourceName,dcStartTime,hostErrorMsg);
        	    			}
                        parseAndInsertIntoHostTablesForSNMP(data, dcStartTime, resourceid, hostDls.getResourceName());
						
                        if(availability==5) {
                        	updateErrorMsg("Data Collection Successful",hostDls); //No I18N
                            error_type = "information";
                            error_message = "am.datacollection.success";
                        }
                        // Marks the host as configured, so later polls look disk rows up instead
                        // of inserting them.
                        alreadyconfigured.put(hostDls.getResourceName(),hostDls.getResourceName());
                        String polled = (String)confInfoPolling.get(Integer.toString(resourceid));
                        // The configuration-info thread starts on the first poll of a resource,
                        // when its entry is "0", or after a detected restart. Setting "1" keeps
                        // later polls from starting it again.
                        if (polled == null || polled.equals("0") || isServerRestarted) {
                            Properties configInfoProps = new Properties();
                            configInfoProps.putAll(hostProps);
                            configInfoProps.setProperty("dcTime",Long.toString(dcStartTime));
                            configInfoProps.setProperty("resourceId",Integer.toString(resourceid));
                            HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
                            cfInfoCollThread.start();
                            confInfoPolling.put(Integer.toString(resourceid), "1");
                        }
                        String messgaeToMail = null;
						// checkAndCorrectUptime returns "downtime#uptime", split at the '#' below.
						// The SNMP path has no script time, so it passes -1.
						boolean showRestartAlert = HostUtil.showAlertInError("RESTART_ALERT");
                        if(showRestartAlert){
							if(strUptimeOutput != null && strUptimeOutput.trim().length() != 0 && !strUptimeOutput.equals("-")) {
                                long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
								messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcStartTime, currUptime, isServerRestarted, configObj.getPollInterval(),-1,resourceName);
                            }
                        }else{
                        	messgaeToMail = null;
                        }
                        // The uptime is stored whether or not the restart alert is enabled.
                        HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
                                                            
						if (showRestartAlert && isServerRestarted && messgaeToMail != null) {
                            int idx = messgaeToMail.indexOf("#");
                            String downtime = messgaeToMail.substring(0,idx);
                            String uptime = messgaeToMail.substring(idx+1,messgaeToMail.length());
                            downtime = FormatUtil.formatDT(downtime);
                            uptime = FormatUtil.formatDT(uptime);
                            messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae",new String[]{downtime,uptime});
                            // The restart message is appended to any earlier host messages, joined
                            // by " , ".
                            if(hostErrorMsg.length() == 0){
                            	hostErrorMsg.append(messgaeToMail);
                            }else{
	                            StringBuffer buff = new StringBuffer();
	                            buff.append(FormatUtil.getString(hostErrorMsg.toString()));
	                            buff.append(" , ");
	                            buff.append(messgaeToMail);
	                            hostErrorMsg.delete(0, hostErrorMsg.length());
	                            hostErrorMsg.append(buff.toString());
	                            buff.delete(0, buff.length());
	                            buff = null;
                            }
                        }

                        // Hardware collection failures are logged only. They do not change the
                        // poll's status or health.
                        try{
                            hostProps.setProperty("resourceId", String.valueOf(resourceid));
                            hostProps.setProperty("dcTime", Long.toString(dcStartTime));
                            HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
                            JSONObject hardwareData =hwDC.collectData();
                            int manufacturer = hwDC.manufacturer;
                            AMLog.info("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData);
                            HostHardwareInfoUpdate hardwareUpdate = new HostHardwareInfoUpdate();
                            hardwareUpdate.update(hostProps,hardwareData,manufacturer);
                        }catch(Exception ex){
                          ex.printStackTrace();
                        }
		
                        // Attribute 721 gets severity 5 with the success text when no host message
                        // accumulated. Otherwise it gets severity 1 with the combined messages.
                        if(hostErrorMsg.length() == 0){
                            apply.applyThreshold(resourceid, 721, 5L , dcStartTime, FormatUtil.getString("am.datacollection.success") + "<br>");
                        }else{
                            apply.applyThreshold(resourceid, 721, 1L , dcStartTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
                        
                        }
                        int health = 5;
                        AMRCAnalyser applyhealth = new AMRCAnalyser(); 
            			int resHealthAttrId = getAttributeId("Health",osType);
                        health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                        if(health==-1){
                                health = 5;
                        }
                        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                        error_type = "information";
                        error_message = "am.datacollection.success";
                        return null;
                    } else {
                        outputs = pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
                    }
                    // Known error texts are mapped to an error type and a localized message. Any
                    // other text keeps type 100 and its raw message. applyErrorToServerHealth
                    // decides whether the error is shown. When it returns false, the poll is
                    // reported as success with severity 5.
                    String errorFromOutput = (String)outputs.get("ErrorMsg");
                    if(errorFromOutput != null) {
                    	AMLog.debug("HOSTRESOURCE:"+resourceName+" mode : "+mode+" Data collection failed and Error is "+errorFromOutput + " output : " +outputs);
                        dcErrors = errorFromOutput;
                        int errorType = 100;
                		AMThresholdApplier apply = new AMThresholdApplier();
                        if(errorFromOutput.trim().equalsIgnoreCase("Unable to connect to Connection refused")){
                        	errorType = HostUtil.ERROR_CONNECTION_REFUSED;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text2");
                        }else if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.") || errorFromOutput.trim().equalsIgnoreCase("exception during logging in Exception in login")){
                        	errorType = HostUtil.ERROR_AUTHENTICATION_FAILED;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                            String temp = hostProps != null ? hostProps.getProperty("SNMPCOMMUNITY") : "";
                            if (temp != null && temp.equalsIgnoreCase("keyBasedAuth")) {
                            	dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
                            }
                        }else if(errorFromOutput.toLowerCase().indexOf("failed to negotiate a transport component")!=-1){
                        	errorType = HostUtil.ERROR_FAILED_TO_NEGOTIATE_ALG;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.failed.negotiate.encryption.text");
						}else if(errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter")!=-1){
                        	errorType = HostUtil.WMI_CALL_REJECTED;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
						}else if(errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter")!=-1){
                        	errorType = HostUtil.WMI_CALL_REJECTED;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
                        }else if(errorFromOutput.indexOf("UnknownHostException") != -1){
                        	errorType = HostUtil.UNKNOWN_HOST;
                            dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text",new String[]{resourceName});
                        }else if(errorFromOutput.indexOf("is not supported")!=-1){
                        	errorType = HostUtil.KEX_NOT_SUPPORTED;
                            dcErrors = errorFromOutput+"."+ FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
                        }
                        int severity = 1;
                        String typeforMonitorErrorTable = "error";
                        boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,errorType,errorFromOutput);
                        if(!applyErrorToHealth){
                            severity = 5;
                            typeforMonitorErrorTable = "information";
                            dcErrors= "am.datacollection.success";
                        }
                        apply.applyThreshold(resourceid, 721, severity , dcStartTime, dcErrors + "<br>");
                        int health = 5;
                        AMRCAnalyser applyhealth = new AMRCAnalyser(); 
            			int resHealthAttrId = getAttributeId("Health",osType);
                        health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                        if(health==-1){
                                health = 5;
                        }
                        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                        error_type = typeforMonitorErrorTable;
                        error_message = dcErrors;
                        if(applyErrorToHealth){                         
                            updateErrorMsg(dcErrors,hostDls);
                        }
                        return null;
                    }
					if (mode != null && mode.equalsIgnoreCase("WMI")) {
						// "timedout" is removed from outputs so that only command outputs remain
						// for category parsing.
						vbScriptTimedout = Boolean.valueOf((String)outputs.remove("timedout")).booleanValue();
						AMLog.debug("HOSTRESOURCE:"+resourceName+":\t\tvbScriptTimedout::::"+vbScriptTimedout);

                        try {
                            Vector NetworkInterface = getNetworkInterfaceWMI(outputs);
                            if (NetworkInterface != null && NetworkInterface.size() > 0) {
                                getNetworkInterface(NetworkInterface, resourceid, hostProps, hostDls, dcStartTime, hostErrorMsg);
                            }
                            if(isNetAdapterEnabled){
                            	List<List<String>> networkAdapter = getNetworkAdapterWMI(outputs);
                            	if(networkAdapter != null && networkAdapter.size() > 0){
                            		getNetworkAdapter(networkAdapter, resourceid, hostProps, dcStartTime, hostErrorMsg);
                            	}
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String strUptimeOutput = null;
                    boolean isServerRestarted = false;
                    HashMap diskIOMoreAttrbs = null;
                    Vector outputForDiskIO = null;
                    
                    Vector collectedData = new Vector();
        			Vector tempCollectData = new Vector();
        			Vector dataToInsert = new Vector();
        			Vector removedCmd = new Vector();
    			  //Added the code to parse Process

                    Enumeration en = categoryVector.elements();
                        
                    // Process categories: each search object's command output becomes one
                    // ApplnData. Categories with no process list, or whose first entry is not a
                    // process id, are skipped here and handled in the category loop below.
                    while(en.hasMoreElements()){
                        String catId = (String)en.nextElement();
                        String processId = null;
                        Vector processList = getProcessList(catId);
                        Vector searchObjects = null;
                        ApplnData processApplnData = null;
                        
                        if(processList == null){//For non process categories
                            continue ;
                        }
                        else
                        {
                            processId = (String)processList.elementAt(0);
                            
                            if(hrUtil.isProcessId(processId)){
                                
                                searchObjects = hrUtil.getSearchObjects(osType,processId,processList);
                                Enumeration sobjs = searchObjects.elements();
    							
                                while(sobjs.hasMoreElements()){//Search Objects For Every Process
                                    
                                    SearchObject so = (SearchObject)sobjs.nextElement();
    									String cmd = so.getCommand();
                                    Vector outputForProcess = (Vector)outputs.get(cmd);
                                    removedCmd.add(processId);
                                    
                                    processApplnData = getApplnForProcess(so,outputForProcess, configProps);
                                    if (processApplnData != null) {
                                       int i = 0;
                                       collectedData.add(processApplnData);
                                    }
                                }
                            }
                            else{
                                continue ;
                            }
                        }	
                    }// end While
						
					// Categories whose key starts with a process id already handled above are
					// dropped. This keeps the per-category loop below from parsing them again.
					Enumeration en1 = catIdVsCmd.keys();
					while(en1.hasMoreElements()){
						String cats = (String) en1.nextElement();
						Enumeration enPro = removedCmd.elements();
						while(enPro.hasMoreElements()){
							String id = (String) enPro.nextElement();
							if(cats.startsWith(id)){
								catIdVsCmd.remove(cats);
							}
						}
					}
                    processcmd = catIdVsCmd.getProperty("Process");//No I18N
                    Vector processVector = new Vector();
                    Vector processVectorClone = null;
                    try{
                        // A copy of the raw process output is kept for checkProcessIsRunning at
                        // the end. It stays separate from the vector handed to per-entity parsing.
                        if(processcmd != null  && outputs!= null && outputs.containsKey(processcmd)){
                            processVector = (Vector)outputs.get(processcmd);
                            processVectorClone = (Vector)processVector.clone();
                        }
                    }catch(Exception e){
                    e.printStackTrace();
                    }
					String seviceCmd = catIdVsCmd.getProperty("Services");//No I18N
					if(mode != null && mode.equalsIgnoreCase("WMI") && seviceCmd != null){
					    try{
					        Vector serviceVector = (Vector)outputs.get(seviceCmd);
        					boolean isServicesRunning = true;
        					Vector serviesrunning = new Vector();
        					// The first two lines of the services output are skipped. Each
        					// remaining line must have at least three tab-separated fields, e.g.
        					// "a\tb\tc". Lines with fewer are logged and skipped.
        					for(int i=2;i<serviceVector.size();i++) {
        						Vector v = new Vector();
        						String serviceEntry = (String) serviceVector.elementAt(i);
        						serviceEntry = serviceEntry.trim();
        						try{
									StringTokenizer tok = new StringTokenizer(serviceEntry,"\t");
        							v.add(tok.nextToken());
        							v.add(tok.nextToken());
									v.add(tok.nextToken());
									serviesrunning.add(v);
        						}catch(Exception e){
									e.printStackTrace();
        						}
        					}
							AMLog.debug("HOSTRESOURCE : getCollectedData METHOD : list of servicesrunning vector ====>for the resource id ====>"+resourceid+" ====>"+serviesrunning);
        					try{
        					    // If no service line parsed, the running check is skipped, so no
        					    // service is judged from empty output.
        					    if(serviesrunning.size() == 0){
        					        isServicesRunning = false;
        					    }
        					}catch(Exception ex){
        					    ex.printStackTrace();
        					}
        					if(isServicesRunning) {
								checkServicesIsRunning(resourceid,configuredservices,serviesrunning,dcStartTime);
            					AMLog.debug("HOSTRESOURCE : services.vbs output parsed");
        					}
    					}catch(Exception e){
							e.printStackTrace();
    					}
					}
					// aixCpuUtilFromLpar stays -1 unless AIX lparstat output was read. It is
					// passed to every entity parse below.
					long aixCpuUtilFromLpar = -1;
					try {
					if (osType.equalsIgnoreCase("AIX")) { //No i18n 	
						if (!DBUtil.getGlobalConfigValueasBoolean("am.aix.lparstat.disable")) { //No i18n  
							String lparCmd = catIdVsCmd.getProperty("LPAR");//No I18N
        					Vector lparstatOutput = (Vector)outputs.get(lparCmd);
							aixCpuUtilFromLpar = getAIXCPUUtilization(lparstatOutput, configProps.getProperty("resourceName"));						
						}
						else {
							AMLog.debug("HOSTRESOURCE: Lpar stat command output disabled for "+resourceName);			
						}
					}
    				} catch(Exception ex) {
							AMLog.info("HOSTREOURCE: Exception while getting AIX lparstat command output......");
    				}
				// On SUN, zone data is added to the memory category before parsing.
				if(osType.equalsIgnoreCase("sun")){
					HostUtil.appendZoneDataToMemoryCategory(catIdVsCmd,outputs);
				}
                    Enumeration en2 = catIdVsCmd.keys();
					while(en2.hasMoreElements()){
						String categoryId 	= (String) en2.nextElement(); 
						String cmd 	= (String) catIdVsCmd.get(categoryId);
						Vector outputForCmd = (Vector)outputs.get(cmd);
						
						// The custom-message values are computed once per poll, from the first
						// memory MB command that matches.
						if(!valueStatus && categoryId.equals("Memory Utilization-MB") && (cmd.contains("echo MEMUTIL_CMD_OP") || cmd.contains("memory.vbs"))) {
						    getRealTimeValuesForCustomMessage(outputs, osType, categoryId, resourceid, cmd);
						    valueStatus = true;
						}
						
						boolean isSelfMonitoringEnabled = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
						// With self monitoring on, a category with no output is skipped. For CPU,
						// Memory and Disk Utilization, the first word of the category (e.g. "CPU")
						// is also noted, and this later raises error type 13. With self monitoring
						// off, empty output still goes to the parsers.
						if((outputForCmd == null || outputForCmd.size() == 0) && isSelfMonitoringEnabled){
								if(categoryId.equals("CPU Utilization")||categoryId.equals("Memory Utilization")||categoryId.equals("Disk Utilization") ){
								noDataAttributes.append(categoryId.substring(0,categoryId.indexOf(" "))).append(",");
								}
				                continue;
						}
                	           
                	           if(categoryId.equalsIgnoreCase("Zone Server Utilization")){
                	           	continue;
                	           }
                	           
                        if(categoryId.equalsIgnoreCase("CPU Core Utilization")){
                           HashMap cpuCoreDetails = HostAttrbOutputParser.parse(resourceid, osType, "CpuCoreUsage", mode, outputForCmd);
                           if(cpuCoreDetails != null && cpuCoreDetails.size() != 0){
							   HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"), "CpuCoreUsage", cpuCoreDetails, configProps.getProperty("dcTime")); 
                           }
                           continue;
		           }
                	           
                	           if(categoryId.equalsIgnoreCase("System Uptime")){
				   HashMap uptimeResultMap = HostAttrbOutputParser.parse(resourceid, osType, "System_Uptime", mode, outputForCmd);								
    				   if(uptimeResultMap!= null && uptimeResultMap.size() != 0){
    					   strUptimeOutput = (String)uptimeResultMap.get("System_Uptime");
    					   isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceid, strUptimeOutput,dcStartTime);
    				   }
                	           		continue;
                	           }
                	           
			                  	if(categoryId.equalsIgnoreCase("Win Physical Disk Stats")) {
									HashMap winPhysDiskDetails = HostAttrbOutputParser.parse(resourceid, osType, "WinPhysDiskStats", mode, outputForCmd);
									if(winPhysDiskDetails != null && winPhysDiskDetails.size() != 0){
										HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"), "WinPhysDiskStats", winPhysDiskDetails, configProps.getProperty("dcTime"));
									}
									continue;
								} 
								
								// Solaris memory output is reduced through the zones filter before
								// entity parsing.
								if (osType.equalsIgnoreCase("SUN") && (categoryId.equalsIgnoreCase("Memory Utilization") || categoryId.equalsIgnoreCase("Memory Utilization-MB")))
								{
									outputForCmd = getSolarisZonesOutput(outputForCmd);
								}
								
								boolean diskIOExAttrbsSupportedOS = false;
								diskIOExAttrbsSupportedOS = (osType.equalsIgnoreCase("Linux") || osType.equalsIgnoreCase("SUN") || osType.equalsIgnoreCase("AIX"));
								// Linux, SUN and AIX Disk IO output holds two blocks split by the
								// marker line. With the marker at index 4 of 10 lines, lines 0-3
								// stay as the regular output and lines 5-9 go to the extended
								// parser. If the marker is missing or is the first line, the
								// output is left whole and outputForDiskIO stays null.
								if (diskIOExAttrbsSupportedOS && categoryId.equals("Disk IO Stats")) {
									Vector cloneObj = (Vector) outputForCmd.clone();
									int size = cloneObj.size();
									int fromIndex = 0;
									int endIndex = -1;
									for (int i = 0; i < size; i++) {
										String line = (String) cloneObj.get(i);
										if (line.startsWith("-----DISK_EXTENDED_STATS-----")) {
											endIndex = i;
											break;
										}
									}
									AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  fromIndex=========>"+fromIndex+"     endIndex=======>"+endIndex);
									if (fromIndex < endIndex) {
										outputForCmd = new Vector(cloneObj.subList(fromIndex, endIndex));
										outputForDiskIO = new Vector(cloneObj.subList(endIndex+1, size));
										AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  outputForDiskIO=========>"+outputForDiskIO);

									}
								}

                	           
                	           Vector entityobjectsList     =	hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
	                    		if(entityobjectsList!=null){
	                    
								Enumeration entityList = entityobjectsList.elements();
								while(entityList.hasMoreElements()) {
									EntityObject entityObj = (EntityObject) entityList.nextElement();
									try {
										// These two entities come only from the extended stats
										// added below. Parsing them from the regular output as
										// well would record them twice.
										if (entityObj.getCategory().equals("Disk IO Stats")
											&& (entityObj.getEntityId().equals("PercentDiskTime") || entityObj.getEntityId().equals("AvgDiskQueueLength"))) {
											// PercentDiskTime and AvgDiskQueueLength are added from the extended disk stats below
											continue;
										}

										Vector cData = processOutputAndGetApplnDataForEntity(entityObj,outputForCmd,configProps,resourceid,processVector,hpuxMemory,aixCpuUtilFromLpar);
										// adding the more os specific disk io stats like %DiskTime & AvgDiskQueueLength
										if (diskIOExAttrbsSupportedOS && entityObj.getCategory().equals("Disk IO Stats") && diskIOMoreAttrbs == null) {
											diskIOMoreAttrbs = HostAttrbOutputParser.parse(resourceid, osType, "DiskIOStatsMoreAttrb", mode, outputForDiskIO);
											if (diskIOMoreAttrbs != null && diskIOMoreAttrbs.size() > 0) {
												int size = cData.size();
												for (int i=0; i<size; i++) {
													ApplnData tmpData = (ApplnData) cData.elementAt(i);
													String entity = tmpData.getProperties().getProperty("entity");
													String disk = entity.substring(entity.indexOf("-")+1);
													HashMap hmap = (HashMap) diskIOMoreAttrbs.get(disk);
													if (hmap != null && hmap.size() > 0) {
														String newEntity = "PercentDiskTime";
														long value = -1;
														Long obj = (Long) hmap.get(newEntity);
														value = (obj != null) ? (obj.longValue()):value;
														newEntity = newEntity + "-" + disk;
														HostDataCollected diskIODC = new HostDataCollected();
														diskIODC.setEntity(newEntity);
														diskIODC.setCurValue(value);
														diskIODC.setCategory(entityObj.getCategory());
														diskIODC.setResourceName(resourceName);
														diskIODC.setComponentName(configProps.getProperty("componentName"));
														diskIODC.setCollectionTime(dcStartTime);
														cData.add(diskIODC);
														newEntity = "AvgDiskQueueLength";
														obj = (Long) hmap.get(newEntity);
														value = (obj != null) ? (obj.longValue()):-1;
														newEntity = newEntity + "-" + disk;
														diskIODC = new HostDataCollected();
														diskIODC.setEntity(newEntity);
														diskIODC.setCurValue(value);
														diskIODC.setCategory(entityObj.getCategory());
														diskIODC.setResourceName(resourceName);
														diskIODC.setComponentName(configProps.getProperty("componentName"));
														diskIODC.setCollectionTime(dcStartTime);
														cData.add(diskIODC);
													}
												}
											}
										}
										AMLog.info("HOSTRESOURCES : GetCollectedData Method : The cData Vector from the processOutputAndGetApplnDataForEntity method is ================>For resourcename is ====>"+resourceName+"=========>" +cData);
										for(int i=0; i < cData.size();i++){
    										ApplnData tmpData = (ApplnData)cData.elementAt(i);
    										AMLog.info("HOSTRESOURCES : GetCollectedData Method : The properties in cData Vector  from the processOutputAndGetApplnDataForEntity method is ================>For resourcename is ====>"+resourceName+"=========>" +tmpData.getProperties());

										}

				                    // For HP-UX and HP-TRU64, memory records are also collected in
				                    // tempCollectData, where total memory is derived from them
				                    // below.
				                    if ((configProps.getProperty("resourceType").equals("HP-UX") || configProps.getProperty("resourceType").equals("HP-TRU64"))
										&& (entityObj.getCategory().equals("Memory Utilization")||entityObj.getCategory().equals("Memory Utilization-MB"))){
											for(int i=0; i < cData.size();i++){
												tempCollectData.add(cData.elementAt(i));
											}
                        		}
				                    
										for(int i=0; i < cData.size();i++){
											tempCollectData.add(cData.elementAt(i));
											dataToInsert.add(cData.elementAt(i));
										}

									}catch(Exception e){
										e.printStackTrace();
									}
								}//End While
                    			}//End If
					}// end While 


        diskIOMoreAttrbs = null;
                    outputForDiskIO = null;
                    
        //for scriptExecutionTime on Windows
        long scriptExecutionTime = -1;
        // scriptExecutionTime is present only in Windows script output. It stays -1 otherwise.
        if(outputs.containsKey("scriptExecutionTime"))
             scriptExecutionTime = (Long) outputs.get("scriptExecutionTime");
        
                    String messgaeToMail = null;
					boolean showRestartAlert = HostUtil.showAlertInError("RESTART_ALERT");
                    if(showRestartAlert){
						if(strUptimeOutput != null && strUptimeOutput.trim().length() != 0 && !strUptimeOutput.equals("-")) {
						long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
						messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcStartTime, currUptime, isServerRestarted, configObj.getPollInterval(),scriptExecutionTime,resourceName);
                        }
                    }else{
                        messgaeToMail = null;
                    }
					HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
					String polled = (String)confInfoPolling.get(Integer.toString(resourceid));
					if (polled == null || polled.equals("0") || isServerRestarted) {
						Properties configInfoProps = new Properties();
						configInfoProps.putAll(hostProps);
						configInfoProps.setProperty("dcTime",Long.toString(dcStartTime));
						configInfoProps.setProperty("resourceId",Integer.toString(resourceid));
						HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
						cfInfoCollThread.start();
						confInfoPolling.put(Integer.toString(resourceid), "1");
                    }
                    if(mode != null && mode.equalsIgnoreCase("WMI")){
                		boolean performdatacollection = false;
                		long startcollection = System.currentTimeMillis();
                		// Event logs are read only in WMI mode, and only when STATUS is "1".
                		if(!"".equals(resProps.getProperty("STATUS")) && "1".equals(resProps.getProperty("STATUS"))) {
                			performdatacollection = true;
                		}
                		if(performdatacollection){		
		                  //check if the host has been running past 5 mins and get eventlogs	
						ResultSet res = null;

                		AMConnectionPool 
                		.getInstance();
		                // The event-log window is the number of seconds since the last
		                // HostCpuMemDataCollected row for this resource. A row 120000 ms old gives
		                // 120. The window is 300 when no row exists or the query fails.
		                long intervalinsec = 300;
						// The resource id is an int, so it is appended to the query as a number.
						String query = "SELECT MAX(COLLECTIONTIME) FROM HostCpuMemDataCollected WHERE RESOURCEID=" + resourceid;
						long lastcollectiontime = 1;
						long currentTimeinMillis = 1;
						try {
							res = AMConnectionPool.executeQueryStmt(query);
							if (res.first()) {
								lastcollectiontime = res.getLong(1);
								if(lastcollectiontime != 0){
								currentTimeinMillis = System.currentTimeMillis();
								intervalinsec = (currentTimeinMillis - lastcollectiontime)/1000;
								}else{
								intervalinsec = 300; 
								}
							}else {
								intervalinsec = 300;
							}
			            }catch (Exception e) {
							e.printStackTrace();
			            }finally{
							try{
								if(res != null)
									AMConnectionPool.closeStatement(res);
							}catch (Exception e) {
							}
			            }
						List eventlist = null;
		            try {
		                EventLogUtil eventLogUtil = new EventLogUtil();
		            	ArrayList matchedruleprops = AMAttributesCache.getMatchedRulesNew(resourceid,osType);
		                HashMap<String,Integer> matchrulecounts = (HashMap<String,Integer>)matchedruleprops.get(1);
		                HashMap<String, ArrayList> mappedRules = (HashMap<String,ArrayList>)matchedruleprops.get(0);
		                // The last and current collection times are appended after the mapped
		                // rules and rule counts that matchEventLogs receives. Events are fetched
		                // only when at least one rule count exists.
		                matchedruleprops.add(lastcollectiontime);
		                matchedruleprops.add(currentTimeinMillis);
		                if(matchrulecounts.size() > 0){	
							eventlist = eventLogUtil.getEventsAsList(hostProps, intervalinsec, mappedRules);
		                     // reversing the list to get the latest events at the bottom of eventlist.
		                    Collections.reverse(eventlist);
		                    eventLogUtil.matchEventLogs(eventlist,matchedruleprops,resourceid,dcStartTime,osType);
							}  
		                if(eventlist != null){
							AMLog.debug("HOSTRESOURCE: "+resourceName+": Eventlog for host took "+(System.currentTimeMillis()-startcollection)+" Milli Seconds and no. of events are "+eventlist.size());
			          }else{
							AMLog.debug("HOSTRESOURCE: "+resourceName+": Eventlog for host took "+(System.currentTimeMillis()-startcollection)+" Milli Seconds and some problem in getting Events");

			         }
		        } catch (Exception e) {
		        	e.printStackTrace();    
		        }
		         
		     }
		   }
		  // Scheduled tasks are requested for every mode that reaches this point.
		  ScheduledTasksUtil.getScheduledTasks(hostProps, Integer.toString(resourceid), dcStartTime, hostErrorMsg);
		  
                    String resType = configProps.getProperty("resourceType");
		            parseAndInsertIntoHostTables(configProps.getProperty("dcTime"),resourceid, dataToInsert, resourceName, resType, configObj.getPollInterval(), disks);
    				if(printInvalidDisks && catIdVsCmd != null)
                    {
    				    String diskCmd = catIdVsCmd.getProperty("Disk Utilization");
        				StartUtil.printStr("HOSTRESOURCE:"+resourceName+":Invalid disks list::::"+outputs.get(diskCmd));
                    }
                    if(disks.size()!=0){//Checking for the Invalid Disks
    					checkForDisk(resourceid,disks,resourceName,dcStartTime,hostErrorMsg);
    				}
    				alreadyconfigured.put(resourceName,resourceName);
					// The returned array holds only the process ApplnData built above. Other
					// categories are stored through parseAndInsertIntoHostTables. Null entries are
					// left as null slots.
					ApplnData[] data = new ApplnData[collectedData.size()];
                    	double total_memory = 0.0;
                    	double available_memory = 0.0;
                    	double available_memory_percentage = 0.0;
					for (int i=0; i<collectedData.size(); i++) {
						ApplnData tmpData = (ApplnData) collectedData.elementAt(i);
                        	if(tmpData != null){
							data[i] = tmpData;
                        	}
                        }

					// On HP-UX and HP-TRU64 the total is derived from the two
					// PhysicalMemUtilization readings: the MB value and the percentage. For
					// example, 2048 MB at 25 gives 2048*1024*1024*100/25 = 8589934592 bytes. When
					// no MB value was found, total_memory stays 0.0.
					for(int i=0; i < tempCollectData.size();i++){
						ApplnData tmpData = (ApplnData)tempCollectData.elementAt(i);
                        	if(tmpData != null && (osType.equals("HP-UX") || osType.equals("HP-TRU64"))){
                            	if(tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization") && tmpData.getProperties().getProperty("category").equals("Memory Utilization")){
                                	available_memory_percentage = Double.parseDouble((String)tmpData.getProperties().get("curValue"));
                            	}
                            	if(tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization") && tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")){
                                	available_memory = Double.parseDouble((String)tmpData.getProperties().get("curValue"));
                            	}
                        	}
					}
                    	
                    	if(available_memory != 0)
                    	{
                        		total_memory = (available_memory *1024*1024*100)/available_memory_percentage;
                    	}

                    // The process check uses the copy taken before parsing. That copy is null when
                    // no process output was present.
                    if(configuredprocesses.size() > 0) {
                        try {
                        		Vector outputForProcess = processVectorClone;
                            int numOfProcessors = HostUtil.getNumberOfProcessor(osType,outputForProcess);
                    	    	checkProcessIsRunning(configuredprocesses,outputForProcess,dcStartTime,osType,total_memory,resourceid,numOfProcessors,mode,hostErrorMsg,configObj.getPollInterval(),scriptExecutionTime);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }
                    int health = 5;
					if(showRestartAlert && isServerRestarted && messgaeToMail != null) {
						int idx = messgaeToMail.indexOf("#");
						String downtime = messgaeToMail.substring(0,idx);
						String uptime = messgaeToMail.substring(idx+1,messgaeToMail.length());
						downtime = FormatUtil.formatDT(downtime);
						uptime = FormatUtil.formatDT(uptime);
						messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae",new String[]{downtime,uptime});
                        if(hostErrorMsg.length() == 0){
                        	hostErrorMsg.append(messgaeToMail);
                        }else{
	                        StringBuffer buff = new StringBuffer();
	                        buff.append(FormatUtil.getString(hostErrorMsg.toString()));
	                        buff.append(" , ");
	                        buff.append(messgaeToMail);
	                        hostErrorMsg.delete(0, hostErrorMsg.length());
	                        hostErrorMsg.append(buff.toString());
	                        buff.delete(0, buff.length());
	                        buff = null;
                        }
                    }

                try{
                    hostProps.setProperty("resourceId", String.valueOf(resourceid));
                    hostProps.setProperty("dcTime", Long.toString(dcStartTime));
                    HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
                    JSONObject hardwareData =hwDC.collectData();
                    int manufacturer = hwDC.manufacturer;
                    AMLog.info("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData);
                    HostHardwareInfoUpdate hardwareUpdate = new HostHardwareInfoUpdate();
                    hardwareUpdate.update(hostProps,hardwareData,manufacturer);
                }catch(Exception ex){
                  ex.printStackTrace();
                }
                    // No-data categories (type 13) take precedence over a WMI script timeout (type
                    // 14). The trailing comma is dropped, so "CPU,Memory," becomes "CPU,Memory".
                    // Clearing resetErrCache keeps the recorded error types for this poll.
                    if((noDataAttributes.length() > 0) || vbScriptTimedout){
                    	resetErrCache = false;
                    	int errorType = -1;
                        if(noDataAttributes.length() > 0){
	                        noDataAttributes.deleteCharAt(noDataAttributes.lastIndexOf(","));
	                        errorType = HostUtil.NO_DATA_AVAILABLE;
	                    	error_message =	FormatUtil.getString("am.host.datacollection.no.data.attribute.text",new String[]{noDataAttributes.toString(),mode});
						}else if(vbScriptTimedout){
							errorType = HostUtil.VBSCRIPT_TIMED_OUT;
	                    	error_message =	FormatUtil.getString("am.host.wmi.datacollection.script.running.slow.text");
                    		}
                    	// The error is shown, and success is withheld, only when
                    	// applyErrorToServerHealth returns true.
                    	boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,errorType,error_message);
                    	if(applyErrorToHealth) {
                    		dcsuccess = false;
                    		if(hostErrorMsg.length() > 0){
                            hostErrorMsg.append("<BR>");
                    		}
                    		error_type = "error";
                    		hostErrorMsg.append(error_message);
                    	}
                    }
			AMLog.debug("HOSTRESOURCE:"+resourceName+":\t\tdcsuccess::::"+dcsuccess+"\t\tresetErrCache::::"+resetErrCache);
			AMThresholdApplier apply = new AMThresholdApplier();
                    // Error types are cleared only when neither no-data nor a timeout was found
                    // this poll.
                    if(resetErrCache){
                    	HostUtil.removeAllErrorType(resourceid);
                    }
                    // When no error was applied, the poll is reported as success even if host
                    // messages exist. Those messages still set attribute 721 to severity 1.
                    if(dcsuccess) {
						error_type = "information";
						error_message = "am.datacollection.success";
					}
				    if(hostErrorMsg.length() == 0){
                			apply.applyThreshold(resourceid, 721, 5L , dcStartTime, FormatUtil.getString("am.datacollection.success") + "<br>");
		            }else{
                			apply.applyThreshold(resourceid, 721, 1L , dcStartTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
            		}
                		AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                		int resHealthAttrId = getAttributeId("Health",osType);
					    health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                		if(health==-1){
                        	health = 5;
                		}
					    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                		// Here availability is 1 after a ping success, or the threshold severity
                		// after a port test.
                		if(availability==5){
                    		updateErrorMsg(dcErrors,hostDls);
						}
		            	long dcEndTime = System.currentTimeMillis();
						AMLog.debug("HOSTRESOURCE:"+resourceName+": of type "+osType+"  DataCollection started @ "+FormatUtil.formatDT(""+dcStartTime)+" completed @"+FormatUtil.formatDT(""+dcEndTime)+" and took "+(dcEndTime-dcStartTime)+" ms");
        		return data;
                }}else{
                	AMLog.debug("No data present for this resource : "+resourceName+" hence DC not done.");
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }finally{
        	try{
        		Constants.updateErrors(resourceid,error_type,error_message,dcStartTime,nextpoll,-1,dcStartTime);
                if(removeDcTimeCache){
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                }else{
                	long dcTimeinMilliSecs = System.currentTimeMillis() - dcStartTime;
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs);
                }
        	}catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

	/**
	 * Adds the child processes of the given resource to the maintenance cache.
	 */
	private void addChildResourcesToMaintenanceCache (int resourceid)	{


		ResultSet rs = null;

		try
		{
			// Only children of type 'Process' are added.
			rs = AMConnectionPool.executeQueryStmt ( "SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID="+ resourceid+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Process' " );

			while ( rs.next() )
			{
				String resID = rs.getString("RESOURCEID");			
				// Null or empty ids are skipped.
				if ( resID!=null && !resID.equals("") ) {
					AMAttributesCache.resourcesGoneIntoMaintenance.add(resID);
				}
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( rs != null ) AMConnectionPool.closeResultSet(rs);
		}


}


	//This method looks up the disks of the host resource to find out if any of them are missing from the collected disks.
	public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long timeAtDataStarted) {
		checkForDisk(resourceid,disks,resourceName,timeAtDataStarted,new StringBuffer());
	}

	//This method looks up the disks of the host resource to find out if any of them are missing from the collected disks.
	//Missing disks are deleted or reported as removed.
	public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long timeAtDataStarted,StringBuffer hostErrorMsg) {
		try {
			ResultSet rs = null ;
			boolean isNetMapDriveMonDisabled = false;
			boolean isMountPointMonDisabled = false;
			String delDisk = AMAutomaticPortChanger.getHostDiskDel();
			String s1 = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
			if(s1 != null){
				// A null setting leaves both flags false, so network mapped drives and mount
				// points are then handled like any other disk.
				if(s1.indexOf("NETWORK") == -1){				//Network mapped drive monitoring is disabled
					isNetMapDriveMonDisabled = true;
				}
				if(s1.indexOf("MOUNT") == -1){					//Mount point monitoring is disabled
					isMountPointMonDisabled = true;
				}
			}
			ArrayList<String> removeAlerts = new ArrayList<String>();
			HashMap<Integer,String> missedDisks = new HashMap<Integer,String>();
			ArrayList<Integer> netMapDriveIds = HostUtil.getNetworkMappedDrivesId(resourceid);
			ArrayList<Integer> mountPointDriveIds = HostUtil.getMountPointDrivesId(resourceid);
			try {
				AMConnectionPool.getInstance();
				String diskQry = "select PARENTID,CHILDID,RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+
				" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='Disk'";
				rs=AMConnectionPool.executeQueryStmt(diskQry);

				String configuredPollCount = DBUtil.getServerConfigValue("am.host.disk.delete.consecutivePollingCount");
				configuredPollCount = ((configuredPollCount != null) && (configuredPollCount.trim().length() != 0)) ? configuredPollCount : "0";
				while(rs.next()){
					String resName = rs.getString("RESOURCENAME");
					int diskID = rs.getInt("CHILDID");
					String diskName = "";
					// The disk name is the part of RESOURCENAME after the first colon. A name
					// without a colon is compared as the empty string.
					if(resName.indexOf(":") != -1){
						diskName = resName.substring(resName.indexOf(":")+1);
					}
					// With a configured count of 0, a disk missing from this poll is treated as
					// removed at once. Otherwise the first miss stores 1, and later misses count
					// up until the configured value is reached. With 3, the third consecutive miss
					// reaches 3 and the disk is removed.
					if(!disks.contains(diskName.trim()) && (Integer.parseInt(configuredPollCount) == 0)) { //No-I18N
						missedDisks.put(diskID,resName);
					}
					else if(!disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
						int pollCount = (Integer)missingDisksPollCount.get(diskID);
						pollCount++;
						if(pollCount >= Integer.parseInt(configuredPollCount)){
							AMLog.debug("("+resourceid+") :: Configured Poll count reached for the Disk("+diskName+")");
							missedDisks.put(diskID,resName);
						}
						else{
							AMLog.debug("("+resourceid+") :: Poll count for the missed disk("+diskName+") is "+pollCount);
							missingDisksPollCount.put(diskID, pollCount);
						}
					}
					else if(!disks.contains(diskName.trim()) && !missingDisksPollCount.containsKey(diskID)){
						AMLog.debug("("+resourceid+") :: Disk("+diskName+") is missed.");
						missingDisksPollCount.put(diskID, 1);
					}
					else if(disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
						AMLog.debug("("+resourceid+") :: Disk("+diskName+") has come back.");
						missingDisksPollCount.remove(diskID);
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			// The caller's disk list is always emptied here, even when the query above failed.
			disks.clear();
			// if none of the exisitng disk's are missing return control to the caller
			if(missedDisks.size() ==0){
				return;
			}
             AMLog.debug("HOSTRESOURCE: DATACOLLECTION: Missed disk for server "+resourceName+" is "+missedDisks);
			// A separator is added only when earlier text is already in the message.
			if(hostErrorMsg.length() > 1){
				hostErrorMsg.append(" , ");
        	}
			boolean showDiskRemovedAlert = HostUtil.showAlertInError("DISK_REMOVED_ALERT");
			String diskNames = "";
			Iterator<Integer> itr = missedDisks.keySet().iterator();
			while (itr.hasNext()) {
				int diskId = itr.next();
				String strDiskId = String.valueOf(diskId);
				String diskName = missedDisks.get(diskId);
				// Network mapped drives and mount points whose monitoring type is turned off are
				// always deleted, whatever the host disk delete setting is. No removal alert is
				// raised for them.
				if(netMapDriveIds != null && netMapDriveIds.contains(diskId) && isNetMapDriveMonDisabled){
					DataCollectionControllerUtil.deleteChild(strDiskId);
					HostUtil.deleteResourceId(diskName);
				}
				else if(mountPointDriveIds != null && mountPointDriveIds.contains(diskId) && isMountPointMonDisabled){
					DataCollectionControllerUtil.deleteChild(strDiskId);
					HostUtil.deleteResourceId(diskName);
				}
				else {

			    	// Other missing disks are deleted only when the host disk delete setting is
			    	// "true". On a managed server the id is also recorded in the delete details
			    	// file first.
			    	if (delDisk.equals("true")) {
						writeIntoFile(strDiskId);
						DataCollectionControllerUtil.deleteChild(String.valueOf(diskId));
				    	HostUtil.deleteResourceId(diskName);
			   		}
					if(showDiskRemovedAlert)
					{
						boolean ignore_disk = false;
						// For the alert text the name is cut after the first colon and then after
						// the first hyphen.
						diskName = diskName.substring(diskName.indexOf(":")+1);
						int idx = diskName.indexOf("-");
						if(idx != -1){
							diskName = diskName.substring(idx+1);
						}
						for(int i=0; i<this.ignoreDisks.size(); i++){
							String disk = (String)this.ignoreDisks.get(i);
							if(diskName.toUpperCase().startsWith(disk.toUpperCase())){
								ignore_disk = true;
								AMLog.debug("HostResourceMonitor ::  RESOURCENAME :: "+resourceName+ "  RESOURCEID :: "+resourceid+" :: Ignoring Disk from ShowDiskRemovedAlert :: " + diskName + " because it starts with disk : " + disk);
								break;
							}
						}
						// Ignored disks still have their alerts cleared; they are only left out of
						// the removed text.
						removeAlerts.add(strDiskId);
						if(!ignore_disk){
							if(diskNames != null && (!"".equals(diskNames))) {
								diskNames += (" , "+diskName);
							}else {
								diskNames = diskName;
							}
						}
				    }
				}
			}
			if(showDiskRemovedAlert && (!"".equals(diskNames))){
				hostErrorMsg.append(FormatUtil.getString("am.webclient.server.disk.removed.text",new String[]{diskNames}));
			}
			StartUtil.printStr("remove Alerts For Disk::::" +removeAlerts);
			HostUtil.removeDiskAlerts(removeAlerts);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//Method to write the diskid into the configuration file to delete it.
	private void writeIntoFile(String resourceid) {
		// Only a managed server records deleted disk ids.
		if(EnterpriseUtil.isManagedServer())
		{
		try{
			File commands=new File(EnterpriseUtil.deleteDetailsFilePath);
			// Creating the file first means the load below finds a file on first use.
			commands.createNewFile();
			Properties prop = new Properties();
			try{
				try (FileInputStream in = new FileInputStream(commands)) { prop.load(in); }
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			String id = "";
			//If the deleteMonitorsKey has been entered in configuration file before, then get the id details.
			if(prop.containsKey(EnterpriseUtil.deleteMonitorsKey))
			{
				id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey)+",";		//Get all the resources which are already entered.
			}
			//Form the resource ids string.
			id=id+resourceid+",";
			prop.setProperty(EnterpriseUtil.deleteMonitorsKey,id.substring(0,id.length()-1));

			//Put the updated properties in the file now.
			prop.store(new FileOutputStream(commands),"");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		}
	}

	public Vector getNetworkInterfaceWMI(Hashtable output){
		  Vector networkinterfaceVector=new Vector();
		  try
		  {
				// The script output is read as a bracketed, comma-separated list. The first two
				// entries are skipped, and each remaining entry holds tab-separated fields.
				Object netinterfaceObject=output.get("NetworkInterface.vbs");
				String netinterfaceString=netinterfaceObject.toString();

				netinterfaceString=netinterfaceString.replace("[","");
				netinterfaceString=netinterfaceString.replace("]","");
				String[] NetInterface=netinterfaceString.split(",");
				for(int i=2;i<NetInterface.length;i++)
				{
					ArrayList temp=new ArrayList();
					String[]netinterfaceSplit=NetInterface[i].split("\t");
					for(int j=0;j<netinterfaceSplit.length;j++)
					 {
						 if(netinterfaceSplit[j]!= null &&!netinterfaceSplit[j].equals("")){
							 temp.add(removeSpecialChar(netinterfaceSplit[j]));
						 }
						 else{
							 // Empty fields become "-1", so each row keeps its column positions.
							 temp.add("-1");
						 }

					 }
					// Every interface row gets "1" as its last field.
					temp.add("1");
					String interfaceName = (String) temp.get(0);
					// Interfaces whose name contains "Loopback" or "loopback" are left out.
					if(!interfaceName.contains("Loopback") && !interfaceName.contains("loopback")){
						networkinterfaceVector.add(temp);
					}
				}
		  }
		  catch(Exception e)
		  {
				e.printStackTrace();
		  }
		  return networkinterfaceVector;
	}

	public List<List<String>> getNetworkAdapterWMI(Hashtable output){
		List<List<String>> networkAdapterList= new ArrayList<List<String>>();
		  try
		  {
				Object netAdapterObject = output.get("NetworkAdapter.vbs");
				String netAdapterString = netAdapterObject.toString();

				netAdapterString = netAdapterString.replace("[","");
				netAdapterString = netAdapterString.replace("]","");
				String[] NetAdapter=netAdapterString.split(",");
				// Parsed like the network interface output, but fields are trimmed and nothing is
				// appended or filtered.
				for(int i=2;i<NetAdapter.length;i++)
				{
					List<String> temp=new ArrayList<String>();
					String[]netinterfaceSplit=NetAdapter[i].split("\t");
					for(int j=0;j<netinterfaceSplit.length;j++)
					 {
						 if(netinterfaceSplit[j]!= null &&!netinterfaceSplit[j].equals("")){
							 temp.add(removeSpecialChar(netinterfaceSplit[j]).trim());
						 }
						 else{
							 temp.add("-1");
						 }

					 }
					String adapterName = temp.get(0);
					networkAdapterList.add(temp);
				}
		  }
		  catch(Exception e)
		  {
				e.printStackTrace();
		  }
		  return networkAdapterList;
	}

	 //Replaces single quotes with spaces and cuts the string at the first control or high Latin-1 character.
	 private static String removeSpecialChar(String tempStr) {
			StringBuffer sbf=new StringBuffer();
			try
			{
				for (int j = 0; j < tempStr.length(); j++)
				{
				if(tempStr.charAt(j)=='\'')
				{
					sbf.append(" ");
				}
				else if(tempStr.charAt(j) >= 0x00 && tempStr.charAt(j) <= 0x1F || tempStr.charAt(j) >= 0xA1 && tempStr.charAt(j) <= 0xFF)
				{
					break;
				}
				else{
					sbf.append(tempStr.charAt(j));
				}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sbf.toString();
		}

	/**
	 * Each row is [resource id, process name, command, match criteria]. On any error an empty
	 * Vector is returned.
	 */
	public Vector getConfiguredProcessForHost(String resourceid){
		String processquery=null;
		Vector toreturn = null;
		ResultSet rs=null;
		try{
		AMConnectionPool.getInstance();
		processquery="select RESOURCEID,PROCESSNAME,COMMAND,MATCHCRITERIA from AM_HOST_PROCESS_INFO where PARENTID="+resourceid;
		toreturn = new Vector();
		rs=AMConnectionPool.executeQueryStmt(processquery);
		String matchCriteria = null;
		while(rs.next()){
		Vector v= new Vector();
		v.add(rs.getString("RESOURCEID"));
		v.add(rs.getString("PROCESSNAME"));
		// Backslashes in the command are doubled.
		v.add(findReplace(rs.getString("COMMAND"),"\\","\\\\"));
		matchCriteria = rs.getString("MATCHCRITERIA");
		// "contains" in any letter case is stored as "-". Other criteria are kept as they are.
		if(matchCriteria.equalsIgnoreCase("contains")){
			v.add("-");
		}else{
		v.add(matchCriteria);
		}
		toreturn.add(v);
		}
		}
		catch(Exception e){
		e.printStackTrace();
		return new Vector();
		}
		finally{
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception rsexc){
				rsexc.printStackTrace();
			}
		}
		return toreturn;
	}


	public Vector getConfiguredServicesForHost(String resourceid){
			String processquery=null;
			Vector toreturn = null;
			ResultSet rs=null;
			try{
			AMConnectionPool.getInstance();
			// Each row is [resource id, decoded resource name, decoded display name]. On any error
			// an empty Vector is returned.
			processquery="select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where "
			+"AM_PARENTCHILDMAPPER.PARENTID="+resourceid
			+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE='Service'";
			toreturn = new Vector();
			rs=AMConnectionPool.executeQueryStmt(processquery);
			while(rs.next()){
				Vector v= new Vector();
				v.add(rs.getString("RESOURCEID"));
				v.add(FormatUtil.decodeSplCharacters(rs.getString("RESOURCENAME")));
				v.add(FormatUtil.decodeSplCharacters(rs.getString("DISPLAYNAME")));
				toreturn.add(v);
			}
			}
			catch(Exception e){
			e.printStackTrace();
			return new Vector();
			}
			finally{
				try{
					AMConnectionPool.closeStatement(rs);
				}catch(Exception rsexc){
					rsexc.printStackTrace();
				}
			}
			return toreturn;
	}

	public void checkServicesIsRunning(int hostid,Vector listofservicestocheck, Vector listofservicesrunning,long pollTime){

		 AMLog.info("HOSTRESOURCE : checkServicesIsRunning METHOD : listofservicestocheck vector===>for the resource id ====>"+hostid +" ====>"+listofservicestocheck);
			// If either list is empty, nothing is applied for any service.
			if ((listofservicestocheck.size() != 0) && (listofservicesrunning.size() != 0)) {
				AMThresholdApplier apply = new AMThresholdApplier();
				for (int i = 0; i < listofservicestocheck.size(); i++) {
					Vector servicetocheck = (Vector) listofservicestocheck.get(i);
					String resourceid = (String) servicetocheck.get(0);
					boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);
					// Services under maintenance or unmanaged get no value this poll.
					if (!isServiceUnderMaintenance && !DataCollectionControllerUtil.isUnManaged(resourceid)) {
						String sname = (String) servicetocheck.get(1);
						String displayname = (String) servicetocheck.get(2);
						boolean running = false;
						String insertquery = null;
						String insert1 = null;
						String insert2 = null;
						for (int j = 0; j < listofservicesrunning.size(); j++) {
							Vector servicerunning = (Vector) listofservicesrunning.get(j);
							String runsname = ((String) servicerunning.get(0)).trim();
							String runstatus = ((String) servicerunning.get(2)).trim();
							// A service counts as running only if its name matches
							// case-insensitively and the third field of the running entry is
							// "true".
							if (sname.equalsIgnoreCase(runsname) && runstatus.equalsIgnoreCase("true")) {
								running = true;
								break;
							}
						}
						// Running applies 1, otherwise 0, along with the matching status text.
						if (running){
							apply.applyThreshold(Integer.parseInt(resourceid),
								731, 1L, pollTime, FormatUtil
										.getString("am.webclient.host.ServiceRunning.text"));
						} else {
							apply.applyThreshold(Integer.parseInt(resourceid),
								731, 0L, pollTime, FormatUtil
									.getString("am.webclient.host.ServiceNotRunning.text"));
						}
					}
				}
			}
	}

	public void checkProcessIsRunning(Vector listofprocesstocheck, Vector listofprocessrunning, long dcTime, int hostid,
			int pollint, long scriptExecutionTime){
		checkProcessIsRunning(listofprocesstocheck, listofprocessrunning, dcTime, "", 0.0, hostid, 1, "", null, pollint,
				dcTime);
	}

    /**
     * <p>
     * checkProcessIsRunning: matches the configured processes against the running ones and
     * records their availability, instance count, CPU and memory usage.
     * 
     * @param listOfProcessesToCheck The configured processes
     * @param listOfProcessesRunning The output lines of the running processes
     * @return : void
     */
    public void checkProcessIsRunning(Vector listOfProcessesToCheck,Vector listOfProcessesRunning,long dcTime,String type,double total_memory,int hostid,int numOfProcessors, String mode,StringBuffer hostErrorMsg, int pollint, long scriptExecutionTime)
    {
        AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : listOfProcessesToCheck vector ===> for the resource id ====>" +hostid + " ====>"+ listOfProcessesToCheck);
        AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : listOfProcessesRunning vector ===> for the resource id ====>" +hostid + " ====>" + listOfProcessesRunning);
        // With either list empty, nothing is recorded, so no process is reported as down.
        if((listOfProcessesToCheck.size() ==0) || (listOfProcessesRunning.size()==0))
        {
            return;
        }
        String alert_message = null;
        String runNameDebug="";
        String runCmdDebug="";
        boolean isWmiMode = mode.equalsIgnoreCase("WMI");
        boolean showProcessRestartAlert = isWmiMode && HostUtil.showAlertInError("PROCESS_RESTART_ALERT");
        // Boolean.valueOf gives true only for "true", ignoring case. Any other value selects
        // substring matching instead of equality.
        boolean processEquals = Boolean.valueOf(AMAutomaticPortChanger.getProcessInstance().trim());
                
        AMThresholdApplier apply = new AMThresholdApplier();
        for(int i=0;i<listOfProcessesToCheck.size();i++)
        {
        	Vector processToCheck = (Vector)listOfProcessesToCheck.get(i);
        	String resourceid = (String)processToCheck.get(0);
        	boolean wasProcessUnderMaintenanceorUnmanaged = false;
            // Processes under maintenance or unmanaged are skipped entirely. On the first poll
            // after either state ends, the resource is removed from the cache set, and the restart
            // check is skipped for that one poll.
            boolean pMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);
        	if (!pMaintenance)
			{
            	   if(AMAttributesCache.resourcesGoneIntoMaintenance.contains(resourceid))
	               {
	        		   wasProcessUnderMaintenanceorUnmanaged=true;
	        		  AMAttributesCache.resourcesGoneIntoMaintenance.remove(resourceid);
	               }
		            if(!DataCollectionControllerUtil.isUnManaged(resourceid))
		            {
		             	if(AMAttributesCache.resourcesGoneIntoUnManagedState.contains(resourceid))
		             	{
		             		wasProcessUnderMaintenanceorUnmanaged=true;
		             		AMAttributesCache.resourcesGoneIntoUnManagedState.remove(resourceid);
		             	}
			        String pName = ((String)processToCheck.get(1)).trim();
			        String pCommand = ((String)processToCheck.get(2)).trim();
			        String matchCriteria = ((String)processToCheck.get(3)).trim();
			        Pattern pnamepattern = null;
				    Pattern pcmdpattern = null;
			        boolean isRegExConfiguredforProcName = false;
				    boolean isRegExConfiguredforProcArgs = false;
				    // A match criterion of "-" means plain matching. Otherwise it holds two
				    // comma-separated flags. "1" in the first makes pName a regex, and "1" in the
				    // second makes pCommand a regex.
				    boolean isProcConfiguredUsingRegEx   = !"-".equals(matchCriteria);
			    if(isProcConfiguredUsingRegEx)
			    	{
			    		String[] reqExpCondn = matchCriteria.split(",");
			    		if("1".equalsIgnoreCase(reqExpCondn[0]))
			    		{
			    			pnamepattern = Pattern.compile(pName);
			    			isRegExConfiguredforProcName = true;
			    		}
			    		if("1".equalsIgnoreCase(reqExpCondn[1]) && pCommand!=null && !"".equals(pCommand) && !"null".equalsIgnoreCase(pCommand))
			    		{
			    			// Doubled backslashes in the configured command are collapsed before
			    			// compiling. For example, C:\\bin becomes C:\bin, which matches the
			    			// single-backslash form in runCmdDebug.
			    			String modifiedPattern = findReplace(pCommand,"\\\\","\\");
			    			pcmdpattern = Pattern.compile(modifiedPattern);
			    			isRegExConfiguredforProcArgs = true;
			    		}
			    	}
	        String pCPU = null;
	        String pMEM = null;
	        long currElapsedTimeLong = 0L;
	        String insertquery=null;
	        String insert1=null;
	        String insert2=null;
	        int instance = 0;
	        int c = 2;
	        int avail_id = 0;
	        boolean running = false;
	        boolean matchedWithDefaultMsg = false;
	        Map<String,List> distinctProcesses = new HashMap<String,List>();
	        
	        for(int j=0;j<listOfProcessesRunning.size();j++)
	        {
	            if(isWmiMode)
	            {
	                // WMI script banner lines are skipped. The flag stays true only if the last
	                // line read was a banner. In that case the not-running alert at the end is
	                // suppressed.
	                String line = ((String)listOfProcessesRunning.get(j)).toLowerCase();
	                if(line.indexOf("windows script host version") != -1 || line.indexOf("microsoft corporation") != -1)
	                {
	                    matchedWithDefaultMsg = true;
	                    continue;
	                }
	            }
	            
	            matchedWithDefaultMsg = false;
	            String runName = getStringAtToken(1,j,listOfProcessesRunning).trim();
	            String pcpu= "Null";
	            String pcpu2 = "Null";
	            try
	            {
	                 pcpu = getStringAtToken(2,j,listOfProcessesRunning).trim();
	            	// tokens that are not numeric belong to the process name
	            	for(c=2;c<6;c++)
	            	{
	                    try{
	                        String checkRun = getStringAtToken(c,j,listOfProcessesRunning).trim();
	                        try
	                        {
	                            double perc = Double.parseDouble(checkRun);
	                            pcpu2 = Double.toString(perc);
	                        }
	                        catch(Exception ex1)
	                        {
	                            String copyOfCheckRun = checkRun;
	                            // A comma decimal separator is turned into a dot before the second
	                            // parse, so "1,5" is read as 1.5 rather than taken as part of the
	                            // name.
	                            if(checkRun.indexOf(",")!=-1)
	                                checkRun = findReplace(checkRun,",",".");
	                            try
	                            {
	                                double perc = Double.parseDouble(checkRun);
	                                pcpu2 = Double.toString(perc);
	                                
	                            }catch(Exception ex2){
	                                runName = runName+" "+copyOfCheckRun;
	                            }
	                        }
	                        if(!(pcpu2.equals("Null")))
	                                break;
	                    }catch(Exception e)
	                    {break;}
	            	}       		
	            }catch (Exception e) {}
	            
	            // In WMI mode an extra column follows memory: the elapsed time at c+2. That puts
	            // the command at c+3 instead of c+2.
	            int offset = isWmiMode ? 3 : 2;
	            
	            // If the token where the command should start is numeric, token c also belonged to
	            // the name. It is appended and c moves one field right, which shifts CPU, memory,
	            // elapsed time and command with it.
	            if(getStringAtToken(c+offset,j,listOfProcessesRunning) != null)
	            {
	            	String runCommand1 = getStringAtToken(c+offset,j,listOfProcessesRunning).trim();
	            	try
	            	{
	            		Double.parseDouble(runCommand1);
	            		String runNameToAdd = getStringAtToken(c,j,listOfProcessesRunning).trim();
	            		runName = runName+" "+runNameToAdd;
	            		c++;
	            	}catch(Exception ex){}
	            }
	            // The command is everything from token c+offset on, with each backslash doubled.
	            // The plain equals and indexOf checks compare this doubled form with pCommand,
	            // while the regex checks use runCmdDebug, which has the doubling undone.
	            String runCommand = findReplace(getStringAtTokenGreaterThan(c+offset,j,listOfProcessesRunning).trim(),"\\","\\\\");
	            runName = runName.trim();
	            runCommand = runCommand.trim();
	            runNameDebug = runName;
	            runCmdDebug  = findReplace(runCommand,"\\\\","\\");
	            String elapsedTimeStr = isWmiMode ? getStringAtToken(c+2,j,listOfProcessesRunning).trim() : null;
	          
	           boolean regExpMatchedforProcName = isRegExConfiguredforProcName && findPattern(pnamepattern,runName);
				boolean regExpMatchedforProcArgs = isRegExConfiguredforProcArgs && findPattern(pcmdpattern,runCmdDebug);
				
	            // An empty configured command, or "null" or "NULL", switches to matching on the
	            // process name alone.
	            if((pCommand != null) && (!pCommand.equals("")) && (!pCommand.equals("null")) && (!pCommand.equals("NULL")))
                {
                    if(processEquals)
                    {
    				  if((regExpMatchedforProcName || (!isRegExConfiguredforProcName && runName.equalsIgnoreCase(pName))) && (regExpMatchedforProcArgs || (!isRegExConfiguredforProcArgs && (runCommand.equalsIgnoreCase(pCommand)))))              
                        {
                            avail_id = 1;
                            // Only the first matching line reports availability and runs the
                            // restart or threshold checks. Later matches only raise the instance
                            // count. In this exact-match branch, CPU and memory are also taken
                            // from the first match only.
                            if (instance==0)
                            {
                            	pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
    							pCPU = findReplace(pCPU,",",".");
    							pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
    							pMEM = findReplace(pMEM,",",".");
    							List pCPUandMEM = new ArrayList();
    							pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
    							pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
    							distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
                                // The WMI elapsed time is in seconds and is stored in
                                // milliseconds, so "90" becomes 90000. Outside WMI mode it stays
                                // 0.
                                currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
                                if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
                                {
                                    checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
                                }
                                else
                                {
                                	apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                                }
		    					apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    						running = true;
	    					}
	    					instance++;
	    				}
                    }
	    				else if (!regExpMatchedforProcName && (isRegExConfiguredforProcName || (runName.indexOf(pName) == -1)) || !regExpMatchedforProcArgs && (isRegExConfiguredforProcArgs || (runCommand.indexOf(pCommand) == -1)))
	    				{
	    					// compare the arguments token by token
	    					if(!isRegExConfiguredforProcName && runName.indexOf(pName) != -1)
		                	{
	    						StringTokenizer runCmdStrToken = new StringTokenizer(runCommand);
	    						StringTokenizer pCmdStrToken = new StringTokenizer(pCommand);
	    						int runCmdStrTokenCount = runCmdStrToken.countTokens();
	    						int pCmdStrTokenCount = pCmdStrToken.countTokens();
	    						if (runCmdStrTokenCount == pCmdStrTokenCount)
	    						{
	    							for(int k=0;k<runCmdStrTokenCount;k++)
	    							{
	    								String rToken = runCmdStrToken.nextToken();
	    								String pToken = pCmdStrToken.nextToken();
	    								AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement== s6 value is=====>" +rToken);
	    								AMLog.info("HOSTRESOURCE :checkProcessIsRunning METHOD : Inside the INNER-ELSE IF statement====s7 value is===>" +pToken);
	    								if(rToken.indexOf(pToken) == -1)
		    							{ 	  
		    								avail_id = 0;
		    								break;
		    							}
	    								else
	    								{
	    									avail_id = 1;
	    								}
	    							}
	    							if(avail_id == 1)
	    							{
	    								{
	    									if (instance==0)
				                        	{ 
	    										currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
	    				                            if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
	    	                                        {
	    	                                            checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
	    	                                        }
	    	                                        else
	    	                                        {
	    	                                        	apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    	                                        }
	    	    									apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
				                                    running = true;  
				                        		}
	    									// Lines with the same name and command are counted as
	    									// separate instances, but their CPU and memory are
	    									// summed only once.
	    									if(!distinctProcesses.containsKey(runName+"#"+runCommand))
	    									{
	    										pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
	        									pCPU = findReplace(pCPU,",",".");
	        									pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
	        									pMEM = findReplace(pMEM,",",".");
	        									List pCPUandMEM = new ArrayList();
	        									pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	        									pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	        									distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
	    									}
	    									instance++;
			                        	}
	    							}
	    						}
	    					}
	    				}
	    						else
	    						{
	    							if (instance==0)
	    							{
	    								currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
	    	                            if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
	                                       {
	                                          checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
	                                       }
		                                    else
		                                     {
		                                        apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		                                     }
	    									apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	    									running = true;  
	    								}
	    							avail_id = 1;
	    							if(!distinctProcesses.containsKey(runName+"#"+runCommand))
									{
	    								pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
	    								pCPU = findReplace(pCPU,",",".");
	    								pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
	    								pMEM = findReplace(pMEM,",",".");
	    								List pCPUandMEM = new ArrayList();
	    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    								pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    								distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
									}
	    							instance++;
	    						}
                    }
                    else
                    {	
                    if(processEquals)
                    {
                        if (regExpMatchedforProcName || !isRegExConfiguredforProcName && runName.equalsIgnoreCase(pName))
                        {
                                
                            avail_id = 1;
                            if (instance==0)
                            {
                                    currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
                                    
                                    if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
                                      {
                                         checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
                                      }
	                                    else
	                                    {
	                                    	 apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
	                                    }
									
								apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
								running = true; 
                            }
                            if(!distinctProcesses.containsKey(runName+"#"+runCommand))
							    {
                                    pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
    								pCPU = findReplace(pCPU,",",".");
    								pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
    								pMEM = findReplace(pMEM,",",".");
    								List pCPUandMEM = new ArrayList();
    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
    								pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
    								distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
							    }
                                instance++;
                        }
                    }
                    else
                    {
                        if (regExpMatchedforProcName || !isRegExConfiguredforProcName && runName.indexOf(pName) != -1)        
                        {
	                            avail_id = 1;
	                            if (instance==0)
	                            {
	                                    currElapsedTimeLong = (elapsedTimeStr != null) ? (Long.parseLong(elapsedTimeStr) * 1000) : 0;
	                                    
	                                    if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged)
	                                      {
                                             checkForProcessRestart(Integer.parseInt(resourceid),dcTime,currElapsedTimeLong,pollint,scriptExecutionTime,apply,pName);
                                         }
		                                    else
		                                    {
		                                    	apply.applyThreshold(Integer.parseInt(resourceid),722,5,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		                                    }
										
									apply.applyThreshold(Integer.parseInt(resourceid),715,1,dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
									running = true; 
	                            }
	                            if(!distinctProcesses.containsKey(runName+"#"+runCommand))
								    {
	                                    pCPU = getStringAtToken(c,j,listOfProcessesRunning).trim();
	    								pCPU = findReplace(pCPU,",",".");
	    								pMEM = getStringAtToken(c+1,j,listOfProcessesRunning).trim();
	    								pMEM = findReplace(pMEM,",",".");
	    								List pCPUandMEM = new ArrayList();
	    								pCPUandMEM.add(Double.parseDouble(pCPU.trim()));
	    								pCPUandMEM.add(Double.parseDouble(pMEM.trim()));
	    								distinctProcesses.put(runName+"#"+runCommand, pCPUandMEM);
								    }
	                            instance++;
                        }
                        
                    }
                    
                }
            		
            }
	        
	        
	        if ((!running) && (!matchedWithDefaultMsg)) 
	        {
	        		    AMLog.info("HOSTRESOURCE : checkProcessIsRunning METHOD : resource id====> "+hostid+"====> pName:"+pName+ "====> pCommand:"+pCommand+"====> running:"+running+"====>runname:"+runNameDebug +"====>runcommand:"+runCmdDebug+"====>pCPU:"+pCPU+"====> pMEM:"+pMEM+"  instance===>"+instance);
	        		    int severity = -1;
	        		    HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceid + "_"+ 715);
	    		    	if (latestEvent != null) {
	    		    		severity = java.lang.Integer.parseInt(latestEvent.get("SEVERITY"));
	    		    	}
	                    // alert_message is declared outside the loop. Once it is fetched, later
	                    // processes in this call reuse it. It is not fetched when the latest event
	                    // for attribute 715 has severity 1.
	                    if(alert_message==null && severity != 1)
	                        alert_message = getProcess(null,hostid,null);
                    // Doubled backslashes are collapsed so that the alert text shows the command
                    // as configured.
                    pCommand = findReplace(pCommand,"\\\\","\\");
                    if(alert_message != null)
                    apply.applyThreshold(Integer.parseInt(resourceid),715,0,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[] {pName,pCommand})+alert_message);
	            else
	            	apply.applyThreshold(Integer.parseInt(resourceid),715,0,dcTime,FormatUtil.getString("am.webclient.host.processNotRunning.text",new String[] {pName,pCommand}));
	                avail_id = 0;
			}

			// The elapsed time stored here is the one from the first match, or 0 when nothing
			// matched or outside WMI mode.
			insert1 = "insert into AM_HOST_PROCESS_INSTANCE values("+resourceid+","+instance+","+dcTime+","+currElapsedTimeLong+")";
			
			double totalCPU = 0;
			double totalMEM = 0;
			List pCpuMem = null;
			try{

				for (Iterator it = distinctProcesses.entrySet().iterator(); it.hasNext();) 
				{
					Map.Entry pairs = (Map.Entry)it.next();

					pCpuMem = (ArrayList)pairs.getValue();
					totalCPU  = totalCPU + (Double)(pCpuMem.get(0));
					totalMEM  = totalMEM + (Double)(pCpuMem.get(1));
					it.remove(); // avoids a ConcurrentModificationException
				}
				// Summed CPU is divided by the processor count and rounded half up to two places.
				// For example, 150.0 over 4 processors gives 37.5, and 33.337 gives 33.34.
				totalCPU = totalCPU/numOfProcessors;
            	totalCPU = Math.floor(totalCPU * 100 + 0.5) / 100;
            	}catch(Exception e){
            		e.printStackTrace();
            	}			
			
			// On HP-UX and HP-TRU64, the memory total is replaced by the last captured pMEM, taken
			// as a percentage of total_memory and truncated to two decimals. For example, a
			// percentage of 12.345 gives 1234, then "12.34", and 0.05 gives "05", then ".05". Any
			// exception leaves totalMEM at the summed value.
			try{if(type.equals("HP-UX") || type.equals("HP-TRU64"))
			{
				    if(total_memory != 0)
					{
						double temp_mem = (100 * (1024.0 * convertToBytes(pMEM )))/total_memory;
						String temp_format_mem = new Double(temp_mem*100).longValue()+"";
						if(temp_format_mem.length() < 2) {
							temp_format_mem = "0"+ temp_format_mem;
						}
						pMEM = temp_format_mem.substring(0,(temp_format_mem.length()-2))+"."+temp_format_mem.substring((temp_format_mem.length()-2),temp_format_mem.length());
									
					}
					else
					{
						pMEM = "0";
					}
					totalMEM = Double.parseDouble(pMEM);
					}
			
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			AMLog.info("HOSTRESOURCE: PROCESS CPU USAGE: host id: "+hostid+"  numOfProcessors: "+numOfProcessors+"  Actual CPU: "+pCPU+"  Irix CPU: "+ totalCPU +"  process: "+pName+"====>"+pCommand);
			insert2 = "insert into AM_HOST_PROCESS_CPUMEM values("+resourceid+","+ totalCPU +","+ totalMEM +","+ dcTime +")";
			// Instance count, CPU and memory go to attributes 717, 718 and 719 on every poll,
			// including polls where nothing matched.
			apply.applyThreshold(Integer.parseInt(resourceid),717,instance,dcTime);
			apply.applyThreshold(Integer.parseInt(resourceid),718,totalCPU,dcTime);
			apply.applyThreshold(Integer.parseInt(resourceid),719,totalMEM,dcTime);

			int health = new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), 716, dcTime);
			insertquery = "insert into AM_ManagedObjectData values(" + resourceid + "," + avail_id + "," + health + "," + 1 + "," + dcTime + ")";
            // All three inserts share one try block, so a failure in one skips the statements
            // after it.
            try
            {
            	AMConnectionPool.executeUpdateStmt(insert1);
            	AMConnectionPool.executeUpdateStmt(insertquery);
            	AMConnectionPool.executeUpdateStmt(insert2);
            }catch(Exception e){e.printStackTrace();}
		}
        }
        }
    }

    /**
     * The status becomes the current value and is 1 when a line matched and 0 when none did.
     */
    private ApplnData formApplnDataForProcess(SearchObject so, Properties objProps, int status) {

        HostDataCollected processObject = new HostDataCollected();
        String processName = so.getSearchId();
        String resName = objProps.getProperty("resourceName");
        String compName = objProps.getProperty("componentName");
        // A missing or non-numeric dcTime throws NumberFormatException out of this method, since
        // nothing here catches it.
        long dcTime = Long.parseLong((objProps.getProperty("dcTime")));

        processObject.setCollectionTime(dcTime);
        processObject.setComponentName(compName);
        processObject.setCategory(so.getProcessId());
        processObject.setEntity(processName);
        processObject.setResourceName(resName);
        processObject.setCurValue(status); // 1-> running, 0->down

        return processObject;
    }


    /**
     * The first output line that matches wins, so at most one event is built per poll. Empty
     * output or an unknown criterion always reports down.
     */
    private ApplnData getApplnForProcess(SearchObject so, Vector output, Properties objProps) {

        int matchCriteria = so.getMatchCriteria();
        String matchValue = so.getMatchValue();
        int token = so.getToken();

        // match criteria: 0 exact, 4 exact ignoring case, 2 begins with, 1 contains, 3 ends with
        for (int i = 0; i < output.size(); i++) {
            // Trimmed so that padding around a column does not defeat exact, begins-with or
            // ends-with matches.
            String value = ((getStringAtToken(token, i, output))).trim();
            if (matchCriteria == 0) {
                if (value.equals(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 4) {
                if (value.equalsIgnoreCase(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 2) {
                if (value.startsWith(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 1) {
                if (value.indexOf(matchValue) != -1) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 3) {
                if (value.endsWith(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            }
        }
        // out of the loop so process status is down
        if (so.getGenerateEvent()) {
            generateEventForProcess(so, "down", objProps);
        }
        return formApplnDataForProcess(so, objProps, 0);

    }


    private void generateEventForProcess(SearchObject so, String proStatus, Properties objProps) {
        Properties eventProps = new Properties();
        try {
            String resourceName = objProps.getProperty("resourceName");
            boolean isDown = proStatus.equals("down");
            int clearSev = NmsWrapperUtil.getSeverityInfo().getClear();
            int currSeverity = (isDown) ? so.getSeverity() : clearSev;
            // The key must match the entity set below, e.g. resource "host1", process id "p1" and
            // search "java" give "host1:p1:java".
            int previousSeverity = NmsWrapperUtil.getSeverityForEntity(resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());

            // A running result for an entity already at clear severity builds nothing, so repeated
            // running polls do not re-clear it.
            if (previousSeverity == clearSev && !isDown) {
                return;
            }
            // Skips when the severity is unchanged, when the configured severity is -1, or when
            // the lookup gives -1 and the new severity is 5.
            if (previousSeverity == currSeverity || currSeverity == -1 || (previousSeverity == -1 && currSeverity == 5)) {
                return;
            }
            String errorMsg = null;
            if (isDown) {
                errorMsg = "Process \"" + so.getSearchId() + "\" is not running.";
                eventProps.setProperty("severity", Integer.toString(currSeverity));
            } else {
                errorMsg = "Process \"" + so.getSearchId() + "\" is running";
                eventProps.setProperty("severity", Integer.toString(clearSev));
            }
            eventProps.setProperty("source", resourceName);
            eventProps.setProperty("entity", resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());
            eventProps.setProperty("category", so.getProcessId());
            eventProps.setProperty("time", (new Long(System.currentTimeMillis())).toString());
            eventProps.setProperty("text", errorMsg);
            String resourceType = objProps.getProperty("resourceType");
            if (resourceType != null) {
                eventProps.setProperty("domain", resourceType);
            }
            String targetAddress = objProps.getProperty("targetAddress");
            if (targetAddress != null) {
                eventProps.setProperty("node", targetAddress);
            }
        } catch (Exception e) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception in setting props of HR Event :"), e);
        }


    }


    public void updateErrorMsg(String dcErrors, HostDetails hr) {
        try {
            String prevError = hr.getErrorMsg();
            // A null previous message always triggers a write, even when the new message is also
            // null.
            if (prevError == null || !prevError.equals(dcErrors)) {
                // Prefers the stored record so that its other fields are kept, and falls back to
                // the passed object when none is stored.
                HostDetails hostDet = (HostDetails) dcApi.getCollectData(hr.getResourceName(), hr.getComponentName());
                if (hostDet != null) {
                    hostDet.setErrorMsg(dcErrors);
                    dcApi.updateCollectData(hostDet);
                } else {
                    hr.setErrorMsg(dcErrors);
                    dcApi.updateCollectData(hr);
                }
            }
        } catch (Exception e) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception occured during update of datacollection error messages"), e);
        }
    }


    private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj,
                                                         Vector output, Properties confProps,
                                                         int id, Vector processVector) {
        // Delegates with null and -1L for the extra arguments.
        return processOutputAndGetApplnDataForEntity(entityobj, output, confProps, id, processVector, null, -1L);
    }

	// Turns the raw command output for one monitored entity into collected host resource data, applying thresholds along the way.
	private Vector processOutputAndGetApplnDataForEntity (EntityObject entityobj, Vector output, Properties confProps,int resourceid,Vector processVector,Hashtable hpuxMemory, long aixCpuUtilFromLpar )
	{	
		
		AMConnectionPool obj = AMConnectionPool.getInstance();
		AMThresholdApplier apply = new AMThresholdApplier();
		Vector applnDataForEntity = new Vector();
		
		// Process entities yield no data from this method; the caller gets an empty vector.
		if (entityobj.getCategory().equals("Process")) 
		{
			return applnDataForEntity;
		}
		try
		{
			String resourceName = confProps.getProperty("resourceName");
			String componentName = confProps.getProperty("componentName");
			String dcTime = confProps.getProperty("dcTime");
			String resourceType = confProps.getProperty("resourceType");
			String units = confProps.getProperty("units");
			String mode = confProps.getProperty("mode");
			java.util.ArrayList diskarray=new java.util.ArrayList();
			java.util.ArrayList outputarray=new java.util.ArrayList();

			// Parse-all mode: each output line after getLinesToSkip() becomes one result, named
			// entityId-entityToken.
			if (entityobj.getParseAll())
			{
				AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"The entityobj.getParseAll() check inside is ================>For resourcename is ====>"+resourceName+"=========>");
				for (int i=entityobj.getLinesToSkip(); i< output.size(); i++)
				{
					HostDataCollected currentResultOneOfMany = new HostDataCollected();
					// On HP-UX, SUN and HP-TRU64, disk rows are read through getDiskValueFromCmd,
					// using token length 6 on HP-UX and HP-TRU64 and 3 on SUN. Element [0] is the
					// value. Element [1] equal to "true" means the value came from the following
					// line. A null result leaves the entity as "DiskUtil...-" with an empty
					// suffix.
					if((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1)
					{
						int tokenLength = 0;
						if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
							tokenLength = 6;
						else
							tokenLength = 3;
						String string = ""; 
						String[] outstring = getDiskValueFromCmd (entityobj.getEntityToken(), i, output, tokenLength);
						if (outstring != null){
							string = outstring[0];
						}
						currentResultOneOfMany.setEntity(entityobj.getEntityId()+"-"+string);
					} 
					else if (resourceType.equals("AIX") && entityobj.getCategory().equals("LPAR"))
					{						
						 // The condition does not change between lines, so AIX LPAR entities
						 // return on the first line and always yield an empty vector.
						 return applnDataForEntity;
	
					} 
					else 
					{
						currentResultOneOfMany.setEntity(entityobj.getEntityId()+"-"+getStringAtToken(entityobj.getEntityToken(),i, output));
					}
					if (currentResultOneOfMany.getEntity() != null)
					{
						currentResultOneOfMany.setCategory(entityobj.getCategory());
						currentResultOneOfMany.setResourceName(resourceName);
						currentResultOneOfMany.setComponentName(componentName);
						currentResultOneOfMany.setCollectionTime(Long.parseLong(dcTime));
						Hashtable expressionTable = new Hashtable();
						boolean lineCorrupted = false;
						for (int j = 0; j < entityobj.getParseListCount(); j++)
						{
							String name = entityobj.getName(j);									
							int tokenNumber = entityobj.getToken(j);
							// The field that names the entity is a label, not a value.
							if (name.equals(entityobj.getEntityName()))
							{
								continue;
							}
	
							String valueObtainedString = "";
							if((resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("SUN") || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().indexOf("DiskUtil") != -1)
							{
		
								int tokenLength = 0;
								if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
									tokenLength = 6;
								else
									tokenLength = 3;
								String[] outstring = getDiskValueFromCmd (tokenNumber, i, output, tokenLength);
								if (outstring != null)
								{
									valueObtainedString = outstring[0];
									if(outstring[1].equals(("true"))) {
										// Move past the extra output line used by this disk entry
										i++;
									}
								}
								
							} 
							else 
							{
									valueObtainedString = getStringAtToken(tokenNumber,i, output);
							}
							
							AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"The valueObtainedString check inside disk is ================>For resourcename is ====>"+resourceName+"=========>"+valueObtainedString);
							AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"The entityobj.doesOptionExist(name) check inside disk is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.doesOptionExist(name) + "  and the name is checked is"+ "====>"+name);
		
		                                                          if(entityobj.doesOptionExist(name) && valueObtainedString !=null)
								{
										try
										{
												// The ignore option (index 0) is applied before the
												// exclude option (index 1).
												String igOption = entityobj.getParseOption(name,0);
												if(igOption != null)
												{
														valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igOption);
												}
												String exOption = entityobj.getParseOption(name,1);
												if(exOption != null)
												{
													valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exOption);
													
												}
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
								}

							if (valueObtainedString != null)
							{
								long value = -1;
								try
								{
									
										int length = valueObtainedString.length();
										value = Long.parseLong(valueObtainedString);
									
								}
								catch (NumberFormatException nfe)
								{
										try{
											if(resourceType.equalsIgnoreCase("AIX") && currentResultOneOfMany.getCategory().equalsIgnoreCase("Disk IO Stats") && currentResultOneOfMany.getEntity().startsWith("TransfersPerSecond"))
											{
											if(valueObtainedString.indexOf(",") != -1)
											{
												// The value may use a comma as decimal separator, e.g. 20,0
												valueObtainedString = valueObtainedString.replace(",", ".");										
											}
										 }
										}
										catch(Exception e)
										{
											AMLog.debug("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"For resourcename is ====>"+resourceName+"=========>"+"Error while converting COMMA to DOT in the value"+"=========>"+entityobj.getEntityId()+"=========>"+valueObtainedString);
											e.printStackTrace();
										}
										// Any decimal part is truncated, not rounded: "12.75"
										// becomes 12. If the integer part still does not parse,
										// value stays -1, is stored, and the row is marked
										// corrupted.
										int indexOfDot = valueObtainedString.indexOf(".");
										if(indexOfDot != -1)
										{
											valueObtainedString = valueObtainedString.substring(0, indexOfDot);
											try 
											{
												value = Long.parseLong(valueObtainedString);
											}
											catch(Exception ex)
											{
												AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"For resourcename is ====>"+resourceName+"=========>"+"Got incorrect values for entity while formatting decimal value"+"=========>"+entityobj.getEntityId()+"=========>"+valueObtainedString);
												lineCorrupted = true;
											}
	                                    	}
								         	else
										{
											 AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"For resourcename is ====>"+resourceName+"=========>"+"Got incorrect values for entity while formatting "+"=========>"+entityobj.getEntityId()+"=========>"+valueObtainedString);
						                  		 lineCorrupted = true;
											 
                                                                                }
								
					                                }
									catch (Exception eee)
									{
										eee.printStackTrace();
										ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
										lineCorrupted = true;
										break;
									}
	
									expressionTable.put(name,Long.toString(value));
	                                			}
								else 
								{
									ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Unable to parse O/P according to configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId() +   ApplnMonitorUtil.getString(". VALUE NULL. Line =") + output.elementAt(i) + "==", null);
									lineCorrupted = true;
									break;
								}		
		
						}
						AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the expression values is ================>For resourcename is ====>"+resourceName+"=========>"+evaluateExpression(entityobj.getStoreValue(),expressionTable));		
						currentResultOneOfMany.setCurValue(evaluateExpression(entityobj.getStoreValue(),expressionTable));
						// The current value is set before this check, but a corrupted row is
						// dropped here, so that value is never returned.
						if (lineCorrupted)
						{
							continue;
						}
		
						long result = -1;	
						// When an apply-threshold expression exists, its result replaces the
						// stored value. A result of -1 drops the row.
						if(entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "")
						{
							result = evaluateExpression(entityobj.getApplyThresholdOver(),expressionTable);
							if(result == -1)
							{
								continue;
							}
						}
						if (result != -1)
						{
							currentResultOneOfMany.setCurValue(result);
						}
	                           
						if (entityobj.getCategory().equals("Disk Utilization"))
						{
							// The disk name is the part of the entity after the first "-". On
							// Windows the prefixes LOCAL| and MOUNT| (6 characters) or NETWORK| (8
							// characters) are also removed, so "DiskUtil-LOCAL|C:" becomes "C:".
							String diskName = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-")+1);
							if (resourceType.toLowerCase().startsWith("windows"))
							{
								diskName = currentResultOneOfMany.getEntity().substring(currentResultOneOfMany.getEntity().indexOf("-")+1);
								if (diskName.startsWith("LOCAL|") || diskName.startsWith("MOUNT|"))
									diskName = diskName.substring(6);
								else if (diskName.startsWith("NETWORK|"))
									diskName = diskName.substring(8);
							}
							boolean ignore_disk = false;
							// Ignored disks match by case-insensitive prefix, so an entry "C" also
							// drops "CD0". A matching row is left out of the results.
							for (int diskcount = 0; diskcount < ignoreDisks.size(); diskcount++)
							{
								String disk = (String)ignoreDisks.get(diskcount);
								if (diskName.toUpperCase().startsWith(disk.toUpperCase()))
								{
									AMLog.debug("HOSTRESOURCE:"+resourceName+":"+"Ignore disk "+diskName+" from monitoring");
									ignore_disk = true;
									break;
								}	
							}
							if (ignore_disk)
							{	
								continue;
							}

							// Disk Utilization rows rely on the apply-threshold result. Without
							// one, result is -1, so the stored value is reset to 0 here.
							if (result < 0 )
							{
								currentResultOneOfMany.setCurValue(0);
								result = 0;
							}
							// Only DiskUtil and FreeDiskUtil are capped at 100. Other disk entity
							// ids keep larger values.
							if (( entityobj.getEntityId().equals("DiskUtil") || entityobj.getEntityId().equals("FreeDiskUtil")) && result > 100)
							{
								currentResultOneOfMany.setCurValue(100);
								result = 100;
							}

						} 
						else if (entityobj.getCategory().startsWith("Disk IO Stats"))
						{
							// Registers the device as resourceName:category-device through
							// insertAMMO, using the part of the entity after the first "-".
							String device = currentResultOneOfMany.getEntity();
							insertAMMO(confProps.getProperty("resourceName")+":"+currentResultOneOfMany.getCategory() + "-" + device.substring(device.indexOf("-")+1), resourceid );
						}
						else if (resourceType.equalsIgnoreCase("AIX")  && entityobj.getCategory().startsWith("Page Space"))
						{
							String pageName = currentResultOneOfMany.getEntity();
							AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the expression values is ================>For resourcename is ====>"+resourceName+"=========>"+"inside page space "+ " pageName" + "====>"+pageName);		
							insertAMMO(confProps.getProperty("resourceName")+":"+currentResultOneOfMany.getCategory() + "-" + pageName.substring(pageName.indexOf("-")+1), resourceid );
							getresourceID(confProps.getProperty("resourceName")+":"+currentResultOneOfMany.getCategory()
									+"-" + pageName.substring(pageName.indexOf("-")+1),"Page Space",resourceid,true);
						} 
						applnDataForEntity.add(currentResultOneOfMany);
					}
					else 
					{
						ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No entity(Element) present at token ") + entityobj.getToken(entityobj.getEntityToken()) + ApplnMonitorUtil.getString(" for ") + entityobj.getCategory() + ApplnMonitorUtil.getString(". O/P =")+ i, null);
					}
				}
				// The code below handles entities that produce a single result from the whole
				// output.
				return applnDataForEntity;
			}
					
					
			HostDataCollected currentResult = new HostDataCollected();
			boolean latestLinuxVersion = false;
			if(resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) {
				currentResult.setEntity("PhysicalMemUtilization");
			}
			else if(resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) {
				currentResult.setEntity("PhysicalMemUtilization");
			}
			else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("ThreadCount"))
			{
				currentResult.setCategory(entityobj.getCategory());
				currentResult.setEntity(entityobj.getEntityId());
				currentResult.setResourceName(resourceName);
				currentResult.setComponentName(componentName);
				currentResult.setCollectionTime(Long.parseLong(dcTime));
				AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: THREAD COUNT FROM CLI---->"+output.get(0));
				if(output.get(0) != null)
				{
					// An empty output vector makes get(0) throw ArrayIndexOutOfBoundsException. A
					// non-numeric first line makes parseLong throw. Both end in the outer catch.
					currentResult.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
				}
				else 
				{
					currentResult.setCurValue(0); 
				}
				applnDataForEntity.add(currentResult);
				return applnDataForEntity;
			}
			else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("LinuxProcessCount"))
			{
				currentResult.setCategory(entityobj.getCategory());
				currentResult.setEntity(entityobj.getEntityId());
				currentResult.setResourceName(resourceName);
				currentResult.setComponentName(componentName);
				currentResult.setCollectionTime(Long.parseLong(dcTime));
				AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
				if(output.get(0) != null)
				{
					currentResult.setCurValue(Long.parseLong(String.valueOf(output.get(0))));
				}
				else 
				{
					currentResult.setCurValue(0); 
				}
				int attrId = 769; 
				// For this attribute the threshold is applied on every poll, with no
				// cached-configuration check.
				apply.applyThreshold(resourceid, attrId,currentResult.getCurValue(),Long.parseLong(dcTime));
				applnDataForEntity.add(currentResult);
				return applnDataForEntity;
			}
			else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("LinuxZombieProcessCount"))
			{
				currentResult.setCategory(entityobj.getCategory());
				currentResult.setEntity(entityobj.getEntityId());
				currentResult.setResourceName(resourceName);
				currentResult.setComponentName(componentName);
				currentResult.setCollectionTime(Long.parseLong(dcTime));
				AMLog.info("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" ::HOST RESOURCE MONITOR :: "+entityobj.getEntityId()+" FROM CLI---->"+output.get(0));
				if(output.get(0) != null)
				{
					// The zombie count is the number of output lines minus two; for example, 5
					// lines give 3. An output of a single line gives -1.
					currentResult.setCurValue(Long.parseLong(String.valueOf(output.size()-2)));
				}
				else 
				{
					currentResult.setCurValue(0);
				}
				int attrId = 770;
				// The threshold is applied only when a configuration is cached for this attribute.
				// On an alert, process details parsed from this same output are attached to the
				// alert.
				HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attrId);
				if (thresholdInfo != null)
				{
					if (checkAlert(resourceid, attrId, currentResult.getCurValue(), thresholdInfo))
					{
						Vector toReturn = new Vector(); 
						HostDetails host = (HostDetails)dcApi.getCollectData(resourceName, "HOST");
						toReturn = parseVector(output,toReturn);
						apply.applyThreshold(resourceid, attrId,currentResult.getCurValue(),Long.parseLong(dcTime),getProcess(resourceName, resourceid, toReturn,true, false,null,true));
					}
					else
					{
						apply.applyThreshold(resourceid, attrId,currentResult.getCurValue(),Long.parseLong(dcTime));
					}
				}
				applnDataForEntity.add(currentResult);
				return applnDataForEntity;
			}
			else 
			{	
				currentResult.setEntity(entityobj.getEntityId());
			}
			currentResult.setCategory(entityobj.getCategory());
			currentResult.setResourceName(resourceName);
			currentResult.setComponentName(componentName);
			currentResult.setCollectionTime(Long.parseLong(dcTime));
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the entity id in entityobj values is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.getEntityId());
			Hashtable exprTable = new Hashtable();
                        if (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) 
			{
					// getLineNumber results are used as line index + 1, with -1 meaning not found.
					// FreeBSD output is recognised by "Mem:" and handled by the FreeBSD parser;
					// otherwise output with "Memory:" goes to the OpenBSD parser.
					int memline = getLineNumber(output, "Mem:");
					int swapline = getLineNumber(output, "Swap:");
					Properties p = null;
					try {
						if(getLineNumber(output, "Mem:") != -1)
						{
							memline = getLineNumber(output, "Mem:");
							p = getFreeBSDMemory((String)output.get(memline - 1));								
						}
						else if(getLineNumber(output, "Memory:") != -1)
					    {
					    	memline = getLineNumber(output, "Memory:");
							p = getOpenBSDMemory((String)output.get(memline - 1));
						}
						else if(getLineNumber(output, "Mem:") == -1 && getLineNumber(output, "Swap:") == -1)
						{
							swapline = getLineNumber(output, "Memory:");
						}
							
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (p!= null)
					{
						// MEMORY UTILIZATION
						if (p.getProperty("used")!=null)
						{	
							HostDataCollected currentResultPhy = new HostDataCollected();
							currentResultPhy.setEntity(("PhysicalMemUtilization"));
							currentResultPhy.setCategory("Memory Utilization");
							currentResultPhy.setResourceName(resourceName);
							currentResultPhy.setComponentName(componentName);
							currentResultPhy.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("used"));
							// A negative value is reported as 0 and no threshold is applied. Only
							// non-negative values are checked against the threshold.
							if (use < 0 )
							{
								use = 0;
								currentResultPhy.setCurValue(use);
								applnDataForEntity.add(currentResultPhy);
							}
							else
							{								
								currentResultPhy.setCurValue(use);
								applnDataForEntity.add(currentResultPhy);
								int attrId = 1372;
								HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attrId);
								if (thresholdInfo != null)
								{
									if (checkAlert(resourceid, attrId, use, thresholdInfo)) {
										// On an alert, this instance's processvector field is
										// attached when processes are configured for the host, not
										// the processVector argument.
										Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
										if(configuredprocesses.size() >0 )
										{
											apply.applyThreshold(resourceid, attrId, use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, processvector, true));
										}
										else 
										{
											apply.applyThreshold(resourceid, attrId, use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false));
										}
										
									} else 
									{
										apply.applyThreshold(resourceid, attrId,use,Long.parseLong(dcTime));
									}
								}
							}
						}
						if (p.getProperty("usedmb")!=null)
						{	
							HostDataCollected currentResultPhyMb = new HostDataCollected();
							currentResultPhyMb.setEntity(("PhysicalMemUtilization"));
							currentResultPhyMb.setCategory("Memory Utilization-MB");
							currentResultPhyMb.setResourceName(resourceName);
							currentResultPhyMb.setComponentName(componentName);
							currentResultPhyMb.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("usedmb"));
							if (use < 0 )
							{
								use = 0;
								currentResultPhyMb.setCurValue(use);
								applnDataForEntity.add(currentResultPhyMb);
							}
                            else
                            {                                               
								currentResultPhyMb.setCurValue(use);
								applnDataForEntity.add(currentResultPhyMb);								
                            }
						}
					}
					if (swapline != -1)
					{
						p = getFreeBSDSwap((String)output.get(swapline - 1));
						
						if (p.getProperty("used")!=null) 
						{	
							HostDataCollected currentResultSwap = new HostDataCollected();
							currentResultSwap.setEntity(("SwapMemUtilization"));
							currentResultSwap.setCategory("Memory Utilization");
							currentResultSwap.setResourceName(resourceName);
							currentResultSwap.setComponentName(componentName);
							currentResultSwap.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("used"));
							if (use < 0 )
							{
								use = 0;
								currentResultSwap.setCurValue(use);
								applnDataForEntity.add(currentResultSwap);
							}
							else
							{                                               
								currentResultSwap.setCurValue(use);
								applnDataForEntity.add(currentResultSwap);
								// Swap threshold is applied on every poll, with no
								// cached-configuration check.
								apply.applyThreshold(resourceid, 1373,use,Long.parseLong(dcTime));
							}
	
						}
						if (p.getProperty("usedmb")!=null)
						{	
							HostDataCollected currentResultSwapMb = new HostDataCollected();
							currentResultSwapMb.setEntity(("SwapMemUtilization"));
							currentResultSwapMb.setCategory("Memory Utilization-MB");
							currentResultSwapMb.setResourceName(resourceName);
							currentResultSwapMb.setComponentName(componentName);
							currentResultSwapMb.setCollectionTime(Long.parseLong(dcTime));
							long use = Long.parseLong(p.getProperty("usedmb"));
							if (use < 0 )
							{
								use = 0;
								currentResultSwapMb.setCurValue(use);
								applnDataForEntity.add(currentResultSwapMb);
							}
                            else
                            {                                               
								currentResultSwapMb.setCurValue(use);
								applnDataForEntity.add(currentResultSwapMb);
                            }
						}

					}
				}
		if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) 
		{
				int memline = getLineNumber(output, "PhysMem:");
				if(memline!=-1)
				{
					// Mac OS reuses currentResult, which was already named PhysicalMemUtilization
					// above, for the percentage value.
					Properties p = getMacMemory((String)output.get(memline - 1));
					if (p.getProperty("used")!=null)
					{
						long use = Long.parseLong(p.getProperty("used"));

						if (use < 0 )
						{
							use = 0;
							currentResult.setCurValue(use);
							applnDataForEntity.add(currentResult);
						}
						else
                        {                                               
							currentResult.setCurValue(use);
							applnDataForEntity.add(currentResult);
							int attrId = 1392;
							HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attrId);
							if (thresholdInfo != null)
							{
								if (checkAlert(resourceid, attrId, use, thresholdInfo)) 
								{
									Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
									if(configuredprocesses.size() >0 )
									{
										apply.applyThreshold(resourceid, attrId, use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, processvector, true));
									}
									else 
									{
										apply.applyThreshold(resourceid, attrId,use,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false));
									}
								} else 
								{
									apply.applyThreshold(resourceid, attrId,use,Long.parseLong(dcTime));
								}
							}
                        }						
					}
					if (p.getProperty("usedmb")!=null)
					{	
						HostDataCollected currentResultTemp = new HostDataCollected();
						currentResultTemp.setEntity(("PhysicalMemUtilization"));
						currentResultTemp.setCategory("Memory Utilization-MB");
						currentResultTemp.setResourceName(resourceName);
						currentResultTemp.setComponentName(componentName);
						currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
						long use = Long.parseLong(p.getProperty("usedmb"));
						if (use < 0 )
						{
							use = 0;
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
						}
                        else
                        {                                               
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
                        }
					}					
				}
			}
			if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")) 
			{
				int memline = getLineNumber(output, "Memory:");
				if(memline!=-1)
				{
					Properties p = getTru64Memory((String)output.get(memline - 1));
					if (p.getProperty("used")!=null)
					{
						long use = Long.parseLong(p.getProperty("used"));

						if (use < 0 )
						{
							use = 0;
							currentResult.setCurValue(use);
							applnDataForEntity.add(currentResult);
						}
						else
                        {                                               
								currentResult.setCurValue(use);
								applnDataForEntity.add(currentResult);
								// HP-TRU64 memory threshold is applied on every poll, with no
								// cached-configuration check.
								apply.applyThreshold(resourceid, 1472,use,Long.parseLong(dcTime));
                        }						
					}
					if (p.getProperty("usedmb")!=null)
					{	
						HostDataCollected currentResultTemp = new HostDataCollected();
						currentResultTemp.setEntity(("PhysicalMemUtilization"));
						currentResultTemp.setCategory("Memory Utilization-MB");
						currentResultTemp.setResourceName(resourceName);
						currentResultTemp.setComponentName(componentName);
						currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
						long use = Long.parseLong(p.getProperty("usedmb"));
						if (use < 0 )
						{
							use = 0;
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
						}
                        else
                        {                                               
							currentResultTemp.setCurValue(use);
							applnDataForEntity.add(currentResultTemp);
						}
					}					
				}
				
			}

			boolean skipSetCurValueForMemory = false;
                        String freeMemory = "";
		    	String pagesize = "";
		    	String pageSizeKc = "";
		    	String pagesizetop = ""; 
		    	String availMemory = "";
			
		    long memUsedPercent = -1;
		    long memUsedMB = -1;
			
			for (int i=0; i<entityobj.getParseListCount() ; i++)
			{
				String name = entityobj.getName(i);							
				int tokenNumber = entityobj.getToken(i);
				int lineNumber = -1;
				skipSetCurValueForMemory = false;
				// Memory entities already handled above (HP-TRU64, FreeBSD, Mac OS) skip every
				// parse field.
				if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("PhysicalMemUtilization")) 
				{
					skipSetCurValueForMemory = true;
					continue;
				}
				else if (resourceType.equals("FreeBSD") && entityobj.getEntityId().equals("Memory")) 
				{
					skipSetCurValueForMemory = true;
					continue;
				}
				else if (resourceType.equals("Mac OS") && entityobj.getEntityId().equals("Memory")) 
				{
					skipSetCurValueForMemory = true;
					continue;
				}
				else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("Linux")) 
				{
					// The column of the field is found in the header line, and the value is read
					// three lines below that header.
					lineNumber = getLineNumber1(output, "id");
					tokenNumber = getColumnForParsing(lineNumber, name, output);
					lineNumber = lineNumber + 3;
				} 
				else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("AIX")) 
				{
					lineNumber = getLineNumber1(output, "sy id");
					tokenNumber = getColumnForParsing(lineNumber, name, output);
					lineNumber = lineNumber + 3;
				} 
				else if (entityobj.getEntityId().equals("CPUUtilization") && resourceType.equals("FreeBSD")) 
				{
					lineNumber = getLineNumber1(output, "cpu");
					// On FreeBSD the column comes from the line after "cpu", and the value sits
					// four lines below "cpu".
					tokenNumber = getColumnForParsing(lineNumber+1, name, output);
					lineNumber = lineNumber + 4;
				}
				else if ((entityobj.getCategory().equals("CPU Utilization")) && resourceType.equals("Mac OS")) 
				{
					lineNumber = getLineNumber1(output, "CPU usage:");
					lineNumber = lineNumber + 2;
					
					// The Mac OS CPU line is split on commas. The column is reduced by one to
					// index the value.
					tokenNumber = getColumnForParsing(lineNumber, name, output, ",");
					tokenNumber--;

				}
				else if (resourceType.equals("HP-TRU64") && entityobj.getEntityId().equals("CPUUtilization")) 
				{
					lineNumber = getLineNumber1(output, "sy id");
					// If neither "sy id" nor "cpu" is found, lineNumber stays -1 and the value is
					// read at line 2.
					if(lineNumber == -1)
					{
						lineNumber = getLineNumber1(output, "cpu");
						if(lineNumber != -1)
							lineNumber = lineNumber + 1;	
					}
					tokenNumber = getColumnForParsing(lineNumber, name, output);
					lineNumber = lineNumber + 3;
				}
				else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("PhysicalMemUtilization")) 
				{
					if (name.equals("used"))
					{
						lineNumber = getLineNumber(output, "in_use");
					} else 
					{
						lineNumber = getLineNumber(output, "memory");
					}
				}
				else if (resourceType.equals("AIX") && entityobj.getEntityId().equals("SwapMemUtilization")) 
				{
					lineNumber = getLineNumber1(output, "pg space");
				} 
				else if (resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization"))
				{
					lineNumber = getLineNumber(output, "Memory:");
				}
				else if (resourceType.equals("Linux") && ( entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization") ) ) 
				{
					// Newer Linux free output has no separate buffers line
					latestLinuxVersion = isLatestLinuxVersion(output, "buffers");
					// Newer Linux output (no "buffers" header) has no seventh column, so that
					// field is skipped.
					if((tokenNumber == 7) && latestLinuxVersion) {
						AMLog.debug("Tokennumber 7 is available for latestLinuxVersion so skipping this token for the resource "+resourceName);
						continue;
					}
					if (entityobj.getEntityId().equals("SwapMemUtilization")) 
					{
						// Swap is read two lines below the "shared" header in the newer layout,
						// and three lines below "buffers" in the older one. Physical memory is
						// read one line below "shared".
						if(latestLinuxVersion) {
							lineNumber = getLineNumber1(output, "shared");
							lineNumber = lineNumber + 2;
						}
						else {
							lineNumber = getLineNumber1(output, "buffers");
							lineNumber = lineNumber + 3;
						}
					}
					else
					{
						lineNumber = getLineNumber1(output, "shared");
						lineNumber = lineNumber + 1;
					}
				}
				else if (resourceType.equals("SUN") && ( entityobj.getEntityId().equals("SwapMemUtilization") || entityobj.getEntityId().equals("PhysicalMemUtilization") ) ||
							entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
				{
					if (name.equals("total_swap") || name.equals("used_swap") ) {
						lineNumber = getLineNumber1(output, "total:");
					}
					if (name.equals("total") )
					{
						lineNumber = getLineNumber1(output, "Memory size:");
					}
					if (name.equals("free") )
					{
						lineNumber = getLineNumber1(output, "sy id");
						lineNumber = lineNumber+3;
					}
					if(name.equals("ZFSCache"))
					{
						lineNumber = getLineNumber1(output,"^size");
					}
					
					if (name.equals("ZONEID") )
					{
						lineNumber= getLineNumber1(output, name);
						tokenNumber=getColumnForParsing(lineNumber,name,output);
					}
					if (name.equals("zonememutil") )
					{	if(entityobj.getCategory().equals("Memory Utilization-MB")){
							lineNumber = getLineNumber1(output, "ZONEID");
							tokenNumber = getColumnForParsing(lineNumber, "RSS", output);
							lineNumber++;
						}else{
							lineNumber= getLineNumber1(output, "ZONEID");
							tokenNumber=getColumnForParsing(lineNumber,"MEMORY",output);
							lineNumber++;
						}
					}
					// Fall back to the configured line when the line or column could not be located
					if(lineNumber == -1 || tokenNumber == -1)			
						lineNumber = entityobj.getLine(i);
				}
				else if( (entityobj.getEntityId().equals("jobsPerMin") || entityobj.getEntityId().equals("jobsPer5Min") || entityobj.getEntityId().equals("jobsPer15Min")) && ( resourceType.equals("AIX") || resourceType.equals("SUN") || resourceType.equals("HP-UX") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")|| resourceType.equals("Linux"))){
                    AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the entity id in entityobj values in jobs check is ================>For resourcename is ====>"+resourceName+"=========>"+entityobj.getEntityId());
                    lineNumber = getLineNumber1(output, "average");
					if(resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")) {
                    	tokenNumber = getColumnForParsing(lineNumber, "averages:", output);
                    	AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}
					else {
                    	tokenNumber = getColumnForParsing(lineNumber, "average:", output);
                    	AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
                   }
					// The three load averages follow the "average:" label, which is "averages:" on
					// FreeBSD and Mac OS. They sit one, two and three columns after it for the 1,
					// 5 and 15 minute values.
					if(entityobj.getEntityId().equals("jobsPerMin")){
                        tokenNumber = tokenNumber + 1;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values in jobspermin is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}else if(entityobj.getEntityId().equals("jobsPer5Min")){
                        tokenNumber = tokenNumber + 2;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values in jobsper5min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}else if(entityobj.getEntityId().equals("jobsPer15Min")){
                        tokenNumber = tokenNumber + 3;
                        AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the tokenNumber values in jobsper15min is ================>For resourcename is ====>"+resourceName+"=========>"+tokenNumber);
					}
				} 
				else if ( ( ( entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") ||
							entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime")) || entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess") || entityobj.getEntityId().equals("IntrsPerSec")) && 
							!(resourceType.startsWith("Windows") || resourceType.startsWith("windows") ))
				{
					/* Locate the field's header line and column; the value sits three lines below it */
					
					int matchingCount = 1;
					// On AIX, SUN, HP-UX and HP-TRU64, SystemTime uses the second match of its
					// name in the header line.
					if((resourceType.equalsIgnoreCase("AIX") || resourceType.equalsIgnoreCase("SUN") || resourceType.indexOf("HP-UX") != -1 || resourceType.equalsIgnoreCase("HP-TRU64")) && entityobj.getEntityId().equals("SystemTime"))
					{
						matchingCount = 2;
					}
				
					lineNumber = getFieldLineNumber(output, name);
					
					tokenNumber = getColumnForParsing(lineNumber, name, output, matchingCount);
					lineNumber = lineNumber + 3;
				}
				else if ( (entityobj.getEntityId().equals("UserTime") || entityobj.getEntityId().equals("SystemTime") ||
							entityobj.getEntityId().equals("WaitTime") || entityobj.getEntityId().equals("IdleTime")) || entityobj.getEntityId().equals("RunQueue") || entityobj.getEntityId().equals("BlockedProcess") || entityobj.getEntityId().equals("IntrsPerSec"))
				{
					lineNumber = entityobj.getLine(i);
					tokenNumber = entityobj.getToken(i);
				}
				else if (resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeKc"))) {
					lineNumber = getLineNumber1(output, "vps_pagesize");
					tokenNumber=entityobj.getToken(i);
				} else if (resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory") && entityobj.getEntityId().equals("Total Memory")){
					lineNumber = getLineNumber1(output, "Physical:");
					// Total memory is the token right after the "Physical:" label.
					tokenNumber=getColumnForParsing(lineNumber,"Physical:",output);
					tokenNumber = tokenNumber +1;
				}	
				else {
					lineNumber = entityobj.getLine(i);
					tokenNumber = entityobj.getToken(i);
				}
				
				
				String valueObtainedString = null;        
				if( (resourceType.equals("HP-UX") ) && (entityobj.getEntityId().equals("PhysicalMemUtilization") || (entityobj.getEntityId().equals("Free Memory")) || entityobj.getEntityId().equals("Page Size") || entityobj.getEntityId().equals("Total Memory") || entityobj.getEntityId().equals("Page SizeKc") || entityobj.getEntityId().equals("Page SizeTop") ) )
				{
					AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>Output Vector:::: "+output);
					try
					{
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Free Memory"))){
						freeMemory = getValueForLineToken(lineNumber,tokenNumber,output); 
						AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>free memory:::: "+freeMemory);  
						hpuxMemory.put("freeMemory", freeMemory);
						}						
						if(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory") && (entityobj.getEntityId().equals("Total Memory"))) {
						availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory:::: "+availMemory);
						hpuxMemory.put("availMemory", availMemory);
						}
						if(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Physical Memory 2") && (entityobj.getEntityId().equals("Total Memory"))) {
						availMemory = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName:::: "+resourceName+"  =====>avail memory 2:::: "+availMemory);
						hpuxMemory.put("availMemory_2", availMemory);
						}
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page Size")))
						{
						pagesize = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page Size Output::::"+pagesize);
						if(pagesize != null)
							hpuxMemory.put("pageSize", pagesize);  
						else
							hpuxMemory.put("pageSize", "-");	 
						}
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeKc")))
						{
						pageSizeKc = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>Page SizeKc Output::::"+pageSizeKc);
						if(pageSizeKc != null)
							hpuxMemory.put("pageSizeKc", pageSizeKc);
						else
							hpuxMemory.put("pageSizeKc", "-");
						}
						 
						if(resourceType.equals("HP-UX") && (entityobj.getEntityId().equals("Page SizeTop"))) 
						{
						lineNumber = getLineNumber1(output,"System Page Size:");
						pagesizetop = getValueForLineToken(lineNumber,tokenNumber,output);
						AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>System Page Size Output::::"+pagesizetop);
						if(pagesizetop != null)
							hpuxMemory.put("pagesizetop", pagesizetop);
						else
							hpuxMemory.put("pagesizetop", "-");
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
						
					AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>hpuxMemory::::"+hpuxMemory);
					String s1 = (String)hpuxMemory.get("freeMemory");
					String s2 = (String)hpuxMemory.get("availMemory");
					String s3 = (String)hpuxMemory.get("availMemory_2");
					boolean isValidMemoryDetails = (s1 != null && s1.length()>0)&& ((s2 != null  && s2.length()>0)|| (s3 != null  && s3.length()>0));
					boolean isValidPageSizeDetails =(hpuxMemory.get("pageSize")!=null || hpuxMemory.get("pageSizeKc")!=null|| hpuxMemory.get("pagesizetop")!=null);
					// The HP-UX pieces arrive in separate calls and collect in the caller's
					// hpuxMemory table. Usage is computed only once free memory, one of the two
					// total-memory values and a page-size value are all present. This branch then
					// returns early, so the remaining parse fields and the generic threshold path
					// are skipped.
					if(resourceType.equals("HP-UX") && (isValidMemoryDetails && isValidPageSizeDetails)){
								long pSize = 1l;
								// The page size is taken from pagesizetop, with anything from the
								// first "K" removed, for example "4Kbytes" becomes 4. If that is
								// missing or not numeric, pageSize is used, then pageSizeKc, then
								// 4. A missing pagesizetop throws a NullPointerException here,
								// which also falls through to the next source.
								try
								{   
									String pstop = (String)hpuxMemory.get("pagesizetop") ;
									if(pstop.indexOf("K") != -1 || pstop.indexOf("Kbytes") != -1)
										pstop = pstop.substring(0, pstop.indexOf("K"));
									pSize = Long.parseLong(pstop);
								}
								catch(Exception nfe)
								{
									try
									{
										pSize = Long.parseLong((String)hpuxMemory.get("pageSize"));
									}
									catch(Exception nfe1)
									{
										try
									   	{
												pSize = Long.parseLong((String)hpuxMemory.get("pageSizeKc"));
									    }
										catch(Exception nfe2)
										{
											pSize = 4l;
										}
									}
								}      
								AMLog.info("HOSTRESOURCES:resourceName::::"+resourceName+"  =====>pSize::::"+pSize);
								long fMem = Long.parseLong((String)hpuxMemory.get("freeMemory"));
								long free  = pSize * (fMem/1024);
								String availStr = (String)hpuxMemory.get("availMemory");
								// availMemory_2 is multiplied by 1024 so it has the same unit as
								// availMemory before both are divided by 1024. If it does not
								// parse, it becomes "" and the parseLong at 974 throws into the
								// outer catch.
								if(availStr==null || availStr.trim().length()==0)
								{
									availStr = (String)hpuxMemory.get("availMemory_2");
									try
									{
										long l = Long.parseLong(availStr);
										l = l*1024;
										availStr = String.valueOf(l);
									}
									catch(Exception ex)
									{
										availStr = "";
									}	
								}
								long avail = Long.parseLong(availStr);
								avail = avail / 1024 ;
								// Worked example: pSize 4 and freeMemory 1048576 give free = 4 *
								// 1024 = 4096; availMemory 8388608 gives avail 8192, so used is
								// 4096 MB and the percentage is 50. fMem is divided by 1024 before
								// the multiply, so any remainder below 1024 is lost. An avail of 0
								// throws ArithmeticException, which ends in the outer catch.
								memUsedPercent = ((avail - free)*100)/avail;
								memUsedMB = avail - free;
								currentResult.setEntity(("PhysicalMemUtilization"));
								currentResult.setCategory("Memory Utilization");
								if (memUsedPercent <=0)
								{
									memUsedPercent = 0;
									currentResult.setCurValue(memUsedPercent);
									applnDataForEntity.add(currentResult);
								}
								else
								{   if(memUsedPercent > 100)
										memUsedPercent = 100;
									currentResult.setCurValue(memUsedPercent);
									applnDataForEntity.add(currentResult);
									apply.applyThreshold(resourceid, 1452,memUsedPercent,Long.parseLong(dcTime));
								}
								
								HostDataCollected currentResultTemp = new HostDataCollected();
								currentResultTemp.setEntity(("PhysicalMemUtilization"));
								currentResultTemp.setCategory("Memory Utilization-MB");
								currentResultTemp.setResourceName(resourceName);
								currentResultTemp.setComponentName(componentName);
								currentResultTemp.setCollectionTime(Long.parseLong(dcTime));
								if (memUsedMB < 0 )
								{
									memUsedMB = 0;
									currentResultTemp.setCurValue(memUsedMB);
									applnDataForEntity.add(currentResultTemp);
	                            }
								else
								{                                               
									currentResultTemp.setCurValue(memUsedMB);
									applnDataForEntity.add(currentResultTemp);						
								}
								return applnDataForEntity;	  
						}
					else if(resourceType.equals("HP-UX") && entityobj.getEntityId().equals("PhysicalMemUtilization") ){
						lineNumber = getLineNumber(output, "Memory:");
						valueObtainedString = getValueForLineToken(lineNumber,tokenNumber,output);
				    }
					else
				       valueObtainedString = getValueForLineToken(lineNumber,tokenNumber,output);
					
				}
				else
				{
				   valueObtainedString = getValueForLineToken(lineNumber,tokenNumber,output);
				}
				
				if (name.equals("ZFSCache"))
				{
				try
				{
					// ZFSCache values are rounded to a whole number, for example "12.6" becomes
					// 13. A value that does not parse becomes 0.
					double d = Double.parseDouble(valueObtainedString);
					valueObtainedString = String.valueOf(Math.round(d));
				}
				catch(Exception ex)
				{
					valueObtainedString = "0";
				}
				}

				if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
					AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"\t Memory Util: "+valueObtainedString);				
				
				
				// CPU Utilization clean up. Remove % and other
				if(resourceType.equals("Mac OS") && (entityobj.getCategory().equals("CPU Utilization"))) {					
					// "12.5%" becomes 13. A null value makes indexOf throw, which ends in the
					// outer catch.
					int idx = valueObtainedString.indexOf("%");
					if(idx != -1)
						valueObtainedString = valueObtainedString.substring(0, idx);
					try {
						float f = Float.parseFloat(valueObtainedString);
						valueObtainedString = String.valueOf(Math.round(f));
					}
					catch(Exception e) {
						AMLog.debug("HOST RESOURCE MONITOR: Exception occurred while parsing CPU Utilzation output: Resource Id: "+resourceid+"  Entity: "+entityobj.getEntityId()+"  valueObtainedString: "+valueObtainedString);
					}					
				}
				// Drop the fraction part of the interrupts-per-second value
				else if(resourceType.equals("Linux") && entityobj.getEntityId().equals("IntrsPerSec")) {
					// "812.40" becomes 812.
					int idx = valueObtainedString.indexOf(".");
					if(idx != -1)
						valueObtainedString = valueObtainedString.substring(0, idx);				
				}
				long value = -1;
				
				if(entityobj.doesOptionExist(name) && valueObtainedString !=null)
				{
					try
					{
						String igOption = entityobj.getParseOption(name,0);
						if(igOption != null)
						{
							valueObtainedString = parseOptionForString(name, valueObtainedString, 0, igOption);
						}
						String exOption = entityobj.getParseOption(name,1);
						if(exOption != null)
						{
							valueObtainedString = parseOptionForString(name, valueObtainedString, 1, exOption);
							
						}
					}
					catch(Exception e)
					{
					}
				}
			    AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"the valueObtainedString is ================>For resourcename is ====>"+resourceName+"=========>"+valueObtainedString);					
			    // One missing field abandons the whole entity and returns the results already
			    // collected.
			    if (valueObtainedString == null)
			    {
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
					return applnDataForEntity;

				}

				try
				{
					// Strip the unit suffix of zone memory values, scaling G and K to M
						if(name.equals("zonememutil")){
							// Zone memory is reduced to megabytes. "2.4G" is rounded to 2 and then
							// multiplied, giving 2048. "1536K" gives 1 because of long division.
							// "%" and "M" values are only rounded.
							if(valueObtainedString.endsWith("%")|| valueObtainedString.endsWith("M"))
							{
								valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length()-1);

								double d = Double.parseDouble(valueObtainedString); 
								valueObtainedString = String.valueOf(Math.round(d));
							}else if(valueObtainedString.endsWith("G"))
							{
								valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length()-1);
								double d = Double.parseDouble(valueObtainedString);
								valueObtainedString = String.valueOf(Math.round(d)*1024);
							}else if(valueObtainedString.endsWith("K"))
							{
								valueObtainedString = valueObtainedString.substring(0,valueObtainedString.length()-1);
								double d = Double.parseDouble(valueObtainedString);
								valueObtainedString = String.valueOf(Math.round(d)/1024);
							}
						}	
					value = Long.parseLong(valueObtainedString);
				}
				catch (NumberFormatException nfe)
				{
					AMLog.info("HOSTRESOURCES : processOutputAndGetApplnDataForEntity Method : "+"IN THE  CATCH OF NUMBER FORMAT EXCEPTION ================>For resourcename is ====>");					
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 O/P not compatible with configurations for host ") + resourceName + " :" + entityobj.getCategory() + "-" + entityobj.getEntityId(), null);
					// A value that does not parse drops the entity entirely, not just this field.
					return applnDataForEntity;
				}
				if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
					AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  Memory Util [Long value]: "+value);				

				// Newer Linux output reports buffers and cache together
				if(latestLinuxVersion && name!=null && name.equalsIgnoreCase("Buffers")) {
					name = name.replace("Buffers","BuffersAndCached");
				}
				exprTable.put(name,Long.toString(value));
			}
			if (entityobj.getEntityId().equals("ZonesPhysicalMemUtil"))
				AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: Category:"+entityobj.getCategory()+"  exprTable: "+exprTable);				

		        long result = -1;
			if(entityobj.getApplyThresholdOver() != null && entityobj.getApplyThresholdOver() != "")
			{
				// Memory entities parsed above (FreeBSD, Mac OS, HP-TRU64) return here because
				// their results were already added.
				if(skipSetCurValueForMemory)
				{
					return applnDataForEntity;
				}
				else 
				{
					// Newer Linux output has a single BuffersAndCached field, stored under that
					// name at 1127. The threshold expression is rewritten so that "Buffers +
					// Cached" refers to that one variable.
					if(latestLinuxVersion) {
						String applyThresholdOver = entityobj.getApplyThresholdOver();
						if(applyThresholdOver.contains("Buffers + Cached")) {
							applyThresholdOver = applyThresholdOver.replace("Buffers + Cached","BuffersAndCached");
						}
						result = evaluateExpression(applyThresholdOver,exprTable);
					}
					else {
						result = evaluateExpression(entityobj.getApplyThresholdOver(),exprTable);
					}
					// An expression result of -1 means the entity yields no result at all.
					if(result == -1)
					{
						return applnDataForEntity;
					}
				}
			}

			// Without an apply-threshold expression, result stays -1 and is stored, then clamped
			// to 0 just below. Such entities therefore report 0 here.
			currentResult.setCurValue(result);

			if (result < 0 )
			{
				result = 0;
				currentResult.setCurValue(0);
			}
			// The LPAR-derived value replaces the parsed one after the negative clamp but before
			// the 100 cap. Any value of -1 or below means "not available".
			if(resourceType.equalsIgnoreCase("AIX") && entityobj.getEntityId().equals("CPUUtilization") && aixCpuUtilFromLpar > -1l)
			{
				// Use the CPU utilization derived from the LPAR statistics when available
				result = aixCpuUtilFromLpar;
				currentResult.setCurValue(result);
			}
			if (!entityobj.getCategory().equals("Memory Utilization-MB"))
			{
				// System Load values are neither capped nor checked against a threshold here.
				if (entityobj.getCategory().equals("System Load"))
				{
				}
				else if (entityobj.getCategory().equals("CPU Utilization") && ( !entityobj.getEntityId().equals("RunQueue") && !entityobj.getEntityId().equals("BlockedProcess") && !entityobj.getEntityId().equals("IntrsPerSec") ) )  
				{
					if ( result > 100 )
					{
						result = 100;
						currentResult.setCurValue(100);
					}
				}
			}
		 	
			if(entityobj.getCategory().equals("Availability"))
			{
				// Availability thresholds are applied on every poll, with no cached-configuration
				// check.
				apply.applyThreshold(resourceid, (getAttributeId(entityobj.getEntityId(),resourceType)),result,Long.parseLong(dcTime));
			}
			// Evaluate the threshold only if one is set for the attribute
			{

				int attributeId = getAttributeId(entityobj.getEntityId(),resourceType);

				HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attributeId);
				if ((entityobj.getCategory().equals("Memory Utilization-MB")))
				{
				}

				else if ((entityobj.getCategory().equals("CPU Utilization")) ||  (entityobj.getCategory().equals("Memory Utilization")))
				{
					// The HP-UX memory attribute 1452 is skipped here because its threshold is
					// applied in the HP-UX memory branch above. Any other CPU or memory attribute
					// is checked only when a threshold configuration is cached for it.
					if (!(resourceType.equals("HP-UX") && entityobj.getCategory().equals("Memory Utilization") && attributeId == 1452) && thresholdInfo != null)
					{
						
						if (checkAlert(resourceid, attributeId, result, thresholdInfo)) 
						{
							Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
							if(configuredprocesses.size() >0 )
							{
								Vector toreturn = new Vector();
								if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
								{
									// HP-UX and HP-TRU64 use the longer getProcess overload that
									// also receives the resource type.
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, parseVector(processVector,toreturn,resourceType,mode), true, true, resourceType, false));
								}
								else
								{
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, parseVector(processVector,toreturn,resourceType,mode), true));
								}
							}
							else 
							{
								if(resourceType.equalsIgnoreCase("HP-UX") || resourceType.equalsIgnoreCase("HP-TRU64"))
								{
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false, true, resourceType, false));
								}
								else
								{
									apply.applyThreshold(resourceid, attributeId, result,Long.parseLong(dcTime),getProcess(resourceName, resourceid, null, false));
								}
							}
							
						} 
						else 
						{
							apply.applyThreshold(resourceid, attributeId,result,Long.parseLong(dcTime));
						}
					}
				}
			}
					applnDataForEntity.add(currentResult);

			return applnDataForEntity;
		} catch (Exception enEx)
		{
			// Any unexpected exception, including a missing or non-numeric dcTime, ends here.
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while process the output ") + entityobj.getCategory() + ApplnMonitorUtil.getString(" and entity")+entityobj.getEntityId()+ApplnMonitorUtil.getString(" for resource ") +confProps.getProperty("resourceName"), enEx);
            // Drop the host from the already configured hosts
            alreadyconfigured.remove(confProps.getProperty("resourceName"));
			// Results added before the failure are still returned to the caller.
			return applnDataForEntity;
		}
	}
    /**
     * Only the listed attribute ids get a display name and a "%" unit; every other id is cached
     * with both left null.
     */
    private void cacheAttributeData(int resourceid, int attributeId, String data){
    	String displayName  = null;
    	String unit = null;
    	if( (attributeId == 1932) ||
   			 (attributeId == 1972) || 
   			 (attributeId == 702) || 
   			 (attributeId == 40603) || 
   			 (attributeId == 1202) || 
   			 (attributeId == 1302) || 
   			 (attributeId == 1652)) {
   			displayName = "Physical Memory Utilization";
   			unit = "%";
    	}
    	AMAttributesCache.setcustomMsgAttrValues(resourceid, attributeId, data, displayName, unit);
    }
    private Properties getMacMemory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        // A "wired)," token marks the used/unused layout; any other text is parsed as wired,
        // active, inactive and free figures.
        if(meminfo != null && meminfo.indexOf("wired),") !=  -1){
        	long used = 0;
        	// The whole text sits as line 1 of a one-element Vector, so all lookups here use line
        	// 1. Each figure comes before its label, so the value is read at column-1.
        	int usedColumn= getColumnForParsing(1,"used",v);
            if(usedColumn != -1) used = convertToBytes(getValueForLineToken(1,usedColumn-1,v));
            long unused = 0;
            int unusedCol = getColumnForParsing(1,"unused.",v);
            if(unusedCol != -1) unused = convertToBytes(getValueForLineToken(1,unusedCol-1,v));
            // When both figures are missing or zero, "used" is left unset, but "usedmb" is still
            // written.
            if ( (used + unused) != 0)
            {
            long usePercentage =  ( used * 100 ) / ( used + unused ) ;
            if (usePercentage > 100)//100% is logically maximum
            {
                usePercentage = 100;
            }
            toreturn.setProperty("used",String.valueOf(usePercentage));
            }
            long usedmb = used / 1048576  ;
            toreturn.setProperty("usedmb",String.valueOf(usedmb));
            AMLog.info("Class : HostResourceMonitor || method : getMacMemory || used : "+used+ " unused : "+unused+" meminfo : "+meminfo);
        } else {
        	long wired = 0;
	        int wiredcolumn = getColumnForParsing(1,"wired,",v);
	        if(wiredcolumn != -1) wired = convertToBytes(getValueForLineToken(1,wiredcolumn-1,v));
	        
	        long active = 0;
	        int activecolumn = getColumnForParsing(1,"active,",v);
	        if(activecolumn != -1) active = convertToBytes(getValueForLineToken(1,activecolumn-1,v));
	        
	        long inactive = 0;
	        int inactivecol = getColumnForParsing(1,"inactive,",v);
	        if(inactivecol != -1) inactive = convertToBytes(getValueForLineToken(1,inactivecol-1,v));
	        
	        long free = 0;
	        int freecol = getColumnForParsing(1,"free",v);
	        if(freecol != -1) free = convertToBytes(getValueForLineToken(1,freecol-1,v));
	        
	        // Wired memory is counted with free memory, not used memory. For example, active 2G,
	        // inactive 1G, free 512M and wired 512M give used 3G of 4G, which is 75 percent and
	        // 3072 MB.
	        long used = active + inactive;
	        free = free + wired;
	        if ( (used + free) != 0)
	        {
	        long use =  ( used * 100 ) / ( used + free ) ;
	        toreturn.setProperty("used",String.valueOf(use));
	        }
	        long usedmb = used / 1048576  ;
	        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        }
        return toreturn;
    }
    private Properties getOpenBSDMemory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long free = 0;
        int totColumn= -1;
        // Here the figure follows its label, so the value is read at column+1.
        totColumn= getColumnForParsing(1,"Free:",v);
        int totColumn1 = getColumnForParsing(1,"Real:",v);
        String used = "";
        long usedLong = 0;
        if(totColumn!=-1){
            free = convertToBytes(getValueForLineToken(1,totColumn+1,v));
        }
        if(totColumn1!=-1){
            used = getValueForLineToken(1,totColumn1+1,v);
            // The "Real:" value has the form a/b, and only the part after the slash is taken as
            // used.
            if(used.indexOf("/") != -1){
            used = used.substring(used.indexOf("/")+1);
            usedLong = convertToBytes(used);
            }
        }
        long use =   ( 100 * usedLong ) / ( usedLong + free ) ;
        long usedmb = use / 1048576  ;
        toreturn.setProperty("used",String.valueOf(use));
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }
    private Properties getFreeBSDMemory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long active = 0;
        int activecolumn = getColumnForParsing(1,"Active,",v);
        if(activecolumn != -1) active = convertToBytes(getValueForLineToken(1,activecolumn-1,v));
        long inactive = 0;
        int inactivecol = getColumnForParsing(1,"Inact,",v);
        if(inactivecol != -1) inactive = convertToBytes(getValueForLineToken(1,inactivecol-1,v));
        long wired = 0;
        int wiredcol = getColumnForParsing(1,"Wired,",v);
        if(wiredcol != -1) wired = convertToBytes(getValueForLineToken(1,wiredcol-1,v));
        long cache = 0;
        int cachcol = getColumnForParsing(1,"Cache,",v);
        if(cachcol != -1) cache = convertToBytes(getValueForLineToken(1,cachcol-1,v));
        long buffer = 0;
        int buffercol = getColumnForParsing(1,"Buf,",v);
        if(buffercol != -1) buffer = convertToBytes(getValueForLineToken(1,buffercol-1,v));
        long free = 0;
        // The bare "Free" label is tried first, then "Free," with a trailing comma.
        int freecol = getColumnForParsing(1,"Free",v);
        if(freecol == -1) {
          freecol = getColumnForParsing(1,"Free,",v);	
        }
        if(freecol != -1) free = convertToBytes(getValueForLineToken(1,freecol-1,v));
        long used = active + inactive;
        free = free + wired;
        long use =  ( used * 100 ) / ( used + free ) ;
        toreturn.setProperty("used",String.valueOf(use));
        long usedmb = used / 1048576  ;
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    private Properties getFreeBSDSwap(String swapinfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(swapinfo);
        long total = 0;
        int totalcol = getColumnForParsing(1,"Total,",v);
        if(totalcol != -1) total = convertToBytes(getValueForLineToken(1,totalcol-1,v));


        long free = 0;
        int freecol = getColumnForParsing(1,"Free",v);
        if(freecol == -1) {
           freecol = getColumnForParsing(1,"Free,",v);
           }
        if(freecol != -1) free = convertToBytes(getValueForLineToken(1,freecol-1,v));

        // A percentage is computed only when both Total and Free are found. Otherwise the "Swap:"
        // value after the slash is stored under "used" as a byte count, not a percentage.
        if(totalcol != -1 && freecol != -1){
	        long use =  ( (total - free )* 100 ) / ( total ) ;
	        toreturn.setProperty("used",String.valueOf(use));
	        long usedmb = use / 1048576  ;
	        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        }else {
        	int swpCol = getColumnForParsing(1,"Swap:",v);
        	String swap;
        	long swapVal = 0;
        	long swapValmb = 0;
        	if(swpCol != -1) {
        		swap = getValueForLineToken(1,swpCol+1,v);
        		if(swap.indexOf("/") != -1){
	        		swap = swap.substring(swap.indexOf("/")+1);
	        		swapVal = convertToBytes(swap);
	        		swapValmb = swapVal / 1048576  ;
        		}
        	}
        	toreturn.setProperty("used",String.valueOf(swapVal));
	        toreturn.setProperty("usedmb",String.valueOf(swapValmb));
        } 
        return toreturn;
    }

    private Properties getTru64Memory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long used = 0;
        long usedmb = 0;
        int realcolumn = getColumnForParsing(1,"Real:",v);
        if(realcolumn != -1)
        {
            String mem = "";
            String act = "";
            String tot = "";
            mem = getValueForLineToken(1,realcolumn+1,v);
            StringTokenizer st = new StringTokenizer(mem,"/");
            // The "Real:" token must split into exactly two parts on "/", giving active and total;
            // otherwise both stay empty.
            if(st.countTokens() == 2)
            {
                act = st.nextToken();
                tot = st.nextToken();
            }
            usedmb = convertToBytes(act) / 1048576  ;
            used = ( 100 * convertToBytes(act) ) / (convertToBytes(tot)) ;
        }
        toreturn.setProperty("used",String.valueOf(used));
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    /**
     * A plain integer is returned unchanged. A G, K or M suffix scales by powers of 1024: "2G"
     * gives 2147483648 and "512K" gives 524288. A suffixed value that cannot be parsed gives -1,
     * and an unparseable value with no known suffix gives 0.
     */
    private long convertToBytes(String value)
    {
        long toreturn = 0;
        try
        {
            toreturn = Long.parseLong(value);
        }catch(Exception e)
        {
            if(value.endsWith("G"))
            {
                String temp = value.substring(0,value.indexOf("G"));
                try
                {
                    toreturn = Long.parseLong(temp);
                    toreturn = toreturn * (1024L * 1024L * 1024L);
                }catch(Exception e1)
                {
                    e1.printStackTrace();
                    toreturn = -1 ;
                }
            }else if(value.endsWith("K"))
            {
                String temp = value.substring(0,value.indexOf("K"));
                try
                {
                    toreturn = Long.parseLong(temp);
                    toreturn = toreturn * 1024 ;
                }catch(Exception e2)
                {
                    e2.printStackTrace();
                    toreturn = -1 ;
                }
            }else if(value.endsWith("M"))
            {
                String temp = value.substring(0,value.indexOf("M"));
                try
                {
                	try{
                		toreturn = Long.parseLong(temp) ;
                	}
                	catch(Exception e1) {
                		temp = value.substring(0,value.indexOf("."));
                		toreturn = Long.parseLong(temp);
                	}
                }catch(Exception e3)
                {
                	e3.printStackTrace();
                    return -1;
                } 
                toreturn = toreturn * 1024 * 1024 ;
            }
        }
        return toreturn;
    }

    /**
     * Returns the 1-based index of the first line whose first token exactly equals match, or -1.
     */
    private int getLineNumber(Vector stream, String match) {
        int linenumber = -1;
        int size = stream.size();
        if(stream.size() == 0) return linenumber;
        for(int i= 0;i<size;i++) {
            String fromOutput = (String) stream.elementAt(i);
            StringTokenizer outTok = new StringTokenizer(fromOutput);
            int tokens = outTok.countTokens();
            if(tokens > 0) {
                String temp = outTok.nextToken();
                if(temp.equals(match)) return i+1;
            }
        }
        return linenumber;
    }
    
    /**
     * Returns true only when the first line does not contain match. Null or empty output, and any
     * exception, return false.
     */
    private boolean isLatestLinuxVersion (Vector output, String match){
        try{
            if ((output == null) || (output.size() == 0)){
                AMLog.debug("isLatestLinuxVersion :: setting output is zero ");
                return false;
            }
            String fromOutput = (String) output.elementAt(0);
            if (fromOutput.indexOf(match) != -1)
                return false;
            else 
                return true;
        } catch (Exception ex) {
            AMLog.debug("Exception while setting latestLinuxVersion " + ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Like getLineNumber, but match may appear anywhere in a line as a substring.
     */
    private int getLineNumber1(Vector stream, String match) {
        int linenumber = -1;
        int size = stream.size();
        if(stream.size() == 0) return linenumber;
        for(int i= 0;i<size;i++) {
            String fromOutput = (String) stream.elementAt(i);
            if(fromOutput.indexOf(match) != -1) return i+1;
        }
        return linenumber;
    }

    /**
     * Returns the 1-based index of the first line that has a token exactly equal to field, or -1.
     * This is the only line lookup that accepts a null stream.
     */
    private int getFieldLineNumber(Vector stream, String field) {
        int linenumber = -1;
        if((stream == null) || stream.size() == 0) return linenumber;
        boolean flag = false;
        for(int i= 0;i<stream.size();i++) {
            String fromOutput = (String) stream.elementAt(i);
            StringTokenizer outTok = new StringTokenizer(fromOutput);
            while(outTok.hasMoreTokens()) {
                String temp = outTok.nextToken();
                if(temp.equals(field)) {
                    linenumber = i+1;
                    flag = true;
                    break;
                }
            }
            if(flag)  return linenumber;
        }
        return linenumber;
    }

    private int getColumnForParsing(int lineNumber, String colname,Vector stream)
    {
        return getColumnForParsing(lineNumber,colname,stream,null, 1);
    }

    private int getColumnForParsing(int lineNumber, String colname,Vector stream, int matchingCount)
    {
        return getColumnForParsing(lineNumber,colname,stream,null, matchingCount);
    }

    private int getColumnForParsing(int lineNumber,String colname, Vector stream,String appendStr )
    {
    	return getColumnForParsing(lineNumber,colname,stream,appendStr, 1);
    }

    /**
     * Returns the 1-based position of the matchingCount-th token equal to colname, or -1.
     * lineNumber is 1-based. When appendStr is given, tokens equal to colname+appendStr count
     * toward the same match counter. A line number beyond the stream is logged and gives -1.
     */
    private int getColumnForParsing(int lineNumber,String colname, Vector stream,String appendStr, int matchingCount )
    {
        String fromOutput = null;
        if((stream.size() >= lineNumber) && (lineNumber >= 0)) {
         int noOfTimesMatched = 0;        	
          fromOutput = (String) stream.elementAt(lineNumber-1);
         StringTokenizer outTok = new StringTokenizer(fromOutput);
         boolean columnexists = false;
         int tokens = outTok.countTokens();
         int j=0;
         for(j=1;j<=tokens;j++){
             String temp = outTok.nextToken();
             if(temp.equals(colname)) {
            	 if((++noOfTimesMatched) == matchingCount){
                     columnexists = true;
                     break;	 
            	 }
            	             	                    
             }
             if((appendStr != null) && temp.equals(colname+appendStr)) {
            	 if((++noOfTimesMatched) == matchingCount){
                     columnexists = true;
                     break;  
            	 }
             }
          }
          if(columnexists) return j;
         else  return -1;
        }
        else  {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")+ stream.size()+
                            " < "+ lineNumber+ ApplnMonitorUtil.getString(" for "),null);
            return -1;
        }

    }   

	public int insertAMMO(String moname,int resourceid){
	    // Delegates with 1 as the third argument.
	    return insertAMMO(moname,resourceid,1);
	}

    /**
     * Insert a row in the AMManagedObject for Page Space, Disk IO Stats, Disk and NetInterface
     * for the given HostResource, or return the id of the existing row
     */

    public int insertAMMO(String moname, int resourceid, int driveType) {
        // Stays -1 when no row is found or created; callers get -1 back and nothing is cached.
        int id = -1;
        try {
            // A cached id skips every database query, so a name is only looked up in the tables
            // the first time it is seen.
            id = HostUtil.getResourceId(moname);
            //resourceid is of node account
            if(id != -1){
                return id;
            }
            PreparedStatement ps1 = null;
            // Text after the last colon; with no colon, lastIndexOf gives -1 and the whole name is
            // used, e.g. "h:Disk IO Stats" gives "Disk IO Stats".
            String entity = moname.substring(moname.lastIndexOf(":") + 1);
            //here entity is for identifying which monitor page space,Disk,disk io,netinterface     
            AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inside page space  entity====>" + entity);

            AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
            // The second test also catches names such as "h:NetInterface x:y", where the part
            // after the last colon no longer starts with NetInterface.
            if (entity.startsWith("NetInterface") || moname.indexOf(":NetInterface ") != -1) {
                // The existing interface is matched by parent id and by the entity part only,
                // while a new row stores the full moname as RESOURCENAME.
                String checkquery = "SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=?"
                        + " and AM_ManagedObject.RESOURCEID =AM_PARENTCHILDMAPPER.CHILDID and TYPE='NetInterface' and AM_ManagedObject.RESOURCENAME=?";
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(checkquery);
                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setInt(1, resourceid);
                    ps.setString(2, entity);
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        //if in amm && table,do nothing
                        id=Integer.parseInt(rs.getString(1));
                    } else {
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("NetInterface");
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Network Interface of " + moname);
                        dao.create(ammo);
                        // The id is taken from the object after create, so the mapper and
                        // attribute steps below depend on create having set it.
                        id=ammo.getRESOURCEID();
                        // Attribute setup runs before and after the parent-child mapping; a
                        // failure here is caught below, but id is already set and will still be
                        // cached and returned.
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }
                }
            } else if (entity.startsWith("Page Space")) {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME=?" + " and AM_ManagedObject.RESOURCENAME like ?");
                AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inside page space  check for entity====>" + entity);

                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setString(1, moname);
                    ps.setString(2, "%" + moname + "%");
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        id=Integer.parseInt(rs.getString(1));
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>Already Inserted ");
                        System.out.println("Already Inserted");
                    } else {
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inserting herer");
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("Page Space");
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Page Space of System " + moname);
                        dao.create(ammo);
                        id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);

                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inserting finished");
                    }

                } catch (Exception e) {
                    AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inside exception+" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        if (rs != null) {
                            AMConnectionPool.closeStatement(rs);
                            ps.close();
                        }
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                        AMLog.fatal("HostResource : Error in Inserting the data for PageSpace into the parentchildmapper table", rsexc);
                    }
                }


            } else if (entity.startsWith("Disk IO Stats")) {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME=?" + " and AM_ManagedObject.RESOURCENAME like ?");
                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setString(1, moname);
                    ps.setString(2, "%" + moname + "%");
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        id=Integer.parseInt(rs.getString(1));
                    } else {
                        String displayName = moname;
                        // Drops everything up to the first colon, e.g. "h:Disk IO Stats" shows as
                        // "Disk IO Stats"; idx > 0 keeps a name that starts with a colon
                        // unchanged.
                        int idx = displayName.indexOf(":");
                        if (idx > 0) {
                            displayName = displayName.substring(idx + 1);
                        }
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setDISPLAYNAME(displayName);
                        ammo.setType("Disk IO Stats");
                        ammo.setDESCRIPTION("Disk partition for Node is added");
                        dao.create(ammo);
                        id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }
                }
            } else {

                String qry = "select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME=?" + " and AM_ManagedObject.TYPE='Disk'";
                // On MySQL the added binary comparison makes the name match case sensitive.
                if (DBQueryUtil.getDBType().equals("mysql")) {
                   qry="select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME =?"+ " and binary AM_ManagedObject.RESOURCENAME =?"+ " and AM_ManagedObject.TYPE='Disk'";
                }
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setString(1, moname);
                    // Must follow the same database test as the query choice above, since only the
                    // MySQL query has a second parameter.
                    if (DBQueryUtil.getDBType().equals("mysql")) {
                      ps.setString(2, moname);
                }
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        id=Integer.parseInt(rs.getString(1));
                    } else {
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("Disk");
                        
                        try
                        {
                        	if(moname.contains(":DiskUtilization-"))
                        	{
                        		if(moname.contains("Label:"))
                        		{
                        			// Cuts the name two characters before "Label:"; if "Label:" is
                        			// within the first two characters this throws, is caught
                        			// below, and the name is left as it was.
                        			moname = moname.substring(0, moname.indexOf("Label:")-2);

                        		}
                        		// Replaces the literal "DiskUtilization" after the colon with
                        		// FormatUtil.getString("DiskUtilization") and keeps the rest, e.g.
                        		// "h:DiskUtilization-C" becomes "h:" + that string + "-C".
                        		moname = moname.substring(0, moname.indexOf(":DiskUtilization")+1)+FormatUtil.getString("DiskUtilization")+moname.substring(moname.indexOf(":DiskUtilization")+":DiskUtilization".length());
                        		
                        	}
                        }
                        catch(Exception e)
                        {
                        	e.printStackTrace();
                        }

                        // moname has been reassigned above, so both the display name and the cache
                        // key used at the end are the rewritten name, while RESOURCENAME keeps the
                        // name passed in.
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Disk partition for Node is added");
                        dao.create(ammo);
                        id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);
                        // Only drive types 2 and 3 get a row in AM_HOST_DRIVETYPE; any other value
                        // creates the disk without one.
                        if(driveType == 2 || driveType == 3){
                            qry = "insert into AM_HOST_DRIVETYPE(HOSTID,DRIVEID,DRIVETYPE) values(?,?,?)";
                            try{
                                // A failed drive type insert is only printed; the disk row and its
                                // mapping stay in place.
                                ps1 = AMConnectionPool.getConnection().prepareStatement(qry);
                                ps1.setInt(1,resourceid);
                                ps1.setInt(2,id);
                                ps1.setInt(3,driveType);
                                ps1.execute();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }finally{
                                try {
                                    if (ps1 != null) {
                                        ps1.close();
                                        ps1 = null;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
             // Also true when a row was created but a later step threw, so a partly set up
             // resource is still cached and returned.
             if (id != -1) {
            HostUtil.setResourceId(moname, id); // add in cache for ref
        }

        return id;
    }

    //To get the Network Interface from the system properties
    public void getNetworkInterface(Vector NetworkInterface, int resourceid, Properties hostProps, HostDetails hostDls, long coltime)
    {
    // The fresh StringBuffer is not returned, so whatever the overload writes into it is not
    // visible to this caller.
    getNetworkInterface(NetworkInterface,resourceid,hostProps,hostDls,coltime,new StringBuffer());
    }
	/**
	 * 
	 * @param hostErrorMsg StringBuffer to append alert msg about unpluged interfaces in case of invalid result
	 */
	public void getNetworkInterface(Vector networkInterface, int resourceid,
	Properties hostProps, HostDetails hostDls,long coltime,StringBuffer hostErrorMsg)
	{
		// Each element of networkInterface is an ArrayList of strings. Index 0 is the name and 1
		// the speed. Indexes 2 to 6 are the RX bytes, two packet counters that are summed,
		// discards and errors. Indexes 7 to 11 are the same for TX, and 12 is the status.
		AMLog.info(hostDls.getResourceName() +"*"+ networkInterface);
		Vector<String> netInterfaces = getinterfaceInDB(resourceid);
		try
		{			
			AMConnectionPool.getInstance();
			AMThresholdApplier apply = new AMThresholdApplier();
		for (int i = 0; i < networkInterface.size(); i++) 
		{
			ArrayList temp = (ArrayList)networkInterface.get(i);
			// The list position i is part of the monitor name. If the same interface name arrives
			// at a different index, no existing ID is found and a new monitor is created under the
			// new name.
			int NetInterfaceId = getresourceID(hostProps
					.getProperty("resourceName")
					+ ":NetInterface " + i + " -" + temp.get(0), "NetInterface");
			// Removing each reported name leaves only the interfaces known in the database but
			// absent from this poll, and those are listed as unplugged below. The +"" turns the
			// name into a String so it matches the stored entries.
			netInterfaces.remove(temp.get(0)+"");
			// -1 means no monitor exists yet. One is created and only raw counters are stored,
			// since there is no earlier sample to take a delta from.
			if (NetInterfaceId == -1)
			{
				PreparedStatement ni = null;
				try {
					int NetId = insertAMMO(hostProps
							.getProperty("resourceName")
							+ ":NetInterface " + i + " -" + temp.get(0),
							resourceid);

					ni = AMConnectionPool
							.getConnection()
							.prepareStatement(
									"insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, "
									+"BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, "
									+"BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) values ( "
									+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					ni.setInt(1, NetId);
					ni.setLong(2, coltime);
					ni.setString(3, (String)temp.get(0));
					long speed_raw = Long.parseLong((String) temp.get(1));
					long speed = speed_raw / 1000000;
					ni.setLong(4, speed);
					//Bytes
					double bytes_rx = Double.parseDouble((String) temp.get(2));
                                        ni.setDouble(6, bytes_rx);
					//Pkts
					long pkts_rx = Long.parseLong((String) temp.get(3)) + Long.parseLong((String) temp.get(4));
					ni.setLong(7, pkts_rx);
					//Discarded
					ni.setLong(8, Long.parseLong((String) temp.get(5)));
					//Error
					ni.setLong(9, Long.parseLong((String) temp.get(6)));

					//TX
					//Bytes
					double bytes_tx = Double.parseDouble((String) temp.get(7));
                                        ni.setDouble(10, bytes_tx);
					//Pkts
					long pkts_tx = Long.parseLong((String) temp.get(8)) + Long.parseLong((String) temp.get(9));
					ni.setLong(11, pkts_tx);
					//Discarded
					ni.setLong(12, Long.parseLong((String) temp.get(10)));
					//Error 
					ni.setLong(13, Long.parseLong((String) temp.get(11)));
                                        
                                        //status values for SNMP
					String status = (String) temp.get(12);
					int net_status = 0;
					// The textual SNMP form and the numeric codes map to the same three stored
					// states. "up(1)", 1 or 5 give 1; "down(2)", 2, 6 or 7 give 2; "testing(3)" or
					// 3 give 3; anything else falls back to 2. A null status throws here, so the
					// catch below skips the row.
					if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
					{
						net_status = 1;
					}
					else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
					{
						net_status = 2;
					}
					else if (status.equals("testing(3)") || "3".equals(status))
					{
						net_status = 3;
					}
					else
					{
						net_status = 2;		// By default setting up the interface state to down
					}
					// Parameter 5 is set after the counters. JDBC only needs every parameter bound
					// before executeUpdate.
					ni.setInt(5, net_status);
					
					ni.executeUpdate();
				} catch (Exception e) {
					// Errors are caught per interface, so one malformed entry, such as a
					// non-numeric counter, skips only that interface's row.
					e.printStackTrace();
				} finally {
					try {
						if (ni != null)
							ni.close();
					} catch (Exception c) {
					}
				}
			}else
			{
				// Existing monitor: its newest row is read and both raw counters and per-interval
				// deltas, rates and utilization are stored.
				ResultSet result = null;
				PreparedStatement ni = null;
				try {
					String query = "select BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX,"
					+" BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX, COLLECTIONTIME from AM_NETWORKINTERFACE where RESID="
					+NetInterfaceId+" order by COLLECTIONTIME desc";
					// Only the single most recent row is needed as the previous sample.
					query = DBQueryUtil.getTopNValues(query,"1");
					result = AMConnectionPool.executeQueryStmt(query);
					if(result.next())
					{
						//Old Values
						long bytesraw_rx = result.getLong("BYTESRAW_RX");
						long pktsraw_rx = result.getLong("PKTSRAW_RX");
						long discardedraw_rx = result.getLong("DISCARDEDRAW_RX");
						long errorraw_rx = result.getLong("ERRORRAW_RX");

						double bytesraw_tx = result.getLong("BYTESRAW_TX");
						long pktsraw_tx = result.getLong("PKTSRAW_TX");
						long discardedraw_tx = result.getLong("DISCARDEDRAW_TX");
						long errorraw_tx = result.getLong("ERRORRAW_TX");

						long collectiontime = result.getLong("COLLECTIONTIME");

						double rx_utilization = 0, tx_utilization = 0;
						String unicastPktsTX = "", nonUnicastPktsTX = "";
						String unicastPktsRX = "", nonUnicastPktsRX = "";

						// This insert names no columns, so its 23 parameters must follow the
						// table's column order exactly.
						ni = AMConnectionPool
								.getConnection()
								.prepareStatement(
										"insert into AM_NETWORKINTERFACE "
										+"values ( "
										+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
						ni.setInt(1, NetInterfaceId);
						ni.setLong(2, coltime);
						ni.setString(3, (String)temp.get(0));


						// Elapsed time between samples, in whole seconds. For example,
						// 1,000,300,000 ms now and 1,000,000,000 ms last gives 300000 ms, then 300
						// s.
						collectiontime = coltime - collectiontime;
						collectiontime = collectiontime/1000;

						//Speed
						long speed_raw = Long.parseLong((String) temp.get(1));
						long speed = speed_raw / 1000000;
						ni.setLong(4, speed);


						//RX
						//Bytes
						long bytes_rx = Long.parseLong((String) temp.get(2));
						// A counter of -1 means not available, and both its raw and derived
						// columns store -1. When only the previous sample is -1, the raw value is
						// kept and the derived column gets -1.
						if(bytes_rx != -1)
						{
							ni.setLong(6, bytes_rx);
							if(bytesraw_rx != -1)
							{
								bytes_rx = Delta(bytes_rx,bytesraw_rx);
								// Bytes become bits per second. A byte delta of 3,750,000 over 300
								// s gives 3,750,000 * 8 / 300 = 100,000, and the threshold gets
								// 100 after the division by 1000.
								bytes_rx = (bytes_rx * 8)/collectiontime;
								ni.setLong(7, bytes_rx);
                                                                // inbound bandwidth
                                                                apply.applyThreshold(NetInterfaceId, 732, (bytes_rx/1000), coltime);
                                                                

							}
							else
							{
								ni.setLong(7, -1);
							}
						}
						else
						{
							ni.setLong(6, bytes_rx);
							ni.setLong(7, bytes_rx);
						}

						//Pkts - stored as -1 only when both counters are -1
						unicastPktsTX = (String) temp.get(3);
						nonUnicastPktsTX = (String) temp.get(4);
						if(unicastPktsTX.equals("-1") && nonUnicastPktsTX.equals("-1"))
						{
							ni.setLong(8, -1);
							ni.setLong(9, -1);
						}
						else
						{
							// When only one of the two counters is -1 it counts as 0, so the sum
							// still uses the other one.
							if(unicastPktsTX.equals("-1"))
							{
								unicastPktsTX = "0";
							}
							if(nonUnicastPktsTX.equals("-1"))
							{
								nonUnicastPktsTX = "0";
							}
							long pkts_rx = Long.parseLong(unicastPktsTX) + Long.parseLong(nonUnicastPktsTX);
							ni.setLong(8, pkts_rx);
							if(pktsraw_rx != -1)
							{
								pkts_rx = Delta(pkts_rx,pktsraw_rx);
								ni.setLong(9,pkts_rx);
							}
							else
							{
								ni.setLong(9, -1);
							}
							
						}

						//Discarded
						long discards_rx = Long.parseLong((String) temp.get(5));
						if(discards_rx != -1)
						{
							ni.setLong(10, discards_rx);
							if(discardedraw_rx != -1)
							{
								discards_rx = Delta(discards_rx,discardedraw_rx);
								ni.setLong(11, discards_rx);
							}
							else
							{
								ni.setLong(11, -1);
							}
						}
						else
						{
							ni.setLong(10, -1);
							ni.setLong(11, -1);
						}

						//Error
						long error_rx = Long.parseLong((String) temp.get(6));
						if(error_rx != -1)
						{
							ni.setLong(12, error_rx);
							if(errorraw_rx != -1)
							{
								error_rx = Delta(errorraw_rx,error_rx);
								ni.setLong(13, error_rx);
							}
							else
							{
								ni.setLong(13, -1);
							}
						}
						else
						{
							ni.setLong(12, -1);
							ni.setLong(13, -1);
						}

						//Utilization
						if (speed == 0)
							rx_utilization = 0.00;
						else
							rx_utilization = (double) (bytes_rx * 100) / speed_raw;
						// Utilization is bytes_rx * 100 / speed_raw. With 100,000 and a speed_raw
						// of 10,000,000 it is 1.0. Any result outside 0 to 100 is reported as 0.
						if (rx_utilization > 100 || rx_utilization < 0)
							rx_utilization = 0.00;
						// Rounds to two decimals: 12.3456 becomes 1234.56, rounds to 1235, then
						// 12.35.
						rx_utilization = Math.round(rx_utilization*100);
						rx_utilization /=100;

                                                // inbound utilization
                                                apply.applyThreshold(NetInterfaceId, 734, rx_utilization, coltime);
						// When speed is unknown (-1), the stored utilization is -1, even though
						// the threshold above was already applied with 0.
						if(speed_raw == -1)
						{
							ni.setDouble(14, -1);
						}
						else
						{
							ni.setDouble(14, rx_utilization);
						}

						//TX
						//Bytes
                                                double bytes_tx = Double.parseDouble((String) temp.get(7));
                                                if(bytes_tx != -1)
                                                {
                                                    ni.setDouble(15, bytes_tx);
                                                    if(bytesraw_tx != -1)
                                                    {
                                                            bytes_tx = Delta(bytes_tx,bytesraw_tx);
                                                            bytes_tx = (bytes_tx * 8)/collectiontime;
                                                            ni.setDouble(16, bytes_tx);
                                                            // outbound bandwidth
                                                            apply.applyThreshold(NetInterfaceId, 733, (bytes_tx/1000), coltime);

                                                    }
                                                    else
                                                    {
                                                            ni.setDouble(16, -1);
                                                    }
                                                }
                                                else
                                                {
                                                    ni.setDouble(15, -1);
                                                    ni.setDouble(16, -1);
                                                }

						//Pkts - stored as -1 only when both counters are -1
						unicastPktsRX = (String) temp.get(8);
						nonUnicastPktsRX = (String) temp.get(9);
						if(unicastPktsRX.equals("-1") && nonUnicastPktsRX.equals("-1"))
						{
							ni.setDouble(17, -1);
							ni.setDouble(18, -1);
						}
						else
						{
							if(unicastPktsRX.equals("-1"))
							{
								unicastPktsRX = "0";
							}
							if(nonUnicastPktsRX.equals("-1"))
							{
								nonUnicastPktsRX = "0";
							}
							long pkts_tx = Long.parseLong(unicastPktsRX) + Long.parseLong(nonUnicastPktsRX);
							ni.setDouble(17, (double)pkts_tx);
							if(pktsraw_tx != -1)
							{
								pkts_tx = Delta(pkts_tx,pktsraw_tx);
								ni.setDouble(18,(double)pkts_tx);
							}
							else
							{
								ni.setDouble(18, -1);
							}
						}

						//Discarded
						long discards_tx = Long.parseLong((String) temp.get(10));
						if(discards_tx != -1)
						{
							ni.setLong(19, discards_tx);
							if(discardedraw_tx != -1)
							{
								discards_tx = Delta(discards_tx,discardedraw_tx);
								ni.setLong(20, discards_tx);
							}
							else
							{
								ni.setLong(20, -1);
							}
						}
						else
						{
							ni.setLong(19, -1);
							ni.setLong(20, -1);
						}

						//Error
						long errors_tx = Long.parseLong((String) temp.get(11));
						if(errors_tx != -1)
						{
							ni.setLong(21, errors_tx);
							if(errorraw_tx != -1)
							{
								errors_tx = Delta(errorraw_tx,errors_tx);
								ni.setLong(22, errors_tx);
							}
							else
							{
								ni.setLong(22, -1);
							}
						}
						else
						{
							ni.setLong(21, -1);
							ni.setLong(22, -1);
						}

						//status values for SNMP
						String status = (String) temp.get(12);
						int net_status = 0;
						if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
						{
							net_status = 1;
						}
						else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
						{
							net_status = 2;
						}
						else if (status.equals("testing(3)") || "3".equals(status))
						{
							net_status = 3;
						}
						else
						{
							net_status = 2;		// By default setting up the interface state to down
						}
						ni.setInt(5, net_status);
						
						if (speed == 0)
							tx_utilization = 0;
						else
							tx_utilization = (bytes_tx * 100) / speed_raw;
						if (tx_utilization > 100 || tx_utilization < 0)
							tx_utilization = 0;
						tx_utilization = Math.round(tx_utilization*100);
						tx_utilization /=100;

                                                // outbound utilization
                                                apply.applyThreshold(NetInterfaceId, 735, tx_utilization, coltime);
						if(speed_raw == -1)
						{
							ni.setDouble(23, -1);
						}
						else
						{
							ni.setDouble(23, tx_utilization);
						}

						ni.executeUpdate();
					}else
					{
						// The monitor exists but has no stored rows yet, so, as for a new monitor,
						// only raw counters are inserted.
						NetInterfaceId = getresourceID(hostProps
								.getProperty("resourceName")
								+ ":NetInterface " + i + " -" + temp.get(0), "NetInterface");
						
						ni = AMConnectionPool
								.getConnection()
								.prepareStatement(
										"insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, "
										+"BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, "
										+"BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) values ( "
										+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
						ni.setInt(1, NetInterfaceId);
						ni.setLong(2, coltime);
						ni.setString(3, (String)temp.get(0));
						long speed_raw = Long.parseLong((String) temp.get(1));
						long speed = speed_raw / 1000000;
						ni.setLong(4, speed);
						//Bytes
                                                double bytes_rx = Double.parseDouble((String) temp.get(2));
                                                ni.setDouble(6, bytes_rx);
						//Pkts
						long pkts_rx = Long.parseLong((String) temp.get(3)) + Long.parseLong((String) temp.get(4));
						ni.setLong(7, pkts_rx);
						//Discarded
						ni.setLong(8, Long.parseLong((String) temp.get(5)));
						//Error
						ni.setLong(9, Long.parseLong((String) temp.get(6)));

						//TX
						//Bytes
                                                double bytes_tx = Double.parseDouble((String) temp.get(7));
						ni.setDouble(10, bytes_tx);
						//Pkts
						long pkts_tx = Long.parseLong((String) temp.get(8)) + Long.parseLong((String) temp.get(9));
						ni.setLong(11, pkts_tx);
						//Discarded
						ni.setLong(12, Long.parseLong((String) temp.get(10)));
						//Error 
						ni.setLong(13, Long.parseLong((String) temp.get(11)));

						//status values for SNMP
						String status = (String) temp.get(12);
						int net_status = 0;
						if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
						{
							net_status = 1;
						}
						else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
						{
							net_status = 2;
						}
						else if (status.equals("testing(3)") || "3".equals(status))
						{
							net_status = 3;
						}
						else
						{
							net_status = 2;		// By default setting up the interface state to down
						}
						ni.setInt(5, net_status);



						ni.executeUpdate();

					}
					AMConnectionPool.closeStatement(result);
				} catch (Exception e) {
					e.printStackTrace();
				}finally
				{
					if(result != null)
					{
						AMConnectionPool.closeStatement(result);
					}
					if(ni != null)
					{
						ni.close();
					}
				}
			}
		}
		
		
		//Handling Unplugged interface
			boolean showNwIntRemovedAlert = HostUtil.showAlertInError("NETINTER_REMOVED_ALERT");
			String unpluggedInterfaces= "";
			// With the removed-interface alert turned off, the method returns before the unplugged
			// list is built.
			if(!showNwIntRemovedAlert){
			    return;
			    }
			
			for(String unpluggedInterface : netInterfaces) {
				// Names are joined with " , ", and nothing is appended when every known interface
				// was reported.
				if (unpluggedInterfaces != null && !("").equals(unpluggedInterfaces)) {
				     unpluggedInterfaces += " , "+unpluggedInterface;
				     }
				else {
				     unpluggedInterfaces = unpluggedInterface;
				    }
				}
			if(showNwIntRemovedAlert && !("").equals(unpluggedInterfaces))
			{
				hostErrorMsg.append(FormatUtil.getString("am.servermonitor.interface.removed", new String[]{unpluggedInterfaces}));
			}
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println(hostProps
					.getProperty("resourceName")
					+ "************************"+ e.getMessage() + "******************");
		}
	}
	
	/**
	 * 
	 * @param networkAdapter
	 * List to store the network adapter information for a host
	 * @param resourceid
	 * Resource id of the host
	 * @param hostProps
	 * Props used for monitroing
	 * @param coltime
	 * Collection time
	 */
	public void getNetworkAdapter(List<List<String>> networkAdapter, int resourceid, Properties hostProps, long coltime,StringBuffer hostErrorMsg)
	{
		// Each adapter entry holds 0 an identifier used in the monitor name, 1 the display name, 2
		// a numeric connection status and 3 the net-enabled value, which may be null.
		AMLog.info("HostResourceMonitor::getNetworkAdapter:Resourcename: " +hostProps.getProperty("resourceName")+ " , resourceid: "+resourceid+" , Net Adapters: "+networkAdapter);
		// Maps each known monitor name to its display name. Entries matched in this poll are
		// removed, and the rest are reported as removed adapters.
		Map<String, String> netAdapters = getNetworkAdapterInDB(resourceid);				//Gets the existing adapters running in case of unplugged adpaters
		PreparedStatement na=null;
		try {
			// One statement is reused for every adapter and closed in the finally block.
			na = AMConnectionPool
			.getConnection()
			.prepareStatement(
					"insert into AM_NETWORKADAPTER(ADAPTERID, COLLECTIONTIME, STATUS, NETENABLED) values (?, ?, ?, ?)");
			AMThresholdApplier apply = new AMThresholdApplier();
		for(List<String> temp : networkAdapter) {
			int netAdapterId = -1;
			String moName = new StringBuilder(hostProps.getProperty("resourceName")).append(":NetAdapter-").append(temp.get(0)).toString();
			if(netAdapters.containsKey(moName)) {
				netAdapterId = getresourceID(moName,"NetAdapter");
				// Display names are compared ignoring case, so a change in case alone does not
				// trigger the rename.
				if(!(temp.get(1).equalsIgnoreCase(netAdapters.get(moName)))) { //Changed the monitor name
					PreparedStatement ps = null;
					try {
						ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
						ps.setString(1,temp.get(1));
						ps.setInt(2,netAdapterId);
						ps.executeUpdate();
					} catch(Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
			netAdapters.remove(moName);
			} else { //new adapter added
				netAdapterId = DataCollectionDBUtil.CheckandinsertAMMO(moName,
						"NetAdapter", temp.get(1), resourceid, true);
			}
			// Adapters whose monitor could not be found or created are skipped, and no row or
			// threshold is written for them.
			if (netAdapterId == -1)
			{
				AMLog.debug("HostResourceMonitor::getNetworkAdapter:Resourcename: " +hostProps.getProperty("resourceName")+ " , resourceid: "+resourceid+ "::Error creating MO for new network Adapter for adapter:"+temp);
				continue;
			}
			try {
				na.setLong(1,netAdapterId);
				na.setLong(2, coltime);
				// A non-numeric status throws and is caught below, skipping only this adapter.
				// Numbers outside 0 to 12 are stored as "Not Defined".
				int status_value = Integer.parseInt(temp.get(2));
				String status = "";
				switch(status_value)
				{
				case 0: status = "Disconnected"; break;			//no connection medium
				case 1: status = "Connecting"; break;			//connecting to the medium
				case 2: status = "Connected"; break;			//connected to the medium
				case 3: status = "Disconnecting"; break;		//no longer connected but still indicating disconnecting
				case 4: status = "Hardware not present"; break;
				case 5: status = "Hardware disabled"; break;
				case 6: status = "Hardware malfunction"; break;
				case 7: status = "Media disconnected"; break;
				case 8: status = "Authenticating"; break;
				case 9: status = "Authentication succeeded"; break;
				case 10: status = "Authentication failed"; break;
				case 11: status = "Invalid Address"; break;
				case 12: status = "Credentials Required"; break;
				default: status = "Not Defined"; break;
				}
				na.setString(3,status);
				String netEnabled = "Not Defined";
				if(temp.get(3) != null)
				{
					netEnabled = temp.get(3);
				}
				na.setString(4, netEnabled);
				na.executeUpdate();
                                // adapter status
                                apply.applyPatternMatcher(netAdapterId, 766, status, coltime,
                                FormatUtil.getString("am.servermonitor.adapter.status", new String[]{status}));
                                // adapter net enabled
                                apply.applyPatternMatcher(netAdapterId, 767, netEnabled, coltime,
                                FormatUtil.getString("am.servermonitor.adapter.netstatus", new String[]{netEnabled}));
                                
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The alert text lists the display names of adapters left over in the map, joined with ",
		// ".
		boolean showNwIntRemovedAlert = HostUtil.showAlertInError("NETADAPTER_REMOVED_ALERT");
		if(showNwIntRemovedAlert && netAdapters != null && netAdapters.size() > 0) {
			StringBuilder unpluggedAdapters= new StringBuilder();
			for(String removedAdapterName: netAdapters.values()) {
				if (unpluggedAdapters.length()>0) {
					unpluggedAdapters.append(", ").append(removedAdapterName);
				} else {
					unpluggedAdapters.append(removedAdapterName);
				}
			}
			if (unpluggedAdapters.length()>0) {
				hostErrorMsg.append(FormatUtil.getString("am.servermonitor.adapter.removed", new String[]{unpluggedAdapters.toString()}));
			}
		}
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closePreparedStatement(na);
		}
	}

    /**
     * Maps each NetAdapter child's trimmed RESOURCENAME to its trimmed DISPLAYNAME. On a SQL error
     * it returns whatever was read so far.
     */
    private Map<String, String> getNetworkAdapterInDB(int resourceid) {
        Map<String, String> toReturn = new HashMap<String, String>();

        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select RESOURCENAME,DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.childid and AM_ManagedObject.TYPE='NetAdapter' group by RESOURCENAME,DISPLAYNAME");
            while (result.next()) {
                toReturn.put(result.getString("RESOURCENAME").trim(), result.getString("DISPLAYNAME").trim());
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return toReturn;
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return toReturn;
    }

    /**
     * Names of the network interfaces under this parent, each listed once because of the group by.
     * May be partial on a SQL error.
     */
    private Vector<String> getinterfaceInDB(int resourceid) {
        Vector<String> toReturn = new Vector<String>();

        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select name from AM_NETWORKINTERFACE,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_NETWORKINTERFACE.resid=AM_PARENTCHILDMAPPER.childid group by name");
            while (result.next()) {
                toReturn.add(result.getString("name"));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return toReturn;
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return toReturn;
    }

    /**
     * Returns the growth since the previous sample, clamped at 0 so a reset counter gives no
     * negative value. For example, current 5 and pre 100 gives 0, and current 150 and pre 100
     * gives 50.
     */
    public double Delta(double current, double pre) {
        current = current - pre;
        if (current < 0) {
            current = 0;
        }
        return current;
    }

    public long Delta(long current, long pre) {
        current = current - pre;
        if (current < 0) {
            current = 0;
        }
        return current;
    }

    public int Delta(int current, int pre) {
        current = current - pre;
        if (current < 0) {
            current = 0;
        }
        return current;

    }

    /**
     * Uses the configured-process view when at least one process is configured for this host.
     */
    public String getProcess(String resourceName, int resourceid, Vector processVector) {
        Vector configuredprocesses = getConfiguredProcessForHost(resourceid + "");

        if (configuredprocesses.size() > 0) {
            return getProcess(resourceName, resourceid, processVector, true);
        } else {
            return getProcess(resourceName, resourceid, processVector, false);
        }
    }

    public String getProcess(String resourceName, int resourceid, Vector processVector, boolean isProcConfigured) {
        return getProcess(resourceName, resourceid, processVector, isProcConfigured, false, null, false);
    }

    /**
     * Returns an empty string when neither branch below applies or when any step throws.
     */
    public String getProcess(String resourceName, int resourceid, Vector processVector, boolean isProcConfigured, boolean memValToBeUsed, String resourceType, boolean zombieProcessFlag) {
        boolean flag = false;
        String toReturn = "";
        try {
            // With no name given, it is looked up by id. flag tells getProcessList that the name
            // came from the database.
            if (resourceName == null) {
                flag = true;
                AMConnectionPool.getInstance();
                String query = "Select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + resourceid;
                ResultSet result = AMConnectionPool.executeQueryStmt(query);
                if (result.next()) {
                    resourceName = result.getString(1);
                }
                AMConnectionPool.closeStatement(result);
            }
            Properties memProps = new java.util.Properties();
            if (memValToBeUsed) {
                ResultSet rs = null;

                try {
                    String memInMB = null;
                    String memPercent = null;
                    String dbType = DBQueryUtil.getDBType();

                    // MySQL and PostgreSQL use LIMIT, the rest use TOP. Both read only the latest
                    // collected memory row.
                    if (dbType.equalsIgnoreCase("mysql") || dbType.equalsIgnoreCase("pgsql")) {
                        rs = AMConnectionPool.executeQueryStmt("SELECT PHYMEMUTILMB,PHYMEMUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID=" + resourceid + " ORDER BY COLLECTIONTIME DESC LIMIT 1 ");
                    } else {
                        rs = AMConnectionPool.executeQueryStmt("SELECT TOP 1 PHYMEMUTILMB,PHYMEMUTIL FROM HostCpuMemDataCollected WHERE RESOURCEID=" + resourceid + " ORDER BY COLLECTIONTIME DESC ");
                    }
                    if (rs.next()) {
                        memInMB = rs.getString("PHYMEMUTILMB");
                        memPercent = rs.getString("PHYMEMUTIL");
                    }
                    // Memory values are passed on only when both are present. Otherwise memProps
                    // stays empty.
                    if (memInMB != null && memPercent != null) {
                        memProps.setProperty("memInMB", memInMB);
                        memProps.setProperty("memPercent", memPercent);
                    } else {
                        com.adventnet.appmanager.logging.AMLog.debug(" MEMPROPS for the resource " + resourceName + " resourceId " + resourceid + " memInMB " + memInMB + " memPercent " + memPercent);
                    }
                    com.adventnet.appmanager.logging.AMLog.debug(" MEMPROPS for the resource " + resourceName + " resourceId " + resourceid + " memProps " + memProps);
                } catch (Exception e) {
                    com.adventnet.appmanager.logging.AMLog.debug(" Exception while fetching memProps for the resource " + resourceid);
                    e.printStackTrace();
                } finally {
                    try {
                        if (rs != null) {
                            AMConnectionPool.closeStatement(rs);
                        }
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
            // Configured processes use the vector given by the caller. Without configuration, the
            // running processes are read from the collected host data. Any other combination
            // returns "".
            if (isProcConfigured && processVector != null) {
                if (memValToBeUsed) {
                    toReturn = GenURLForHTML.getProcessList(processVector, resourceName, flag, memProps, resourceType, zombieProcessFlag);
                } else {
                    toReturn = GenURLForHTML.getProcessList(processVector, resourceName, flag, zombieProcessFlag);
                }
            } else if (!isProcConfigured && processVector == null) {
                HostDetails host = (HostDetails) dcApi.getCollectData(resourceName, "HOST");
                Vector process = getRunningProcessInHost(host);
                if (memValToBeUsed) {
                    toReturn = GenURLForHTML.getProcessList(process, resourceName, flag, memProps, resourceType, zombieProcessFlag);
                } else {
                    toReturn = GenURLForHTML.getProcessList(process, resourceName, flag, zombieProcessFlag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return toReturn;
        }
        return toReturn;
    }

    /**
     * Returns true only when curValue is at or above CRITICALTHRESHOLDVALUE and the alert is not
     * already raised. A null map or an unparsable value gives false.
     */
    public boolean checkAlert(int resourceid, int attributeid, long curValue, HashMap<String, String> thresholdResource) {
        boolean check = false;
        try {
            int severity = -1;
            if (thresholdResource != null) {
                int criticalLimit = Integer.parseInt(thresholdResource.get("CRITICALTHRESHOLDVALUE"));
                if (curValue >= criticalLimit) {
                    HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceid + "_" + attributeid);
                    if (latestEvent != null) {
                        severity = Integer.parseInt(latestEvent.get("SEVERITY"));
                    }
                    // No earlier event (-1) or any severity other than 1 allows an alert. When the
                    // latest event already has severity 1, no repeat alert is raised.
                    if (severity == -1 || severity != 1) {
                        check = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return check;
    }

    public int getresourceID(String name, String type) {
        return getresourceID(name, type, -1, false);
    }

    /**
     * Method to get the resource ID for the specified RESOURCENAME and TYPE
     *
     * @param name String - Name of the resource
     * @param type String - TYPE of the resource
     * @param parentResourceId int - parent resource id checked in the mapper table
     * @param checkParentId boolean - whether to check the parent id in the mapper table
     * @return int - resource id, -1 if not found, or -2 when duplicate Disk entries were removed
     */
    public int getresourceID(String name, String type, int parentResourceId, boolean checkParentId) {
        /*
         * The resource id is first looked up in the cache; on a miss it is read from AM_ManagedObject
         * and stored in the cache. Duplicate Disk entries are deleted.
         */
        ResultSet rs = null;
        int id = -1;
        PreparedStatement ps = null;
        try {
            // The cache is tried first. -1 means a miss, and only then is the database queried.
            id = HostUtil.getResourceId(name);
            if (id != -1) {
                return id;
            }
            if (type != null && type.equals("VirtualMachine")) {
                // The VirtualMachine lookup also accepts XenServerVM and empty types. The first
                // matching row wins.
                String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE IN ('VirtualMachine','XenServerVM','')";
                ps = AMConnectionPool.getConnection().prepareStatement(query);
                ps.setString(1, name);
                rs = ps.executeQuery();
                if (rs.next()) {
                    id = rs.getInt(1);
                }
            } else {
                String qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
                if (DBQueryUtil.getDBType().equals("mysql")) {
                    // MySQL compares strings case-insensitively by default. The extra binary
                    // comparison makes the name match exact, and it shifts type to the third
                    // parameter.
                    qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
                } else if (DBQueryUtil.getDBType().equals("mssql")) {
                    // The case-sensitive collation gives SQL Server the same exact-case name match
                    // as MySQL.
                    qry = "SELECT RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME COLLATE SQL_Latin1_General_CP1_CS_AS LIKE ? AND AM_ManagedObject.TYPE=?";
                }
                ps = AMConnectionPool.getConnection().prepareStatement(qry);
                ps.setString(1, name);
                // The parameter positions must follow the query chosen above: MySQL binds the name
                // twice.
                if (DBQueryUtil.getDBType().equals("mysql")) {
                    ps.setString(2, name);
                    ps.setString(3, type);
                } else {
                    ps.setString(2, type);
                }
                rs = ps.executeQuery();
                // When several rows match, id ends up holding the last row's id. v collects every
                // matching id for the duplicate cleanup below.
                int i = 0;
                Vector v = new Vector();
                while (rs.next()) {
                    i++;
                    v.add(rs.getInt(1) + "");
                    id = rs.getInt(1);
                }
                // More than one Disk row with the same name and type counts as duplicates. All of
                // them are removed from the object, RCA and parent-child tables and from the
                // cache. The caller gets -2 instead of an id.
                if (type.equals("Disk") && i > 1) {
                    try {
                        AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
                        AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", v));
                        AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDID", v));
                        HostUtil.deleteResourceIds(v);
                        return -2;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return -2;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This runs in finally, so the parent mapping is also checked when the id came from
            // the cache at the early return above.
            if (checkParentId && id != -1) {
                HostUtil.checkParentIdInMapperTable(parentResourceId, id);
            }
        }
        // Only found ids are cached. -1 and failures leave the cache untouched.
        if (id != -1) {
            HostUtil.setResourceId(name, id);//setting the resource name and id in the cache
        }
        return id;
    }

    // Maps an entity name and platform type to the corresponding AppManager attribute id,
    // falling back to hard-coded ids per platform if the attributes cache has no match.
    public int getAttributeId(String entityid, String type)
    {
        // -1 marks "not resolved yet" and is also what the method returns when every lookup fails.
        int id = -1; String id1 = null;

        // entityid and type must not be null, since equals is called on both. Health and
        // Availability go through their own cache lookups keyed only by type, with no renaming.
        if(entityid.equals("Health"))
        {
            // The health id depends only on the platform type, not on any entity name.
            id1 = AMAttributesCache.getHealthId(type);
        }
        else if(entityid.equals("Availability"))
        {
            id1 = AMAttributesCache.getAvailabilityId(type);
        }
        else
        {
           // the cache knows the attributes by their display names
           String localEntityId = entityid;
           // The renaming here ignores case, but the fallback tables below use exact,
           // case-sensitive equals. An entity like "cpuutilization" can therefore find a cache id
           // yet never match a table entry.
           if(localEntityId.equalsIgnoreCase("PhysicalMemUtilization")) 
            {  
               localEntityId="Physical Memory Utilization";   
           }   
            else if(localEntityId.equalsIgnoreCase("VirtualMemUtilization")  || (localEntityId.equalsIgnoreCase("SwapMemUtilization"))) 
            {    
                 // Virtual and swap memory share one cache name. The fallback tables still tell
                 // them apart: Windows types list VirtualMemUtilization, the Unix-like types list
                 // SwapMemUtilization.
                 localEntityId="Swap Memory Utilization";   
            }
             else if(localEntityId.equalsIgnoreCase("CPUUtilization"))
                 localEntityId="CPU Utilization";       
           else if(localEntityId.equalsIgnoreCase("Free Physical Memory"))
               localEntityId="Free Physical Memory (MB)";     
           else if(localEntityId.equalsIgnoreCase("TotalDiskUtilMB")) 
               localEntityId="Total DiskUtilizationMB"; 
           else if(localEntityId.equalsIgnoreCase("TotalDiskUtil")) 
               localEntityId="Total DiskUtilization";
           else if(localEntityId.equalsIgnoreCase("TotalFreeDiskUtilMB")) 
               localEntityId="Total FreeDiskSpaceMB";
            else if(localEntityId.equalsIgnoreCase("TotalFreeDiskUtil")) 
               localEntityId="Total FreeDiskSpace";

          // Entities not renamed above, such as jobsPerMin or Response Time, are looked up under
          // the name they were passed with.
          id1 = AMAttributesCache.getAttributeId(localEntityId,type);
        }
        // A null or empty result from the cache skips parsing and leaves id at -1.
        if( id1 != null && id1.length() > 0)
        {
            try
            {
                // A value that is not an integer is logged and ignored. id keeps -1 and the lookup
                // falls through to the per-platform tables below.
                id = Integer.parseInt(id1);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            // Only a parsed value other than -1 short-circuits the tables, so a cache entry of
            // "-1" behaves like no entry at all. Any other number is returned as is, zero and
            // negatives included.
            if(id != -1)
            {
                return id;
            }
        }
        // These four disk ids are set for every type, even one not listed below. A platform block
        // that also names the entity overwrites the value afterwards.
        if(entityid.equals("DiskUtil"))
        {
            id=711;
        }
        if(entityid.equals("DiskUtilMB"))
        {
            id=712;
        }
        if(entityid.equals("FreeDiskUtil"))
        {
            id=736;
        }
        if(entityid.equals("FreeDiskUtilMB"))
        {
            id=737;
        }
        // AIX and HP-UX are tested with plain ifs, while the chain of else-ifs only starts at
        // HP-TRU64. Since type holds a single exact string, at most one platform block ever runs.
        if(type.equals("AIX"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1362;
            if(entityid.equals("TotalDiskUtil"))
                id=1363;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1364;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1365;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1352;
            if(entityid.equals("SwapMemUtilization"))
                id=1353;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1357;
            if(entityid.equals("Availability"))
                id=1350;
            if(entityid.equals("Health"))
                id=1351;
            if(entityid.equals("Response Time"))
                id=1358;
            if(entityid.equals("jobsPerMin"))
                id=1359;
            if(entityid.equals("jobsPer5Min"))
                id=1360;
            if(entityid.equals("jobsPer15Min"))
                id=1361;
            // Prefix matching gives every entity whose name begins with ReadsPerSecond id 713,
            // whatever follows the prefix. Ids 714 and 720 work the same way for WritesPerSecond
            // and TransfersPerSecond.
            if(entityid.startsWith("ReadsPerSecond"))//RPS
                id=713;
            if(entityid.startsWith("WritesPerSecond")) //WPS
                id=714;
            if(entityid.startsWith("TransfersPerSecond")) //TRPS
                id=720;
            if(entityid.equals("Pused"))
                id=1426;
        }
        // Independent of the AIX check above. Only one of the two can match a given type.
        if(type.equals("HP-UX"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1459;
            if(entityid.equals("TotalDiskUtil"))
                id=1460;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1461;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1462;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1452;
            if(entityid.equals("SwapMemUtilization"))
                id=1453;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1457;
            if(entityid.equals("Availability"))
                id=1450;
            if(entityid.equals("Health"))
                id=1451;
            if(entityid.equals("Response Time"))
                id=1458;
            if(entityid.equals("jobsPerMin"))
                id=1454;
            if(entityid.equals("jobsPer5Min"))
                id=1455;
            if(entityid.equals("jobsPer15Min"))
                id=1456;
        }
        // From here on the platform blocks form one else-if chain, and each type string is
        // compared exactly as written, spaces and case included.
        if(type.equals("HP-TRU64"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1476;
            if(entityid.equals("TotalDiskUtil"))
                id=1477;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1478;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1479;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1472;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1473;
            if(entityid.equals("Availability"))
                id=1470;
            if(entityid.equals("Health"))
                id=1471;
            if(entityid.equals("Response Time"))
                id=1474;
        }
        else if(type.equals("Linux"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=760;
            if(entityid.equals("TotalDiskUtil"))
                id=761;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=762;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=763;
            if(entityid.equals("PhysicalMemUtilization"))
                id=702;
            if(entityid.equals("SwapMemUtilization"))
                id=703;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=705;
            if(entityid.equals("jobsPer15Min"))
                id=706;
            if(entityid.equals("jobsPer5Min"))
                id=707;
            if(entityid.equals("CPUUtilization"))
                id=708;
            if(entityid.equals("Availability"))
                id=700;
            if(entityid.equals("Health"))
                id=701;
            if(entityid.equals("Response Time"))
                id=709;
            if(entityid.startsWith("ReadsPerSecond")) //RPS
                id=713;
            if(entityid.startsWith("WritesPerSecond")) //WPS
                id=714;
            if(entityid.startsWith("TransfersPerSecond"))//TRPS
                id=720;
        }
        else if(type.equals("Novell"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=9210;
            if(entityid.equals("TotalDiskUtil"))
                id=9211;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=9212;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=9213;
            if(entityid.equals("PhysicalMemUtilization"))
                id=9202;
            if(entityid.equals("SwapMemUtilization"))
                id=9203;
            // Novell lists the entity as DiskUtilization. A plain DiskUtil still gets 711 from the
            // generic check above, so both names resolve to the same id.
            if(entityid.equals("DiskUtilization"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=9204;
            if(entityid.equals("Availability"))
                id=9200;
            if(entityid.equals("Health"))
                id=9201;
            if(entityid.equals("Response Time"))
                id=9205;
            if(entityid.equals("jobsPerMin"))
                id=9207;
            if(entityid.equals("jobsPer15Min"))
                id=9208;
            if(entityid.equals("jobsPer5Min"))
                id=9209;
        }
        else if(type.equals("FreeBSD"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1382;
            if(entityid.equals("TotalDiskUtil"))
                id=1383;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1384;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1385;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1372;
            if(entityid.equals("SwapMemUtilization"))
                id=1373;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1379;
            if(entityid.equals("jobsPer15Min"))
                id=1380;
            if(entityid.equals("jobsPer5Min"))
                id=1381;
            if(entityid.equals("CPUUtilization"))
                id=1377;
            if(entityid.equals("Availability"))
                id=1370;
            if(entityid.equals("Health"))
                id=1371;
            if(entityid.equals("Response Time"))
                id=1378;
        }
        else if(type.equals("Mac OS"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1386;
            if(entityid.equals("TotalDiskUtil"))
                id=1387;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1388;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1389;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1392;
            if(entityid.equals("SwapMemUtilization"))
                id=1393;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1396;
            if(entityid.equals("jobsPer15Min"))
                id=1397;
            if(entityid.equals("jobsPer5Min"))
                id=1398;
            if(entityid.equals("CPUUtilization"))
                id=1394;
            if(entityid.equals("Availability"))
                id=1390;
            if(entityid.equals("Health"))
                id=1391;
            if(entityid.equals("Response Time"))
                id=1395;
        }
        else if(type.equals("SUN"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1112;
            if(entityid.equals("TotalDiskUtil"))
                id=1113;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1114;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1115;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1102;
            if(entityid.equals("SwapMemUtilization"))
                id=1103;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1107;
            if(entityid.equals("Availability"))
                id=1100;
            if(entityid.equals("Health"))
                id=1101;
            if(entityid.equals("Response Time"))
                id=1108;
            if(entityid.equals("jobsPerMin"))
                id=1109;
            if(entityid.equals("jobsPer5Min"))
                id=1110;
            if(entityid.equals("jobsPer15Min"))
                id=1111;
            if(entityid.equals("jobsPer15Min"))
                id=1111;
            if(entityid.startsWith("ReadsPerSecond")) //RPS
                id=713;
            if(entityid.startsWith("WritesPerSecond")) //WPS
                id=714;
            // Zone physical memory shares id 1102 with PhysicalMemUtilization on this platform.
            if(entityid.equals("ZonesPhysicalMemUtil"))
                id=1102;
        }
        else if(type.equals("Windows 2000"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1210;
            if(entityid.equals("TotalDiskUtil"))
                id=1211;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1212;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1213;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1202;
            if(entityid.equals("VirtualMemUtilization"))
                id=1203;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1204;
            if(entityid.equals("jobsPer15Min"))
                id=1205;
            if(entityid.equals("jobsPer5Min"))
                id=1206;
            if(entityid.equals("CPUUtilization"))
                id=1207;
            if(entityid.equals("Availability"))
                id=1200;
            if(entityid.equals("Health"))
                id=1201;
            if(entityid.equals("Response Time"))
                id=1208;
            if(entityid.equals("Free Physical Memory"))
                id=1209;
        }
        else if(type.equals("Windows 2003"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1310;
            if(entityid.equals("TotalDiskUtil"))
                id=1311;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1312;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1313;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1302;
            if(entityid.equals("VirtualMemUtilization"))
                id=1303;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1304;
            if(entityid.equals("jobsPer15Min"))
                id=1305;
            if(entityid.equals("jobsPer5Min"))
                id=1306;
            if(entityid.equals("CPUUtilization"))
                id=1307;
            if(entityid.equals("Availability"))
                id=1300;
            if(entityid.equals("Health"))
                id=1301;
            if(entityid.equals("Response Time"))
                id=1308;
            if(entityid.equals("Free Physical Memory"))
                id=1309;
        }
        else if(type.equals("Windows XP"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1660;
            if(entityid.equals("TotalDiskUtil"))
                id=1661;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1662;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1663;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1652;
            if(entityid.equals("VirtualMemUtilization"))
                id=1653;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1654;
            if(entityid.equals("jobsPer15Min"))
                id=1655;
            if(entityid.equals("jobsPer5Min"))
                id=1656;
            if(entityid.equals("CPUUtilization"))
                id=1657;
            if(entityid.equals("Availability"))
                id=1650;
            if(entityid.equals("Health"))
                id=1651;
            if(entityid.equals("Response Time"))
                id=1658;
            if(entityid.equals("Free Physical Memory"))
                id=1659;
        }
         else if(type.equals("Windows 2008"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1980;
            if(entityid.equals("TotalDiskUtil"))
                id=1981;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1982;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1983;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1972;
            if(entityid.equals("VirtualMemUtilization"))
                id=1973;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1974;
            if(entityid.equals("jobsPer15Min"))
                id=1975;
            if(entityid.equals("jobsPer5Min"))
                id=1976;
            if(entityid.equals("CPUUtilization"))
                id=1977;
            if(entityid.equals("Availability"))
                id=1970;
            if(entityid.equals("Health"))
                id=1971;
            if(entityid.equals("Response Time"))
                id=1978;
            if(entityid.equals("Free Physical Memory"))
                id=1679;
        }
         else if(type.equals("Windows 7"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1940;
            if(entityid.equals("TotalDiskUtil"))
                id=1941;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1942;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1943;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1932;
            if(entityid.equals("VirtualMemUtilization"))
                id=1933;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1934;
            if(entityid.equals("jobsPer15Min"))
                id=1935;
            if(entityid.equals("jobsPer5Min"))
                id=1936;
            if(entityid.equals("CPUUtilization"))
                id=1937;
            if(entityid.equals("Availability"))
                id=1930;
            if(entityid.equals("Health"))
                id=1931;
            if(entityid.equals("Response Time"))
                id=1938;
            if(entityid.equals("Free Physical Memory"))
                id=1939;
        }
         else if(type.equals("Windows Vista"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1960;
            if(entityid.equals("TotalDiskUtil"))
                id=1961;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1962;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1963;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1952;
            if(entityid.equals("VirtualMemUtilization"))
                id=1953;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1954;
            if(entityid.equals("jobsPer15Min"))
                id=1955;
            if(entityid.equals("jobsPer5Min"))
                id=1956;
            if(entityid.equals("CPUUtilization"))
                id=1957;
            if(entityid.equals("Availability"))
                id=1950;
            if(entityid.equals("Health"))
                id=1951;
            if(entityid.equals("Response Time"))
                id=1958;
            if(entityid.equals("Free Physical Memory"))
                id=1959;
        }
        else if(type.equals("WindowsNT"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=809;
            if(entityid.equals("TotalDiskUtil"))
                id=810;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=811;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=812;
            if(entityid.equals("PhysicalMemUtilization"))
                id=803;
            if(entityid.equals("VirtualMemUtilization"))
                id=804;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=804;
            if(entityid.equals("jobsPer15Min"))
                id=805;
            if(entityid.equals("jobsPer5Min"))
                id=806;
            if(entityid.equals("CPUUtilization"))
                id=807;
            if(entityid.equals("Availability"))
                id=800;
            if(entityid.equals("Health"))
                id=801;
            if(entityid.equals("Response Time"))
                id=805;
            if(entityid.equals("Free Physical Memory"))
                id=808;

        }
        else if(type.equals("Node"))
        {

            if(entityid.equals("Availability"))
                id=750;
            if(entityid.equals("Health"))
                id=751;
            if(entityid.equals("Response Time"))
                id=752;

        }
        else if(type.equals("SnmpNode"))
        {
            if(entityid.equals("Availability"))
                id=1600;
            if(entityid.equals("Health"))
                id=1601;
            if(entityid.equals("Response Time"))
                id=1602;
        }
        // -1 means no id was found, either because neither the cache nor any table knew the entity
        // or because the type is not one listed above. Callers have to check for it.
        return id;
    }

    /**
     * Wraps the given properties in a fresh Event. The Properties object is handed straight to
     * setProperties.
     */
    private Event generateEvent(Properties eventProps)
    {
        Event ev = new Event();
        ev.setProperties(eventProps);
        return ev;
    }

    /*This method is used to get value for varName for the given line and token*/
    private String getValueForLineToken(int lineNumber, int tokenNumber,
                    Vector stream) {
        String fromOutput = null;
        // lineNumber counts from 1 here, so line 1 is element 0 of the stream.
        if (stream.size() >= lineNumber && lineNumber >= 0) {
            fromOutput = (String) stream.elementAt(lineNumber - 1);
            // handle whether they are separated by tab or space
            StringTokenizer outTok = new StringTokenizer(fromOutput);

            if (outTok.countTokens() < tokenNumber) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 Tokens less ")
                                              + outTok.countTokens() + " < "
                                              + tokenNumber
                                              + ApplnMonitorUtil.getString(". Output line ==")
                                              + fromOutput + "==", null);
                return null;
            }

            // tokenNumber counts from 1: token 3 of "a b c d" is "c". A missing line or token is
            // logged and gives null.
            for (int j = 0; j < tokenNumber - 1; j++) {
                outTok.nextToken();
            }
            String value = outTok.nextToken();
            return value;
        }

        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")
                                      + stream.size() + " < " + lineNumber
                                      + ApplnMonitorUtil.getString(" for "),
                                      null);
        return null;

    }

    private void checkForProcessRestart(int resourceid,long dcTime,long currElapsedTimeLong,int pollint,long scriptExecutionTime,AMThresholdApplier apply,String pName)
    {
        long previousElapsedTime = HostUtil.getPreviousElapsedTimeforProcess(resourceid);
        boolean isProcessRestarted = HostConfInfoGeneric.isResourceRestarted(resourceid, currElapsedTimeLong,previousElapsedTime,dcTime);
        // Nothing is applied unless HostConfInfoGeneric reports a restart from the current and
        // previous elapsed times.
        if(isProcessRestarted)    
        {
            String[] prevStatusDetails = apply.getPreviousSeverityAndMessage(resourceid,716); 
                
            String downtimeStr = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcTime, currElapsedTimeLong,isProcessRestarted,pollint,scriptExecutionTime,pName); 
                    
            // The second element of the previous status is checked for "is down". The restart
            // message is written only when a downtime window was found and that text is absent.
            // Otherwise the running message is applied with value 5.
            if(downtimeStr != null && !prevStatusDetails[1].contains("is down") )
            {
                // downtimeStr holds the downtime start and end separated by '#'; both parts are
                // formatted for the restart message.
                String downTimeStart = FormatUtil.formatDT(downtimeStr.split("#")[0]); 
                String downTimeEnd = FormatUtil.formatDT(downtimeStr.split("#")[1]);
                apply.applyThreshold(resourceid, 722, 1L, dcTime,FormatUtil.getString("am.webclient.host.processRestarted.text", new String[] {pName,downTimeStart,downTimeEnd}) + "<br>"); 
            }
            else
            {
        	apply.applyThreshold(resourceid, 722, 5L, dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
            }
        }
    }
    /**
     * This method applies the threshold specified for the data to be collected.
     * It uses threshold api to apply it and returns the severity value whether
     * greater or less than threshold.
     *
     * @param entityObject Contains specific information for a particular data
     *        type.
     * @param result The result obtained after parsing or evaluating.
     * @param previousSeverity The severity of previous value.
     * @param targetName Name of the target being monitored
     * @return severity Returns severity according to result and threshold
     *         applied, -1 if error occurred
     */
    private int applyThreshold(EntityObject entityObject, long result,
                               int previousSeverity, String targetName) {
        String thresholdName = entityObject.getThresholdName();
        int severity = -1;
        ThresholdHandler th = ThresholdHandler.getInstance();

        // An empty threshold name or no handler gives -1 without logging.
        if (!"".equals(thresholdName) && th != null) {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat != null) {
                    /* Find the severity according to result and threshold */
                    severity = th.applyThreshold(threshDat, (int) result,
                                                 previousSeverity);
                } else {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Threshold ")
                                                  + thresholdName
                                                  + ApplnMonitorUtil.getString(" may not exist. Cannot apply threshold for ")
                                                  + entityObject.getCategory()
                                                  + "-"
                                                  + entityObject.getEntityId()
                                                  + ApplnMonitorUtil.getString(" for Host ")
                                                  + targetName, null);
                }
            } catch (Exception servExcep) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Service Exception while applying threshold ")
                                              + thresholdName + " "
                                              + servExcep
                                              + ApplnMonitorUtil.getString(" for target name ")
                                              + targetName, null);
            }
        }
        return severity;
    }

    private Properties comparePreValueAndGetProps(EntityObject entityObject,
                    long result, int previousSeverity, String targetName)
    {
        Properties props = new Properties();
        PreparedStatementWrapper pswmax = NmsUtil.relapi.fetchPreparedStatement(maxQId);
        PreparedStatementWrapper pswsel = NmsUtil.relapi.fetchPreparedStatement(selQId);
        try
        {
            PreparedStatement psmax  = pswmax.getPreparedStatement();
            psmax.setString(1,targetName);
            psmax.setString(2,entityObject.getCategory());
            ResultSetWrapper rsmax = new ResultSetWrapper(psmax.executeQuery());
            long maxCT = -1;
            // The loop keeps the value from the last row. A null first column stops the loop, so
            // maxCT stays -1 when there are no rows or the value is null.
            while(rsmax.next())
            {
                if(rsmax.getString(1)==null)
                 {break;}
                maxCT = Long.parseLong(rsmax.getString(1)); 
            }
            // With no earlier collection time, the info severity is returned and preResult is
            // reported as "-1".
            if(maxCT == -1)
            {
               props.setProperty("severity",String.valueOf(NmsWrapperUtil.getSeverityInfo().getInfo()));
               props.setProperty("curResult",String.valueOf(result));
               props.setProperty("preResult",String.valueOf(maxCT));
            }
            else
            {
              PreparedStatement pssel = pswsel.getPreparedStatement();
              pssel.setString(1,targetName);
              pssel.setString(2,entityObject.getCategory());
              pssel.setLong(3,maxCT);
              ResultSetWrapper rssel = new ResultSetWrapper(pssel.executeQuery()); 
              long preCurValue = -1;
              // The last row wins. preCurValue stays -1 when nothing matches maxCT.
              while(rssel.next())
              {
                  preCurValue = Long.parseLong(rssel.getString(1));
              }
               if(result != preCurValue)
               {
                   props.setProperty("severity",String.valueOf(entityObject.getSeverity()));
                   props.setProperty("curResult",String.valueOf(result)); 
                   props.setProperty("preResult",String.valueOf(preCurValue));
               }
               else
               {
                   // "-1" severity marks an unchanged value, as opposed to the entity's own
                   // severity when the value differs.
                   props.setProperty("severity","-1");
                   props.setProperty("curResult",String.valueOf(result)); 
                   props.setProperty("preResult",String.valueOf(preCurValue));
               }
            }
        }
        catch(Exception e)
        {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while fetch max curValue for target name ")+targetName, e);
            return null;
        }
        finally
        {
            NmsUtil.relapi.returnPreparedStatement(pswmax);
            NmsUtil.relapi.returnPreparedStatement(pswsel);
        }
        return props;
    }

    /**
     * Helps to parse option value
     *
     * @param name The variable name used when evaluating an expression
     * @param valueObtainedString The string on which the option should be
     *        acted upon.
     * @param optionType 0 - substring.<BR>
     *        1 - expression.
     * @param optionValue The string to cut at for substring, or the
     *        expression to evaluate for expression
     * @return The string computed on the basis of optionType specified.
     */
    private String parseOptionForString(String name, String valueObtainedString,
                                        int optionType, String optionValue) {
        String value = null;

        if (valueObtainedString == null) {
            return null;
        }

        if (optionType == 0){ /*For sub string option*/
            // The string is cut before the first match, so "85%" with "%" gives "85". An empty
            // optionValue matches at index 0 and gives "". With no match, the whole string is
            // returned.
            if (valueObtainedString.indexOf(optionValue) != -1) {
                value = valueObtainedString.substring(0,
                                                      valueObtainedString.indexOf(optionValue));
            } else {
                return valueObtainedString;
            }
        } else if (optionType == 1){ /*For expression option*/
            Hashtable exprTable = new Hashtable();
            // The obtained string is bound to name, so the expression can refer to it by that
            // variable.
            exprTable.put(name,valueObtainedString);
            long result = evaluateExpression(optionValue,exprTable);
            // -1 is the failure marker of evaluateExpression, so an expression that really
            // evaluates to -1 also gives null here.
            if (result != -1){
                return new Long(result).toString();
            } else{
                return null;
            }
        } else{
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Wrong option")
                                          + optionType, null);
            return null;
        }
        return value;
    }

    /**
     * This method helps to evaluate the expression
     *
     * @param expression The expression to be evaluated
     * @param exprTable The variable values of the expression, keyed by
     *        variable name
     * @return long Returns the result of the expression. -1 on error.
     */
    private long evaluateExpression(String expression, Hashtable exprTable) {
        if (expression == null) {
            return -1;
        }

        long result = -1;

        try {
            ExpressionParser expParser = new ExpressionParser();
            String postfixForm = expParser.convertToPostFix(expression);
            expParser.setVariablesHash(exprTable);
            // The evaluated result is cast to long before it is returned.
            result = (long) expParser.evaluateExpr(postfixForm);
        } catch (NullPointerException e) {
        } catch (Exception ex) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Expr not parsed ")
                                          + ex
                                          + ApplnMonitorUtil.getString(". Expr=")
                                          + expression, ex);
        }
        return result;
    }

    /**
     * This method helps to get the string at a particular position. It uses
     * String tokenizer to get the string at the tokenToRetrieve in the
     * lineOfOutput. Lines starting with LOCAL|, NETWORK| or MOUNT| are split
     * on tabs.
     *
     * @param tokenToRetrieve The token number to find
     * @param lineOfOutput The line number to be used
     * @param stream Result of executing the command
     * @return String The string at tokenToRetrieve in this line of output. null
     *         on error.
     */
    private String getStringAtToken(int tokenToRetrieve, int lineOfOutput,
                                    Vector stream) {
        // lineOfOutput is an index from 0 here, unlike getValueForLineToken.
        String currentLineOfOutput = (String) stream.elementAt(lineOfOutput);

        boolean needToChange = false;

        // Only on output line index 2, the multi-word name "System Idle Process" is joined with
        // '#' so it counts as one token, and the returned token is turned back. For example, token
        // 2 of "0 System Idle Process 24" gives "System Idle Process".
        if (lineOfOutput == 2 && currentLineOfOutput != null && currentLineOfOutput.indexOf("System Idle Process") != -1) {
            currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process",
                                                                 "System#Idle#Process");
            needToChange = true;
        }
        
        // A blank line gives "" rather than null, so callers can tell it apart from the null
        // returned on too few tokens.
        if(currentLineOfOutput.trim().length() == 0){
            return ""; 
        }

        StringTokenizer outTok = null;

        // Lines with these prefixes are split on tabs only, so values holding spaces stay one
        // token.
        if (currentLineOfOutput.startsWith("LOCAL|")
            || currentLineOfOutput.startsWith("NETWORK|")
            || currentLineOfOutput.startsWith("MOUNT|")) {
            outTok = new StringTokenizer(currentLineOfOutput, "\t");
        } else {
            outTok = new StringTokenizer(currentLineOfOutput);
        }

        if (outTok.countTokens() < tokenToRetrieve) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                          + outTok.countTokens() + " < "
                                          + tokenToRetrieve
                                          + ApplnMonitorUtil.getString(". Line == ")
                                          + currentLineOfOutput
                                          + ApplnMonitorUtil.getString("== at line no. ->")
                                          + lineOfOutput, null);

            return null;
        }
        for (int j = 0; j < tokenToRetrieve - 1;
                 j++) {
            outTok.nextToken();
        }

        String valueObtainedString = outTok.nextToken();

        if (needToChange) {
            valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process",
                                                                 "System Idle Process");
        }
        return valueObtainedString;
    }

    // Reads a disk value; a line with too few tokens is joined with the next line
    private String[] getDiskValueFromCmd(int tokenToRetrieve,int lineOfOutput ,Vector stream, int commandLength){
        
           // The result holds the value and a flag. Unlike getStringAtToken, a blank line gives
           // null here, not an empty string.
           String [] toreturn={"","false"}; 


           String currentLineOfOutput = (String) stream.elementAt(lineOfOutput);

           if(currentLineOfOutput.trim().length() == 0){
               return null;
           }
            
           StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
           
           
           
           // A line with fewer than commandLength tokens is taken as wrapped onto the next line.
           // The two lines are joined, and the joined line must have exactly commandLength tokens.
           // For example, with commandLength 6, a one-token device line plus a five-token next
           // line gives 6.
           if(outTok.countTokens() < commandLength){

                // combine the two lines and compare against the commandLength, then take the tokenToRetrieve
                lineOfOutput++;
                if(lineOfOutput < stream.size()){
                    String nextLineOfOutput = (String) stream.elementAt(lineOfOutput);
                    String combinedLineOutput = currentLineOfOutput + " " + nextLineOfOutput;
                    StringTokenizer combinedTokens  = new StringTokenizer(combinedLineOutput);
                    int tokenCount = combinedTokens.countTokens();
                    if(tokenCount == commandLength){
                        for (int j = 0; j < tokenToRetrieve - 1; j++) {
                            combinedTokens.nextToken();
                        }
                        String diskValue = combinedTokens.nextToken();
                        toreturn[0] = diskValue;
                        // "true" in the second element tells the caller that the next line was
                        // used for this value. A value read from one line keeps "false".
                        toreturn[1] = "true";  // this is to signal that the value was read from two lines
                        return toreturn;
                    } else {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                                  + tokenCount + " < "
                                                  + tokenToRetrieve
                                                  + ApplnMonitorUtil.getString(". CombinedLine == ")
                                                  + combinedLineOutput
                                                  + ApplnMonitorUtil.getString("== at line no. ->")
                                                  + lineOfOutput, null);   
                        return null;
                    }                                 
                } else { // there is no next line to combine with
                  ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                            + outTok.countTokens() + " < "
                                            + tokenToRetrieve
                                            + ApplnMonitorUtil.getString(". Line == ")
                                            + currentLineOfOutput
                                            + ApplnMonitorUtil.getString("== at line no. ->")
                                            + lineOfOutput, null);   
                   return null;
                }                      
           } else { 
               for (int j = 0; j < tokenToRetrieve - 1; j++) {
                   outTok.nextToken();
               }
               String diskValue = outTok.nextToken();
               toreturn[0] = diskValue;
               return toreturn;
           }
    }    

    /**
     * Returns all tokens of the given line from tokenToRetrieve to the end,
     * each preceded by a space. Returns an empty string on error.
     */
    private String getStringAtTokenGreaterThan(int tokenToRetrieve,
                                               int lineOfOutput, Vector stream) {
        String currentLineOfOutput = (String) stream.elementAt(lineOfOutput);

        boolean needToChange = false;

        if (lineOfOutput == 2 && currentLineOfOutput != null &&
            currentLineOfOutput.indexOf("System Idle Process") != -1) {
            currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process",
                                                                 "System#Idle#Process");
            needToChange = true;
        }
        if(currentLineOfOutput.trim().length() == 0){
            return ""; 
        }

        // Always splits on whitespace; the LOCAL|/NETWORK|/MOUNT| tab rule of getStringAtToken
        // does not apply.
        StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
        
        int count = outTok.countTokens();

        if (count < tokenToRetrieve) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                          + outTok.countTokens() + " < "
                                          + tokenToRetrieve
                                          + ApplnMonitorUtil.getString(". Line == ")
                                          + currentLineOfOutput
                                          + ApplnMonitorUtil.getString("== at line no. ->")
                                          + lineOfOutput, null);

            return "";
        }
        for (int j = 0; j < tokenToRetrieve - 1;
                 j++) {
            outTok.nextToken();
        }

        String valueObtainedString = "";
        
        // Each token is preceded by a space, so the result starts with a space. Tokens 2 onward of
        // "a b c d" give " b c d". A blank line and too few tokens both give "".
        for (int j = tokenToRetrieve; j <= count; j++) {
           valueObtainedString =  valueObtainedString + " " + outTok.nextToken();
        }
        if (needToChange) {
            valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process",
                                                                 "System Idle Process");
        }
        return valueObtainedString;
    }

    /**
     * This method helps to get the thresholdValue for a particular severity.It
     * uses ThresholdData object to get the value.
     *
     * @param thresholdName The name of threshold.
     * @param severity The severity to get the value for.
     * @return int The value for the threshold, -1 on error.
     */
    public int getValuesForMessage(String thresholdName, int severity) {
        ThresholdHandler th = ThresholdHandler.getInstance();
        int valueToBeReturned = -1;

        // thresholdName must not be null. An empty name or no handler gives -1 without logging.
        if (thresholdName.equals("") || th == null) {
        } else {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat == null) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"),
                                                  null);
                } else {
                    threshDat.getThresholdType();
                    valueToBeReturned = threshDat.getThresholdValue(severity);
                }
            } catch (Exception e) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"),
                                              e);
            }
        }
        return valueToBeReturned;
    }

    /**
     * This method helps to get the thresholdType
     *
     *
     * @param thresholdName The name of threshold.
     *
     * @return int The type of the threshold, -1 on error.
     */
    public int getThresholdType(String thresholdName) {
        ThresholdHandler th = ThresholdHandler.getInstance();
        int thresholdType = -1;

        // thresholdName must not be null. An empty name or no handler gives -1 without logging.
        if (thresholdName.equals("") || th == null) {
        } else {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat == null) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"),
                                                  null);
                } else {
                    thresholdType = threshDat.getThresholdType();
                }
            } catch (Exception e) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"),
                                              e);
            }
        }
        return thresholdType;
    }

    /* Replaces a particular sub-string in a string with another sub-string
       * Returns a new string with modifications
    */

    protected String findReplace(String str, String find, String replace) {
        if (str == null || find == null || replace == null) {
            return null;
        }

        String des = new String();

        // Every occurrence is replaced from left to right, and the scan resumes after each match.
        // findReplace("a.b.c", ".", "/") gives "a/b/c". Any null argument gives null.
        while (str.indexOf(find) != -1) {
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des = des + str;
        return des;
    }

        private Properties testPorts(String host) {
            String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
            StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts,",");
            Properties result = null;
            boolean portsSpecified = false;
            try{
                // Ports are tried in list order, and the first reachable one is returned at once.
                // If none is reachable, the result of the last port tried is returned.
                while(tokenizer.hasMoreTokens()){
                    portsSpecified = true;
                    String portStr = tokenizer.nextToken();
                    int port = Integer.parseInt(portStr);
                    Properties onePortTest = testPort( host,  port);
                    boolean up = new Boolean(onePortTest.getProperty("result")).booleanValue();
                    if(up){
                        return onePortTest;
                    }
                    result = onePortTest;
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
            // An empty or unparsable port list gives only "result"="false", with no responseTime.
            if(!portsSpecified || result == null){
                result = new Properties();
                AMLog.debug("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
                result.setProperty("result", "false");
            }
            return result;
        }

        private Properties testPort(String host, int port) {
            Properties toReturn = new Properties();
            // The timeout is set in seconds and converted to milliseconds: 5 gives 5000.
            int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
            AMLog.debug("Testing port"+port+" for host "+host+" with timeout as "+timeout+"ms");
            boolean result = false;
            try{
                int reponseTime = -1;
                long start = System.currentTimeMillis();
                Socket soc = new Socket();
                InetSocketAddress isa = new InetSocketAddress(host, port);
                soc.connect(isa,timeout);
                result = soc.isConnected();
                long end = System.currentTimeMillis();
                long responseTime = end - start;
                // responseTime is set only when connect succeeds. On failure only "result"="false"
                // is set.
                toReturn.setProperty("responseTime", String.valueOf(responseTime));
                soc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            toReturn.setProperty("result", ""+result);
            return toReturn;
        }    

    /**
     * This method parses the SNMP data obtained for this resource and inserts it as a batch
     * into the host disk, CPU/memory and system load tables.
     *
     * @param data           - the data collected for this resource
     * @param collectionTime - time of this collection
     * @param resourceid     - Host Resource id
     * @param resourcename   - Resource name
     */
    public void parseAndInsertIntoHostTablesForSNMP(ApplnData[] data, long collectionTime, int resourceid, String resourcename) {
        Properties sysLoadProp = null;
        Properties memProps = null;
        Properties diskProps = null;
        Properties diskPropsMB = null;
        Properties freediskProps = null;
        Properties freediskPropsMB = null;

        String phyMemUtil, phyMemUtilMB, freePhyMemMB;
        phyMemUtil = phyMemUtilMB = freePhyMemMB = null;
        String swapMemUtil, swapMemUtilMB;
        swapMemUtil = swapMemUtilMB = null;
        String cpuUtil;
        cpuUtil = null;
        String jobsPerMin, jobsPer5Min, jobsPer15Min;
        jobsPerMin = jobsPer5Min = jobsPer15Min = null;
        String resType = null;

        HostDataCollected hdd = null;
        int diskId = 0;

        AMConnectionPool amp = AMConnectionPool.getInstance();
        Statement stmt = null;

        sysLoadProp = new Properties();
        memProps = new Properties();
        diskProps = new Properties();
        diskPropsMB = new Properties();
        freediskProps = new Properties();
        freediskPropsMB = new Properties();
        ResultSet rs = null;

        try {
            // resType is only used to look up the threshold attribute ids; if this query fails or
            // finds no row it stays null.
            rs = amp.executeQueryStmt("Select TYPE from AM_ManagedObject where RESOURCEID=" + resourceid);
            if (rs.next()) {
                resType = rs.getString("TYPE");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    amp.closeStatement(rs);
                }
            } catch (Exception rsexc) {
                rsexc.printStackTrace();
            }
        }

        // Every element must be a HostDataCollected. Any other type throws ClassCastException,
        // which is not caught in this method.
        for (int i = 0; i < data.length; i++) {
            hdd = (HostDataCollected) data[i];

            // Core-level CPU and uptime samples are skipped entirely, so none of the maps below
            // ever holds them.
            if (hdd.getCategory().indexOf("CPU Core Utilization") == -1 && hdd.getCategory().indexOf("System Uptime") == -1) {

                if (hdd.getCategory().equals("Memory Utilization") ||
                        hdd.getCategory().equals("Memory Utilization-MB") ||
                        hdd.getCategory().equals("CPU Utilization")) {
                    // The "-MB" suffix keeps the MB reading and the percent reading of the same
                    // entity under different keys in the one map.
                    if (hdd.getCategory().equals("Memory Utilization-MB"))
                        memProps.setProperty(hdd.getEntity() + "-MB", hdd.getCurValue() + "");
                    else if (hdd.getCategory().equals("Memory Utilization"))
                        memProps.setProperty(hdd.getEntity(), hdd.getCurValue() + "");
                    else if (hdd.getCategory().equals("CPU Utilization"))
                        memProps.setProperty(hdd.getEntity(), hdd.getCurValue() + "");

                }
                if (hdd.getCategory().indexOf("Disk Utilization") != -1) {
                    String diskEntity = hdd.getEntity();
                    // The disk name is the text after the first "-" in the entity, e.g.
                    // "DiskUtilization-C:" gives "C:". If there is no "-", indexOf gives -1 and
                    // the whole entity is used.
                    String diskName = diskEntity.substring(diskEntity.indexOf("-") + 1, diskEntity.length());
                    String result = hdd.getCurValue() + "";
                    if (hdd.getCategory().equals("Free Disk Utilization-MB")) {
                        freediskPropsMB.setProperty(diskName, result);
                    } else if (hdd.getCategory().equals("Free Disk Utilization")) {
                        freediskProps.setProperty(diskName, result);
                    } else if (hdd.getCategory().equals("Disk Utilization-MB")) {
                        diskPropsMB.setProperty(diskName, result);
                    } else if (hdd.getCategory().equals("Disk Utilization")) {
                        diskProps.setProperty(diskName, result);
                    }
                }
                if (hdd.getCategory().equals("System Load")) {
                    sysLoadProp.setProperty(hdd.getEntity(), hdd.getCurValue() + "");
                }
            }
        }
        stmt = null;
        try {
            // One statement carries every insert of this collection. If it cannot be created, each
            // addBatch below throws and is caught, so nothing is written.
            stmt = amp.getInstance().getConnection().createStatement();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Long totalFree = new Long(0);
        Long totalUsed = new Long(0);
        Long totalSize = new Long(0);
        String freeMB = null, usedMB = null, freePercent = null, usedPercent = null;
        int totalFreePercent = -1;
        int totalUsedPercent = -1;

        // Only disks with a percent "Disk Utilization" entry are walked. If any of the other three
        // values is missing for that name, a null reaches equals or parseInt and the catch below
        // skips that disk's row.
        Enumeration en = diskProps.keys();
        while (en.hasMoreElements()) {
            try {
                String diskName = (String) en.nextElement();
                usedPercent = diskProps.getProperty(diskName);
                usedMB = diskPropsMB.getProperty(diskName);
                freePercent = freediskProps.getProperty(diskName);
                freeMB = freediskPropsMB.getProperty(diskName);

                // A disk that reports 100% free while having 0 MB used, 0 MB free and 0% used has
                // no size, so it is stored as 0% free rather than fully free.
                if ((freePercent.equals("100")) && (freeMB.equals("0")) && (usedMB.equals("0")) && (usedPercent.equals("0"))) {
                    freePercent = "0";
                }

                // The MB values must parse as int; a decimal string throws and the disk's row is
                // not batched.
                totalFree += Integer.parseInt(freeMB);
                totalUsed += Integer.parseInt(usedMB);

                diskId = getresourceID(resourcename + ":DiskUtilization-" + diskName, "Disk", resourceid, true);

                String insertDiskQuery = "insert into HostDiskUtilDataCollected values(" + diskId +
                        "," + usedMB + "," + usedPercent + "," + freeMB + "," + freePercent + "," + collectionTime + "," + (Integer.parseInt(usedMB) + Integer.parseInt(freeMB)) + ")";
                try {
                    stmt.addBatch(insertDiskQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            try {
                // Example: 300 MB used and 700 MB free give 30% used and 70% free; 1 and 2 give
                // 33.33, rounded to 33, and 67 free.
                totalSize = totalUsed + totalFree;
                if (totalSize > 0) {
                    float f = ((float) (totalUsed * 100) / (long) totalSize);
                    totalUsedPercent = Math.round(f);
                }
                // With a total size of 0 the used percent is still -1 here, so it becomes 0 and
                // the free percent becomes 100.
                if (totalUsedPercent < 0) {
                    totalUsedPercent = 0;
                }
                totalFreePercent = 100 - totalUsedPercent;

                if (totalUsedPercent > 100) {
                    totalUsedPercent = 100;
                }

                if (totalFreePercent > 100) {
                    totalFreePercent = 100;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            com.adventnet.appmanager.fault.AMThresholdApplier apply = new com.adventnet.appmanager.fault.AMThresholdApplier();

            apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtilMB", resType), totalUsed.longValue(), collectionTime);
            apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtilMB", resType), totalFree.longValue(), collectionTime);
            apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtil", resType), totalUsedPercent, collectionTime);
            apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtil", resType), totalFreePercent, collectionTime);

            // The host-wide total row goes into the same table as the per-disk rows, keyed by the
            // host's own resourceid instead of a disk id.
            String insertTotalDiskQuery = "insert into HostDiskUtilDataCollected values(" + resourceid +
                    "," + totalUsed + "," + totalUsedPercent + "," + totalFree + "," + totalFreePercent + "," + collectionTime + "," + (totalUsed + totalFree) + ")";
            stmt.addBatch(insertTotalDiskQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The CPU/memory row is written only if at least one of these eight keys was collected.
        if (memProps.getProperty("PhysicalMemUtilization") != null || memProps.getProperty("PhysicalMemUtilization-MB") != null ||
                memProps.getProperty("SwapMemUtilization") != null || memProps.getProperty("SwapMemUtilization-MB") != null ||
                memProps.getProperty("VirtualMemUtilization") != null || memProps.getProperty("VirtualMemUtilization-MB") != null ||
                memProps.getProperty("CPUUtilization-.0.0") != null || memProps.getProperty("CPUUtilization") != null) {

            if (memProps.getProperty("PhysicalMemUtilization") != null)
                phyMemUtil = memProps.getProperty("PhysicalMemUtilization");

            if (memProps.getProperty("PhysicalMemUtilization-MB") != null)
                phyMemUtilMB = memProps.getProperty("PhysicalMemUtilization-MB");

            if (memProps.getProperty("SwapMemUtilization") != null)
                swapMemUtil = memProps.getProperty("SwapMemUtilization");

            if (memProps.getProperty("SwapMemUtilization-MB") != null)
                swapMemUtilMB = memProps.getProperty("SwapMemUtilization-MB");

            // Virtual memory values go into the same swap columns and replace the swap values when
            // both are present.
            if (memProps.getProperty("VirtualMemUtilization") != null)
                swapMemUtil = memProps.getProperty("VirtualMemUtilization");

            if (memProps.getProperty("VirtualMemUtilization-MB") != null)
                swapMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB");

            // The ".0.0" instance key wins over the plain "CPUUtilization" key.
            if (memProps.getProperty("CPUUtilization-.0.0") != null || memProps.getProperty("CPUUtilization") != null) {
                if (memProps.getProperty("CPUUtilization-.0.0") != null)
                    cpuUtil = memProps.getProperty("CPUUtilization-.0.0");
                else if (memProps.getProperty("CPUUtilization") != null)
                    cpuUtil = memProps.getProperty("CPUUtilization");
            }
            StringBuffer insertCpuMemQuery = new StringBuffer();

            insertCpuMemQuery.append("insert into HostCpuMemDataCollected values(");
            insertCpuMemQuery.append(resourceid);
            insertCpuMemQuery.append(",");
            // A value that was never set is appended as the text "null", which the database reads
            // as NULL; freePhyMemMB is never assigned in this method, so that column is always
            // NULL.
            insertCpuMemQuery.append(phyMemUtilMB);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(phyMemUtil);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(swapMemUtilMB);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(swapMemUtil);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(cpuUtil);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(collectionTime);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(freePhyMemMB);

            // Each optional column below falls back to -1 when absent. The appends must keep this
            // column order because the insert lists no column names.
            if (memProps.getProperty("RunQueue") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("RunQueue"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("BlockedProcess") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("BlockedProcess"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("UserTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("UserTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("SystemTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("SystemTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("WaitTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("WaitTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("IdleTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("IdleTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }
            if (memProps.getProperty("IntrsPerSec") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("IntrsPerSec"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            insertCpuMemQuery.append(")");
            try {
                stmt.addBatch(insertCpuMemQuery.toString());
                insertCpuMemQuery.delete(0, insertCpuMemQuery.length());
                insertCpuMemQuery = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The system-load row is written only if at least one load average was collected; missing
        // ones go in as NULL.
        if (sysLoadProp.getProperty("jobsPerMin") != null || sysLoadProp.getProperty("jobsPer5Min") != null || sysLoadProp.getProperty("jobsPer15Min") != null) {
            if (sysLoadProp.getProperty("jobsPerMin") != null)
                jobsPerMin = sysLoadProp.getProperty("jobsPerMin");
            if (sysLoadProp.getProperty("jobsPer5Min") != null)
                jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");
            if (sysLoadProp.getProperty("jobsPer15Min") != null)
                jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");

            String insertSysLoadQuery = "insert into HostSysLoadDataCollected values(" + resourceid +
                    "," + jobsPerMin + "," + jobsPer5Min + "," + jobsPer15Min + "," + collectionTime + ")";
            try {
                stmt.addBatch(insertSysLoadQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // All batched inserts run together here. A failure is printed and not rethrown, so the
            // caller does not learn of it.
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
        } catch (Exception exc) {
            System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
            exc.printStackTrace();
        }
    }

    /**
     * This method parses the data collected and inserts the data into the tables,
     * without a disk list.
     *
     * @param collectionTime - Current time
     * @param resourceid     - Host Resource id
     * @param data           - Data collected from the host
     * @param resourcename   - Resource name
     * @param resType        - TYPE column in ManagedObject table for this resource
     * @param pollInterval   - Poll interval
     */
    private void parseAndInsertIntoHostTables(String collectionTime, int resourceid, Vector data, String resourcename, String resType, int pollInterval) {
        // This overload passes null as the disk list.
        parseAndInsertIntoHostTables(collectionTime, resourceid, data, resourcename, resType, pollInterval, null);
    }

    /**
     * Runs in two phases. First it sorts every ApplnData item into per-category Properties maps
     * keyed by entity or device. Then it queues every insert on one Statement and runs them
     * together in a single executeBatch. Each insert lists no columns, so the order of values must
     * match the table's column order. Every disk that passes the parse and -1 checks has
     * "DiskUtilization-<name>" added to the disks list, even if it later gets no resource id.
     */
    private void parseAndInsertIntoHostTables(String collectionTime,
            int resourceid,
            Vector data,
            String resourcename,
            String resType,
            int pollInterval,
            ArrayList disks){

        AMConnectionPool.getInstance();
        String jobsPerMin = null;
        String jobsPer5Min = null;
        String jobsPer15Min = null;

        String phyMemUtilMB = null;
        String freePhyMemMB = null;
        String phyMemUtil = null;
        String swapMemUtil = null;
        String swapMemUtilMB = null;
        String virtualUtil = null;
        String virtualUtilMB = null;
        String cpuUtil = null;
        Properties sysLoadProp = new Properties();
        Properties memProps = new Properties();
        Properties diskProps = new Properties();
        Properties diskPropsMB = new Properties();
        Properties freediskProps = new Properties();
        Properties freediskPropsMB = new Properties();
        Properties diskIoTransfers = new Properties();
        Properties diskIoReads = new Properties();
        Properties diskIoWrites = new Properties();
        Properties diskIoTransfersref = new Properties();
        Properties diskIoReadsref = new Properties();
        Properties diskIoWritesref = new Properties();
        Properties diskIoDiskTime = new Properties();
        Properties diskIoQueueLen = new Properties();
        Properties pageSpaceProp = new Properties();
        Properties threadCountProp = new Properties();
        Properties linuxProcessCountProp = new Properties();
        Properties linuxZombieProcessCountProp = new Properties();

        printInvalidDisks = false;

        int tempDeviceId=0;
        // "-1" marks a rate that could not be computed, such as on the first poll when no earlier
        // row exists.
        String readsValue="-1";
        String writesValue="-1";
        String transfersValue="-1";
        String reads_old="0";
        String writes_old="0";
        String trans_old="0";
        String diskTime="-1";
        String avgQLength="-1";
        String diskIOtype = "Disk IO Stats";

        long rValue = 0l, wValue = 0l, tValue = 0l;
        int j=0;
        // Holds the previous raw counters read back from the newest HostDiskIODataCollected row.
        Properties vals = new Properties();
        for(int i= 0 ;i < data.size() ; i++){
            ApplnData tmpData = (ApplnData)data.elementAt(i);
            // Each category below has its own try block. A malformed item, such as one with no
            // "category", then only loses that one value and does not stop the other categories.
            if(tmpData != null) {
	            try{
	                if (tmpData.getProperties().getProperty("category").equals("Memory Utilization") || tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB") || tmpData.getProperties().getProperty("category").equals("CPU Utilization") || tmpData.getProperties().getProperty("category").equals("LPAR")){
	                    if (tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")){
	                        // A "-MB" suffix keeps the MB reading from overwriting the percent
	                        // reading of the same entity in memProps.
	                        memProps.setProperty(tmpData.getProperties().getProperty("entity") + "-MB" , (String) tmpData.getProperties().get("curValue"));
	                    }
	                    else if(tmpData.getProperties().getProperty("category").equals("Memory Utilization")){
	                        memProps.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                    }
	                    else if(tmpData.getProperties().getProperty("category").equals("CPU Utilization")){
	                        memProps.setProperty(tmpData.getProperties().getProperty("entity"), (String) tmpData.getProperties().get("curValue"));
	                    }else if(tmpData.getProperties().getProperty("category").contains("LPAR")){
	                        memProps.setProperty("CPUUtilization", (String) tmpData.getProperties().get("curValue"));
	                    }
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	
	            try{
	                if (tmpData.getProperties().getProperty("category").equals("ThreadCount")){
	                    threadCountProp.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	
	           /*
	            * Parsing the Process Related values from the collected data
	            */
	           try{
	                if ("LinuxProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category")) ){
	                     linuxProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                }
	           }catch(Exception e){
	                  e.printStackTrace();
	           }
	
	            try{
	                if("LinuxZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category"))){
	                     linuxZombieProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                } 
	            }catch(Exception e){
	                  e.printStackTrace();
	            } 
	             
	            try{
	                if (tmpData.getProperties().getProperty("category").equals(diskIOtype)){
	                    String deviceName = tmpData.getProperties().getProperty("entity");
	                    // The entity has the form "<metric>-<device>". Everything after the first
	                    // hyphen names the device, and the device resource is looked up as
	                    // "<resourcename>:Disk IO Stats-<device>".
	                    tempDeviceId = getresourceID(resourcename + ":Disk IO Stats-" + deviceName.substring(deviceName.indexOf("-")+1),diskIOtype);
	                    String deviceId = tempDeviceId+"";
	                    if (tmpData.getProperties().getProperty("entity").indexOf("TransfersPerSecond") != -1){
	                        // TRANS_OLD holds the raw counter stored on the previous poll. Only
	                        // the newest row is needed to compute the rate.
	                        String selectqry = "Select TRANS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
	                        selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
	                        j=0;
	                        ResultSet rssel = null;
	                        try{
	                            rssel = AMConnectionPool.executeQueryStmt(selectqry);
	                            while(rssel.next()){
	                                vals.setProperty("transvalue", rssel.getString("TRANS_OLD"));
	                            }
	                        }catch(Exception ee){
	                            ee.printStackTrace();
	                        }
	                        if(vals.size() > 0){
	                            try{
	                                tValue = Long.parseLong(vals.getProperty("transvalue"));
	                                // The rate is the absolute difference between the stored and
	                                // current counters divided by the poll interval. Example:
	                                // stored 12000, current 12600, interval 300 gives 600 / 300 =
	                                // 2. Integer division drops the remainder.
	                                long told = Long.parseLong((String) tmpData.getProperties().get("curValue"));
	                                if (tValue > told){
	                                    tValue = tValue-told;
	                                    tValue = tValue/pollInterval;
	                                }else{
	                                    tValue = told-tValue;
	                                    tValue = tValue/pollInterval;
	                                }
	                                transfersValue = String.valueOf(tValue);
	                            }catch(Exception e){
	                                e.printStackTrace();
	                            }
	                            diskIoTransfersref.setProperty(deviceId,transfersValue);
	                        }
	                        // The raw counter is kept as well, so it can be stored as TRANS_OLD
	                        // and used as the baseline on the next poll.
	                        diskIoTransfers.setProperty(deviceId,(String) tmpData.getProperties().get("curValue"));
	                    }
	                    if (tmpData.getProperties().getProperty("entity").indexOf("ReadsPerSecond") != -1){
	                        // Same scheme as transfers: the READS_OLD baseline from the last row,
	                        // with the delta divided by the poll interval.
	                        String selectqry = "Select READS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
	                        selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
	                        ResultSet rssel = null;
	                        j=0;
	                        try{
	                            rssel = AMConnectionPool.executeQueryStmt(selectqry);
	                            while(rssel.next()){
	                                vals.setProperty("readvalue", rssel.getString("READS_OLD"));
	                            }
	                        }catch(Exception ee){
	                            ee.printStackTrace();
	                        }
	                        if(vals.size() > 0){
	                            try{
	                                rValue = Long.parseLong(vals.getProperty("readvalue"));
	                                long rold = Long.parseLong((String) tmpData.getProperties().get("curValue"));
	                                if (rValue > rold){
	                                    rValue = rValue-rold;
	                                    rValue = rValue/pollInterval;
	                                }else{
	                                    rValue = rold-rValue;
	                                    rValue = rValue/pollInterval;
	                                }
	                                readsValue = String.valueOf(rValue);
	                            }catch(Exception e){
	                                e.printStackTrace();
	                            }
	                            diskIoReadsref.setProperty(deviceId, readsValue);
	                        }
	                        diskIoReads.setProperty(deviceId,(String) tmpData.getProperties().get("curValue"));
	                    }
	                    if (tmpData.getProperties().getProperty("entity").indexOf("WritesPerSecond") != -1){
	                        // Same scheme as transfers: the WRITES_OLD baseline from the last row,
	                        // with the delta divided by the poll interval.
	                        String selectqry = "Select WRITES_OLD,COLLECTIONTIME from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
	                        selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
	                        ResultSet rssel = null;
	                        j=0;
	                        try{
	                            rssel = AMConnectionPool.executeQueryStmt(selectqry);
	                            while(rssel.next()){
	                                vals.setProperty("writevalue", rssel.getString("WRITES_OLD"));
	                            }
	                        }catch(Exception ee){
	                            ee.printStackTrace();
	                        }
	                        if(vals.size() > 0){
	                            try{
	                                wValue = Long.parseLong(vals.getProperty("writevalue"));
	                                long wold = Long.parseLong((String) tmpData.getProperties().get("curValue"));
	                                if (wValue > wold){
	                                    wValue = wValue-wold;
	                                    wValue = wValue/pollInterval;
	                                }else{
	                                    wValue = wold-wValue;
	                                    wValue = wValue/pollInterval;
	                                }
	                                writesValue = String.valueOf(wValue);
	                            }catch(Exception e){
	                                e.printStackTrace();
	                            }
	                            diskIoWritesref.setProperty(deviceId, writesValue);
	                        }
	                        diskIoWrites.setProperty(deviceId, (String) tmpData.getProperties().get("curValue"));
	                    }
	                    // Disk time and queue length are stored as reported, with no delta.
	                    if (tmpData.getProperties().getProperty("entity").indexOf("PercentDiskTime") != -1){
	                        diskIoDiskTime.setProperty(deviceId, (String) tmpData.getProperties().get("curValue"));
	                    }
	                    if (tmpData.getProperties().getProperty("entity").indexOf("AvgDiskQueueLength") != -1){
	                        diskIoQueueLen.setProperty(deviceId, (String) tmpData.getProperties().get("curValue"));
	
	                    }
	                }
	            }catch(Exception e){
	                  e.printStackTrace();
	            }
	         
	
	            try{
	                 if (tmpData.getProperties().getProperty("category").equals("Disk Utilization")){
	                     String diskEntity = tmpData.getProperties().getProperty("entity");
	                     // Every entity has the form "<prefix>-<disk>". The disk name is the text
	                     // after the first hyphen, so the four maps share one key per disk.
	                     String diskName = diskEntity.substring(diskEntity.indexOf("-") +1 , diskEntity.length());
	                     // The MB prefixes are tested before their shorter percent forms.
	                     // "FreeDiskUtilMB-" does not start with "FreeDiskUtil-", but this order
	                     // keeps the intent clear.
	                     if(diskEntity.startsWith("FreeDiskUtilMB-")) {
	                            freediskPropsMB.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }else if(diskEntity.startsWith("FreeDiskUtil-")){
	                            freediskProps.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }else if(diskEntity.startsWith("DiskUtilMB-")) {
	                            diskPropsMB.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }else if(diskEntity.startsWith("DiskUtil-")) {
	                            diskProps.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }
	
	                 }
	            }catch(Exception e){
	                   e.printStackTrace();
	            }
	            /*
	             * Parsing the System Load related values
	             */
	            try{
	                if (tmpData.getProperties().getProperty("category").equals("System Load")){
	                    sysLoadProp.setProperty(tmpData.getProperties().getProperty("entity"), (String) tmpData.getProperties().get("curValue"));
	
	
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	            try{
	                // Page space values are only gathered for AIX hosts.
	                if (resType.equals("AIX")){
	                    if (tmpData.getProperties().getProperty("category").equals("Page Space")){                      
	                        String pgName = "";
	                        if(tmpData.getProperties().getProperty("entity").indexOf("Psize") != -1){
	                          String tempPgName = tmpData.getProperties().getProperty("entity");                          
	                          // The text after the first hyphen names the page space. It is stored
	                          // as "<name>-size" or "<name>-used" so it can be matched to the
	                          // child resource names below.
	                          pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
	                          String pgSize =(String) tmpData.getProperties().get("curValue");
	                          if(!pgName.trim().equals(""))
	                          pageSpaceProp.put((pgName+"-size"), pgSize);
	                        }
	                        if(tmpData.getProperties().getProperty("entity").indexOf("Pused") != -1){
	                          String tempPgName = tmpData.getProperties().getProperty("entity");                          
	                          pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
	                          String pgUsed =(String) tmpData.getProperties().get("curValue");
	                          if(!pgName.trim().equals(""))
	                          pageSpaceProp.put((pgName+"-used"), pgUsed);
	                        }
	                   }
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
            }
        }
        Statement stmt = null;
        try{
            AMConnectionPool pool = AMConnectionPool.getInstance();
            stmt = pool.getConnection().createStatement();
        
            if(pageSpaceProp.size() > 0){
                try{                  
                    ResultSet rspg = null;          
                    String resId = "";
                    String Id = null;
                    Float size = -1f;
                    Float used = -1f;
                    Float free = -1f;
                    Float usedinMB = -1f;
                    Float freeinMB = -1f;
                    // Page space resources are children of this host in AM_PARENTCHILDMAPPER, each
                    // with TYPE 'Page Space'.
                    resId = "select RESOURCEID,RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID and PARENTID="+resourceid+" and TYPE='Page Space'";
                    rspg = AMConnectionPool.executeQueryStmt(resId);
                    while(rspg.next()){
                        Id = rspg.getString(1);
                        String pgName = rspg.getString(2);
                        // The resource name is cut after its first hyphen, giving the same key
                        // that was built from the collected entity.
                        pgName = pgName.substring(pgName.indexOf("-")+1);
                        size = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-size"));
                        used = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-used"));
                        // Size is in MB and used is a percent. Example: size 2048 and used 25 give
                        // usedinMB 512, free 75 and freeinMB 1536.
                        usedinMB = size/100 * used;
                        free = 100 - used;
                        freeinMB = size/100 * free;
                        String insertPageSpaceQuery = "insert into AM_HOSTPGSPACEDATACOLLECTED values("+Id+","+size+","+used+","+usedinMB+","+free+","+freeinMB+","+collectionTime+")";
                        try {
                            stmt.addBatch(insertPageSpaceQuery);
                        }catch (Exception e) {
                            AMLog.fatal("HostResource : Error in Inserting the data for PageSpace in the table AM_HOSTPGSPACEDATACOLLECTED",e);
                        }

                        // Thresholds run in their own try block, so a threshold failure does not
                        // drop the insert that was already queued.
                        try{
                            AMThresholdApplier applyThres = new AMThresholdApplier();
                            applyThres.applyThreshold(Integer.parseInt(Id),getAttributeId("Pused",resType),used,Long.parseLong(collectionTime));
                            applyThres.applyThreshold(Integer.parseInt(Id),1427,free,Long.parseLong(collectionTime));
                            applyThres.applyThreshold(Integer.parseInt(Id),1428,usedinMB,Long.parseLong(collectionTime));
                            applyThres.applyThreshold(Integer.parseInt(Id),1429,freeinMB,Long.parseLong(collectionTime));
                        }catch(Exception ex) {
                            AMLog.fatal("HostResource : Error in Applying Threshold for Page Space Attributes ",ex);
                        }
                    }
                    AMConnectionPool.closeStatement(rspg);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            // Disks are driven by the DiskUtil percent map. A disk must also appear in the three
            // other maps, or the parse fails and the disk is skipped.
            if(diskProps.size() > 0){

                Long totalFree=0l, totalUsed=0l, totalSize=0l;
                int totalFreePercent=-1, totalUsedPercent=-1;
                AMThresholdApplier apply = new AMThresholdApplier();
                Enumeration en = diskProps.keys();
                while (en.hasMoreElements()){
                    int driveType = 0 ;
                    long usedPercent = -1L , usedMB=-1L , freePercent = -1L, freeMB = -1L;
                    String diskName = (String) en.nextElement();
                    try{
                        // Long.parseLong throws on a missing or non-numeric value. The disk is
                        // then logged, flagged through printInvalidDisks and left out of both the
                        // rows and the totals.
                        usedPercent = Long.parseLong(diskProps.getProperty(diskName));
                        usedMB = Long.parseLong(diskPropsMB.getProperty(diskName));
                        freePercent = Long.parseLong(freediskProps.getProperty(diskName));
                        freeMB = Long.parseLong(freediskPropsMB.getProperty(diskName));

                        }catch(Exception e){
                            AMLog.debug("HOSTRESOURCE:" + resourcename + ":" + diskName + ":Exception occurred while parsing disk usage details  "+ diskProps.getProperty(diskName) + "  " + diskPropsMB.getProperty(diskName) + "  " + freediskProps.getProperty(diskName) + "  " + freediskPropsMB.getProperty(diskName));
                            printInvalidDisks = true;
                            continue;
                        }


                         if (usedPercent != -1l && usedMB != -1l && freePercent != -1l && freeMB != -1l) {
                         try{
                            if (freePercent == 100L && freeMB == 0L && usedMB == 0L && usedPercent == 0L) freePercent = 0L; //If freePercent returns 100 although freeMB and used values are 0

                            // On Windows the disk key may carry a drive-type prefix. It is
                            // stripped only here, after the four map lookups, because all four
                            // maps are keyed by the prefixed name. The drive type is 1 for LOCAL,
                            // 2 for NETWORK, 3 for MOUNT and 0 when there is no prefix.
                            if (resType.toLowerCase().startsWith("windows")) {
                                driveType = 0; //by default unknown
                                if (diskName.startsWith("LOCAL|")) {
                                    driveType = 1;
                                    diskName = diskName.substring(6);
                                } else if (diskName.startsWith("NETWORK|")) {
                                    driveType = 2;
                                    diskName = diskName.substring(8);
                                } else if (diskName.startsWith("MOUNT|")) {
                                    driveType = 3;
                                    diskName = diskName.substring(6);
                                }
                            }
                            disks.add("DiskUtilization-"+diskName);

                          String moDiskName = resourcename+":"+"DiskUtilization-"+diskName;
                          // A negative id means the disk resource was not found. insertAMMO is
                          // then tried. If the id is still negative, the disk gets no thresholds,
                          // no row and no share in the totals.
                          int diskId = getresourceID(moDiskName,"Disk",resourceid,true);
                          if(diskId < 0 ){
                            diskId = insertAMMO(moDiskName,resourceid,driveType);                               //Code for autopopulation of disks
                          }
                           if(diskId <0 ){
                              AMLog.debug("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk "+diskName);
                              continue;
                           }
                           apply.applyThreshold(diskId, 711, usedPercent, Long.parseLong(collectionTime) );
                           apply.applyThreshold(diskId, 712, usedMB, Long.parseLong(collectionTime) );
                           apply.applyThreshold(diskId, 736, freePercent, Long.parseLong(collectionTime));
                           apply.applyThreshold(diskId, 737, freeMB, Long.parseLong(collectionTime));

                           // Only disks that reached this point count toward the host totals.
                           totalFree = totalFree + freeMB;
                           totalUsed = totalUsed + usedMB;

                           // The last column is the disk size, computed as used MB plus free MB.
                           String insertDiskQuery = "insert into HostDiskUtilDataCollected values("+diskId+","+usedMB+","+usedPercent+","+freeMB+","+freePercent+","+collectionTime+","+(usedMB+freeMB)+")";
                           stmt.addBatch(insertDiskQuery);
                       }catch(Exception e){
                            e.printStackTrace();
                       }

                    }else{
                        printInvalidDisks = true;
                    }
                }
                
                // giving Total disk value
                try {
                    // The total percent is rounded from the MB sums. Example: used 300 and free
                    // 700 give 300 * 100 / 1000 = 30 used and 70 free. When no disk counted,
                    // totalSize is 0, the used percent stays -1 and is clamped to 0, and free
                    // becomes 100.
                    totalSize = totalUsed + totalFree;
                    if (totalSize > 0L) {
                        float f = (float) (totalUsed * 100L) / (float) totalSize;
                        totalUsedPercent = Math.round(f);
                    }
                    if (totalUsedPercent < 0) {
                        totalUsedPercent = 0;
                    }
                    totalFreePercent = 100 - totalUsedPercent;

                    if (totalUsedPercent > 100){
                        totalUsedPercent = 100;
                    }

                    if (totalFreePercent > 100){
                        totalFreePercent = 100;
                    }
                    apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtilMB", resType), totalUsed, Long.parseLong(collectionTime));
                    apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtilMB", resType), totalFree, Long.parseLong(collectionTime));
                    apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtil", resType), totalUsedPercent, Long.parseLong(collectionTime));
                    apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtil", resType), totalFreePercent, Long.parseLong(collectionTime));

                    // The host total goes into the same table as the per-disk rows, keyed by the
                    // host's own resourceid.
                    String insertTotalDiskQuery = "insert into HostDiskUtilDataCollected values(" + resourceid + "," + totalUsed + "," + totalUsedPercent + "," + totalFree + "," + totalFreePercent + "," + collectionTime + "," + (totalUsed + totalFree) + ")";
                    stmt.addBatch(insertTotalDiskQuery);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            AMThresholdApplier apply = new AMThresholdApplier();
            // Disk I/O rows are built only for devices that reported ReadsPerSecond. Writes and
            // transfers are looked up under the same device id.
            Enumeration en = diskIoReads.keys();
            while(en.hasMoreElements()){
                String deviceID = (String) en.nextElement();
                reads_old = diskIoReads.getProperty(deviceID);
                writes_old = diskIoWrites.getProperty(deviceID);
                trans_old = diskIoTransfers.getProperty(deviceID);
                // The rate maps stay empty when no earlier row was found for any device. The rates
                // then keep their "-1" start value.
                if(!(diskIoReadsref.size() <= 0)){
                    readsValue = diskIoReadsref.getProperty(deviceID);
                    writesValue = diskIoWritesref.getProperty(deviceID);
                    transfersValue = diskIoTransfersref.getProperty(deviceID);
                }

                StringBuffer insertDiskIoQuery = new StringBuffer();
                insertDiskIoQuery.append("insert into HostDiskIODataCollected values(");
                insertDiskIoQuery.append(deviceID);
                insertDiskIoQuery.append(",");
                // numericValue turns a missing or non-numeric value into null. StringBuffer.append
                // then writes the literal null, which becomes a SQL NULL in that column.
                insertDiskIoQuery.append(numericValue(readsValue));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(writesValue));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(transfersValue));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(collectionTime);
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(reads_old));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(writes_old));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(trans_old));
                diskTime = diskIoDiskTime.getProperty(deviceID);
                // A missing disk time or queue length becomes -1, so the threshold calls below
                // still get a number to parse.
                if(diskTime==null || diskTime.length()==0){
                     diskTime="-1";
                }
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(diskTime));
                avgQLength = diskIoQueueLen.getProperty(deviceID);
                if(avgQLength==null || avgQLength.length()==0){
                     avgQLength="-1";
                }
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(avgQLength));
                insertDiskIoQuery.append(")");
                try{
                    stmt.addBatch(insertDiskIoQuery.toString());
                    insertDiskIoQuery.delete(0,insertDiskIoQuery.length());
                    insertDiskIoQuery = null;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // These thresholds share one try block. If any value fails Integer.parseInt, the
                // thresholds after it are skipped for this device, but the insert queued above is
                // kept.
                try{
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("ReadsPerSecond",resType),Integer.parseInt(readsValue),Long.parseLong(collectionTime));
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("WritesPerSecond",resType),Integer.parseInt(writesValue),Long.parseLong(collectionTime));
                    // No transfers threshold is applied to SUN hosts.
                    if(!resType.equals("SUN")){
                        apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("TransfersPerSecond",resType),Integer.parseInt(transfersValue),Long.parseLong(collectionTime));
                    }
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("PercentDiskTime",diskIOtype),Integer.parseInt(diskTime),Long.parseLong(collectionTime));
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("AvgDiskQueueLength",diskIOtype),Integer.parseInt(avgQLength),Long.parseLong(collectionTime));
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A CPU/memory row is written only when at least one of these readings is present.
            if(memProps.getProperty("PhysicalMemUtilization") !=null || memProps.getProperty("PhysicalMemUtilization-MB") != null || memProps.getProperty("SwapMemUtilization") !=null || memProps.getProperty("SwapMemUtilization-MB") != null || memProps.getProperty("VirtualMemUtilization") !=null || memProps.getProperty("VirtualMemUtilization-MB") != null || memProps.getProperty("CPUUtilization") != null){
                if(memProps.getProperty("PhysicalMemUtilization") !=null){
                    phyMemUtil = memProps.getProperty("PhysicalMemUtilization");
                }
                if(memProps.getProperty("PhysicalMemUtilization-MB") !=null){
                    phyMemUtilMB = memProps.getProperty("PhysicalMemUtilization-MB");
                }
                if(memProps.getProperty("SwapMemUtilization") !=null){
                    swapMemUtil = memProps.getProperty("SwapMemUtilization");
                }
                if(memProps.getProperty("SwapMemUtilization-MB") !=null){
                    swapMemUtilMB = memProps.getProperty("SwapMemUtilization-MB");
                }
                // Virtual memory values go into the swap columns. They overwrite any swap values
                // read above, because these checks run later.
                if(memProps.getProperty("VirtualMemUtilization") !=null){
                    swapMemUtil = memProps.getProperty("VirtualMemUtilization");
                }
                if(memProps.getProperty("VirtualMemUtilization-MB") !=null){
                    swapMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB");
                }
                if(memProps.getProperty("CPUUtilization") !=null){
                    cpuUtil = memProps.getProperty("CPUUtilization");
                }
                // Zone values overwrite the plain physical memory values for the same reason:
                // later checks win.
                if(memProps.getProperty("ZonesPhysicalMemUtil") !=null){
                    phyMemUtil = memProps.getProperty("ZonesPhysicalMemUtil");
                }
                if(memProps.getProperty("ZonesPhysicalMemUtil-MB") !=null){
                    phyMemUtilMB = memProps.getProperty("ZonesPhysicalMemUtil-MB");
                }
                if( memProps.getProperty("Free Physical Memory-MB") !=null){
                    try{
                        freePhyMemMB = memProps.getProperty("Free Physical Memory-MB");
                        apply.applyThreshold(resourceid,getAttributeId("Free Physical Memory (MB)",resType),Integer.parseInt(freePhyMemMB),Long.parseLong(collectionTime));

                    }catch(Exception ex1){
                        ex1.printStackTrace();
                    }
                }

                StringBuffer insertCpuMemQuery = new StringBuffer();
                insertCpuMemQuery.append("insert into HostCpuMemDataCollected values(");
                insertCpuMemQuery.append(resourceid);
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(phyMemUtilMB));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(phyMemUtil));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(swapMemUtilMB));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(swapMemUtil));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(cpuUtil));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(collectionTime);
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(freePhyMemMB));
                // Each optional column is written as -1 when absent, which keeps the value count
                // fixed for the table.
                if(memProps.getProperty("RunQueue") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("RunQueue")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");
                }
                if(memProps.getProperty("BlockedProcess") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("BlockedProcess")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("UserTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("UserTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("SystemTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("SystemTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("WaitTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("WaitTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("IdleTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("IdleTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("IntrsPerSec") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("IntrsPerSec")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                insertCpuMemQuery.append(")");

                try{
                    stmt.addBatch(insertCpuMemQuery.toString());
                    insertCpuMemQuery.delete(0,insertCpuMemQuery.length());
                    insertCpuMemQuery = null;
                }catch (Exception e) {
                    e.printStackTrace();

                }
            }

            if(sysLoadProp.getProperty("jobsPerMin") != null || sysLoadProp.getProperty("jobsPer5Min") != null || sysLoadProp.getProperty("jobsPer15Min") != null){
                    if(sysLoadProp.getProperty("jobsPerMin") != null){
                        jobsPerMin = sysLoadProp.getProperty("jobsPerMin");
                    }
                    if(sysLoadProp.getProperty("jobsPer5Min") != null){
                        jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");
                    }
                    if(sysLoadProp.getProperty("jobsPer15Min") != null){
                        jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");
                    }
                    // All three load thresholds share one try block. A missing value stops the
                    // thresholds after it, but the row is still queued with null in that column.
                    try{
                        int jobsPerMinAttrId = getAttributeId("jobsPerMin",resType);
                        apply.applyThreshold(resourceid,jobsPerMinAttrId,Integer.parseInt(jobsPerMin),Long.parseLong(collectionTime));
                        int jobsPer5MinAttrId = getAttributeId("jobsPer5Min",resType);
                        apply.applyThreshold(resourceid,jobsPer5MinAttrId,Integer.parseInt(jobsPer5Min),Long.parseLong(collectionTime));
                        int jobsPer15MinAttrId = getAttributeId("jobsPer15Min",resType);
                        apply.applyThreshold(resourceid,jobsPer15MinAttrId,Integer.parseInt(jobsPer15Min),Long.parseLong(collectionTime));
                    }   catch(Exception exc){
                            exc.printStackTrace();
                    }
                    String insertSysLoadQuery = "insert into HostSysLoadDataCollected values(" + resourceid + "," + numericValue(jobsPerMin) + "," + numericValue(jobsPer5Min) + "," + numericValue(jobsPer15Min) + "," + collectionTime + ")";
                    try{
                        stmt.addBatch(insertSysLoadQuery);
                    }catch(Exception e){
                        e.printStackTrace();

                    }
            }

            // A thread count that is absent or "0" is not stored, and no threshold is applied to
            // it.
            if(threadCountProp.getProperty("ThreadCount") !=null && threadCountProp.getProperty("ThreadCount") != "" && ! threadCountProp.getProperty("ThreadCount").equalsIgnoreCase("0")){
                    String insertThreadCountQuery = "insert into AM_HostThreadCount values(" + resourceid + ","+ numericValue(threadCountProp.getProperty("ThreadCount")) + "," + collectionTime + ")";
                    try{
                        apply.applyThreshold(resourceid,768,Integer.parseInt(threadCountProp.getProperty("ThreadCount")),Long.parseLong(collectionTime));
                        stmt.addBatch(insertThreadCountQuery);
                    }catch(Exception e){
                        AMLog.debug("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" :: threadcount Error :: "+e.getMessage());
                        e.printStackTrace();
                    }

            }
            
            /*
             * Updating Process Related Data
             */
            try{
                // Integer.parseInt throws when either count is absent. No process row is then
                // written, and the failure is logged only at debug level.
                int linuxProcessCount = Integer.parseInt(linuxProcessCountProp.getProperty("LinuxProcessCount"));
                int linuxZombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("LinuxZombieProcessCount"));
                if(linuxProcessCount!=-1 && linuxZombieProcessCount!=-1){
                    String insertLinuxProcessQuery = "insert into AM_HostProcessDetails values("+resourceid + "," + linuxProcessCount + "," +linuxZombieProcessCount +","+collectionTime+")";
                    stmt.addBatch(insertLinuxProcessQuery);
                }
            }catch(Exception e){
                AMLog.debug("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" :: LinuxProcessCount :: LinuxZombieProcessCount Error :: "+e.getMessage());
            }
            
            // Every statement queued above is sent in this one batch. Nothing is written before
            // this point.
            try{
                stmt.executeBatch();
                stmt.clearBatch();
            }catch (Exception e) {
                System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES");
                e.printStackTrace();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(stmt != null){
                    stmt.close();
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
        }
        if(stmt!=null){
            try{stmt.close();}catch(Exception exc){}
        }
    }

    /**
     * Returns the trimmed value if BigDecimal accepts it as a number, and null otherwise,
     * including for null input. Example: " 42 " gives "42" and "n/a" gives null.
     */
    private static String numericValue(String value){
        if(value == null){
            return null;
        }
        String trimmed = value.trim();
        try{
            new BigDecimal(trimmed);
            return trimmed;
        }catch(NumberFormatException e){
            return null;
        }
    }

    // Computes the CPU utilisation of a shared AIX LPAR from the lparstat output:
    // the physical CPU consumed (physc) relative to the entitlement or logical CPU count.
    private long getAIXCPUUtilization(Vector<String> output, String resourceName) {
        String metrics = null;
        long toReturn = -1L;
        float cpuUtilization = -1.0F;

        try {
            // The "type=" search is a fallback for output without the "System configuration:"
            // label.
            int configLineNumber = this.getLineNumber1(output, "System configuration:");
            if (configLineNumber == -1) {
                configLineNumber = this.getLineNumber1(output, "type=");
            }

            if (configLineNumber == -1) {
                return -1L;
            }

            String configLineOutput = output.get(configLineNumber - 1);
            String dataLineOutput = output.get(configLineNumber + 5);
            StringTokenizer tokeniz = new StringTokenizer(configLineOutput, " ");
            String[] splitOutput = dataLineOutput.trim().split(" ");
            Vector<String> outputVector = new Vector<>();

            for (String out : splitOutput) {
                if (out.trim().length() > 0) {
                    outputVector.add(out.trim());
                }
            }

            boolean isSMTOn = false;
            boolean isShared = false;
            boolean isUNCapped = false;
            int cpu = -1;
            int smtValue = 1;
            float ent = -1.0F;
            float physc = -1.0F;
            float maxCPU = -1.0F;
            // physc is the fifth non-empty column of the data row. Commas become dots so
            // decimal-comma locales still parse.
            physc = Float.parseFloat(outputVector.get(4).replaceAll(",", "."));

            // Tokens are matched by substring and the first matching branch wins, so reordering
            // the branches changes which field a token sets.
            while (true) {
                if (!tokeniz.hasMoreTokens()) {
                    // lcpu counts logical CPUs. "smt=On" halves it, and "smt=N" divides it by N.
                    // For example, lcpu=8 with smt=4 gives 2.
                    if (isSMTOn) {
                        cpu /= 2;
                    } else {
                        cpu /= smtValue;
                    }

                    // A dedicated or unrecognised type leaves maxCPU at -1. The ratio then falls
                    // below 0 and is rejected by the range check.
                    if (isShared && isUNCapped) {
                        maxCPU = (float)cpu;
                    } else if (isShared && !isUNCapped) {
                        maxCPU = ent;
                    }

                    // Example: physc=0.25 and ent=0.50 on a capped LPAR gives 50%. On an uncapped
                    // LPAR with cpu=2 it gives 12.5, which rint rounds to 12 (half to even).
                    cpuUtilization = physc * 100.0F / maxCPU;
                    AMLog.debug("LPAR CpuUtilization is ------>" + cpuUtilization + "        resourceName:  " + resourceName);
                    break;
                }

                metrics = tokeniz.nextToken();
                // Dedicated partitions are not handled here, so the caller gets -1.
                if (metrics.contains("type") && (metrics.contains("Dedicated") || metrics.contains("dedicated"))) {
                    return -1L;
                }

                if (!metrics.contains("smt") || !metrics.contains("On")) {
                    String[] token;
                    if (metrics.contains("smt") && !metrics.contains("On")) {
                        // A "smt" token without a numeric value falls back to a divisor of 1.
                        try {
                            token = metrics.split("=");
                            smtValue = Integer.parseInt(token[1]);
                        } catch (Exception ex) {
                            smtValue = 1;
                        }
                    } else if (metrics.contains("type") && metrics.contains("Shared")) {
                        isShared = true;
                    } else if (metrics.contains("mode") && metrics.contains("Uncapped")) {
                        isUNCapped = true;
                    } else if (metrics.contains("lcpu")) {
                        token = metrics.split("=");
                        cpu = Integer.parseInt(token[1]);
                    } else if (metrics.contains("ent")) {
                        token = metrics.split("=");
                        ent = Float.parseFloat(token[1].replaceAll(",", "."));
                    }
                } else {
                    isSMTOn = true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("<--------LPAR CpuUtilization parsing failed------->        resourceName:  " + resourceName);
            ApplnLogManager.APPLNERR.fail("Exception occurred while getting AIX CPU Util using LPAR cmd for resource " + resourceName + " and output " + output, e);
            return -1L;
        }

        toReturn = (long)Math.rint((double)cpuUtilization);
        // Any value outside 0..100 is reported as -1, the same as a parse failure.
        return toReturn >= 0L && toReturn <= 100L ? toReturn : -1L;
    }

    /**
     * Keeps the "total:/used:" lines and the zone table that starts at the ZONEID header. If the
     * table cannot be isolated, the output is returned unchanged.
     */
    private static Vector getSolarisZonesOutput(Vector output) {
        Vector parsedOutputLines = null;
        int zoneOutputLineNo = -1;
        AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output before pasring: " + output);

        try {
            parsedOutputLines = new Vector();

            for(int i = 0; i < output.size(); ++i) {
                String line = (String)output.get(i);
                line = line.trim();
                if (line.startsWith("total:") && line.indexOf("used:") > 0) {
                    parsedOutputLines.add(line);
                }

                if (line.startsWith("ZONEID") && line.indexOf("MEMORY") > 0 && line.indexOf("CPU") > 0) {
                    parsedOutputLines.add(line);
                    zoneOutputLineNo = i;
                } else if (zoneOutputLineNo != -1) {
                    // The first row after the header whose trimmed text starts with "0" discards
                    // everything collected. It substitutes the lines before the header, dropping
                    // the header and the line just above it.
                    if (line.startsWith("0")) {
                        parsedOutputLines.clear();
                        // When the header is the first line, subList(0, -1) throws. The list is
                        // then empty, so the original output is returned.
                        parsedOutputLines.addAll(output.subList(0, zoneOutputLineNo - 1));
                        break;
                    }

                    parsedOutputLines.add(line);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output after pasring: " + parsedOutputLines + "          zoneOutputLineNo::::" + zoneOutputLineNo);
        return zoneOutputLineNo != -1 && parsedOutputLines != null && parsedOutputLines.size() != 0 ? parsedOutputLines : output;
    }

    /**
     * Returns an empty Properties when no resource id above 0 is found. After a query failure it
     * returns whatever was filled before the exception.
     */
    public Properties getResourceProperties(String name, String type) {
        Properties resInfo = new Properties();

        try {
            int resId = this.getresourceID(name, type);
            if (resId > 0) {
                resInfo.setProperty("RESOURCEID", resId + "");
                String qry = "select amo.DCSTARTED, ahels.STATUS, ahi.*," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") + " AS PRIVPASSWORDSTRING " + " from " + " AM_ManagedObject amo " + "left join AM_HOSTINFO ahi on ahi.RESOURCEID=amo.RESOURCEID " + "left join AM_HOSTEVENTLOGSTATUS ahels on ahels.RESOURCEID=ahi.RESOURCEID" + " where " + "amo.RESOURCEID=" + resId;
                ResultSet rSet = null;

                try {
                    AMConnectionPool.getInstance();
                    rSet = AMConnectionPool.executeQueryStmt(qry);
                    // Only the first row is used. A missing column, or the literal text "null", is
                    // stored as "".
                    if (rSet.next()) {
                        String dcStarted = rSet.getString("DCSTARTED");
                        dcStarted = dcStarted != null && !dcStarted.equalsIgnoreCase("null") ? dcStarted : "";
                        resInfo.setProperty("DCSTARTED", dcStarted);
                        String status = rSet.getString("STATUS");
                        status = status != null && !status.equalsIgnoreCase("null") ? status : "";
                        resInfo.setProperty("STATUS", status);
                        String mode = rSet.getString("MODE");
                        mode = mode != null && !mode.equalsIgnoreCase("null") ? mode : "";
                        resInfo.setProperty("MODE", mode);
                        String telnetPort = rSet.getString("TELNETPORT");
                        telnetPort = telnetPort != null && !telnetPort.equalsIgnoreCase("null") ? telnetPort : "";
                        resInfo.setProperty("TELNETPORT", telnetPort);
                        String snmpPort = rSet.getString("SNMPPORT");
                        snmpPort = snmpPort != null && !snmpPort.equalsIgnoreCase("null") ? snmpPort : "";
                        resInfo.setProperty("SNMPPORT", snmpPort);
                        String snmpComm = rSet.getString("SNMPCOMMUNITYSTRING");
                        snmpComm = snmpComm != null && !snmpComm.equalsIgnoreCase("null") ? snmpComm : "";
                        resInfo.setProperty("SNMPCOMMUNITY", snmpComm);
                        String snmpVers = rSet.getString("SNMPVERSION");
                        snmpVers = snmpVers != null && !snmpVers.equalsIgnoreCase("null") ? snmpVers : "";
                        resInfo.setProperty("SNMPVERSION", snmpVers);
                        String uName = rSet.getString("USERNAME");
                        uName = uName != null && !uName.equalsIgnoreCase("null") ? uName : "";
                        resInfo.setProperty("USERNAME", uName);
                        String contextName = rSet.getString("CONTEXTNAME");
                        contextName = contextName != null && !contextName.equalsIgnoreCase("null") ? contextName : "";
                        resInfo.setProperty("CONTEXTNAME", contextName);
                        String securityLevel = rSet.getString("SECURITYLEVEL");
                        securityLevel = securityLevel != null && !securityLevel.equalsIgnoreCase("null") ? securityLevel : "";
                        resInfo.setProperty("SECURITYLEVEL", securityLevel);
                        String authProtocol = rSet.getString("AUTHPROTOCOL");
                        authProtocol = authProtocol != null && !authProtocol.equalsIgnoreCase("null") ? authProtocol : "";
                        resInfo.setProperty("AUTHPROTOCOL", authProtocol);
                        String authPwd = rSet.getString("AUTHPASSWORDSTRING");
                        if (authPwd == null || authPwd.equalsIgnoreCase("null")) {
                            authPwd = "";
                        } else if (DBQueryUtil.isPgsql()) {
                            authPwd = new String(rSet.getBytes("AUTHPASSWORDSTRING"));
                        } else {
                            authPwd = rSet.getString("AUTHPASSWORDSTRING");
                        }

                        resInfo.setProperty("AUTHPASSWORD", authPwd);
                        String privProtocol = rSet.getString("PRIVPROTOCOL");
                        privProtocol = privProtocol != null && !privProtocol.equalsIgnoreCase("null") ? privProtocol : "";
                        resInfo.setProperty("PRIVPROTOCOL", privProtocol);
                        String privPwd = rSet.getString("PRIVPASSWORDSTRING");
                        if (privPwd == null || privPwd.equalsIgnoreCase("null")) {
                            privPwd = "";
                        } else if (DBQueryUtil.isPgsql()) {
                            privPwd = new String(rSet.getBytes("PRIVPASSWORDSTRING"));
                        } else {
                            privPwd = rSet.getString("PRIVPASSWORDSTRING");
                        }

                        resInfo.setProperty("PRIVPASSWORD", privPwd);
                        String timeout = rSet.getString("TIMEOUT");
                        // TIMEOUT defaults to "300" when it is absent.
                        timeout = timeout != null && !timeout.equalsIgnoreCase("null") ? timeout : "300";
                        resInfo.setProperty("TIMEOUT", timeout);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing is attempted even if the query failed and rSet is still null. Any
                    // error here is only printed.
                    try {
                        AMConnectionPool.closeStatement(rSet);
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }

                }
            } else {
                AMLog.debug("There is no resourceid for the given resourcename : " + name + " and type: " + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resInfo;
    }

    /**
     * When both patterns are given, the command match overwrites the name match, so only the
     * command decides. With both null the result is false.
     */
    public boolean compareTemplatewithProcess(String rprocessName, String rprocesscmd, Pattern pnamepattern, Pattern pcmdpattern) {
        boolean reqExpPatternMatched = false;

        try {
            if (pnamepattern != null) {
                // A null process name or command throws inside matcher(), which is caught and
                // yields false.
                Matcher matcher = pnamepattern.matcher(rprocessName);
                reqExpPatternMatched = matcher.find();
            }

            if (pcmdpattern != null) {
                Matcher pcmdmatcher = pcmdpattern.matcher(rprocesscmd);
                reqExpPatternMatched = pcmdmatcher.find();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reqExpPatternMatched;
    }

    public boolean findPattern(Pattern pattern, String findStr) {
        boolean reqExpPatternMatched = false;

        try {
            // A null pattern or string is caught and reported as no match.
            Matcher matcher = pattern.matcher(findStr);
            reqExpPatternMatched = matcher.find();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reqExpPatternMatched;
    }

    public static void main(String[] args) {
        try {
            // Needs one command-line argument. Without it the index error is caught and printed.
            System.out.println(" Result is ... " + (new HostResourceMonitor()).testPorts(args[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
