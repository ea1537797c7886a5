/*
 * Manages stored credentials and their links to monitored resources, using the CREDENTIALMANAGER,
 * CREDENTIALDETAILS and CREDENTIALTORESOURCEMAPPING tables. Each credential's fields are kept as a
 * JSON array of form rows. Template arrays per credential type live in static maps shared by every
 * instance, filled by getInstance and addToConfBasedCredentialTypeMap. A request is turned into
 * such an array with getJSONArrayToAdd, saved by addCredential or updateACredential, and read back
 * as name-to-value Properties with rowNameVsValue. Those values are then pushed to each linked
 * resource by updating host tables or argument tables, or by rescheduling data collection.
 * Resource queries that take a user id are narrowed to a delegated admin's resources, and -1 means
 * no narrowing.
 */
package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;
import com.adventnet.utilities.stringutils.StrUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.htmlparser.util.Translate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialManagerUtil {

    /**
     * Shared instance created lazily by getInstance. Several methods here also build fresh
     * instances with new, and those share only the static maps, not the per-instance fields below.
     */
    private static CredentialManagerUtil credentialUtil = null;
    /**
     * Static map from a configuration-based credential type to the raw row-detail list it was
     * registered with. The same list is also converted into credentialsInJSONArrayByTypeInMap by
     * addToConfBasedCredentialTypeMap.
     */
    private static Map confBasedCredentialByTypeDetails = new HashMap();
    /**
     * Per-instance map from type to argument rows, filled only through
     * setCredentialArgsForConfBasedMonByType. Other instances, including the shared one, do not
     * see entries added on a different instance.
     */
    private Map credentialListDetails = new HashMap();
    /**
     * Static map from credential type to the JSON array of form rows that serves as the template
     * for that type. addNonConfFileCredentials adds the built-in server types and
     * saveListAsJSONArrayByType adds the others. getJSONArrayToAdd writes request values into
     * these arrays in place.
     */
    static Map credentialsInJSONArrayByTypeInMap = new HashMap();
    CredentialsConversion credConversion = new CredentialsConversion();
    PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
    /**
     * Supported pre-configured monitor types, loaded once per instance when the instance is
     * constructed. updateResourceIDsAsPerCredentials tests credential types against its keys to
     * choose the rescheduling path.
     */
    HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
    /**
     * Product root directory taken from the webnms.rootdir system property, or the current
     * directory when the property is unset. SSH private key files are read from and copied into
     * this directory.
     */
    private static final String APM_HOME = System.getProperty("webnms.rootdir", ".");
    /**
     * Cached display names of credentials. Every getCredentialList(query, userid) call rebuilds it
     * as a side effect, and addCredential clears it so the next getCredentialNames call queries
     * again.
     */
    List credentialList = new ArrayList();

    public void CredentialManagerUtil() {
        addNonConfFileCredentials();
    }

    /**
     * Creates the shared instance on the first call and then seeds the built-in server credential
     * templates into the static template map. getCredentialAsJSONArrayByType therefore finds the
     * WMI, Telnet, SSH and both SNMP templates only after getInstance has run at least once.
     */
    public static CredentialManagerUtil getInstance() {
        if (credentialUtil == null) {
            credentialUtil = new CredentialManagerUtil();
            addNonConfFileCredentials();
        }
        return credentialUtil;
    }

    /**
     * Puts the WMI, Telnet, SSH, SNMP v1v2 and SNMP v3 template arrays into
     * credentialsInJSONArrayByTypeInMap, under the same keys that credentialTypesInMap uses. An
     * exception from any getter is printed and skips the remaining puts, while types already added
     * stay in place.
     */
    private static void addNonConfFileCredentials() {
        CredentialTypeDetails credType = new CredentialTypeDetails();
        try {
            credentialsInJSONArrayByTypeInMap.put("WMI", credType.getWMIEntryAsJSONArray());
            credentialsInJSONArrayByTypeInMap.put("TELNET", credType.getTelnetEntryAsJSONArray());
            credentialsInJSONArrayByTypeInMap.put("SSH", credType.getSSHEntryAsJSONArray());
            credentialsInJSONArrayByTypeInMap.put("SNMP v1v2", credType.getSNMPv1v2EntryAsJSONArray());
            credentialsInJSONArrayByTypeInMap.put("SNMP v3", credType.getSNMPv3EntryAsJSONArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a new map on each call, from stored credential type key to its display label.
     * getCredentialTypeKey searches this map in reverse. Some keys carry a ":port" suffix and
     * others do not, so callers must pass the exact key string.
     */
    public static HashMap<String, String> credentialTypesInMap() {
        HashMap<String, String> populateMap = new HashMap<String, String>();
        populateMap.put("TELNET", "Telnet");
        populateMap.put("SNMP v1v2", "SNMP v1v2");
        populateMap.put("SNMP v3", "SNMP v3");
        populateMap.put("SSH", "SSH");
        populateMap.put("WMI", "WMI");
        populateMap.put("GlassFish", "GlassFish");
        populateMap.put("JBOSS-server", "JBoss Server");
        populateMap.put(".Net:9080", "Microsoft .NET");
        populateMap.put("VMware vFabric tc Server", "VMware vFabric tc Server");
        populateMap.put("WEBLOGIC:7001", "WebLogic Server");
        populateMap.put("WebSphere-server", "WebSphere Server");
        populateMap.put("APACHE:80", "Apache Server");
        populateMap.put("Tomcat:8080", "Tomcat Server");
        populateMap.put("JDK1.5:1099", "Java Runtime");
        populateMap.put("DB2:50000", "DB2");
        populateMap.put("MSSQLDB:1433", "MS SQL");
        populateMap.put("MYSQLDB:3306", "MySQL");
        populateMap.put("ORACLEDB:1521", "Oracle");
        populateMap.put("PostgreSQL", "PostgreSQL");
        populateMap.put("SYBASEDB:5000", "Sybase");

        populateMap.put("MongoDB", "MongoDB");
        populateMap.put("Cassandra", "Cassandra");
        populateMap.put("Microsoft MQ", "Microsoft MQ (MSMQ)");
        populateMap.put("OfficeSharePointServer", "MS Office SharePoint");
        populateMap.put("RabbitMQ", "RabbitMQ");
        populateMap.put("OracleEBS", "OracleEBS");
        return populateMap;
    }

    /**
     * Reverse lookup from a display label to its stored type key, for example "Telnet" gives
     * "TELNET". It returns null when no label matches, and also for a null label, because no value
     * in the map is null. Labels are distinct, so at most one key can match.
     */
    public static String getCredentialTypeKey(String credentialValue) {
        HashMap<String, String> credTypes = credentialTypesInMap();
        if (credTypes.containsValue(credentialValue)) {
            for (Map.Entry<String, String> entry : credentialTypesInMap().entrySet()) {
                if (credentialValue.equals(entry.getValue())) {
                    return entry.getKey().toString();
                }
            }
        }
        return null;
    }

    /**
     * Collects every key whose value equals the given value, in hash order. The value must be
     * non-null because equals is called on it. An empty set means no match.
     */
    public static <T, E> Set<T> getKeysByValue(Map<T, E> map, E value) {
        Set<T> keys = new HashSet<T>();
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * Returns the cached name list and fills it through getCredentialList(userid) only when it is
     * empty. When no credentials are stored the list stays empty, so every call queries the
     * database again.
     */
    public List getCredentialNames(int userid) {

        if (credentialList.isEmpty()) {
            getCredentialList(userid);
        }
        return credentialList;
    }

    /**
     * Lists the IDs of credentials that have a details row, because the inner join drops
     * CREDENTIALMANAGER rows without one. On error the stack trace is printed and the IDs read so
     * far are returned.
     */
    public List getCredentialIDs() {
        List credentialIDList = new ArrayList();
        String query = "select cm.CREDENTIALID from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                credentialIDList.add(rs.getInt("CREDENTIALID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return credentialIDList;
    }

    /**
     * Joins the IDs from the unfiltered credential list with commas. For example, IDs 3, 7 and
     * 10000001 give "3,7,10000001". An empty list gives an empty string.
     */
    public String getAllCredentials() {
        List credList = getCredentialList();
        StringBuffer credStrBuff = new StringBuffer();
        for (int i = 0; i < credList.size(); i++) {
            Properties props = (Properties) credList.get(i);
            String credId = props.getProperty("credentialID");
            if (i > 0) {
                credStrBuff.append(",");
            }
            credStrBuff.append(credId);
        }
        return credStrBuff.toString();

    }

    public List getCredentialList() {
        return getCredentialList(-1);
    }

    public List getCredentialList(int userid) {
        return getCredentialList(userid, false);
    }

    /**
     * Doubles each backslash and leaves every other character alone, so a\b becomes a\\b. A null
     * name throws a NullPointerException from replace.
     */
    public String escapeUnicodeChars(String credName) {
        String toRet = credName;
        credName = credName.replace("\\", "\\\\");
        // The debug line shows the input and the escaped result side by side. toRet exists only to
        // keep the original text for this log.
        AMLog.debug("Before escape chars::"+toRet+ " Return String::"+credName);
        return credName;
    }

    /**
     * Reads one credential's name by ID using a bound parameter. The ID is trimmed before it is
     * parsed. A non-numeric ID and a missing row both give null.
     */
    public String getCredentialNameForCredID(String credID) {
        ResultSet rs = null;
        String credentialName = null;
        String credQuery = "select NAME from CREDENTIALMANAGER where CREDENTIALID=?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(credQuery);
            // Trimming lets IDs that carry surrounding spaces from request or list text parse as
            // numbers.
            ps.setLong(1, Long.parseLong(credID.trim()));
            rs = ps.executeQuery();
            if(rs.next())
                credentialName = rs.getString("NAME");
        } catch (Exception ex) {
            ex.printStackTrace();
            return credentialName;
        }finally{
            AMConnectionPool.closeResultSet(rs);
            if (ps != null) {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return credentialName;
    }
    
    /**
     * Builds the credential query and narrows it for privileged (delegated) users. When the global
     * setting allowDAdminViewAllCredentials is "true", the user sees the config IDs they have view
     * permission on. Otherwise they see only the IDs they own. If either lookup throws, the filter
     * stays empty and the unfiltered query runs.
     */
    public List getCredentialList(int userid, boolean isPrivileged) {
        // getting CredentialList from credentialManager DB : start
        Vector credIdList = new Vector();
        StringBuffer filtercon = new StringBuffer();
        // The inner join means only credentials that have a details row are listed.
        String query = "select cm.CREDENTIALID, cm.NAME, cm.TYPE, cd.CREDENTIALVALUES from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID";
        if (isPrivileged) {
            try {
                    if ("true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("allowDAdminViewAllCredentials"))){
                        Vector v = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(userid, 4);
                        StringBuffer condition = new StringBuffer();
                        // Vector.toString gives text such as "[5, 9]", and stripping the first and
                        // last characters leaves "5, 9" for the IN list.
                        String idStr = v.toString();
                        idStr = idStr.substring(1, idStr.length() - 1);
                        condition.append(idStr);
                        filtercon.append(" and cm.CREDENTIALID in (").append(condition.toString()).append(")");
                    }else{
                        credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(userid, 4);
                        // Owned IDs are turned into condition text by DBUtil.getCondition, not by
                        // the bracket stripping used in the branch above.
                        filtercon.append(DBUtil.getCondition(" and cm.CREDENTIALID", credIdList));
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The filter starts with " and", so it is simply appended to the join query, which has
            // no WHERE clause of its own.
            query = query + filtercon.toString();
            AMLog.debug("CredentialManagerUtil  :: getCredentialList  : Query to get list of all CM's for Privileged user is : " + query);
            return getCredentialList(query, userid);
        }else {
            // Users who are not privileged get every credential, through the user-less overload
            // with userid -1.
            AMLog.debug("CredentialManagerUtil  :: getCredentialList  : Query to get list of all CM's : " + query);
            return getCredentialList(query);
        }
    }

    public List getCredentialList(String query) {
        return getCredentialList(query, -1);
    }

    /**
     * query should return following rows - credential ID, credential name,
     * credential type, credential properties as a json string
     *
     * returns credential id, credential name and credential type as a property
     * in list
     */
    public List getCredentialList(String query, int userid) {
        // credList holds one Properties object per row for the caller. The credentialList field is
        // reset here and gets the display names as a side effect.
        List credList = new ArrayList();
        credentialList = new ArrayList();

        try {
            ArrayList<ArrayList> results = DBUtil.getRows(query);
            // Names of locally created credentials, those with an ID below 10000000. They are used
            // below to label admin-server credentials.
            ArrayList<String> credentialCreatedInMas = getCredentialCreatedInMas(results);
            for (int i = 0; i < results.size(); i++) {
                ArrayList row = results.get(i);
                // A non-numeric first column throws, and the outer catch then ends the loop and
                // returns the rows built so far.
                int credID = Integer.parseInt((String) row.get(0));
                String credentialName = (String) row.get(1);
                String type = (String) row.get(2);
                String credentialValues = (String) row.get(3);

                Properties prop = new Properties();
                prop.setProperty("credentialID", String.valueOf(credID));
                // A delegated admin may delete only the credentials they own. Every other user
                // role gets deleteCredential "true".
                if (DBUtil.getUserRole(DBUtil.getUserName(userid)).equals("DELEGATEDADMIN") && !DBUtil.isDelegatedAdminCredential(DBUtil.getUserName(userid), credID)) {
                    prop.setProperty("deleteCredential", "false");
                } else {
                    prop.setProperty("deleteCredential", "true");
                }
				
                // Counts linked resources. The count is narrowed to the delegated admin's
                // resources when userid identifies one.
                int numberOfResourcesAssociated = getNumberOfResourcesAssociated(credID, userid);
                prop.setProperty("numberOfResources", String.valueOf(numberOfResourcesAssociated));

                // On a managed server, IDs of 10000000 and above are the range
                // addToCredentialManagerAndGetCredentialID gives admin-server credentials. The
                // shown name gets the localized admin-server suffix only when a local credential
                // has the same name. The name list, in contrast, always gets the suffix for these
                // IDs.
                if (EnterpriseUtil.isManagedServer() && credID >= 10000000) {

                    boolean chk = credentialCreatedInMas.contains(credentialName);
                    if (chk) {
                        prop.setProperty("credentialName", credentialName + " (" + FormatUtil.getString("am.webclient.support.systeminformation.adminserver") + ")");
                    } else {
                        prop.setProperty("credentialName", credentialName);
                    }
                    credentialList.add(credentialName + " (" + FormatUtil.getString("am.webclient.support.systeminformation.adminserver") + ")");
                } else {
                    credentialList.add(credentialName);
                    prop.setProperty("credentialName", credentialName);
                }
                
                // i18NType holds the localized label of the stored type, while credentialType
                // keeps the raw key for later lookups such as getCredentialAsJSONArrayByType.
                prop.setProperty("i18NType", FormatUtil.getString(type));
                prop.setProperty("credentialType", type);
                // A short summary built from the visible text rows of the stored JSON values, or
                // the default description when there are none.
                String aboutCredentials = getRequiredFieldsToShowFromJSONarray(credentialValues, type);
                prop.setProperty("credentialDescription", aboutCredentials);
                credList.add(prop);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return credList;
    }
    
    /**
     * Returns the names from rows whose first column, read as an ID, is below 10000000. A bad ID
     * prints the error and returns the names gathered so far.
     */
    public static ArrayList<String> getCredentialCreatedInMas(ArrayList<ArrayList> results) {
        ArrayList<String> credentialCreatedInMas = null;
        try {
            credentialCreatedInMas = new ArrayList<String>();
            for (int i = 0; i < results.size(); i++) {
                ArrayList row = results.get(i);
                int credID = Integer.parseInt((String) row.get(0));
                if (credID < 10000000) {
                    credentialCreatedInMas.add((String) row.get(1));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return credentialCreatedInMas;
    }

    /**
     * Returns one JSON object per credential of exactly this type, with keys credID, credName and
     * credValues. Because of the left join, a credential without a details row still appears.
     * org.json drops the credValues key when the value is null. On error the objects built so far
     * are returned.
     */
    public JSONArray getCredentialsOfType(String credentialType) {
        JSONArray jsonArray = new JSONArray();
        String credQuery = "select CREDENTIALMANAGER.credentialid as credID, CREDENTIALMANAGER.Name as credName, CREDENTIALDETAILS.credentialvalues as credValues from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.credentialid=CREDENTIALDETAILS.credentialid where CREDENTIALMANAGER.type=?";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(credQuery);
            ps.setString(1, credentialType);
            rs = ps.executeQuery();
            while(rs.next()){
                // The column is read through its alias credID. Result set labels are matched
                // without regard to case, so "credid" finds it.
                long credentialID = rs.getLong("credid");
                String credentialName = rs.getString("credName");
                String credentialValues = rs.getString("credValues");
                JSONObject jsonObject =  new JSONObject();
                jsonObject.put("credID", credentialID);
                jsonObject.put("credName", credentialName);
                jsonObject.put("credValues", credentialValues);
                jsonArray.put(jsonObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return jsonArray;
        }finally{
            AMConnectionPool.closeResultSet(rs);
            if (ps != null) {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return jsonArray;
    }

    public List getMonitorsAssociatedToCredentialID(String credentialID) {
        return getMonitorsAssociatedToCredentialID(credentialID, -1);
    }

    /**
     * Lists the resources linked to a credential as Properties holding resourceName, resourceID
     * and displayName, narrowed for a delegated admin. The ID is parsed before the try, so a
     * non-numeric ID throws to the caller instead of returning an empty list.
     */
    public List getMonitorsAssociatedToCredentialID(String credentialID, int userId) {
        List monitorsList = new ArrayList();
        long credID = new Long(credentialID);
        String query = "select resourcename, AM_ManagedObject.resourceid,AM_ManagedObject.displayname from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject "
                + "where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid=" + credID;
        ResultSet rs = null;
        try {

            // The filter appends an AND clause, which is valid here because the query already has
            // a WHERE clause and joins AM_ManagedObject.
            query = getQuerytoFilterResIDofDelegatedAdmin(query, userId);
            AMLog.debug("CredentialManagerUtil  :: getNumberOfResourcesAssociated  : Query to get number of Monitors in CM's is : =" + query);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                Properties prop = new Properties();
                String resourceName = rs.getString("resourcename");
                int resourceid = rs.getInt("resourceid");
                String displayName = rs.getString("displayname");
                prop.setProperty("resourceName", resourceName);
                prop.setProperty("resourceID", resourceid + "");
                prop.setProperty("displayName", displayName);
                monitorsList.add(prop);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return monitorsList;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return monitorsList;
    }

    public List getListAssociatedToCredential(String credentialID) {
        return getListAssociatedToCredential(credentialID, -1);
    }
    
    /**
     * Runs the same link query as getMonitorsAssociatedToCredentialID but returns only the Integer
     * resource IDs. Parsing and filtering happen before the try, so only errors from running the
     * query are caught.
     */
    public List getListAssociatedToCredential(String credentialID, int userid) {
        List monitorsList = new ArrayList();
        long credID = new Long(credentialID);
        String query = "select resourcename, AM_ManagedObject.resourceid,AM_ManagedObject.displayname from CREDENTIALTORESOURCEMAPPING, "
                + "AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid=" + credID;
        query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
       AMLog.debug("CredentialManagerUtil  :: getListAssociatedToCredential  : Query to get number of Monitors in CM's is : =" + query);
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                monitorsList.add(rs.getInt("resourceid"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return monitorsList;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return monitorsList;
    }

    public List getAllMonitorsOfThisType(String credentialID) {
        return getAllMonitorsOfThisType(credentialID, -1);
    }
    
    /**
     * Lists the resources that could use a credential of this credential's type, not only those
     * already linked to it. Server types are passed to getListOfServerMonitors. A pre-configured
     * type is translated to its AM_ManagedObject type, and any other type is used as the type name
     * directly.
     */
    public List getAllMonitorsOfThisType(String credentialID, int userID) {
        List monitorsValue = new ArrayList();
        PreConfMonitorXMLParser preConfMon = new PreConfMonitorXMLParser();
        Properties credProps = getDetailsForACredential(credentialID);
        String credType = credProps.getProperty("credentialType");
        String serverCredentialTypes = "ssh,telnet,snmp v1v2,snmp v3,snmp,wmi";
        // indexOf does a substring test against the comma list, so lowercased types such as "snmp
        // v3" or "wmi" are found and take the server path.
        if (serverCredentialTypes.indexOf(credType.toLowerCase()) != -1) {
            // get all the monitors added in that particular server : start
            return getListOfServerMonitors(credType, userID);
        } else if (preConfMon.getPreConfMonitorListSupported().containsKey(credType)) {
            credType = getTypeAsInManagedObject(credType);
        } else if (preConfMon.getPreConfMonitorListSupported().containsValue(credType)) {
            credType = getTypeAsInManagedObject(credType);
        }

        // The type is placed into the SQL text, so it must match AM_ManagedObject.type exactly.
        String query = "select resourceid,resourcename,displayname from AM_ManagedObject where type='" + credType + "'";
        query = getQuerytoFilterResIDofDelegatedAdmin(query, userID);
        AMLog.debug("CredentialManagerUtil  :: getAllMonitorsOfThisType  : Query to get number of Monitors in CM's is : =" + query);
        return getPropsAsList(query);
    }

    /**
     * Looks up the AM_ManagedObject type for a pre-configured credential type in the
     * supported-monitor map. The result replaces the incoming value.
     */
    private String getTypeAsInManagedObject(String credType) {
        String credentialType = credType;
        credentialType = (String) preConfParser.getPreConfMonitorListSupported().get(credType);
        return credentialType;
    }

    public List getListOfServerMonitors(String credType) {
        return getListOfServerMonitors(credType, -1);
    }
    
    /**
     * Dispatches on substrings of the lowercased type. Anything containing "snmp" goes to the SNMP
     * query, with "v3" selecting version 3. "telnet", "ssh" and "wmi" select the host mode, and
     * any other type gives an empty list. SNMP is tested first, so a type containing both "snmp"
     * and another keyword takes the SNMP path.
     */
    public List getListOfServerMonitors(String credType, int userid) {
        List monitorList = new ArrayList();
        if (credType.toLowerCase().indexOf("snmp") != -1) {
            boolean isV3 = credType.toLowerCase().indexOf("v3") != -1;
            return getSNMPDevicesAsPerVersionToShow(isV3, userid);
        } else if (credType.toLowerCase().indexOf("telnet") != -1) {
            return getDevicesAsPerType("TELNET", userid);
        } else if (credType.toLowerCase().indexOf("ssh") != -1) {
            return getDevicesAsPerType("SSH", userid);
        } else if (credType.toLowerCase().indexOf("wmi") != -1) {
            return getDevicesAsPerType("WMI", userid);
        }
        return monitorList;
    }

    /**
     * Runs a query that selects resourceid, resourcename and displayname, and wraps each row in
     * Properties. Rows with a null resourcename are skipped. The callers' left joins produce such
     * rows when a host record has no matching managed object.
     */
    private List getPropsAsList(String query) {
        ResultSet rs = null;
        List devicesList = new ArrayList();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                Properties prop = new Properties();
                if (rs.getString("resourcename") != null) {
                    prop.setProperty("resourceID", rs.getInt("resourceid") + "");
                    prop.setProperty("resourceName", rs.getString("resourcename"));
                    prop.setProperty("displayName", rs.getString("displayname"));
                    devicesList.add(prop);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return devicesList;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return devicesList;
    }

    public List getDevicesAsPerType(String type) {
        return getDevicesAsPerType(type, -1);
    }
    
    /**
     * Lists hosts whose AM_HOSTINFO mode equals the given text exactly, such as "SSH", narrowed
     * for a delegated admin. Rows left null by the join are dropped in getPropsAsList.
     */
    public List getDevicesAsPerType(String type, int userid) {
        List devicesList = new ArrayList();
        try {
            String query = "select AM_ManagedObject.resourceid,AM_ManagedObject.resourcename,AM_ManagedObject.displayname from AM_HOSTINFO left join AM_ManagedObject "
                    + "on AM_HOSTINFO.resourceid=AM_ManagedObject.resourceid where AM_HOSTINFO.mode='" + type + "'";
            query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
            devicesList = getPropsAsList(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return devicesList;
    }

    public List getSNMPDevicesAsPerVersionToShow(boolean isV3) {
        return getSNMPDevicesAsPerVersionToShow(isV3, -1);
    }
    
    /**
     * Lists SNMP resources, meaning hosts in SNMP mode or objects of type SNMP. The version text
     * "V3" or "V1V2" is placed in the join conditions of both extension tables.
     */
    public List getSNMPDevicesAsPerVersionToShow(boolean isV3, int userid) {
        List snmpDevicesList = new ArrayList();
        String version = isV3 ? "V3" : "V1V2";
        try {
            String query = "select AM_ManagedObject.resourceid,AM_ManagedObject.resourcename,AM_ManagedObject.displayname"
                    + " from AM_ManagedObject left join AM_HOSTINFO "
                    + "on AM_ManagedObject.resourceid=AM_HOSTINFO.resourceid and AM_HOSTINFO.snmpversion='" + version + "' left join AM_SNMP_EXT_INFO "
                    + "on AM_SNMP_EXT_INFO.resourceid=AM_ManagedObject.resourceid and AM_SNMP_EXT_INFO.version='" + version + "' "
                    + "where AM_HOSTINFO.mode='SNMP' or AM_ManagedObject.type='SNMP'";
            query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
            snmpDevicesList = getPropsAsList(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return snmpDevicesList;
    }

    public int getNumberOfResourcesAssociated(int credentialID) {
        return getNumberOfResourcesAssociated(credentialID, -1);
    }
    
    /**
     * Counts linked resources that still exist in AM_ManagedObject, narrowed for a delegated
     * admin. It returns 0 when the query fails or returns no row.
     */
    public int getNumberOfResourcesAssociated(int credentialID, int userid) {
        ResultSet rs1 = null;
        int resourcesAssociated = 0;
        try {
            String query = "select count(*) from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid=" + credentialID;
            query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
           AMLog.debug("CredentialManagerUtil  :: getNumberOfResourcesAssociated  : Query to get number of Monitors in CM's is : =" + query);
            rs1 = AMConnectionPool.executeQueryStmt(query);
            if (rs1.next()) {
                resourcesAssociated = rs1.getInt(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return resourcesAssociated;
        } finally {
            AMConnectionPool.closeStatement(rs1);
        }
        return resourcesAssociated;
    }
    
    /**
     * Modify the query to add the condition for fetching the resource ids of DelegatedAdmin
     */
    public String getQuerytoFilterResIDofDelegatedAdmin(String query, int userid) {
        // The query is left unchanged for userid -1 and for users who are not delegated admins.
        if (userid != -1 && DBUtil.isDelegatedAdmin(DBUtil.getUserName(userid))) {
            Vector v = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(Integer.toString(userid));
            // The resource IDs come from Vector.toString, so [101, 102] becomes "101, 102". The
            // query must already contain a WHERE clause and reference AM_ManagedObject for the
            // appended AND to be valid.
            query = query + " and AM_ManagedObject.RESOURCEID in (" + v.toString().substring(1, v.toString().length() - 1) + ")";
        }
        return query;
    }


    /**
     * Builds a one-line description from the stored rows. Only text rows that are shown
     * ("display:table-row") and have a non-empty value add a "Label:value" part. When there are
     * none, or the stored value cannot be parsed, the localized default description for the type
     * is used.
     */
    public String getRequiredFieldsToShowFromJSONarray(String credentialValues, String type) {
        String toShow = "";
        String delimiter = ", ";
        try {
            // Only the outer catch guards this parse, so a malformed stored value skips the
            // default-text step and returns "".
            JSONArray jsonArray = new JSONArray(credentialValues);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectValue = (JSONObject) jsonArray.get(i);
                String rowType = jsonObjectValue.getString("rowType");
                String displayString = jsonObjectValue.getString("display");
                if ("text".equalsIgnoreCase(rowType) && "display:table-row".equalsIgnoreCase(displayString)) {
                    try {
                        String rowNameToDisplay = FormatUtil.getString(jsonObjectValue.getString("rowDisplayName"));
                        String valueToShow = jsonObjectValue.getString("valueToShow");
                        // For example, rows User=admin and Port=22 build ", User:admin, Port:22"
                        // before the leading delimiter is trimmed at the end.
                        if (valueToShow != null && !valueToShow.equals("")) {
                            toShow = toShow + delimiter + rowNameToDisplay + ":" + valueToShow;
                        }
                    } catch (Exception ex) {
                        // A text row missing a key resets the whole text to the default
                        // description, and later rows may still append to it.
                        if (ex instanceof JSONException) {
                            toShow = MessageFormat.format(NmsUtil.GetString("am.webclient.credential.defaultDescriptionString"), type);
                        }
                        ex.printStackTrace();
                    }
                }
            }
            if (toShow.equalsIgnoreCase("")) {
                toShow = MessageFormat.format(NmsUtil.GetString("am.webclient.credential.defaultDescriptionString"), type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // substring(1) removes only the comma of the leading delimiter, so ", User:admin" is
        // returned as " User:admin".
        return (toShow.startsWith(delimiter)) ? toShow.substring(1, toShow.length()) : toShow;
    }

    /**
     * Inserts one credential-to-resource link. A failure is only debug-logged and returns false.
     */
    public boolean addToCredentialToResourceMap(long credentialID, int resourceID) {
        ResultSet rs = null;
        String queryToExecute = "insert into CREDENTIALTORESOURCEMAPPING (CREDENTIALID, RESOURCEID) values (" + credentialID + "," + resourceID + ")";
        try {
            AMConnectionPool.executeUpdateStmt(queryToExecute);
            return true;
        } catch (Exception ex) {
            AMLog.debug("Problem while executing query : " + queryToExecute);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Points the resource's existing link at another credential. It returns true even when no row
     * matched, because the update count is not checked.
     */
    public boolean updateCredentialToResourceMap(long credentialID, int resourceID) {
        ResultSet rs = null;
        String queryToExecute = "update CREDENTIALTORESOURCEMAPPING set CREDENTIALID=" + credentialID + " where RESOURCEID=" + resourceID;
        try {
            AMConnectionPool.executeUpdateStmt(queryToExecute);
            return true;
        } catch (Exception ex) {
            AMLog.debug("Problem while executing query : " + queryToExecute);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Registers a configuration-based type. The raw row list goes into one static map, and its
     * JSON form, produced by CredentialsConversion, goes into the template map that
     * getJSONArrayToAdd reads.
     */
    public void addToConfBasedCredentialTypeMap(String type, List credentialRowDetails) {
        confBasedCredentialByTypeDetails.put(type, credentialRowDetails);
        saveListAsJSONArrayByType(type, credentialRowDetails);
    }

    /**
     * A conversion failure is printed and leaves any earlier template for the type in place.
     */
    private void saveListAsJSONArrayByType(String type, List credentialRowDetails) {
        try {
            JSONArray parentJSONArray = credConversion.parseCredentialList(credentialRowDetails);
            credentialsInJSONArrayByTypeInMap.put(type, parentJSONArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored template itself, not a copy, so edits made by a caller change what later
     * callers see. Unregistered types give null.
     */
    public JSONArray getCredentialAsJSONArrayByType(String type) {
        return (JSONArray) credentialsInJSONArrayByTypeInMap.get(type);
    }

    public Map getConfBasedMonitorsCredentialTypeDetails() {
        return confBasedCredentialByTypeDetails;
    }

    public List getConfBasedMonitorsCredentialTypeDetails(String type) {
        return (List) confBasedCredentialByTypeDetails.get(type);
    }

    public Long addCredential(HashMap credentialValuesInMap) {
        return addCredential(-1, credentialValuesInMap);
    }
    
    /**
     * Adds a credential in three steps: a CREDENTIALMANAGER row that also fixes the ID, a details
     * row holding the JSON values, and an update to the conf-monitor argument cache. A positive
     * user id is recorded as owner through DelegatedUserRoleUtil, which makes the credential
     * visible to that delegated admin's filtered list. Clearing credentialList makes the next
     * getCredentialNames call rebuild the list.
     */
    public Long addCredential(int userid, HashMap credentialValuesInMap) {
        long  credentialID = addToCredentialManagerAndGetCredentialID(credentialValuesInMap);
        addToCredentialDetails(credentialID, credentialValuesInMap, false);
        addToConfCache(credentialID, credentialValuesInMap);
        if(userid > 0) {
            DelegatedUserRoleUtil.addEntryToConfigUserTable((int) credentialID, userid, -1, 4); 
            AMLog.debug("CredentialManagerAction :: saveCredentials : Adding credential to DB : " + credentialID);
        }
        credentialList = new ArrayList();
        return credentialID;
    }

    /**
     * Points the credential-selector arguments of conf-based monitors of this type at a live
     * query, so credentials added later appear as choices. Arguments with Type "2" whose name
     * contains "cmvalue" get an ArgumentTypeList that holds the query under "$Query$". All other
     * arguments pass through unchanged. When the type has no arguments, an empty list is stored
     * for it.
     */
    private void addToConfCache(long credentialID, HashMap credentialValuesInMap) {
        try {
            ConfMonitorXMLParser newParser = new ConfMonitorXMLParser();
            String type = (String) credentialValuesInMap.get("credentialType");
            ArrayList getListToModify = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);
            // The LIKE pattern matches any stored type that contains this text, not only exact
            // matches.
            String queryToExecute = "select CREDENTIALID,NAME from CREDENTIALMANAGER where TYPE like '%" + type + "%'";
            LinkedHashMap credMap = new LinkedHashMap();
            ArrayList newModifiedList = new ArrayList();
            if (getListToModify != null) {
                for (int i = 0; i < getListToModify.size(); i++) {
                    Properties discoveryProps = (Properties) getListToModify.get(i);
                    // A discovery entry without a Type or Name property throws a
                    // NullPointerException here, and the outer catch then skips the cache update
                    // for the whole type.
                    if ((discoveryProps.getProperty("Type").equals("2") && (discoveryProps.getProperty("Name").trim()).toLowerCase().indexOf("cmvalue") != -1)) {
                        credMap.put("$Query$", queryToExecute);
                        discoveryProps.put("ArgumentTypeList", credMap);
                    }
                    newModifiedList.add(discoveryProps);
                }
            }
            ConfMonitorConfiguration.getInstance().setNewMonitorArguments(type, newModifiedList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes a credential. The SSH private key file is removed first, while the name can still be
     * read. Rows are then deleted from CREDENTIALMANAGER, CREDENTIALDETAILS,
     * CREDENTIALTORESOURCEMAPPING and DISCOVERYTOCREDENTIALMAPPING in that order. The result is
     * true only when all four deletes succeed.
     */
    public boolean deleteCredential(long credentialID) {
        boolean status = false;
        String deleteQueryForCredentialToResourceMapping = "delete from CREDENTIALTORESOURCEMAPPING where CREDENTIALID=" + credentialID;
        String queryToDeleteFromCredentialDetails = "delete from CREDENTIALDETAILS where CREDENTIALID=" + credentialID;
        String queryToDeleteFromCredentialManager = "delete from CREDENTIALMANAGER where CREDENTIALID=" + credentialID;
        String deleteQueryForDiscoveryToCredentialTable = "delete from DISCOVERYTOCREDENTIALMAPPING where CREDENTIALID=" + credentialID;
        // Name and type must be read before the rows are deleted, because the key file path is
        // built from the name.
        Properties prop = getDetailsForACredential(Long.toString(credentialID));
        String credentialName = prop.getProperty("credentialName");
        String credentialType = prop.getProperty("credentialType");
        String filePath = new String();
        try {
            if ("ssh".equalsIgnoreCase(credentialType)) {
                String nmsHome = System.getProperty("webnms.rootdir");
                filePath = nmsHome + File.separator + "credentialManager_privateKey_" + credentialName + ".txt";
                // A missing key file makes delete return false, which is only logged and does not
                // stop the row deletes.
                if (!(new File(filePath).delete())) {
                    AMLog.debug("The ssh private key file is not deleted from the location : " + filePath);
                }
            }
        } catch (Exception e) {
            AMLog.debug("The ssh private key file(" + filePath + ") is not found to delete.");
            e.printStackTrace();
        }
        // The nested conditionals stop at the first failed delete. For example, if the details
        // delete fails, the link and discovery deletes never run and status is false.
        status = (!executeDeleteQuery(queryToDeleteFromCredentialManager)) ? false
                : ((!executeDeleteQuery(queryToDeleteFromCredentialDetails)) ? false
                : (!executeDeleteQuery(deleteQueryForCredentialToResourceMapping)) ? false
                : executeDeleteQuery(deleteQueryForDiscoveryToCredentialTable));

        // Called only for its side effect of rebuilding the credentialList field. The returned
        // list is discarded.
        getCredentialList();
        // Ownership records are removed only after every delete has succeeded.
        if(status){
           AMLog.debug("CredentialManagerAction :: deleteCredential : Going to delete credential from DB : " + credentialID); 
           DelegatedUserRoleUtil.deleteEntryFromConfigUserTable((int) credentialID, 4); 
        }
        return status;
    }

    /**
     * Runs any update statement. Failures are debug-logged and reported as false rather than
     * thrown.
     */
    public boolean executeDeleteQuery(String query) {
        ResultSet rs = null;
        try {
            AMConnectionPool.executeUpdateStmt(query);
            return true;
        } catch (Exception ex) {
            AMLog.debug("Problem while executing delete query : " + query);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Saves new JSON values for an existing credential and then pushes them to every linked
     * resource. The name and description are not changed here. The method returns true even when
     * the details update or the push fails.
     */
    public boolean updateACredential(HttpServletRequest request, HashMap credentialToUpdateAsMap) {
        String credentialID = (String) credentialToUpdateAsMap.get("credentialID");
        long credID = new Long(credentialID);
        String credType = (String) credentialToUpdateAsMap.get("credentialType");
        if (addToCredentialDetails(credID, credentialToUpdateAsMap, true)) {
            ArrayList resourceIDList = getResourceIdsAssociatedToCredential(credID);
            // Propagation runs only when the details were saved and at least one resource is
            // linked.
            if (resourceIDList.size() > 0) {
                updateResourceIDsAsPerCredentials(request, resourceIDList, credID, credType);
            }
        }
        return true;
    }

    /**
     * Pushes a credential's current values to each given resource ID; the IDs may be Strings or
     * Integers. Server types (Telnet, SSH, SNMP, WMI) update host tables in bulk. Pre-configured
     * types reschedule data collection with the new properties. Any other type rewrites the
     * monitor's argument table. A failure on one resource stops the loop and returns false;
     * otherwise the result is true.
     */
    public boolean updateResourceIDsAsPerCredentials(HttpServletRequest request, ArrayList resourceIDList, long credentialID, String credType) {
        boolean toReturn = false;
        try {
            AMLog.debug("Update credential called for Type: "+credType+"credentialID:"+credentialID+" No.Of Monitors:" + resourceIDList.size());
            // Decoded name-to-value properties of the credential, plus its ID stored under
            // cmValue.
            Properties credProps = getPropertiesFromCMSelected(credentialID + "");
            ArrayList args = NewMonitorUtil.getArgsforConfMon(credType);
            String dcClassName = "";
            String serverCredTypes = "telnet,ssh,snmp v1v2,snmp v3,wmi";
            // SNMP credentials also need the SNMPVERSION, community or v3 fields that getSnmpProps
            // derives.
            if (credType.toLowerCase().indexOf("snmp") != -1) {
                Properties snmpProps = getSnmpProps(request, credentialID + "");
                credProps.putAll(snmpProps);
            }
            // This is a substring test: a type counts as a server type when its lowercased text
            // occurs in this list.
            if (serverCredTypes.indexOf(credType.toLowerCase()) < 0) {
                // for all monitors apart from Server Credentials(File,Dir) it is a common flow : start
                for (int i = 0; i < resourceIDList.size(); i++) {
                    int resID;
                    if (resourceIDList.get(i) instanceof String) {
                        resID = Integer.parseInt((String) resourceIDList.get(i));
                    } else {
                        resID = (Integer) resourceIDList.get(i);
                    }
                    try {
                        if (preConfMap.containsKey(credType)) {
                            // Flags the data collection class to change only the credentials.
                            credProps.setProperty("updateOnlyCredentials", "true");
                            //Modify the snmp preconf monitor props before scheduling DC
                            if (getTypeFromResourceID(resID).toLowerCase().indexOf("snmp") != -1) {
                                dcClassName = "com.adventnet.appmanager.cam.CAMDataCollectionController";
                                Properties snmpProps = getSnmpProps(request, credentialID + "");
                                credProps.putAll(snmpProps);
                                credProps.setProperty("name", getResourceNameFromResourceID(resID + ""));
                                credProps.setProperty("resourceType", "SNMP:161");
                                credProps.setProperty("id", resID + "");
                            } else {
                                // The scheduler class comes from populateClassMap by credential
                                // type. A type missing there gives null, and
                                // scheduleDataCollectionAsPerType then logs the failure and
                                // returns false without stopping this loop.
                                dcClassName = (String) populateClassMap().get(credType);
                                Properties deviceProps = getGeneralPropsForResource(resID);
                                credProps.setProperty("id", resID + "");
                                credProps.putAll(deviceProps);
                                // getGeneralPropsForResource reports the interval in minutes, and
                                // the scheduler here is given seconds. Values under 60 are
                                // multiplied by 60, so 5 becomes 300. Values of 60 or more are
                                // left unchanged.
                                int pollInterval = Integer.parseInt(credProps.getProperty("pollinterval", "5"));
                                pollInterval = (pollInterval < 60) ? pollInterval * 60 : pollInterval;
                                credProps.setProperty("pollinterval", (pollInterval) + "");//converting pollinterval to secs
                                scheduleDataCollectionAsPerType(dcClassName, credProps, resID);
                            }
                        } else {
                            // Writes the credential values into the monitor's argument table. A
                            // null request, as from updateACredential, makes
                            // updateArgumentsforResource take its values from credProps.
                            updateArgumentsforResource(request, args, resID, credType, credProps);
                        }
                    } catch (Exception ex) {
                        AMLog.fatal("Performing update for monitor type " +credType+".Error while updating for resourceID " + resID+".");
                        ex.printStackTrace();
                        return toReturn;
                    }
                }
            } else {
                // for Server Credentials only : start
                updateCredentialsForServers(credProps, resourceIDList, credentialID, credType);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return true;
    }

    /**
     * Bulk-updates host credentials for server-type credentials using two batched prepared
     * statements. HostDetails (username, password and prompt, by resource name) is updated for
     * every resource. AM_HOSTINFO (SNMP fields, by resource ID) is updated only for SNMP and SSH
     * types. It returns false only when the setup fails; a failure on one resource is printed and
     * skipped.
     */
    private boolean updateCredentialsForServers(Properties credProps, ArrayList resourceIDList, long credentialID, String credType) {
        try {
            HashMap fdUsingCMList= getFileDirAndScriptMonListUsingCMs(resourceIDList, credentialID);
            String username = credProps.getProperty("username", "");
            String password = credProps.getProperty("password", "");
            String prompt = credProps.getProperty("prompt", "");

            String snmpUserName = "";
            String snmpContextName = "";
            String snmpSecurityLevel = "";
            String snmpAuthProtocol = "";
            String snmpAuthPassword = "";
            String snmpPrivProtocol = "";
            String snmpPrivPassword = "";
            String snmpcommunity = "";

            // A V3 credential fills the user, context, level, protocol and password fields.
            // Otherwise only the community is set and the v3 fields stay empty, which writes empty
            // values into AM_HOSTINFO.
            String snmpVersion = credProps.getProperty("SNMPVERSION", "V1V2");
            if (snmpVersion.equalsIgnoreCase("v3")) {
                snmpUserName = credProps.getProperty("SNMPUserName", "");
                snmpContextName = credProps.getProperty("contextName", "");
                snmpSecurityLevel = credProps.getProperty("securityLevel", "");
                snmpAuthProtocol = credProps.getProperty("authProtocol", "");
                snmpAuthPassword = credProps.getProperty("authPassword", "");
                snmpPrivProtocol = credProps.getProperty("privProtocol", "");
                snmpPrivPassword = credProps.getProperty("privPassword", "");
            } else {
                snmpcommunity = credProps.getProperty("SNMPCOMMUNITY", "");
            }
            // Key-based SSH stores the marker "keyBasedAuth" in the community column, and
            // getHostProperties reads this marker back to set sshPKAuth.
            if (credType.toLowerCase().indexOf("ssh") != -1 && credProps.getProperty("sshPKAuth", "false").equalsIgnoreCase("true")) {
                snmpcommunity = "keyBasedAuth";
            }
            // ssh private key file : start
            String credName = getDetailsForACredential(credentialID+"").getProperty("credentialName", "");
            // The encrypted private key file saved under the credential's name, which is copied
            // for each host below.
            String srcFile = APM_HOME + File.separator + "credentialManager_privateKey_" + credName + ".txt";
            // ssh private key file : end

            String updateHostDetails = "Update HostDetails set USERNAME = ? ,PASSWORD = " + DBQueryUtil.encode("?") + " ,PROMPT=?  where RESOURCENAME = ?";
            // The community value is encoded directly into the SQL text because it is the same for
            // every row. The other fields are bound per resource.
            String updateHostInfo = "Update AM_HOSTINFO set SNMPCOMMUNITY=" + DBQueryUtil.encode(snmpcommunity) + ",USERNAME=?,CONTEXTNAME=?,SECURITYLEVEL=?,AUTHPROTOCOL=?,AUTHPASSWORD=" + DBQueryUtil.encodetoBytes("?") + ",PRIVPROTOCOL=?,PRIVPASSWORD=" + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID=?";
            PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(updateHostDetails);
            PreparedStatement ps2 = AMConnectionPool.getPreparedStatement(updateHostInfo);

            // count numbers the resources tried so far and decides when the batches are flushed.
            int count = 0;
            for (int i = 0; i < resourceIDList.size(); i++) {
                try {
                    count++;
                    int resID;
                    if (resourceIDList.get(i) instanceof String) {
                        resID = Integer.parseInt((String) resourceIDList.get(i));
                    } else {
                        resID = (Integer) resourceIDList.get(i);
                    }
                    String name = "";
                    // Resources found by getFileDirAndScriptMonListUsingCMs are file, directory or
                    // script monitors. Their script host is updated first, and its host name is
                    // used for HostDetails and for the key file.
                    if (fdUsingCMList.containsKey(resID+"")) {
                        name = updateScriptHostDetailsAndGetHostname(credProps, resID);
                    } else {
                        name = getResourceNameFromResourceID(resID + "");
                    }
                    // ssh private key file : start
                    if (credType.toLowerCase().indexOf("ssh") != -1 && credProps.getProperty("sshPKAuth", "false").equalsIgnoreCase("true")) {
                        // Each host gets its own copy of the key file, named by
                        // getNameAsPerSSHFormat from the host's canonical name and the username.
                        String fileFormatAsPerCanonicalName = getNameAsPerSSHFormat(name, username);
                        String destFile = APM_HOME + File.separator + fileFormatAsPerCanonicalName;
                        copyFile(srcFile, destFile);
                    }
                    // ssh private key file : end

                    // For non SNMP monitors
                    ps1.setString(1, username);
                    ps1.setString(2, password);
                    ps1.setString(3, prompt);
                    ps1.setString(4, name);

                    // Flushes every 1000 rows. For example, 2500 resources run batches at 1000 and
                    // 2000 here, and the remaining 500 after the loop.
                    ps1.addBatch();
                    if (count % 1000 == 0) {
                        ps1.executeBatch();
                        ps1.clearBatch();
                    }

                    // For SNMP Monitors
                    if (credType.toLowerCase().indexOf("snmp") != -1 || credType.toLowerCase().indexOf("ssh") != -1) {

                        ps2.setString(1, snmpUserName);
                        ps2.setString(2, snmpContextName);
                        ps2.setString(3, snmpSecurityLevel);
                        ps2.setString(4, snmpAuthProtocol);
                        // AUTHPASSWORD and PRIVPASSWORD are bound as bytes because the SQL wraps
                        // those placeholders with encodetoBytes.
                        ps2.setBytes(5, snmpAuthPassword.getBytes());
                        ps2.setString(6, snmpPrivProtocol);
                        ps2.setBytes(7, snmpPrivPassword.getBytes());
                        ps2.setInt(8, resID);

                        ps2.addBatch();
                        // ps2 flushes at the same counts as ps1, so both statements stay in step.
                        if (count % 1000 == 0) {
                            ps2.executeBatch();
                            ps2.clearBatch();
                        }
                        // The HostDetails statement text, with every placeholder replaced by the
                        // resource ID, is queued for the sync file. This happens only for SNMP and
                        // SSH types.
                        String tempUpdateDetails = updateHostDetails.replace("?", resID + "");
                        EnterpriseUtil.addUpdateQueryToFile(tempUpdateDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Leftover rows run unless the count is an exact multiple of 1000, in which case the
            // loop already flushed them. An empty list gives a count of 0, so nothing runs.
            if (!(count % 1000 == 0)) {
                ps1.executeBatch();
                if (credType.toLowerCase().indexOf("snmp") != -1 || credType.toLowerCase().indexOf("ssh") != -1) {
                    ps2.executeBatch();
                }
            }
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the stored type of a resource, or "" when the resource does not exist or the query
     * fails.
     */
    public String getTypeFromResourceID(int resID) {
        String type = "";
        ResultSet rs = null;
        try {
            String query = "select type from AM_ManagedObject where resourceid=" + resID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                type = rs.getString("type");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return type;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return type;
    }

    /**
     * Loads the named data collection class by reflection; the class must implement AMDCInf and
     * have a no-argument constructor. It then asks that class to schedule with credProps. Any
     * failure, including a null class name, is logged and returns false.
     */
    public boolean scheduleDataCollectionAsPerType(String dcClassName, Properties credProps, int resourceID) {
        boolean dataCollectionScheduledStatus = false;
        try {
            AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
            dataCollectionScheduledStatus = dcClass.ScheduleDataCollection(credProps);
        } catch (Exception ex) {
            AMLog.fatal("Exception occured while trying to schedule data collection for resourceID - " + resourceID);
            ex.printStackTrace();
        }
        return dataCollectionScheduledStatus;
    }

    /**
     * Decodes a credential's stored values into properties and adds the ID under cmValue. An empty
     * cmValue reads ID -1, which has no details row, so the result holds only cmValue.
     */
    public Properties getPropertiesFromCMSelected(String cmValue) {
        Properties credProps = new Properties();
        try {
            long credentialID = (cmValue != null && !cmValue.equals("")) ? new Long(cmValue) : -1;
            new CredentialManagerUtil();
            credProps = rowNameVsValue(credentialID);
            credProps.setProperty("cmValue", cmValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return credProps;
    }

    /**
     * Returns the resource IDs, as Integers, linked to the credential that still exist in
     * AM_ManagedObject.
     */
    public ArrayList getResourceIdsAssociatedToCredential(long credentialID) {
        ArrayList resourceList = new ArrayList();
        String query = "select CREDENTIALTORESOURCEMAPPING.RESOURCEID from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject "
                + "where CREDENTIALTORESOURCEMAPPING.RESOURCEID=AM_ManagedObject.resourceid and credentialid=" + credentialID;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                resourceList.add(rs.getInt("RESOURCEID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return resourceList;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resourceList;
    }

    /**
     * Updates the name and description of an existing credential with bound parameters. The ID is
     * read from the map as a string and parsed before the try.
     */
    private boolean updateCredentialManager(HashMap credentialValuesInMap) {
        String credentialName = (String) credentialValuesInMap.get("credentialName");
        String credentialDescr = (String) credentialValuesInMap.get("credentialDescr");
        String credentialID = (String) credentialValuesInMap.get("credentialID");
        long credID = new Long(credentialID);
        String queryToUpdate = "update CREDENTIALMANAGER set NAME=?, DESCRIPTION=? where CREDENTIALID=?";
        PreparedStatement stmt = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement(queryToUpdate);
            stmt.setString(1, credentialName);
            stmt.setString(2, credentialDescr);
            stmt.setLong(3, credID);
            stmt.executeUpdate();
            return true;
        } catch (Exception ex) {
            AMLog.debug("Problem while updating the row in CredentialDetails table for credentialID " + credentialID + ".");
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Links a resource to its credential as the monitor's form chose, and then schedules data
     * collection. propsToSchedule must hold dcClass, isNonCMValue (a Boolean) and resourceID (a
     * String), plus credentialIDInLong (a Long) when a credential is used. Unlike
     * performAddOrUpdate, an existing link is rewritten only when it points at a different
     * credential. Any failure, including a missing key, returns false.
     */
    public boolean scheduleDataCollectionAsPerType(HashMap propsToSchedule, Properties credProps) {
        try {
            String dcClassName = (String) propsToSchedule.get("dcClass");
            AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();

            boolean isNonCMValue = (Boolean) propsToSchedule.get("isNonCMValue");
            String resourceID = (String) propsToSchedule.get("resourceID");
            // A monitor configured without a credential loses any earlier link.
            if (isNonCMValue) {
                removeFromMapping(resourceID);
            } else {
                long cmValueLong = (Long) propsToSchedule.get("credentialIDInLong");
                int resID = Integer.parseInt(resourceID);
                long getCredIDIfPresent = checkResIDInMappingTable(resID);
                if (getCredIDIfPresent == -1) {
                    addToCredentialToResourceMap(cmValueLong, resID);
                } else if (cmValueLong != getCredIDIfPresent) {
                    updateCredentialToResourceMap(cmValueLong, resID);
                }
            }
            // Scheduling runs after the link is settled, so the mapping table already reflects the
            // new credential.
            dcClass.ScheduleDataCollection(credProps);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Adds the link when the resource has none; otherwise it updates the link, even when the ID is
     * unchanged.
     */
    public boolean performAddOrUpdate(long credentialID, int resourceID) {
        long getCredIDIfPresent = checkResIDInMappingTable(resourceID);
        boolean result = true;
        if (getCredIDIfPresent == -1) {
            result = addToCredentialToResourceMap(credentialID, resourceID);
        } else {
            result = updateCredentialToResourceMap(credentialID, resourceID);
        }
        return result;
    }

    /**
     * Returns the credential linked to a resource, or -1 when there is none. With several rows,
     * the last one read wins.
     */
    public long checkResIDInMappingTable(long resourceID) {
        long credID = -1;
        String query = "select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + resourceID;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                credID = rs.getInt("CREDENTIALID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return credID;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return credID;
    }

    /**
     * Removes every credential link for a resource. A non-numeric ID throws before the try.
     * executeDeleteQuery's false result is not checked, so this returns true once the delete has
     * been attempted.
     */
    public boolean removeFromMapping(String resourceIDString) {
        int resourceID = Integer.parseInt(resourceIDString);
        String query = "delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + resourceID;
        try {
            executeDeleteQuery(query);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Chooses an ID, inserts the credential row and returns the ID, or -1 when the insert fails.
     * Admin servers take the next ID, starting from 10000000. Managed servers keep a numeric ID
     * supplied by the caller, or take the next ID below 10000000.
     */
    private long addToCredentialManagerAndGetCredentialID(HashMap credentialValuesInMap) {
        String credentialName = (String) credentialValuesInMap.get("credentialName");
        String credentialType = (String) credentialValuesInMap.get("credentialType");
        String credentialDescr = (String) credentialValuesInMap.get("credentialDescr");
        String credentialIdInDString = (String) credentialValuesInMap.get("credentialID"); 
        ResultSet rs = null;


        long credentialID;
        if(EnterpriseUtil.isAdminServer()) {
           credentialID = DBQueryUtil.getIncrementedID("CredentialID", "CREDENTIALMANAGER");
           // If getIncrementedID returns 1, the ID is raised to 10000000, which keeps admin IDs in
           // the upper range that getCredentialList checks.
           if(credentialID == 1)
               credentialID = 10000000;
        }else{
            // A numeric ID other than "-1" is kept as it is, for example "42" gives 42. A null or
            // non-numeric value fails isNumber and falls back to the next free ID.
            if (!"-1".equals(credentialIdInDString) && isNumber(credentialIdInDString))
                credentialID = Integer.parseInt(credentialIdInDString);
            else
            credentialID = DBQueryUtil.getIncrementedID("CredentialID", "CREDENTIALMANAGER", "CredentialID<10000000");
        }
        
        String query = "insert into CREDENTIALMANAGER (CREDENTIALID,NAME,TYPE,DESCRIPTION) values(?,?,?,?)";
        PreparedStatement stmt = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setLong(1, credentialID);
            stmt.setString(2, credentialName);
            stmt.setString(3, credentialType);
            stmt.setString(4, credentialDescr);
            stmt.executeUpdate();
        } catch (Exception ex) {
            AMLog.debug("Problem while inserting values into CredentialManager table for credentialname " + credentialName + ". So not adding in any of the tables.");
            ex.printStackTrace();
            // On failure, -1 is returned and no other table is touched by this method.
            return -1;
        } finally {
            AMConnectionPool.closeStatement(rs);
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return credentialID;
    }

    /**
     * Writes the credential's JSON rows as text. A new credential gets an insert of ID and values;
     * an existing one gets an update. The insert lists no columns, so it relies on
     * CREDENTIALDETAILS having exactly these two columns in this order. It returns false when the
     * statement fails or credentialDetails is null.
     */
    private boolean addToCredentialDetails(long credentialID, HashMap credentialValuesInMap, boolean toUpdate) {
        // The cast runs before the try, so a credentialDetails value that is not a JSONArray
        // throws ClassCastException to the caller.
        JSONArray credentialValuesAsJsonArray = (JSONArray) credentialValuesInMap.get("credentialDetails");
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try {
            if (!toUpdate) {
                ps = AMConnectionPool.getPreparedStatement("insert into CREDENTIALDETAILS values (?,?)");
                ps.setLong(1, credentialID);
                ps.setString(2, credentialValuesAsJsonArray.toString());
                ps.executeUpdate();
            } else {
                ps1 = AMConnectionPool.getPreparedStatement("update CREDENTIALDETAILS set CREDENTIALVALUES= ? where CREDENTIALID=?");
                ps1.setString(1, credentialValuesAsJsonArray.toString());
                ps1.setLong(2, credentialID);
                ps1.executeUpdate();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (ps1 != null) {
                    ps1.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses a credential's stored JSON rows. An unknown ID, or a value that cannot be parsed,
     * gives an empty array.
     */
    public JSONArray getJSONArrayFromCredentialID(long credentialID) {
        String query = "select CREDENTIALVALUES from CREDENTIALDETAILS where CREDENTIALID=" + credentialID;
        JSONArray credValues = new JSONArray();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                credValues = new JSONArray(rs.getString("CREDENTIALVALUES"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return credValues;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return credValues;
    }

    /**
     * Returns a resource's name, or "" when it is missing. The ID is parsed outside the try, so a
     * non-numeric value throws.
     */
    public String getResourceNameFromResourceID(String resourceID) {
        String resourceName = "";
        long resID = new Long(resourceID);
        ResultSet rs = null;
        try {
            String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + resID;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                resourceName = rs.getString("RESOURCENAME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return resourceName;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resourceName;
    }

    /**
     * Turns stored rows into maps for the form page, one map per row in order. Each row type
     * requires its own keys. A missing key throws, is printed and drops that row, so the list can
     * be shorter than the array. A row of unknown type that has rowType and rowDisplayName still
     * adds an empty map.
     */
    public List parseCredentialValuesColumn(JSONArray credentialValues) {
        int rowLength = credentialValues.length();
        List credentialValuesInList = new ArrayList();
        for (int i = 0; i < rowLength; i++) {
            try {
                JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
                Map hashMapValues = new HashMap();
                String rowType = jsonObjectValue.getString("rowType");
                // rowDisplayName is required for every row type, so a row without it is dropped
                // even when its type needs no label.
                String rowDisplayName = FormatUtil.getString(jsonObjectValue.getString("rowDisplayName"));
                // Checkbox rows carry the names of the rows to show or hide when they are toggled.
                if ("checkbox".equalsIgnoreCase(rowType)) {
                    String rowID = jsonObjectValue.getString("rowID");
                    String checkBoxName = jsonObjectValue.getString("rowName");
                    String argsToShow = jsonObjectValue.getString("argsToShow");
                    String argsToHide = jsonObjectValue.getString("argsToHide");
                    String checked = jsonObjectValue.getString("checked");
                    String display = jsonObjectValue.getString("display");
                    hashMapValues.put("argsToShow", argsToShow);
                    hashMapValues.put("argsToHide", argsToHide);
                    hashMapValues.put("checkBoxName", checkBoxName);
                    hashMapValues.put("rowType", rowType);
                    hashMapValues.put("rowDisplayName", rowDisplayName);
                    hashMapValues.put("rowID", rowID);
                    hashMapValues.put("checked", checked);
                    hashMapValues.put("display", display);
                }

                if ("password".equalsIgnoreCase(rowType) || "text".equalsIgnoreCase(rowType) || "textarea".equalsIgnoreCase(rowType)) {
                    String rowID = jsonObjectValue.getString("rowID");
                    String rowValue = jsonObjectValue.getString("valueToShow");
                    String mandatory = jsonObjectValue.getString("mandatory");
                    String rowName = jsonObjectValue.getString("rowName");
                    String encodeValue = jsonObjectValue.getString("encode");
                    String display = jsonObjectValue.getString("display");
                    String width = jsonObjectValue.getString("width");
                    hashMapValues.put("rowName", rowName);
                    hashMapValues.put("rowToEncode", encodeValue);
                    String tempRowType = rowType;
                    // Text and password rows become a password field when encode is "true" and
                    // plain "Text" otherwise, whatever their stored type. Textarea rows are
                    // restored to "textarea" below.
                    rowType = (!encodeValue.equalsIgnoreCase("true")) ? "Text" : "password";
                    hashMapValues.put("rowValue", rowValue);
                    hashMapValues.put("rowDisplayName", rowDisplayName);
                    hashMapValues.put("mandatory", mandatory);
                    hashMapValues.put("rowID", rowID);
                    hashMapValues.put("display", display);
                    if (tempRowType.equalsIgnoreCase("textarea")) {
                        rowType = "textarea";
                        // The width is stored under the key "75%", so readers must use that exact
                        // key.
                        hashMapValues.put("75%", width);
                    }
                    hashMapValues.put("rowType", rowType);
                }

                if ("radio".equalsIgnoreCase(rowType)) {
                    String rowID = jsonObjectValue.getString("rowID");
                    String display = jsonObjectValue.getString("display");
                    JSONArray radioValuePropertiesArray = jsonObjectValue.getJSONArray("radioValuesAndProperties");
                    String radioSelected = jsonObjectValue.getString("radioSelected");
                    List radioValuesInList = new ArrayList();
                    String rowName = jsonObjectValue.getString("rowName");
                    for (int radioValueIndex = 0; radioValueIndex < radioValuePropertiesArray.length(); radioValueIndex++) {
                        JSONObject eachRadioPropertyObject = radioValuePropertiesArray.getJSONObject(radioValueIndex);
                        String radioName = eachRadioPropertyObject.getString("radioName");
                        String radioID = eachRadioPropertyObject.getString("radioID");
                        Map radioElementValueDetailsInMap = new HashMap();
                        // The same array element is read twice: once for name and ID, and again
                        // here for value, checked state and label.
                        JSONObject jsonRadioElementValue = radioValuePropertiesArray.getJSONObject(radioValueIndex);
                        String radioValue = jsonRadioElementValue.getString("radioValue");
                        String checked = jsonRadioElementValue.getString("checked");
                        String radioDisplayValue = FormatUtil.getString(jsonRadioElementValue.getString("radioDisplayValue"));
                        radioElementValueDetailsInMap.put("radioValue", radioValue);
                        // When radioSelected is set, only the matching option is marked checked.
                        // Otherwise each option keeps its own stored checked value.
                        if (radioSelected != null && radioSelected.trim().length() > 0) {
                            if (radioValue.equalsIgnoreCase(radioSelected)) {
                                radioElementValueDetailsInMap.put("checked", "checked");
                            }
                        } else {
                            radioElementValueDetailsInMap.put("checked", checked);
                        }
                        radioElementValueDetailsInMap.put("radioName", radioName);
                        radioElementValueDetailsInMap.put("radioID", radioID);
                        radioElementValueDetailsInMap.put("radioDisplayValue", radioDisplayValue);
                        radioValuesInList.add(radioElementValueDetailsInMap);
                    }
                    hashMapValues.put("rowDisplayName", rowDisplayName);
                    hashMapValues.put("rowType", rowType);
                    hashMapValues.put("radioValueProperties", radioValuesInList);
                    hashMapValues.put("rowID", rowID);
                    hashMapValues.put("rowName", rowName);
                    hashMapValues.put("display", display);
                }

                if ("dropdown".equalsIgnoreCase(rowType)) {
                    String rowID = jsonObjectValue.getString("rowID");
                    String onChangeMethod = "";
                    onChangeMethod = jsonObjectValue.getString("onChangeMethod");
                    String display = jsonObjectValue.getString("display");
                    String dropDownName = jsonObjectValue.getString("dropDownName");
                    String dropDownSelected = jsonObjectValue.getString("dropDownSelected");
                    JSONArray dropDownArray = jsonObjectValue.getJSONArray("dropDownValuesAndProperties");
                    List dropDownValueList = new ArrayList();

                    for (int dropDownArrayIndex = 0; dropDownArrayIndex < dropDownArray.length(); dropDownArrayIndex++) {
                        JSONObject dropDownValueObject = dropDownArray.getJSONObject(dropDownArrayIndex);
                        String dropDownValue = dropDownValueObject.getString("dropDownValue");
                        String dropDownDisplayName = FormatUtil.getString(dropDownValueObject.getString("dropDownDisplayName"));
                        HashMap dropDownMap = new HashMap();
                        dropDownMap.put("dropDownValue", dropDownValue);
                        dropDownMap.put("Selected", "");
                        // Marks the chosen option and also stores its value on the row under
                        // "Selected". Other options keep an empty Selected, and with no match the
                        // row has no Selected key.
                        if (dropDownSelected.equalsIgnoreCase(dropDownValue)) {
                            hashMapValues.put("Selected", dropDownValue);
                            dropDownMap.put("Selected", "selected");
                        }
                        dropDownMap.put("dropDownDisplayName", dropDownDisplayName);
                        dropDownValueList.add(dropDownMap);
                    }

                    hashMapValues.put("dropDownName", dropDownName);
                    hashMapValues.put("rowID", rowID);
                    // Dropdown rows put the localized label under rowName rather than
                    // rowDisplayName.
                    hashMapValues.put("rowName", rowDisplayName);
                    hashMapValues.put("rowType", rowType);
                    hashMapValues.put("dropDownValuesAndProperties", dropDownValueList);
                    hashMapValues.put("onChangeMethod", onChangeMethod);
                    hashMapValues.put("display", display);
                }
                credentialValuesInList.add(hashMapValues);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return credentialValuesInList;
    }

    public void setCredentialArgsForConfBasedMonByType(String type, ArrayList credentialRowDetails) {
        credentialListDetails.put(type, credentialRowDetails);
    }

    /**
     * Returns null for an unknown type, and the cast assumes an ArrayList was stored.
     */
    public List getCredentialDetailsByType(String type) {
        return (ArrayList) credentialListDetails.get(type);
    }

    /**
     * Reads the poll interval, display name, port, target host and resource name for a resource.
     * All three tables must have matching rows, or the result is empty. The poll interval is
     * stored in seconds and returned in minutes using integer division, so 300 gives "5" and 90
     * gives "1".
     */
    public Properties getGeneralPropsForResource(long resID) {
        Properties prop = new Properties();
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            String query = "select CollectData.POLLINTERVAL, AM_ManagedObject.DISPLAYNAME,CollectData.APPLNDISCPORT,InetService.TARGETNAME,CollectData.ResourceName from "
                    + "AM_ManagedObject, CollectData, InetService where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and "
                    + "AM_ManagedObject.RESOURCENAME=InetService.Name and AM_ManagedObject.RESOURCEID=" + resID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                int pollInterval = rs.getInt(1);
                String displayName = rs.getString(2);
                prop.setProperty("DisplayName", displayName);
                prop.setProperty("pollinterval", pollInterval / 60 + "");
                prop.setProperty("port", rs.getInt(3) + "");
                prop.setProperty("host", rs.getString(4));
                prop.setProperty("name", rs.getString(5));
            }
         } catch (Exception ex) {
            ex.printStackTrace();
            return prop;
        }finally{
            closeResultSet(rs);
        }
         return prop;
    }
    
    /**
     * Closes the result set if it is present, printing rather than throwing on failure.
     */
    private final void closeResultSet(ResultSet set) {
        if (set != null) {
            try {
                set.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Properties rowNameVsValue(long credentialID) {
        return rowNameVsValue(credentialID, false);
    }

    /**
     * Decodes a credential's JSON rows into rowName-to-value properties. Text and password rows
     * give valueToShow, and password values are decoded with Coding.convertFromBase unless
     * syncing. Checkboxes give "true" or "false", or "on" or "off" when syncing. Radios and
     * dropdowns give the selected value, and textareas give their text. A row of another type
     * stores an empty name with an empty value, and a row missing a key is skipped.
     */
    public Properties rowNameVsValue(long credentialID, boolean syncing) {
        Properties prop = new Properties();
        try {
            JSONArray jsonArrayQueried = getJSONArrayFromCredentialID(credentialID);

            int rowLength = jsonArrayQueried.length();

            for (int i = 0; i < rowLength; i++) {
                try {
                    JSONObject jsonObjectValue = jsonArrayQueried.getJSONObject(i);
                    String rowType = jsonObjectValue.getString("rowType");
                    String rowName = "";
                    String rowValue = "";
                    if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {
                        rowName = jsonObjectValue.getString("rowName");
                        rowValue = jsonObjectValue.getString("valueToShow");
                        if ("password".equalsIgnoreCase(rowType)) {
                            // When syncing, the encoded form is kept; addCredentialTasktoSync
                            // passes syncing true.
                            if (!syncing) {
                                rowValue = Coding.convertFromBase(rowValue);
                            }
                        }
                    }
                    if ("checkbox".equalsIgnoreCase(rowType)) {
                        rowName = jsonObjectValue.getString("rowName");
                        rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked") ? "true" : "false";
                        if (syncing) {
                            rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked") ? "on" : "off";
                        }
                    }
                    if ("radio".equalsIgnoreCase(rowType)) {
                        rowName = jsonObjectValue.getString("rowName");
                        rowValue = jsonObjectValue.getString("radioSelected");
                    }
                    if ("dropdown".equalsIgnoreCase(rowType)) {
                        rowName = jsonObjectValue.getString("rowName");
                        rowValue = jsonObjectValue.getString("dropDownSelected");
                    }
                    if ("textarea".equalsIgnoreCase(rowType)) {
                        rowName = jsonObjectValue.getString("rowName");
                        rowValue = jsonObjectValue.getString("valueToShow");
                    }
                    // Rows that share a rowName overwrite each other, so the last one in the array
                    // wins.
                    prop.setProperty(rowName, rowValue);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return prop;
    }

    /**
     * Rewrites a resource's row in its monitor type's AM_ARGS table with the credential values.
     * args holds parallel lists of argument names and argument types. Each name that credProps
     * contains is written, taking the value from credProps when request is null and from the
     * request otherwise. toset is escaped for the local database. tosetinAdmin is built for the
     * admin server's database and queued for sync on managed servers.
     */
    public static void updateArgumentsforResource(HttpServletRequest request, ArrayList args, int resourceid, String montype, Properties credProps) {
        boolean fromShowCredPage = (request == null);
        AMConnectionPool.getInstance();
        ArrayList args_name = (ArrayList) args.get(0);
        ArrayList args_type = (ArrayList) args.get(1);
        String toset = "";
        String tosetAgentMonitor = "";
        String tosetinAdmin = "";
        String tosetAgentMonitorInAdmin = "";
        String adminDBType = DBQueryUtil.getAdminDBType();
        for (int i = 0; i < args_name.size(); i++) {
            if (credProps.containsKey((String) args_name.get(i))) {
                // Type "7" arguments are written through a database encode call. When
                // am.dbserver.type is "mssql" or another non-"mysql" value, DBQueryUtil.encode is
                // used. "mysql" uses encode(value, Constants.ENCODEKEY) with the literal escaped
                // first.
                if (args_type.get(i).toString().equals("7")) {
                    if (System.getProperty("am.dbserver.type") != null && (System.getProperty("am.dbserver.type")).equals("mssql")) {
                        // On "mssql", a non-blank request value wins. Otherwise credProps is used
                        // from the credential page, and the request value is used elsewhere.
                        if (request != null && request.getParameter((String) args_name.get(i)) != null && !request.getParameter((String) args_name.get(i)).trim().equals("")) {
                            toset = toset + "[" + args_name.get(i) + "]=" + DBQueryUtil.encode(request.getParameter((String) args_name.get(i))) + ",";
                        } else {
                            if (fromShowCredPage) {
                                toset = toset + "[" + args_name.get(i) + "]=" + DBQueryUtil.encode(credProps.getProperty((String) args_name.get(i))) + ",";
                            } else {
                                toset = toset + "[" + args_name.get(i) + "]=" + DBQueryUtil.encode(request.getParameter((String) args_name.get(i))) + ",";
                            }
                        }
                    } else if (System.getProperty("am.dbserver.type") != null && (System.getProperty("am.dbserver.type")).equals("mysql")) {
                        if (fromShowCredPage) {
                            toset = toset + "`" + args_name.get(i) + "`=" + "encode('" + escapeMySQLLiteral(credProps.getProperty((String) args_name.get(i))) + "','" + Constants.ENCODEKEY + "')" + ",";
                        } else {
                            toset = toset + "`" + args_name.get(i) + "`=" + "encode('" + escapeMySQLLiteral(request.getParameter((String) args_name.get(i))) + "','" + Constants.ENCODEKEY + "')" + ",";
                        }
                    } else {
                        if (fromShowCredPage) {
                            toset = toset + "\"" + args_name.get(i) + "\"=" + DBQueryUtil.encode(credProps.getProperty((String) args_name.get(i))) + ",";
                        } else {
                            toset = toset + "\"" + args_name.get(i) + "\"=" + DBQueryUtil.encode(request.getParameter((String) args_name.get(i))) + ",";
                        }
                    }
                    // The agent-monitor clause is replaced by the whole toset built so far, so it
                    // includes every earlier argument.
                    tosetAgentMonitor = toset;
                } else {
                    String temp = "";
                    String argumentName = (String) args_name.get(i);
                    // The credential selector argument takes the request's own cmValue and falls
                    // back to the request's credentialID parameter. From the credential page it
                    // comes from credProps.
                    if ("cmValue".equalsIgnoreCase((String) args_name.get(i))) {
                        if (!fromShowCredPage && request.getParameter(argumentName) == null) {
                            temp = request.getParameter("credentialID");
                        } else if (!fromShowCredPage && request.getParameter(argumentName) != null) {
                            temp = request.getParameter(argumentName);
                        } else {
                            temp = credProps.getProperty((String) args_name.get(i), "");
                        }
                    } else {
                        if (fromShowCredPage) {
                            temp = credProps.getProperty((String) args_name.get(i), "");
                        } else {
                            temp = (request.getParameter((String) args_name.get(i)) != null) ? request.getParameter((String) args_name.get(i)) : "";
                        }
                    }

                    String tempInAdmin = temp;
                    // Backslashes are doubled in the local value on every database except "mssql".
                    // In the admin value they are doubled only when the admin database is "mssql".
                    if (System.getProperty("am.dbserver.type") == null || !(System.getProperty("am.dbserver.type")).equals("mssql")) {
                        temp = StrUtil.findReplace(temp, "\\", "\\\\");
                    }
                    tempInAdmin = (adminDBType.equals("mssql")) ? StrUtil.findReplace(tempInAdmin, "\\", "\\\\") : tempInAdmin;

                    // Values containing a single quote are escaped for each database: "mssql"
                    // doubles the quote and others add a backslash, so O'Neil becomes 'O''Neil' or
                    // 'O\'Neil'. This branch quotes the column with backticks on any database
                    // other than "mssql".
                    if (temp.indexOf("'") != -1) {
                        if (System.getProperty("am.dbserver.type") != null && (System.getProperty("am.dbserver.type")).equals("mssql")) {
                            temp = temp.replaceAll("'", "''");
                            toset = toset + "[" + args_name.get(i) + "]=" + "'" + temp + "'" + ",";
                        } else {
                            temp = StrUtil.findReplace(temp, "'", "\\'");
                            toset = toset + "`" + args_name.get(i) + "`=" + "'" + temp + "'" + ",";
                        }
                        tempInAdmin = ((adminDBType.equals("mssql"))) ? tempInAdmin.replaceAll("'", "''") : StrUtil.findReplace(tempInAdmin, "'", "\\'");
                        tosetinAdmin += ((adminDBType.equals("mssql"))) ? "[" + args_name.get(i) + "]=" + "'" + tempInAdmin + "'" + "," : "`" + args_name.get(i) + "`=" + "'" + tempInAdmin + "'" + ",";
                        tosetAgentMonitorInAdmin = tosetinAdmin;
                        tosetAgentMonitor = toset;
                    } else {
                        if (System.getProperty("am.dbserver.type") != null && (System.getProperty("am.dbserver.type")).equals("mssql")) {
                            toset = toset + "[" + args_name.get(i) + "]=" + "'" + temp + "'" + ",";
                            // isParent is left out of the agent-monitor clause but is kept in
                            // toset.
                            if (!((String) args_name.get(i)).equalsIgnoreCase("isParent")) {
                                tosetAgentMonitor = tosetAgentMonitor + "[" + args_name.get(i) + "]=" + "'" + temp + "'" + ",";
                            }
                        } else {
                            // Local column quoting comes from
                            // NewMonitorUtil.getSpecialCharToAppend. The admin clause uses a
                            // backtick when the admin database is "mysql" and a double quote
                            // otherwise.
                            String charToAppend = NewMonitorUtil.getSpecialCharToAppend();
                            toset = toset + charToAppend + args_name.get(i) + charToAppend + "=" + "'" + temp + "'" + ",";
                            if (!((String) args_name.get(i)).equalsIgnoreCase("isParent")) {
                                tosetAgentMonitor = tosetAgentMonitor + charToAppend + args_name.get(i) + charToAppend + "=" + "'" + temp + "'" + ",";
                            }
                        }
                        String charToAppendInAdmin = (adminDBType.equals("mysql") ? "`" : "\"");
                        tosetinAdmin += ((adminDBType.equals("mssql")) ? "[" + args_name.get(i) + "]=" + "'" + tempInAdmin + "'" + "," : charToAppendInAdmin + args_name.get(i) + charToAppendInAdmin + "=" + "'" + tempInAdmin + "'" + ",");
                        tosetAgentMonitorInAdmin += ((adminDBType.equals("mssql")) ? "[" + args_name.get(i) + "]=" + "'" + tempInAdmin + "'" + "," : charToAppendInAdmin + args_name.get(i) + charToAppendInAdmin + "=" + "'" + tempInAdmin + "'" + ",");
                    }
                }
            }
        }
        // Drops the trailing comma that every appended assignment leaves.
        toset = toset.substring(0, toset.length() - 1);
        tosetinAdmin = tosetinAdmin.substring(0, tosetinAdmin.length() - 1);
        String baseid = "-1";
        ResultSet rs = null;
        try {
            // The argument table is named after montype's type ID in AM_MONITOR_TYPES. When no ID
            // is found, baseid stays "-1".
            String qry = "select typeid from AM_MONITOR_TYPES WHERE TYPENAME='" + montype + "'";
            rs = AMConnectionPool.executeQueryStmt(qry);
            if (rs.next()) {
                baseid = rs.getString(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        String qry = "update AM_ARGS_" + baseid + " set " + toset + " where resourceid=" + resourceid;
        try {
            AMConnectionPool.executeUpdateStmt(qry);

            // Managed servers also queue the same update, built for the admin server's database,
            // through addUpdateQueryToFile.
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile("update AM_ARGS_" + baseid + " set " + tosetinAdmin + " where resourceid=" + resourceid);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Escapes backslashes before quotes so that the backslashes added for quotes are not doubled
     * again; a'b\c becomes a\'b\\c. A null value passes through unchanged.
     */
    private static String escapeMySQLLiteral(String value) {
        if (value == null) {
            return value;
        }
        return StrUtil.findReplace(StrUtil.findReplace(value, "\\", "\\\\"), "'", "\\'");
    }

    /**
     * Maps pre-configured monitor type keys to the fully qualified names of the data collection
     * scheduler classes that updateResourceIDsAsPerCredentials loads. A new map is built on each
     * call, and two of the keys map to the same class name.
     */
    public HashMap populateClassMap() {
        HashMap populateClassMap = new HashMap();
        populateClassMap.put("MYSQLDB:3306", "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection");
        populateClassMap.put("SYBASEDB:5000", "com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection");
        populateClassMap.put("DB2:50000", "com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection");
        populateClassMap.put("MSSQLDB:1433", "com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection");
        populateClassMap.put("ORACLEDB:1521", "com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection");
        populateClassMap.put("APACHE:80", "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection");
        populateClassMap.put("JBoss:8080", "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection");
        populateClassMap.put("Tomcat:8080", "com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection");
        populateClassMap.put("WEBLOGIC:7001", "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection");
        populateClassMap.put("JDK1.5:1099", "com.adventnet.appmanager.server.jdk15.datacollection.ScheduleJDK15DataCollection");
        populateClassMap.put(".Net:9080", "com.adventnet.appmanager.server.dotnet.datacollection.ScheduleDotNetDataCollection");
        populateClassMap.put("IIS:80", "com.adventnet.appmanager.server.framework.datacollection.ScheduleIISDataCollection");
        populateClassMap.put("SAP:3300", "com.adventnet.appmanager.server.sap.datacollection.ScheduleSAPDataCollection");
        return populateClassMap;
    }

    /**
     * Reads a host's settings for the edit form. AM_ManagedObject is joined to the host,
     * collect-data and event-log tables, and passwords and SNMP secrets are decoded in SQL. Common
     * fields are always set, and mode-specific fields depend on the host mode. A credentialID
     * other than -1 records only the credential marker and ID for that mode. An ID of -1 copies
     * the host's own username, prompt or SNMP fields instead.
     */
    public Properties getHostProperties(String resoureID, long credentialID) {
        Properties prop = new Properties();
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            String queryToGetDetails = "select * ,HostDetails.username as CLIUserName, " + DBQueryUtil.decode("HostDetails.password") + "as HOST_PASSWORD, AM_HOSTINFO.username as SNMPUserName,"
                    + "AM_HOSTEVENTLOGSTATUS.status as EventLogStatus,AM_HOSTINFO.TIMEOUT AS TIMEOUT," + DBQueryUtil.decodeToString("AM_HOSTINFO.SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AM_HOSTINFO.AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("AM_HOSTINFO.PRIVPASSWORD") + " AS PRIVPASSWORDSTRING  "
                    + "from AM_ManagedObject left join HostDetails on AM_ManagedObject.resourcename=HostDetails.resourcename "
                    + "left join AM_HOSTINFO on AM_HOSTINFO.resourceid=AM_ManagedObject.resourceid left join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename left join AM_HOSTEVENTLOGSTATUS on "
                    + "AM_HOSTINFO.resourceid=AM_HOSTEVENTLOGSTATUS.RESOURCEID where AM_ManagedObject.resourceid=" + resoureID;
            rs = AMConnectionPool.executeQueryStmt(queryToGetDetails);
            if (rs.next()) {
                String displayName = rs.getString("DISPLAYNAME");
                String hostName = rs.getString("RESOURCENAME");
                String password = rs.getString("HOST_PASSWORD");
                // A host with no mode gets "NoMode" and only the common fields.
                String mode = (rs.getString("MODE") != null) ? rs.getString("MODE").trim() : "NoMode";
                String type = rs.getString("TYPE");
                int pollInterval = rs.getInt("POLLINTERVAL");
                int telnetSSHPort = rs.getInt("TELNETPORT");
                String timeout = rs.getString("TIMEOUT");

                prop.setProperty("DisplayName", displayName);
                prop.setProperty("DISPLAYNAME", displayName);
                // Stored seconds become minutes, so 300 gives "5".
                prop.setProperty("pollinterval", (pollInterval) / 60 + "");
                prop.setProperty("host", hostName);
                prop.setProperty("os", type);
                prop.setProperty("mode", mode);
                prop.setProperty("MODE", mode);
                prop.setProperty("id", (resoureID) + "");
                prop.setProperty("password", password);

                if ("TELNET".equalsIgnoreCase(mode)) {
                    String cliUserName;
                    String commandPrompt;
                    if (credentialID != -1) {
                        String cmValue = credentialID + "";
                        prop.setProperty("TelnetCredentialDetails", "cmTelnet");
                        prop.setProperty("cmTelnetValue", cmValue);
                    } else {
                        cliUserName = rs.getString("CLIUserName");
                        commandPrompt = rs.getString("PROMPT");
                        prop.setProperty("TelnetCredentialDetails", "nocmTelnet");
                        prop.setProperty("username", cliUserName);
                        prop.setProperty("prompt", commandPrompt);
                    }
                    prop.setProperty("snmptelnetport", telnetSSHPort + "");
                    prop.setProperty("TELNETPORT", telnetSSHPort + "");
                    // A missing, blank, "null" or "-1" timeout defaults to 40 for Telnet. The
                    // other modes use 300 for WMI, 40 for SSH and 5 for SNMP.
                    timeout = (timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")) ? "40" : timeout;//Default timeout
                    prop.setProperty("timeout", timeout);
                } else if ("WMI".equalsIgnoreCase(mode)) {
                    int eventLogStatus = rs.getInt("EventLogStatus");
                    // A status of 1 maps to "true". Anything else, including a NULL that getInt
                    // reads as 0, maps to "false".
                    String eventLogStatusValue = (eventLogStatus == 1) ? "true" : "false";

                    String wmiUserName;
                    if (credentialID != -1) {
                        prop.setProperty("WMICredentialDetails", "cmWMI");
                        prop.setProperty("cmWMIValue", credentialID + "");
                    } else {
                        wmiUserName = rs.getString("CLIUserName");
                        prop.setProperty("WMICredentialDetails", "nocmWMI");
                        prop.setProperty("username", wmiUserName);
                    }
                    timeout = (timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")) ? "300" : timeout;//Default timeout
                    prop.setProperty("timeout", timeout);
                    prop.setProperty("eventlog_status", eventLogStatusValue);
                } else if ("SSH".equalsIgnoreCase(mode)) {
                    String cliUserName;
                    String commandPrompt;
                    if (credentialID != -1) {
                        prop.setProperty("SSHCredentialDetails", "cmSSH");
                        prop.setProperty("cmSSHValue", credentialID + "");
                    } else {
                        cliUserName = rs.getString("CLIUserName");
                        commandPrompt = rs.getString("PROMPT");
                        prop.setProperty("SSHCredentialDetails", "nocmSSH");
                        prop.setProperty("username", cliUserName);
                        prop.setProperty("prompt", commandPrompt);
                        // The community column holding "keyBasedAuth" marks key-based SSH;
                        // updateCredentialsForServers writes this marker.
                        if ("keyBasedAuth".equalsIgnoreCase(rs.getString("SNMPCOMMUNITYSTRING"))) {
                            prop.setProperty("sshPKAuth", "Yes");
                            prop.setProperty("description", "");
                        }
                    }
                    timeout = (timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")) ? "40" : timeout;//Default timeout
                    prop.setProperty("timeout", timeout);
                    prop.setProperty("snmptelnetport", telnetSSHPort + "");
                    prop.setProperty("TELNETPORT", telnetSSHPort + "");
                }
                // SNMP is checked separately from the Telnet, WMI and SSH chain, and it sets the
                // SNMP port in both the linked and unlinked cases.
                if ("SNMP".equalsIgnoreCase(mode)) {
                    prop.setProperty("snmpPort", rs.getInt("SNMPPORT") + "");
                    if (credentialID == -1) {
                        prop.setProperty("SNMPCredentialDetails", "nocmSNMP");
                        String version = rs.getString("SNMPVERSION");
                        if (!(version.equalsIgnoreCase("v3"))) {
                            prop.setProperty("snmpVersionValue", "v1v2");
                            prop.setProperty("snmpCommunityString", rs.getString("SNMPCOMMUNITYSTRING"));
                        } else {
                            prop.setProperty("snmpVersionValue", "v3");
                            prop.setProperty("snmpUserName", rs.getString("SNMPUserName"));
                            prop.setProperty("snmpContextName", rs.getString("CONTEXTNAME"));
                            String snmpSecurityLevel = rs.getString("SECURITYLEVEL");
                            prop.setProperty("snmpSecurityLevel", snmpSecurityLevel);
                            // Auth fields are read for AUTHPRIV and AUTHNOPRIV, and the priv
                            // password only for AUTHPRIV.
                            if ("AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel) || "AUTHNOPRIV".equalsIgnoreCase(snmpSecurityLevel)) {
                                prop.setProperty("snmpAuthProtocol", rs.getString("AUTHPROTOCOL"));
                                // When DBQueryUtil.isPgsql() is true, the decoded secrets come
                                // back as bytes and are turned into strings; other databases
                                // return text.
                                if (DBQueryUtil.isPgsql()) {
                                    if (rs.getBytes("AUTHPASSWORDSTRING") != null) {
                                        prop.setProperty("snmpAuthPassword", new String(rs.getBytes("AUTHPASSWORDSTRING")));
                                    }
                                } else {
                                    prop.setProperty("snmpAuthPassword", rs.getString("AUTHPASSWORDSTRING"));
                                }
                            }
                            if ("AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel)) {
                                if (DBQueryUtil.isPgsql()) {
                                    if (rs.getBytes("PRIVPASSWORDSTRING") != null) {
                                        prop.setProperty("snmpPrivPassword", new String(rs.getBytes("PRIVPASSWORDSTRING")));
                                    }
                                } else {
                                    prop.setProperty("snmpPrivPassword", rs.getString("PRIVPASSWORDSTRING"));
                                }
                            }
                        }
                        timeout = (timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")) ? "5" : timeout;//Default timeout
                        prop.setProperty("timeout", timeout);
                    } else {
                        prop.setProperty("SNMPCredentialDetails", "cmSNMP");
                        prop.setProperty("cmSNMPValue", credentialID + "");
                    }
                }
                if (mode.equalsIgnoreCase("nomode")) {
                    return prop;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return prop;
        }finally{
            closeResultSet(rs);
        }
        
        return prop;
    }

    /**
     * Returns the type of a credential, or "" when it is absent.
     */
    public String getCredentialTypeFromCredentialID(String credentialID) {
        String credentialType = "";
        ResultSet rs = null;
        try {
            String query = "select TYPE from CREDENTIALMANAGER where CREDENTIALID=" + credentialID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                credentialType = rs.getString("TYPE");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return credentialType;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return credentialType;
    }

    /**
     * returns credential name and credential type
     */
    public Properties getDetailsForACredential(String credentialID) {
        ResultSet rs = null;
        Properties prop = new Properties();
        // The ID is parsed before the try, so a non-numeric value throws to the caller.
        long credID = new Long(credentialID);
        String credentialName = "";
        String credentialType = "";
        try {
            String query = "select * from CREDENTIALMANAGER where credentialid=" + credID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                credentialName = rs.getString("name");
                credentialType = rs.getString("type");
            }
            // An unknown ID still returns both keys, set to empty strings.
            prop.setProperty("credentialName", credentialName);
            prop.setProperty("credentialType", credentialType);
            prop.setProperty("credentialTypeToDisplay", FormatUtil.getString(credentialType));
        } catch (Exception ex) {
            ex.printStackTrace();
            return prop;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return prop;
    }

    /**
     * Turns an SNMP credential into the property names that data collection uses. The credential
     * ID comes from the argument, or from the request's cmSNMPValue when the argument is null. A
     * stored community string marks v1/v2. Otherwise a security level marks v3 and fills the user,
     * context and, depending on the level, the auth and priv fields.
     */
    public Properties getSnmpProps(HttpServletRequest request, String credentialIDValue) {
        String credID = "";
        Properties snmpProperties = new Properties();
        credID = (credentialIDValue == null) ? request.getParameter("cmSNMPValue") : credentialIDValue;
        long credentialID = new Long(credID);
        Properties credentialSelectedProperties = rowNameVsValue(credentialID);

        // The port comes from the request and defaults to 161 when there is no request or the
        // parameter is absent or blank.
        String snmpPort = (request != null) ? request.getParameter("snmpPort") : "161";
        snmpProperties.putAll(credentialSelectedProperties);
        snmpProperties.setProperty("SNMPPORT", (snmpPort != null && !(snmpPort.equals(""))) ? snmpPort : "161");
        if (credentialSelectedProperties.getProperty("snmpCommunityString") != null) {
            snmpProperties.setProperty("SNMPVERSION", "V1V2");
            snmpProperties.setProperty("SNMPCOMMUNITY", credentialSelectedProperties.getProperty("snmpCommunityString"));
        } else if (credentialSelectedProperties.getProperty("snmpSecurityLevel") != null) {
            snmpProperties.setProperty("SNMPVERSION", "V3");
            String snmpSecurityLevel = credentialSelectedProperties.getProperty("snmpSecurityLevel");
            snmpProperties.setProperty("securityLevel", snmpSecurityLevel);
            String snmpUserName = credentialSelectedProperties.getProperty("snmpUserName");
            String snmpContextName = credentialSelectedProperties.getProperty("snmpContextName");
            snmpProperties.setProperty("SNMPUserName", snmpUserName);
            snmpProperties.setProperty("contextName", snmpContextName);

            if (snmpSecurityLevel.equalsIgnoreCase("AUTHNOPRIV") || (snmpSecurityLevel.equalsIgnoreCase("AUTHPRIV"))) {
                String authProto = credentialSelectedProperties.getProperty("snmpAuthProtocol");
                // Any auth protocol other than MD5 becomes SHA, and below, any privacy protocol
                // other than AES becomes DES.
                String authProtocol = (authProto.equalsIgnoreCase("MD5")) ? "MD5" : "SHA";
                snmpProperties.setProperty("authProtocol", authProtocol);
                String authPwd = credentialSelectedProperties.getProperty("snmpAuthPassword");
                snmpProperties.setProperty("authPassword", authPwd);

            }
            if (snmpSecurityLevel.equalsIgnoreCase("AUTHPRIV")) {
                String privPwd = credentialSelectedProperties.getProperty("snmpPrivPassword");
                snmpProperties.setProperty("privPassword", privPwd);
                String privProtocolFromForm = credentialSelectedProperties.getProperty("snmpPrivProtocol");
                String privProtocol = (privProtocolFromForm != null && privProtocolFromForm.equalsIgnoreCase("AES")) ? "AES" : "DES";
                snmpProperties.setProperty("privProtocol", privProtocol);
            }
        }
        return snmpProperties;
    }

    /**
     * Returns the credential linked to a resource, or -1. As in checkResIDInMappingTable the last
     * row wins, but here the ID arrives as a string and bad input returns -1 instead of throwing.
     */
    public long getCredentialIDForResourceID(String resourceID) {
        long credentialID = -1;
        ResultSet rs = null;
        try {
            long resourceIDInLong = new Long(resourceID);
            String queryToExecute = "select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + resourceIDInLong;
            rs = AMConnectionPool.executeQueryStmt(queryToExecute);
            while (rs.next()) {
                credentialID = rs.getLong("CREDENTIALID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return credentialID;
    }

    /**
     * Builds the per-host key file name from a fixed prefix, the host's canonical name and the
     * username, joined by "$$". The canonical name needs a DNS lookup, and if the lookup fails the
     * given name is used as it is.
     */
    public String getNameAsPerSSHFormat(String hostName, String username) {
        String canonicalHostName = hostName;
        try {
            InetAddress address = InetAddress.getByName(hostName);
            canonicalHostName = address.getCanonicalHostName();//Getting hostName by DNS Lookup Query
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        String fileFormatName = "adventnet_ssh_privateKey_file.txt_" + canonicalHostName + "$$" + username;
        return fileFormatName;
    }

    /**
     * Copies an encrypted file by decrypting the source and encrypting the text into the
     * destination. It returns false on any failure.
     */
    public boolean copyFile(String srcFile, String destFile) {
        try {
            String fileContent = FileEncryptUtil.decryptFile(srcFile);
            FileEncryptUtil.encryptFile(fileContent, destFile);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType) {
        return getJSONArrayToAdd(request, credType, true);
    }
    
    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted) {
        return getJSONArrayToAdd(request, credType, isPasswordEncrypted, null);
    }
    
    /**
     * Fills a credential type's template rows with the submitted form values and returns them for
     * saving. For SSH, the private key file is written first, named after credName when one is
     * given and from the request otherwise. The template array from the static map is edited in
     * place and returned, so its values persist until the next call for that type. An unregistered
     * type gives null.
     */
    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted, String credName){
        if(credName != null && "ssh".equalsIgnoreCase(credType)) {
            createSSHFileInCredentialName(request, credName);
        } else if ("ssh".equalsIgnoreCase(credType)) {
            createSSHFileInCredentialName(request);
        }
        JSONArray jsonArrayForType = new JSONArray();
        try {
            jsonArrayForType = getCredentialAsJSONArrayByType(credType);
            // Checkbox rows fill these lists as they are read, so a checkbox must come before the
            // rows it shows or hides for it to affect them.
            ArrayList<String> toHideList = new ArrayList<>();
            ArrayList<String> toShowList = new ArrayList<>();
            for (int i = 0; i < jsonArrayForType.length(); i++) {
                JSONObject jsonObject = jsonArrayForType.getJSONObject(i);
                String rowType = jsonObject.getString("rowType");
                if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType) || "textarea".equalsIgnoreCase(rowType)) {
                    String rowName = jsonObject.getString("rowName");
                    if (toHideList.contains(rowName)) {
                        jsonObject.put("display", "display:none");
                    }
                    if (toShowList.contains(rowName)) {
                        jsonObject.put("display", "display:table-row");
                    }
                    String valueToShowFromRequest = request.getParameter(rowName);
                    if (valueToShowFromRequest != null) {
                        // Turns the HTML entities for quote, apostrophe, backtick, less-than and
                        // greater-than back into characters.
                        valueToShowFromRequest = valueToShowFromRequest.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
                    }
                    // When the caller says passwords are not yet encoded, they are encoded here.
                    if ("password".equalsIgnoreCase(rowType) && !isPasswordEncrypted) {
                        valueToShowFromRequest = Coding.convertToNewBase(valueToShowFromRequest);
                    }
                    // Textarea contents are always saved as empty in the rows.
                    if ("textarea".equalsIgnoreCase(rowType)) {
                        valueToShowFromRequest = "";
                    }
                    valueToShowFromRequest = (valueToShowFromRequest != null) ? valueToShowFromRequest.trim() : "";
                    String hiddenValue = request.getParameter("hidden_" + rowName);
                    // A hidden_<rowName> field of "decoded" marks a plain value that is then
                    // encoded with Coding.convertToNewBase. Otherwise, HTML entities are decoded
                    // with Translate.
                    if (hiddenValue != null && hiddenValue.equalsIgnoreCase("decoded")) {
                        if (valueToShowFromRequest != null) {
                            valueToShowFromRequest = valueToShowFromRequest.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
                        }
                        valueToShowFromRequest = Coding.convertToNewBase(valueToShowFromRequest);
                    } else {
                        valueToShowFromRequest = Translate.decode(valueToShowFromRequest);
                    }
                    // Rows hidden by an unchecked checkbox are saved with an empty value.
                    if (toHideList.contains(rowName)) {
                        valueToShowFromRequest = "";
                    }
                    jsonObject.put("valueToShow", valueToShowFromRequest);
                }
                // Radio and dropdown rows store the submitted value, or "" when it is absent.
                if ("radio".equalsIgnoreCase(rowType)) {
                    String rowName = jsonObject.getString("rowName");
                    String valueToShowFromRequest = request.getParameter(rowName);
                    valueToShowFromRequest = (valueToShowFromRequest != null) ? valueToShowFromRequest : "";
                    jsonObject.put("radioSelected", valueToShowFromRequest);
                }
                if ("dropdown".equalsIgnoreCase(rowType)) {
                    String rowName = jsonObject.getString("rowName");
                    String valueToShowFromRequest = request.getParameter(rowName);
                    valueToShowFromRequest = (valueToShowFromRequest != null) ? valueToShowFromRequest : "";
                    jsonObject.put("dropDownSelected", valueToShowFromRequest);
                }
                if ("checkbox".equalsIgnoreCase(rowType)) {
                    String rowName = jsonObject.getString("rowName");
                    String valueToShowFromRequest = request.getParameter(rowName);
                    if (valueToShowFromRequest != null) {
                        try {
                            String checkBoxName = jsonObject.getString("checkBoxName");
                            // The sshPKAuth checkbox counts as checked only for "on". Any other
                            // checkbox is checked for every submitted value except "off".
                            if (checkBoxName != null && checkBoxName.equalsIgnoreCase("sshPKAuth")) {
                                valueToShowFromRequest = valueToShowFromRequest.equalsIgnoreCase("on") ? "checked" : "";
                            } else {
                                valueToShowFromRequest = ((valueToShowFromRequest != null) && (!"off".equals(valueToShowFromRequest))) ? "checked" : "";
                            }
                        } catch (Exception ex) {
                            valueToShowFromRequest = ((valueToShowFromRequest != null) && (!"off".equals(valueToShowFromRequest))) ? "checked" : "";
                            AMLog.debug("Exception while fetching checkBoxName from jsonObject " + ex);
                        }
                    } else {
                        valueToShowFromRequest = "";
                    }
                    jsonObject.put("checked", valueToShowFromRequest);
                    String argsToShow = jsonObject.getString("argsToShow");
                    String argsToHide = jsonObject.getString("argsToHide");
                    // An unchecked checkbox adds the rows named in argsToShow to the hide list,
                    // and a checked one adds them to the show list. Names are trimmed after
                    // splitting on commas.
                    if (!(argsToShow.equalsIgnoreCase(""))) {
                        String[] toShowStrings = argsToShow.split(",");
                        if (!valueToShowFromRequest.equalsIgnoreCase("checked")) {
                            for (int k = 0; k < toShowStrings.length; k++) {
                                toHideList.add(toShowStrings[k].trim());
                            }
                        } else {
                            for (int k = 0; k < toShowStrings.length; k++) {
                                toShowList.add(toShowStrings[k].trim());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonArrayForType;
    }

    /**
     * Writes the encrypted private key file for a key-based SSH credential when sshPKAuth is "on".
     * A credentialID of -1 marks a new credential whose name is taken from the request; otherwise
     * the stored name is used. The key text comes from the description parameter with HTML
     * entities restored. Errors, including a non-numeric ID, are printed.
     */
    public void createSSHFileInCredentialName(HttpServletRequest request) {
        try {
            if ((request.getParameter("sshPKAuth")) != null && (request.getParameter("sshPKAuth").equalsIgnoreCase("on"))) {
                //File Generation with Private Key : start
                String credID = request.getParameter("credentialID");
                String credName = "";
                if (new Long(credID) == -1) {
                    credName = request.getParameter("credentialName");
                } else {
                    Properties credProps = getDetailsForACredential(credID);
                    credName = credProps.getProperty("credentialName");
                }
                String nmsHome = System.getProperty("webnms.rootdir");
                String fileName1 = nmsHome + File.separator + "credentialManager_privateKey_" + credName + ".txt";
                String privateKey = request.getParameter("description");
                if (privateKey != null) {
                    privateKey = privateKey.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
                }
                FileEncryptUtil.encryptFile(privateKey, fileName1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the same key file without checking sshPKAuth, using the name the caller gives.
     */
    public void createSSHFileInCredentialName(HttpServletRequest request, String credName) {
        String nmsHome = System.getProperty("webnms.rootdir");
        String fileName1 = nmsHome + File.separator + "credentialManager_privateKey_" + credName + ".txt";
        try {
            String privateKey = request.getParameter("description");
            if (privateKey != null) {
                privateKey = privateKey.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
            }
            FileEncryptUtil.encryptFile(privateKey, fileName1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean addCredentialTasktoSync(HashMap parameters, String task) {
        return addCredentialTasktoSync(parameters, task, "all");
    }
    /**
     * Queues a credential add, update or delete for the given managed servers, "all" by default.
     * The task maps to code 1, 2 or 3, and a delete uses GET and sets TO_DELETE. The parameters
     * map is rewritten in place: credentialType becomes type, and the stored name and apicallfrom
     * are added. Raw values from rowNameVsValue with syncing true are merged in, and
     * credentialDetails is removed. The method always returns true.
     */
    public static boolean addCredentialTasktoSync(HashMap parameters, String task, String serverIDS) {
        String apiurl = "";
        int taskInt = 0;
        String method = "POST";
        CredentialManagerUtil cmUtil = new CredentialManagerUtil();
        try {
            
            // An unknown task leaves code 0, POST and an empty URL.
            if (task.equalsIgnoreCase("add")) {
                taskInt = 1;
                apiurl = "/AppManager/xml/credential";
            } else if (task.equalsIgnoreCase("update")) {
                taskInt = 2;
                apiurl = "/AppManager/xml/credential";
            } else if (task.equalsIgnoreCase("delete")) {
                taskInt = 3;
                method = "GET";
                apiurl = "/AppManager/xml/credential";
                parameters.put("TO_DELETE", "true");
            }
            if (parameters.containsKey("credentialType")) {
                parameters.put("type", (String) parameters.get("credentialType"));
                parameters.remove("credentialType");
            }
            CredentialManagerUtil credUtil = CredentialManagerUtil.getInstance();

            String credId = String.valueOf(parameters.get("credentialID"));
            // The credential rows must still exist when this runs for a delete, because the name
            // is read from the database.
            Properties prop = credUtil.getDetailsForACredential(credId);
            String credentialName = prop.getProperty("credentialName").trim();

            parameters.put("credentialName", credentialName);
            parameters.put("apicallfrom", "admin");
            Long credentialID = new Long((parameters.get("credentialID")).toString());
            parameters.putAll(cmUtil.rowNameVsValue(credentialID, true));
            // sshPKAuth reads "on" because syncing mode turns checkboxes into "on" or "off". The
            // decrypted key then travels in description.
            if ("SSH".equals(parameters.get("type")) && "on".equals(parameters.get("sshPKAuth"))) {
                String credName = (String) parameters.get("credentialName");
                String nmsHome = System.getProperty("webnms.rootdir");
                String filePath = nmsHome + File.separator + "credentialManager_privateKey_" + credName + ".txt";
                String privateKey = FileEncryptUtil.decryptFile(filePath);
                parameters.put("description", privateKey);
            }
            parameters.remove("credentialDetails");
            MASSyncUtil.addTasktoSync(parameters, apiurl, serverIDS, method, 2, taskInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    
    /**
     * Returns true when the text parses as an int. null also fails to parse and gives false, as do
     * values outside the int range.
     */
    private boolean isNumber(String str){
        try {
        Integer.parseInt( str );
        return true;
        } catch( NumberFormatException ne ) {
            return false;
        }
}
    
    /**
     * For a script-type monitor, writes the new username, encoded password and prompt to its
     * script host and returns that host's name. When no host is mapped it returns "", and the
     * update targets ID -1.
     */
    private String updateScriptHostDetailsAndGetHostname(Properties p,int resourceID){
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        String prompt = p.getProperty("prompt");
        String hostname="";
        try{
            ResultSet rs = null;
            String hostid="-1";
            try{
                rs =  AMConnectionPool.executeQueryStmt("SELECT sm.HOSTID,sd.HOSTNAME FROM AM_SCRIPTHOSTDETAILS sd, AM_SCRIPTHOST_MAPPER sm WHERE sd.ID=sm.HOSTID and sm.SCRIPTID="+resourceID);
                if(rs.next()){
                    hostid=rs.getString("HOSTID");
                    hostname=rs.getString("HOSTNAME");
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }           
            }
            
            // Single quotes are doubled because the password is placed into the SQL text through
            // DBQueryUtil.encode rather than bound.
            password = StrUtil.findReplace(password, "'", "''");
            PreparedStatement ps =  AMConnectionPool.getConnection().prepareStatement("update AM_SCRIPTHOSTDETAILS set USERNAME=?,PASSWORD="+DBQueryUtil.encode(password)+",PROMPT=? where ID=?");
            ps.setString(1, username);
            // The prompt is stored with its HTML entities decoded.
            ps.setString(2, Translate.decode(prompt));
            ps.setString(3, hostid);
            ps.executeUpdate();  
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return hostname;
}

   /**
    * Maps resource ID strings to types for the given resources that are directory, file or script
    * monitors linked to this credential. The list's toString, such as "[4, 9]", becomes "4, 9" for
    * the IN clause.
    */
   private HashMap getFileDirAndScriptMonListUsingCMs(ArrayList resourceIDList, long credentialID) {
       HashMap fdList= new HashMap();
       ResultSet rs = null;
       try{
           String resIdsList="";
           resIdsList=resourceIDList.toString().replace("[", "");
           resIdsList=resIdsList.replace("]", "");
           rs =  AMConnectionPool.executeQueryStmt("select cm.RESOURCEID,mo.type from AM_ManagedObject mo ,CREDENTIALTORESOURCEMAPPING cm  where cm.RESOURCEID=mo.RESOURCEID and mo.TYPE IN ('directory','file','Script Monitor') and mo.RESOURCEID IN ("+resIdsList+") and cm.CREDENTIALID ="+credentialID); 
           while(rs.next()){
               fdList.put(rs.getString("RESOURCEID"), rs.getString("TYPE"));
           }
       }catch(Exception e){
           e.printStackTrace();
       }finally{
           if(rs != null){
               AMConnectionPool.closeStatement(rs);
           }
       }
     return fdList;
}
    
    /**
     * Clears a resource's DATABASENAME when the instance value of its linked credential equals it,
     * ignoring case. Resources without a link are left untouched.
     */
    public void checkAndUpdateInstanceNameForMSSQLMonitor(String resourceIDString){
        int resourceID=Integer.parseInt(resourceIDString);
        ResultSet rs = null;
        try {
            rs =  AMConnectionPool.executeQueryStmt("select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceID);
            if(rs.next()){
                Properties credProps = new Properties();
                String credId="-1";
                credId=rs.getString("CREDENTIALID");
                credProps = rowNameVsValue(new Long(credId));
                String instancename=credProps.getProperty("instance");
                rs =  AMConnectionPool.executeQueryStmt("select DATABASENAME from AM_RESOURCECONFIG where RESOURCEID ="+resourceID);
                // The second query reuses rs, so only its result set is closed in finally.
                if(rs.next() && instancename.equalsIgnoreCase(rs.getString("DATABASENAME"))){
                    AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set DATABASENAME='' where RESOURCEID ="+resourceID);
                    AMLog.debug("checkAndUpdateInstanceNameForMSSQLMonitor :: updated DATABASENAME of AMResourceConfig to '' for resourceId="+resourceID);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
}
