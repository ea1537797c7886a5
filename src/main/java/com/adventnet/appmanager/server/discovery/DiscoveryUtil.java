package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import com.calvodex.eum.util.Util;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.net.InetAddress;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.util.RunCmd;
import com.calvodex.eum.adm.discovery.ApplicationProtocolListener;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.snmp.beans.SnmpTarget;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.vmware.TraversalSpecBuilder;
import com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil;
import com.calvodex.eum.adm.util.JDBCUrl;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.util.MorUtil;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.regex.Pattern;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.vmware.vim25.mo.VirtualMachine;
import java.sql.ResultSetMetaData;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DashboardUtil;
import java.util.TreeSet;

public class DiscoveryUtil {

  CredentialManagerUtil credUtil = new CredentialManagerUtil();
  ADMUtil admUtil = new ADMUtil();
  /**
   * Singleton that receives connection details in updateCredentialAndStartDeepDiscovery and
   * supplies the current run's start time in compareConnectionDetails.
   */
  AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
  /**
   * Read once at class load from the webnms.rootdir system property. The private key file paths
   * for SSH key authentication are built under it.
   */
  private static final String NMS_HOME = System.getProperty("webnms.rootdir");
  /**
   * 3 * 60 * 1000 = 180000 ms, the longest that checkWMICredentials waits for the remote netstat
   * command before stopping it.
   */
  private static final int REMCOM_TIMEOUT=3*60*1000;
  /**
   * checkVCAuthentication accepts only these protocol names. Any other or missing sslVersion fails
   * with the "empty protocol" message before a connection is tried.
   */
  private static List<String> sslProtocols = new ArrayList<String>(Arrays.asList("SSL","TLSv1","TLSv1.1","TLSv1.2"));
  /**
   * getDistributedServers replaces it on each call, and getMasDetailsForURL and
   * getMASListWithSelectedMAS read it right after refreshing it.
   */
  public List<Map<String,String>> masDetailsList = null;
  /**
   * Stays null until loadMOCountForMAS runs, so getMOCountMap returns null on an instance that
   * never loaded it.
   */
  public Map<String,Integer> moCountMap = null;
  
  /**
   * Static, so every DiscoveryUtil instance sees the same running discoveries. Each value is a map
   * with the keys discInstance, discoveryCateg, discoveryType and discoveryName, read by the
   * getters below. An entry lives from setInstanceMap until clearIDFromInstanceMap removes it.
   */
  static Map<Long,Map> instanceIDMap = new HashMap();

  /**
   * Used by getDefaultInterface, which binds the value it is given to PARENTNODE.
   */
  String psToGetInterface = new String("select NAME from IpAddress where PARENTNODE=?");
  HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
  /**
   * Resolved when the instance is built, so each new DiscoveryUtil asks NmsUtil for the topology
   * API. getNodeObjectFromIP uses it to turn an IP into a Node.
   */
  TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
  PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
  /**
   * Built once per instance from the preconfigured monitor definitions. A resource type found
   * among its keys is handled as a preconfigured monitor and any other type as a configurable one
   * (see addMonitorToAPM and getDcPropsForApplications).
   */
  HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
  /**
   * These three lists are only ever appended to, by addCredentialDetails, as a side effect of each
   * credential query run on this instance. Repeated queries on the same instance therefore add
   * repeated entries.
   */
  ArrayList<Properties> wmiCredListWithProperties = new ArrayList();
  ArrayList<Properties> cliCredListWithProperties = new ArrayList();
  ArrayList<Properties> snmpCredListWithProperties = new ArrayList();
  
  /**
   * Static map from discovery ID to its schedulers. setSchedulersForDiscoveryId fills it;
   * stopSchedulers empties an ID after stopping its schedulers, and clearSchedulersForDiscoveryId
   * empties it without stopping them.
   */
  static Map<Long,List<Scheduler>> schedulerMap = new HashMap<>();

  /**
   * This method returns MONITORCOUNT ie the monitor count information
   */
  public Map loadMOCountForMAS() {
    ResultSet rs = null;
    moCountMap = new HashMap<String,Integer>();
    // MASID is RESOURCEID / 10000000 with integer division, so the rows count monitors per leading
    // block. For example IDs 30000125 and 30000200 both give 3 and are counted together under "3".
    // IDs of 10000000 or less are left out.
    String moCountQuery = "select (RESOURCEID/10000000) AS MASID,count(*) from AM_ManagedObject where RESOURCEID>10000000 group by RESOURCEID/10000000 order by RESOURCEID/10000000";
    try {
      rs = AMConnectionPool.executeQueryStmt(moCountQuery);
      while (rs.next()) {
        // The key is read with getString, so a lookup needs the text "3", not the integer 3.
        moCountMap.put(rs.getString(1), rs.getInt(2));
      }
      AMLog.logDiscoveryInfo("moCountMap is:"+moCountMap);
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      // The field is returned even after an SQL error, holding only the rows read before the
      // failure.
      AMConnectionPool.closeStatement(rs);
    }return moCountMap;
  }
  /**
   * This method returns MONITORCOUNT ie the monitor count information.
   */
  public Map getMOCountMap() {
    return moCountMap;
  }

  /**
   * This method is a wrapper method, which adds the given input Details in the
   * input format to DB. If the Details needs to be edited, the existing
   * details are updated for the corresponding DiscoveryID.
   * @param discoveryObject - Details from UI
   * @return long - DiscoveryID
   */
  public long insertDiscoveryDetailsToDB(JSONObject discoveryObject) {
    // -1 stays the result when the category cannot be read or the add or update fails, and that
    // value also makes the credential mapping step below be skipped.
    long discoveryID = -1;
    String discoveryCateg = "";
    try {
      discoveryCateg = (String) discoveryObject.get("discoveryCateg");
      AMLog.logDiscoveryInfo("Inserting discoverydetails to DB. discoveryCateg is " + discoveryCateg);
      // "edit" reuses the discoveryID already inside the JSON. Through updateDiscoveryDetailsInDB
      // it removes the old credential mappings first, so the mapping step below rebuilds them
      // instead of adding duplicates. Any other category reserves a new ID.
      if ("edit".equalsIgnoreCase(discoveryCateg)) {
        discoveryID = updateDiscoveryDetailsInDB(discoveryObject);
        AMLog.logDiscoveryInfo("Edit:After Updating DiscoveryDetails Object.. discoveryID::"+discoveryID);
      } else {
        try {
          discoveryID = addToDiscoveryTableAndGetDiscoveryID(discoveryObject);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      // The result of the mapping step is not checked. If only some mappings are written, the
      // discovery ID is still returned.
      if (discoveryID > 0) {
        addToDiscoveryToCredentialsTable(discoveryID, discoveryObject);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return discoveryID;
  }
  
  public void updateDiscoveryInfo(long discoveryID,boolean val)
   {
     try
     {
       // The boolean is concatenated as the text 'true' or 'false', the same form that
       // addToDiscoveryTableAndGetDiscoveryID writes as "false" when the row is created.
       String updateQuery="update DISCOVERYINFO set MARKEDFORDELETE='"+val+"' where DISCOVERYID="+discoveryID;
       AMConnectionPool.executeUpdateStmt (updateQuery);
     }catch(Exception ex){
       ex.printStackTrace();
     }
   }

  /**
   * This method reads the values added in the JSONarray and then puts those
   * values against their property in a Properties object and returns the same.
   *
   * @param credentialValues - Credential Details from View/Credentials Table
   * @return Properties - Returns Property list having all the details added for
   * the given array of credentials
   */
  public Properties getPropertiesFromJSONArray(JSONArray credentialValues) {
    // The rowType of each element decides which field holds the value. text, password and textarea
    // use valueToShow; checkbox turns "checked" into "true" and anything else into "false"; radio
    // uses radioSelected; dropdown uses dropDownSelected. For example
    // {"rowType":"checkbox","rowName":"useSSL","checked":"checked"} stores useSSL=true.
    Properties credentialsAsProperties = new Properties();
    int rowLength = credentialValues.length();
    for (int i = 0; i < rowLength; i++) {
      try {
        JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
        String rowType = jsonObjectValue.getString("rowType");
        String rowName = "";
        String rowValue = "";
        if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {
          rowName = jsonObjectValue.getString("rowName");
          rowValue = jsonObjectValue.getString("valueToShow");
          if ("password".equalsIgnoreCase(rowType)) {
            // Password values pass through Coding.convertFromBase before they are stored, so the
            // returned Properties hold the converted form, not the JSON text.
            rowValue = Coding.convertFromBase(rowValue);
          }
        }
        if ("checkbox".equalsIgnoreCase(rowType)) {
          rowName = jsonObjectValue.getString("rowName");
          rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked") ? "true" : "false";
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
        // A row of any other type still reaches this line with an empty name and value and is
        // stored. A row with a missing field throws; that row is skipped and the rest are still
        // read.
        credentialsAsProperties.setProperty(rowName, rowValue);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return credentialsAsProperties;
  }


  /**
   * This method takes the DiscoveryID and CredentialList Details from the input
   * JSONObject and adds the DiscoveryID and Selected CredentialList IDs in
   * DiscoveryToCredential Table. DiscoveryToCredential Table is a mapping table
   * for DiscoveryTable and CredentialTable. This method should be used by both
   * Add/Edit Operation, so no check for finding whether Add/Edit is done.
   */
  public boolean addToDiscoveryToCredentialsTable(long discoveryID, JSONObject discoveryObject) {
    List credList = null;
    boolean addedToCredentialsTable = false;
    try {
      // isAllCred is read as text. Only "true", in any case, selects every credential known to the
      // credential manager; anything else uses the comma-separated credentialsSelected list.
      String isAllCred =discoveryObject.getString("isAllCred");
      if (Boolean.valueOf(isAllCred)) {
        credList = CredentialManagerUtil.getInstance().getCredentialList();
        Iterator ite = credList.iterator();
        while (ite.hasNext()) {
          Properties prob = (Properties) ite.next();
          long credentialID = new Long(prob.getProperty("credentialID"));
          insertIntoCredentialTable(discoveryID, credentialID);
        }
      } else {
        // For "4,9" the mappings (id,4) and (id,9) are inserted in order. A blank or non-numeric
        // entry throws NumberFormatException, which ends the loop: mappings inserted before it
        // stay, and the method returns false.
        credList = Arrays.asList(discoveryObject.get("credentialsSelected").toString().split(","));
        for (Iterator it = credList.iterator(); it.hasNext();) {
          long credentialID = new Long((String) it.next());
          insertIntoCredentialTable(discoveryID, credentialID);
        }
      }
      addedToCredentialsTable = true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return addedToCredentialsTable;
  }

  public void setInstanceMap(long discoveryID,Map discDetails) {
    AMLog.logDiscoveryInfo("Setting InstanceMap for discoveryID::"+discoveryID+" discDetails "+discDetails);
    // Replaces any earlier details for the same ID. The map object itself is stored, so later
    // changes by the caller show through the getters below.
    instanceIDMap.put(discoveryID,discDetails);
  }
  public boolean isDiscoveryInProgress(long discoveryID) {
     // The in-memory map is only logged. Progress is read from DISCOVERYSCANDETAILS, where
     // addToDiscoveryScanDetailsTable and updateDiscoveryScanDetailsTable write ENDTIME -1, and
     // stopDiscovery or setEndTimeForDiscovery later write the current time.
     AMLog.logDiscoveryInfo("instanceMap for discoveryID==>"+discoveryID+" ==> "+instanceIDMap);
      ResultSet rs = null;
      long endTime = 0L;
      try{
          String query = "select ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID=" +discoveryID;
          rs = AMConnectionPool.executeQueryStmt(query);
          // Only the first row is read. No row, or a query error, gives false.
          if(rs.next()){
              endTime = rs.getLong("ENDTIME");
              if(endTime == -1) {
                  return true;
              }else {
                  return false;
              }
          }
      }catch(Exception e){
          e.printStackTrace();
      }finally{
          AMConnectionPool.closeResultSet(rs);
      }
    return false;
  }
  public Discovery getInstanceForDiscID(long discoveryID) {
    Discovery disc = null;
    // An ID with no entry gives a null map here, and the next line throws NullPointerException.
    // Callers should only ask for IDs registered through setInstanceMap and not yet cleared.
    Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
    disc = (Discovery)discDetailsForDiscId.get("discInstance");
    return disc;
  }

  public String getDiscoveryCategForDiscoveryID(long discoveryID){
    // As in getInstanceForDiscID, an unregistered ID throws NullPointerException; the same holds
    // for the two getters that follow.
    Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
    String discoveryCateg = (String)discDetailsForDiscId.get("discoveryCateg");
    return discoveryCateg;
  }

  public String getDiscoveryTypeForDiscoveryID(long discoveryID){
    Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
    String discoveryType = (String)discDetailsForDiscId.get("discoveryType");
    return discoveryType;
  }

  public String getDiscoveryNameFromInstanceMap(long discoveryID) {
    Map discDetailsForDiscId = instanceIDMap.get(discoveryID);
     String discoveryName = (String)discDetailsForDiscId.get("discoveryName");
    return discoveryName;
  }

  public void clearIDFromInstanceMap(long discoveryID) {
    // The log line is written only when an entry was actually removed. stopDiscovery and the
    // non-MySQL path of deleteDiscoveryDetails call this method.
    if(instanceIDMap.containsKey(discoveryID)){
       instanceIDMap.remove(discoveryID);
       AMLog.logDiscoveryInfo("Discovery Instance & details are deleted from InstanceIDMap for discoveryID "+discoveryID);
    }
  }

  public void removeOldDiscoveredIPS(Long discoveryID,List devicesList){
    PreparedStatement ps = null;
    try{
      StringBuilder devicesStrBuilder = new StringBuilder("(");
      StringBuilder placeholders = new StringBuilder("(");
        for(int i = 0; i < devicesList.size(); i++){
          if(i != 0){
            devicesStrBuilder.append(",");
            placeholders.append(",");
          }
          devicesStrBuilder.append("'").append(escapeSqlLiteral(String.valueOf(devicesList.get(i)))).append("'");
          placeholders.append("?");
        }
        devicesStrBuilder.append(")");
        placeholders.append(")");
        // Deletes every stored device of this discovery whose IP is not in the current list,
        // keeping the rows for IPs that were found again.
        String psQuery = "DELETE FROM DISCOVEREDDEVICESINFO WHERE DISCOVERYID="+discoveryID+" and IPADDRESS not in " + placeholders.toString();
        ps = AMConnectionPool.getPreparedStatement(psQuery);
        for(int i = 0; i < devicesList.size(); i++){
          // JDBC parameters count from 1, hence i + 1; the order matches the placeholders built
          // above.
          ps.setString(i + 1, String.valueOf(devicesList.get(i)));
        }
        ps.executeUpdate();
        String query = "DELETE FROM DISCOVEREDDEVICESINFO WHERE DISCOVERYID="+discoveryID+" and IPADDRESS not in " + devicesStrBuilder.toString();
        // The literal copy is passed on only after the executed delete succeeded. A failure jumps
        // to the catch and skips it.
        EnterpriseUtil.addUpdateQueryToFile(query);
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if(ps != null){
          ps.close();
        }
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
  }

  private static String escapeSqlLiteral(String value) {
    // Backslashes are doubled and single quotes doubled, so the value stays one SQL string
    // literal. For example O'Neil\a becomes O''Neil\\a.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  /**
   * This Method inserts the DiscoveryID and CredentialID mapping into
   * DISCOVERYTOCREDENTIALMAPPING table
   */
  public boolean insertIntoCredentialTable (long discoveryID, long credentialID) {
    ResultSet rs = null;
    try {
      // The values are positional, so the mapping table's columns must be discovery ID then
      // credential ID. Both are longs, so only numbers enter the statement. Any failure returns
      // false.
      String query = "insert into DISCOVERYTOCREDENTIALMAPPING values ("+discoveryID+","+credentialID+")";
      AMConnectionPool.executeUpdateStmt(query);
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    } finally {
      AMConnectionPool.closeResultSet(rs);
    }
    return true;
  }


  /**
   * This method gets the next available ID for the Input Table Name and the
   * Column Name and returns the same.
   *
   * @param _tableName
   * @param _columnName
   * @return long - Next Available ID
   */
  public long getNextID(String _tableName, String _columnName) {
    // Delegates to ADMUtil.getNextID. addToDiscoveryTableAndGetDiscoveryID treats a result of zero
    // or less as "no ID available".
    return admUtil.getNextID(_tableName, _columnName);
  }

  /**
   * This method adds the Discovery Details into DiscoveryTable and returns the
   * new generated DiscoveryID for a given set of DiscoveryDetails.
   *
   * @param discoveryObject
   * @return long - DiscoveryID, or -1 if it could not be added
   */
  public long addToDiscoveryTableAndGetDiscoveryID(JSONObject discoveryObject) {
    ResultSet rs = null;
    PreparedStatement ps =null;
    long discoveryID = -1;
    /**
     * Get NEXT ID for DISCOVERYID
     */
    discoveryID = getNextID("DISCOVERYINFO", "DISCOVERYID");
    // A non-positive ID means none could be reserved. Nothing is written, and -1 goes back to
    // insertDiscoveryDetailsToDB, which then skips the credential mapping.
    if (discoveryID <= 0) {
      return -1;
    }
    String discoveryName = "";
    String triggeredFrom = "";
    try {
      /**
       * Get the DiscoveryName from the JSONObject
       */
      discoveryName = discoveryObject.getString("discoveryName");
      triggeredFrom = discoveryObject.getString("TRIGGEREDFROM");

      discoveryObject.put("discoveryID", discoveryID);

      // A new discovery always starts unscheduled. updateScheduleDetails and
      // disableScheduleDiscovery later replace this object in the stored JSON.
      JSONObject scheduleDetails = new JSONObject();
      scheduleDetails.put("scheduleType", "disabled");
      discoveryObject.put("scheduleDetails", scheduleDetails);

      // The stored JSON, like the caller's object, carries discoveryID and the disabled
      // scheduleDetails added above.
      // The five values are bound by position: ID, name, full JSON, MARKEDFORDELETE,
      // TRIGGEREDFROM, matching the DISCOVERYINFO column order.
      String queryToInsert = "insert into DISCOVERYINFO values(?,?,?,?,?)";
      ps = AMConnectionPool.getPreparedStatement(queryToInsert);
      /**
       * Add the DiscoveryID, DiscoveryName and Discovery in String format to DISCOVERYINFO table
       */
      try {
        ps.setLong(1, discoveryID);
        ps.setString(2, discoveryName);
        ps.setString(3, discoveryObject.toString());
        ps.setString(4,"false"); //MarkedForDelete
        ps.setString(5,triggeredFrom);
        ps.executeUpdate();
      } catch (Exception ex) {
        AMLog.logDiscoveryInfo("Problem while inserting values into DISCOVERYINFO for name" + discoveryName + ". So not adding in any of the discovery tables.");
        ex.printStackTrace();
        // A failed insert returns -1 at once. The reserved ID is not used, and no mapping or scan
        // row follows for it.
        return -1;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      AMConnectionPool.closeStatement(rs);
      try{
        if(ps != null){
          ps.close();
        }
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
    return discoveryID;
  }



  public List<Map<String,String>> getDistributedServers() {
    ResultSet rs = null;
    // The list is replaced by the result of CommDBUtil.getDistributedServers(-1). If that throws,
    // the list stays the new empty one, so callers iterate over nothing.
    masDetailsList = new ArrayList();
    try{
      masDetailsList=CommDBUtil.getDistributedServers(-1);
    }catch(Exception e){
      e.printStackTrace();
    } return masDetailsList;
  }

  public Map<String,String> getMasDetailsForURL(int masID){
    // Refreshes the server list on every call, then scans each server map for a SERVERID equal to
    // masID. For a match, HOST, SSLPORT (stored under the key PORT) and APIKEY are copied. For
    // example masID 3 and {SERVERID=3, HOST=h1, SSLPORT=8443} give {HOST=h1, PORT=8443,
    // APIKEY=...}. No match returns an empty map.
    Map<String,String> map = new HashMap<String,String>();
    masDetailsList = getDistributedServers();
    for (Map<String,String> masDetails:masDetailsList) {
      for (Map.Entry<String, String> entry : masDetails.entrySet()) {
        // A non-numeric SERVERID throws NumberFormatException out of this method. break leaves
        // only the inner loop over entries; the outer loop goes on to the next server.
        if (entry.getKey().equals("SERVERID") && Integer.parseInt(entry.getValue())==masID) {
          map.put("HOST",masDetails.get("HOST"));
          map.put("PORT", masDetails.get("SSLPORT"));
          map.put("APIKEY", masDetails.get("APIKEY"));
          break;
        }
      }
    } return map;
  }

  public List getMASListWithSelectedMAS(int masId){
    // Builds one entry per server with HOST, LOADFACTOR, SERVERID and SELECTED. SELECTED is
    // "selected" only for the server whose ID equals masId and "false" for every other server. A
    // non-numeric SERVERID throws out of the method.
    List list = new ArrayList();
    Map masDetMap = new HashMap();
    try{
      masDetailsList=getDistributedServers();
    }catch(Exception e){
      e.printStackTrace();
    }

    for (Map<String,String> masDetails:masDetailsList) {
      masDetMap = new HashMap();
      masDetMap.put("HOST",masDetails.get("HOST"));
      masDetMap.put("LOADFACTOR",masDetails.get("LOADFACTOR"));
      masDetMap.put("SERVERID",masDetails.get("SERVERID"));
      masDetMap.put("SELECTED",(Integer.parseInt(masDetails.get("SERVERID"))==masId)?"selected":"false");
      list.add(masDetMap);
    }
    return list;
  }
  public Properties getBasicProperties(String resourceID, String displayName) {
    // The host name comes from credUtil.getResourceNameFromResourceID. The same name and display
    // name are set under several key spellings, so code reading any of HOST, name, givenhost,
    // displayname, DISPLAYNAME or displayName finds them.
    Properties basicPropsForHost = new Properties();
    String name = credUtil.getResourceNameFromResourceID(resourceID);
    basicPropsForHost.setProperty("HOST", name);
    basicPropsForHost.setProperty("name", name);
    basicPropsForHost.setProperty("givenhost", name);
    basicPropsForHost.setProperty("id", resourceID);
    basicPropsForHost.setProperty("displayname", displayName);
    basicPropsForHost.setProperty("DISPLAYNAME", displayName);
    basicPropsForHost.setProperty("displayName", displayName);
    return basicPropsForHost;
  }

  public Properties getCLIPropsBasedOnMode(Properties credential, String resourceID, String displayName) {
    // Each putAll overrides earlier values. The stored credential values come first, then
    // os=Linux, then the basic name properties, and last MODE plus any SSH key settings from
    // getPropertiesAsPerCLIMode.
    String credentialID = credential.getProperty("CREDENTIALID");
    String credentialType = credential.getProperty("TYPE");
    Properties cliCredProps = credUtil.getPropertiesFromCMSelected(credentialID);
    cliCredProps.setProperty("os", "Linux");
    cliCredProps.putAll(getBasicProperties(resourceID + "", displayName));
    cliCredProps.putAll(getPropertiesAsPerCLIMode(cliCredProps, credentialID, credentialType));
    return cliCredProps;
  }


  public Properties getPropertiesAsPerCLIMode(Properties credentialProps, String credentialID, String credentialType) {
    Properties credProps = new Properties();
    // A null credential type becomes TELNET. Any other type is copied as it is, but only SSH goes
    // on to the key settings below.
    credProps.setProperty("MODE", credentialType != null ? credentialType : "TELNET");
    if ("SSH".equalsIgnoreCase(credentialType)) {
      Properties credNameProp = credUtil.getDetailsForACredential(credentialID);
      String credentialName = credNameProp.getProperty("credentialName");

      // For SSH with sshPKAuth "true", the key file path is built from the credential's name under
      // NMS_HOME; a credential named web01 gives NMS_HOME/credentialManager_privateKey_web01.txt.
      // The passphrase is placed under password.
      if (credentialProps.getProperty("sshPKAuth", "").equalsIgnoreCase("true")) {
        String passphrase = credentialProps.getProperty("passphrase", "");
        String privateKeyFileName = NMS_HOME + File.separator + "credentialManager_privateKey_" + credentialName + ".txt";
        credProps.setProperty("sshPKAuthChecked", "checked");
        credProps.setProperty("sshPKFileName", privateKeyFileName.trim());
        credProps.setProperty("password", passphrase);
      }
    }

    return credProps;
  }

  /**
   *
   * @param deviceName -from request
   * @param type - from request
   * @return Map with credType, resId and port
   */
  public Map getDeviceDetails(String deviceName, String type) {
    ResultSet rs = null;
    PreparedStatement ps = null;
    Map deviceProps = new HashMap();
    try {
      // The device is found by resource name and type, joined to its host info row. Only the first
      // matching row is used, and no match returns an empty map.
      String query = "select mo.RESOURCEID,hostInfo.MODE,hostInfo.TELNETPORT,hostInfo.SNMPPORT from AM_ManagedObject mo join AM_HOSTINFO hostInfo on mo.RESOURCEID=hostInfo.RESOURCEID "
              + "where mo.RESOURCENAME=? and mo.TYPE=?";
      ps = AMConnectionPool.getPreparedStatement(query);
      ps.setString(1, deviceName);
      ps.setString(2, type);
      rs = ps.executeQuery();
      if (rs.next()) {
        String credType = rs.getString("MODE");
        long resId = rs.getLong("RESOURCEID");
        int port = -1;
        // The reported port depends on the mode. SNMP gives SNMPPORT, WMI gives -1, and any other
        // mode, such as TELNET or SSH, gives TELNETPORT.
        if ("SNMP".equalsIgnoreCase(credType)) {
          port = rs.getInt("SNMPPORT");
        } else if("WMI".equalsIgnoreCase(credType)){
          port = -1;
        }
        else {
          port = rs.getInt("TELNETPORT");
        }
        deviceProps.put("credType", credType);
        deviceProps.put("resId", resId);
        deviceProps.put("port", port);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSet(rs);
      try{
        if(ps != null){
          ps.close();
        }
      }catch (SQLException e){
        e.printStackTrace();
      }
    }
    return deviceProps;
  }

  /**
   * Each row is joined by Arrays.toString with its surrounding brackets cut off, so
   * {"1","/usr/sbin/sshd"} becomes "1, /usr/sbin/sshd". Rows stay in array order.
   */
  public Vector convert2DArrayToVector(String[][] resultArray) {
    List list = new ArrayList();
    Vector vector = new Vector(list.size());
    for (int i = 0; i < resultArray.length; i++) {
      String eachLine = Arrays.toString(resultArray[i]);
      eachLine = eachLine.substring(1, eachLine.length() - 1);
      vector.add(eachLine);
    }
    AMLog.logNetstatPsInfo("Vector is::"+vector);
    return vector;
  }
  
  public Properties performAuthCheckAndAdd(Properties credProps,long resourceId){
    // Authenticates the host with the host data collection class named below. If it passes,
    // credUtil is asked to schedule data collection with the credential. The returned properties
    // always carry scheduleDataCollectionStatus, which is false unless scheduling ran and reported
    // success.
    HashMap detailsToSchedule = new HashMap();
    Properties authResult = new Properties();
    boolean scheduleDataCollection = false;
      String dcClassName = "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
      detailsToSchedule.put("dcClass",dcClassName);
      long credID = new Long(credProps.getProperty("CREDENTIALID", "-1"));
      detailsToSchedule.put("credentialIDInLong", credID);
      detailsToSchedule.put("isNonCMValue", false);
      detailsToSchedule.put("resourceID", resourceId + "");
      // The poll interval is written into the caller's credProps, so both the authentication check
      // and the scheduled collection see 300.
      credProps.setProperty("pollinterval", "300");
     try{
      AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();
      authResult = dcClass.CheckAuthentication(credProps);
      String result = authResult.getProperty("authentication");
      // A non-WMI failure that still reports an actualOS is turned into a pass. The OS is written
      // back into credProps, so scheduling uses the detected OS, not the one originally given.
      if(!"WMI".equalsIgnoreCase(credProps.getProperty("MODE")) && "failed".equalsIgnoreCase(result)){
        String actualOS = authResult.getProperty("actualOS");
        if(actualOS != null && !actualOS.equals("")){
        credProps.setProperty("os", actualOS);
        result = "passed";
        authResult.setProperty("authentication", "passed");
        authResult.setProperty("os", actualOS);
         // Darwin is stored as "Mac OS" in both the result and credProps.
         if(actualOS.equals("Darwin")){
             authResult.setProperty("os","Mac OS");
             credProps.setProperty("os", "Mac OS");
           }
        }
      }
      if("passed".equalsIgnoreCase(result)){
      AMLog.logDiscoveryInfo("##DISCOVERY## DiscoveryUtil:: authResult:"+authResult);
      scheduleDataCollection = credUtil.scheduleDataCollectionAsPerType(detailsToSchedule, credProps);
      authResult.put("scheduleDataCollectionStatus",scheduleDataCollection);
      return authResult;
      }
     }catch(Exception ex){
       ex.printStackTrace();
       authResult.put("scheduleDataCollectionStatus",scheduleDataCollection);
      return authResult;
     }
      authResult.put("scheduleDataCollectionStatus",scheduleDataCollection);
     return authResult;
  }

	public Properties getPortsForThisDiscoveryID(String discoveryID) {
		ResultSet rs = null;
		Properties portProps = new Properties();
		try {
			// The ID is parsed as a number so that only a numeric value reaches the query.
			String queryToExecute = "select DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID ="+Long.parseLong(discoveryID) ;
			rs = AMConnectionPool.executeQueryStmt(queryToExecute);
			// Only the portDetails object of the stored JSON is read. Each value has all
			// whitespace removed, so "22, 2222" becomes "22,2222".
			while(rs.next()) {
				String discoveryDetails = rs.getString("DISCOVERYDETAILS");
				JSONObject jsonDetails = new JSONObject(discoveryDetails);
				JSONObject portDetails = jsonDetails.getJSONObject("portDetails");
				Iterator<String> keys = portDetails.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					String val = null;
					val = portDetails.getString(key);
					val = val.replaceAll("\\s+", "");
					portProps.setProperty(key, val);
				}					
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return portProps;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return portProps;
	}
	
	public Properties getDefaultPortDetails(){
		// The file is under NmsUtil.AIM_ROOT in conf/discovery, the same path that
		// updateProperties writes back to. A missing or unreadable file gives empty properties.
		String confFilePath = NmsUtil.AIM_ROOT +"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(new File(confFilePath))) {
			prop.load(in);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return prop;
	}
	
	public JSONObject getScheduleDetails(long discoveryID){
		// The stored scheduleDetails is wrapped under a key of the same name, for example
		// {"scheduleDetails":{"scheduleType":"disabled"}}. With no stored row or no schedule, an
		// empty object is returned.
		JSONObject discoveryDetails = this.getDiscoveryDetailsJSON(discoveryID);
		JSONObject scheduleDetails = new JSONObject();
		try{
			scheduleDetails.put("scheduleDetails", discoveryDetails.getJSONObject("scheduleDetails"));
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return scheduleDetails;
  	}
	
	public void updateProperties(String discoveryID){
		// Only keys present in this discovery's portDetails change; each becomes the union of the
		// default and discovery port lists. For ssh=22,2222 in the defaults and 22,8022 in the
		// discovery, ssh is rewritten with 22, 2222 and 8022 in the order the HashSet yields. Keys
		// found only in the defaults are kept as they are.
		Properties defaultProp = getDefaultPortDetails();
		Properties discProp = getPortsForThisDiscoveryID(discoveryID);
		List<String> list1 = new ArrayList();
		List<String> list2 = new ArrayList();
		
		try{
			Enumeration e = discProp.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String defaultVal = defaultProp.getProperty(key);
				String discVal = discProp.getProperty(key);
				// A key missing from the defaults starts from an empty list, so the discovery's
				// ports become a new default entry.
				list1 = defaultVal != null ? Arrays.asList(defaultVal.split(",")) : new ArrayList<String>();
				list2 = Arrays.asList(discVal.split(","));
				Set<String> set = new HashSet<String>(list1);
				set.addAll(list2);
				List<String> allList = new ArrayList(set);
				String allValue = allList.toString();
				//Brackets have to be removed and commas are retained like [22, 443, 9090] to "22, 443, 9090".
				allValue = allValue.substring(1, allValue.length()-1);
				allValue = allValue.replaceAll("\\s+", "");
				defaultProp.setProperty(key, allValue);
			}			
			String confFilePath = NmsUtil.AIM_ROOT +"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
			// The whole file is rewritten from defaultProp by Properties.store, so comments and
			// key order in the old file are not kept.
			FileOutputStream out = new FileOutputStream(confFilePath);
			try{
				defaultProp.store(out, null);
			} catch(Exception ex1){
				ex1.printStackTrace();
			} finally{
				try{
					out.close();
					AMLog.logDiscoveryInfo("Properties file Updated");
				} catch(Exception ex2){
					ex2.printStackTrace();
				}
			}
		} catch(Exception ex){
			AMLog.logDiscoveryInfo("Properties file Updation Failed");
			ex.printStackTrace();
		}
	}
	
	public String getOSForCLIModeDevices(Properties credProps, long resourceID) {
		// The lowercased "uname -a" output is searched in a fixed order: linux, then aix or
		// aixserver, then hp-ux or hpuxserv, then freebsd. For "AIX host1 3 7 ..." the result is
		// AIX. No output, or no match, gives Linux.
		String os = "Linux";
		String cmdToExecute = "uname -a";
		String cmdOutput = getCommandOutput(credProps, cmdToExecute);
		if (cmdOutput == null) {
			return os;
		}
		cmdOutput = cmdOutput.toLowerCase();
		os = (cmdOutput.indexOf("linux") != -1) ? "Linux" : (((cmdOutput.indexOf("aix") != -1) || (cmdOutput.indexOf("aixserver") != -1)) ? "AIX" : ((((cmdOutput.indexOf("hp-ux") != -1) || (cmdOutput.indexOf("hpuxserv") != -1))) ? "HP-UX" : ((cmdOutput.indexOf("freebsd") != -1) ? "FreeBSD" : "Linux")));
		return os;
	}
	
		public String getCommandOutput(Properties hostProperties, String cmdToExecute) {
		String output = null;
		CLISession sess = null;
		// hostProperties must carry prompt and timeout. A missing or non-numeric timeout throws
		// inside the try; the exception is printed and null is returned. The session is closed
		// after the command and again in finally, where any exception is only printed.
		try {
			sess = CLITelnetHandler.getInstance().getNewSession(hostProperties);
			if (sess != null) {
				output = CLITelnetHandler.getInstance().getOutput(hostProperties.getProperty("prompt"), cmdToExecute, Integer.parseInt(hostProperties.getProperty("timeout")), sess);				
				sess.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		finally{
			try{
				sess.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return output;
	}
	
	
	public String frameURLForStartDiscovery(String masHost, String masPort)
	{
		// The URL builders below differ only in their endpoint path. Each passes the host through
		// Util.getLiteralAddress and always uses https with the given port.
		String url = String.format("https://%s:%s/AppManager/Discovery/startDiscovery",Util.getLiteralAddress(masHost),masPort);
		return url;
	}
	
	public String frameURLForgetDiscoveryStatus(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/getDiscoveryStatusDetails",Util.getLiteralAddress(masHost),masPort);
		return url;
	}
	public String frameURLForStopDiscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/stopDiscovery",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForgetDeleteDiscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/deleteDiscoveryDetails",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForRediscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/startRediscovery",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForDisableScheduleDiscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/disableScheduleRediscovery",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForScheduleRediscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/scheduleRediscovery",Util.getLiteralAddress(masHost),masPort);
		return url;
	}

	public long updateDiscoveryDetailsInDB(JSONObject discoveryObject) {
		long discoveryID = -1;
		try {
			// The ID is taken from the JSON, so an edit must carry the discoveryID that
			// addToDiscoveryTableAndGetDiscoveryID stored. Without it getLong throws and -1 is
			// returned.
			discoveryID = discoveryObject.getLong("discoveryID");
			String discoveryDetails = discoveryObject.toString();
			// Single quotes are doubled so the JSON text stays inside the SQL string literal.
			String queryToUpdate = "UPDATE DISCOVERYINFO set DISCOVERYDETAILS='"+discoveryDetails.replace("'", "''")+"' where DISCOVERYID ="+discoveryID ;
			try{
				AMConnectionPool.executeUpdateStmt(queryToUpdate);
				EnterpriseUtil.addUpdateQueryToFile(queryToUpdate);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The old credential mappings are deleted even when the update itself failed;
			// insertDiscoveryDetailsToDB then adds the new set.
			deleteFromDiscoveryToCredentialTable(discoveryID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return discoveryID;
	}
	
	public void deleteFromDiscoveryToCredentialTable(long discoveryID) {
		try {
			// The same delete is handed to addUpdateQueryToFile only after it ran without an
			// exception.
			AMConnectionPool.executeUpdateStmt("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean handleDiscoveryScanDetailsTable(long discoveryID,String discoveryCateg){
		// A new discovery gets a fresh scan row. Edit and rediscovery reuse the existing row and
		// only reset its times and summary, so each discovery keeps a single scan row. The true
		// result does not show whether the write worked.
		if(!("edit".equalsIgnoreCase(discoveryCateg) || "rediscovery".equalsIgnoreCase(discoveryCateg))){
			addToDiscoveryScanDetailsTable(discoveryID);
		}
		else{
			updateDiscoveryScanDetailsTable(discoveryID);
		}
		return true;
	}
	
	public void updateDestAppId() {
		String destAppIDUpdateQuery=null;
		try {
			if (DBQueryUtil.isMssql()) {
				destAppIDUpdateQuery="update adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm1,ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP="
						+ "adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
				
			} else if(DBQueryUtil.isPgsql()){
				destAppIDUpdateQuery="update ADMDISCOVERYINFO  as adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP="
						+ "adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
				
			}else {
				
				destAppIDUpdateQuery = "UPDATE ADMDISCOVERYINFO adm1, ADMDISCOVERYINFO adm2 SET adm1.DESTINATIONAPPID = adm2.SOURCEAPPID,adm1.DESTINATIONTYPE=adm2.SOURCETYPE WHERE adm1.DESTINATIONIP = adm2.SOURCEIP"
						+ " AND  adm1.DESTINATIONPORT=adm2.SOURCEPORT AND adm2.SOURCEAPPID!= '-1'";
			}
	    AMLog.logDiscoveryInfo("Updating Destination AppId ==>"+destAppIDUpdateQuery);
		AMConnectionPool.executeUpdateStmt(destAppIDUpdateQuery);

		} catch (Exception ex) {
		
			ex.printStackTrace();
		}
		

	}
	
	public boolean deleteDiscoveryDetails(long discoveryID) {
		boolean isDeleted = true;
		String query = "";
		// Outside MySQL only DISCOVERYINFO is deleted here. That branch also stops the discovery's
		// schedulers and removes it from the instance map, which the MySQL branch does not do.
		if (!DBQueryUtil.isMysql()) {
			try {
				query = "delete from DISCOVERYINFO where DISCOVERYID='" + discoveryID + "'";
				AMConnectionPool.executeUpdateStmt(query);
				stopSchedulers(discoveryID);
				clearIDFromInstanceMap(discoveryID);
			}
			catch (Exception e) {
				isDeleted = false;
				e.printStackTrace();
			}
			if (isDeleted) {
				// Only a delete that completed is passed to addUpdateQueryToFile.
				EnterpriseUtil.addUpdateQueryToFile(query);
				AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :" + discoveryID);
			}
		} else {
			// On MySQL the dependent rows are deleted explicitly before the discovery itself.
			ArrayList<String> ps = new ArrayList<String>();
			String q1 = "delete from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID ="+ discoveryID ;
			String q2 = "delete from DISCOVERYSCANDETAILS where DISCOVERYID ="+ discoveryID ;
			String q3 = "delete from DISCOVEREDDEVICESINFO where DISCOVERYID ="+ discoveryID ;
			String q4 = "delete from DISCOVEREDSERVICESINFO where DISCOVERYID ="+ discoveryID ;
			ps.add(q1);
			ps.add(q2);
			ps.add(q3);
			ps.add(q4);
			try {
				// The four dependent deletes run as one batch before the main row. If the batch
				// fails, the discovery row is left in place and false is returned.
				AMBatchStmtExecutor.executeBatch(ps);
			} catch (Exception e1) {
				isDeleted = false;
				e1.printStackTrace();
			}
			if (isDeleted) {
				query = "delete from DISCOVERYINFO where DISCOVERYID="+ discoveryID;
				try {
					AMConnectionPool.executeUpdateStmt(query);
				} catch (SQLException e) {
					isDeleted = false;
					e.printStackTrace();
				}
				if(isDeleted){
					// The queries are handed on in the order they ran: dependent rows first, then
					// the discovery row.
					EnterpriseUtil.addUpdateQueryToFile(q1);
					EnterpriseUtil.addUpdateQueryToFile(q2);
					EnterpriseUtil.addUpdateQueryToFile(q3);
					EnterpriseUtil.addUpdateQueryToFile(q4);
					EnterpriseUtil.addUpdateQueryToFile(query);
					AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :" + discoveryID);
				}
			}
		}
		return isDeleted;
	}
	
	public boolean stopDiscovery(long discoveryID)
	{
		try{
			// Schedulers are stopped and the in-memory entry removed before the scan row is
			// closed. Once ENDTIME is no longer -1, isDiscoveryInProgress reads false.
			stopSchedulers(discoveryID);
			clearIDFromInstanceMap(discoveryID);
			// update the DISCOVERYSCANDETAILS to reflect the Canceled status by User.
			long currTime = System.currentTimeMillis();
			String updateQuery = "update DISCOVERYSCANDETAILS set endtime='"+currTime+"', scansummary='Discovery Canceled by the User.' where discoveryid="+discoveryID;
				try {
				AMConnectionPool.executeUpdateStmt(updateQuery);
				EnterpriseUtil.addUpdateQueryToFile(updateQuery);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} 

		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public long scheduleTimeGeneration(JSONObject scheduleTimeDetails) {
		long scheduledTimeMsec = -1;
		try {
			// Starts from today at the given hour and minute, moves to the requested weekday or
			// day of month, then steps forward by one period until the time is no longer in the
			// past. Weekly steps 7 days, monthly 1 month, and any other type 1 day. Weekly with
			// day 2 (Calendar.MONDAY) at 09:30, computed on a Wednesday, first lands on this
			// week's Monday, which is past, so one 7-day step gives next Monday.
			String scheduleType = scheduleTimeDetails.getString("scheduleType");
			long discoveryID = scheduleTimeDetails.getLong("discoveryID");
			String hours = scheduleTimeDetails.getString("hours");
			String min = scheduleTimeDetails.getString("min");
			int day = 0;
			int date = 0;
			int fieldName = Calendar.DATE;
			int increment = 1;
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
			cal.set(Calendar.MINUTE, Integer.parseInt(min));
			// Milliseconds are not cleared, so the result keeps the current millisecond part.
			cal.set(Calendar.SECOND, 0);
			// Reading the time makes the calendar apply the pending hour and minute before the
			// next field is changed.
			cal.getTimeInMillis();
			long currentTime = System.currentTimeMillis();
			try {
				if ("weekly".equalsIgnoreCase(scheduleType)) {
					day = scheduleTimeDetails.getInt("day");
					increment = 7;
					cal.set(Calendar.DAY_OF_WEEK, day);

				} else if ("monthly".equalsIgnoreCase(scheduleType)) {
					fieldName = Calendar.MONTH;
					increment = 1;
					date = scheduleTimeDetails.getInt("date");
					cal.set(Calendar.DAY_OF_MONTH, date);
					SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
					String currentMonth = month_date.format(cal.getTime());
					// For January with a date above 28, or a date of 31 in any month, the step
					// becomes a day count instead of one month: (31 - date) plus the length of
					// February this year. Date 31 in a non-leap year gives 0 + 28 = 28 days per
					// step; January with date 30 gives 1 + 28 = 29 days.
					if (("January".equalsIgnoreCase(currentMonth) && date > 28) || (date == 31)) {
						Calendar nextMonthCal = Calendar.getInstance();
						// Month index 1 is February, because Calendar months count from 0.
						nextMonthCal.set(Calendar.MONTH, 1);
						int noOfDaysInNextMonth = nextMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
						increment = (31 - date) + noOfDaysInNextMonth;
						fieldName = Calendar.DATE;
					}

				}
				scheduledTimeMsec = cal.getTimeInMillis();
				AMLog.logDiscoveryInfo("scheduledTime:" + scheduledTimeMsec);
				// Each pass adds one step, and a time still in the past is stepped again, so the
				// loop ends at the first future run.
				while (currentTime > scheduledTimeMsec) {
					cal.add(fieldName, increment);
					cal.getTime();
					scheduledTimeMsec = cal.getTimeInMillis();
					AMLog.logDiscoveryInfo("scheduledTime for next rediscovery:" + scheduledTimeMsec + " for discovery:" +discoveryID);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// An error before the first time is computed, such as a missing hours key or a
				// non-numeric minute, leaves -1. A later error returns the last time computed.
				return scheduledTimeMsec;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scheduledTimeMsec;
	}

	public JSONObject getScheduleTimeDetailsFromScheduledTime(JSONObject scheduleDetails) {
		// Does the reverse of scheduleTimeGeneration. hours, min and, for weekly or monthly, day
		// or date are read from scheduledTime in the server's time zone and written into the same
		// JSON, which is returned. Hours and minutes are stored without zero padding, for example
		// "9" and "5" for 09:05.
		Calendar scheduledCal = Calendar.getInstance();
		int day = 0;
		int date = 0;
		try {
			Date scheduledDate = new Date(scheduleDetails.getLong("scheduledTime"));
			String scheduleType = scheduleDetails.getString("scheduleType");
			scheduledCal.setTime(scheduledDate);
			String hours = String.valueOf(scheduledCal.get(Calendar.HOUR_OF_DAY));
			String min = String.valueOf(scheduledCal.get(Calendar.MINUTE));
			scheduleDetails.put("hours", hours);
			scheduleDetails.put("min", min);
			if ("weekly".equalsIgnoreCase(scheduleType)) {
				day = scheduledCal.get(Calendar.DAY_OF_WEEK);
				scheduleDetails.put("day", day);
			} else if ("monthly".equalsIgnoreCase(scheduleType)) {
				date = scheduledCal.get(Calendar.DAY_OF_MONTH);
				scheduleDetails.put("date", date);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scheduleDetails;
	}

	public void updateScheduleDetails(long discoveryID, JSONObject scheduleTimeDetails) {
		try {
			// Reads the whole JSON, changes it and writes it back. With no stored row, details is
			// null, the put throws, and nothing is written.
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			try {
				details.put("scheduleDetails", scheduleTimeDetails);
				updateDiscoveryDetails(details);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateDiscoveryDetails(JSONObject discoveryDetails) {
		try {
			long discoveryID = discoveryDetails.getLong("discoveryID");
			// Single quotes are doubled so the JSON text stays inside the SQL string literal.
			String query = "update DISCOVERYINFO set DISCOVERYDETAILS='" + discoveryDetails.toString().replace("'", "''") + "' where DISCOVERYID=" + discoveryID;
			// Each update is passed to addUpdateQueryToFile only after it succeeded here.
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean disableScheduleDiscovery(long discoveryID, JSONObject scheduleDetails) {
		boolean isDisabled = false;
		try {
			// The schedule object is stored first, then SCHEDULETIME is set to -1. The return
			// value reflects only that second write.
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			details.put("scheduleDetails", scheduleDetails);
			updateDiscoveryDetails(details);
			isDisabled = updateScheduleDiscoveryTime(discoveryID, -1);
			return isDisabled;
		} catch (Exception ex) {
			ex.printStackTrace();
			return isDisabled;
		}
	}

	public JSONObject getDiscoveryDetailsJSON(long discoveryID) {
		// Returns null when no row exists or the stored text is not valid JSON. Callers that
		// modify the result have to allow for null.
		JSONObject details = null;
		String query = "select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid=" + discoveryID;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				details = new JSONObject(rs.getString("DISCOVERYDETAILS"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return details;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return details;
	}

	public boolean updateScheduleDiscoveryTime(long discoveryID, long scheduledTime) {
		try {
			// -1 means no scheduled run; it is the value written both when the scan row is created
			// and when scheduling is disabled.
			String query = "update DISCOVERYSCANDETAILS set SCHEDULETIME="+scheduledTime+" where discoveryID="+discoveryID;
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);	
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean addToDiscoveryScanDetailsTable(long discoveryID) {
		PreparedStatement ps = null;
		// The values are positional: discovery ID, start time, end time, schedule time, summary.
		// End -1 marks the scan as running (see isDiscoveryInProgress), and schedule -1 marks it
		// as unscheduled. The result is true even when the insert failed.
		String psToAddScanDetails = new String("insert into DISCOVERYSCANDETAILS values (?,?,?,?,?)");
		try {

			long startTimeInMillis = System.currentTimeMillis();
			String scanSummary= FormatUtil.getString("am.webclient.discovery.scansummary.wait.msg");
			long fromTime = startTimeInMillis;
			long toTime = -1;
			long scheduleTime = -1;
			ps = AMConnectionPool.getPreparedStatement(psToAddScanDetails);
			try {
				ps.setLong(1, discoveryID);
				ps.setLong(2, fromTime);
				ps.setLong(3, toTime);
				ps.setLong(4, scheduleTime);
				ps.setString(5, scanSummary);
				ps.executeUpdate();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	 
    
    public boolean updateDiscoveryScanDetailsTable(long discoveryID) {
        long startTimeInMillis = System.currentTimeMillis();
        // Resetting ENDTIME to -1 makes the discovery count as in progress again. The summary here
        // is fixed English text, unlike the localised FormatUtil message used for a new row.
        String scanSummary = "Discovery is in progress. Please wait for some time.";		
        long fromTime = startTimeInMillis;
        long toTime = -1;
        String updateQuery = "UPDATE DISCOVERYSCANDETAILS set starttime='" + fromTime + "',endtime='" + toTime + "',scansummary='" + scanSummary + "' where discoveryid=" + discoveryID;

        try {
            AMConnectionPool.executeUpdateStmt(updateQuery);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
   public boolean pingTest(String ipAddress){
	   new AppManagerPing();
	   // The result property is parsed with Boolean.valueOf, so a missing or non-"true" value
	   // counts as unreachable.
	   Properties p = AppManagerPing.getExecPingProps(ipAddress,0,"1");
	   boolean up = Boolean.valueOf(p.getProperty("result"));
	   return up;
	}
   
  public String generatePDFForRediscovery(Map map){
	  // A letter-size page with margins of 5, 5, 40 and 20 points (left, right, top, bottom in the
	  // iText Document constructor). The path that GeneratePDF returns is handed straight back.
	  Document pdfDoc = new Document(PageSize.LETTER, 5.0F, 5.0F, 40.0f, 20.0f);
	  GeneratePDF gpf = new GeneratePDF();
      String filePath = gpf.generatePdfForRediscoveryInfo(pdfDoc, map);
	  return filePath;
  }
  
  public void sendMailToAdminUser(String filePath){
	  try{
		 // The sender is the GlobalEMailAddress setting and the recipient is the initial admin
		 // address. The single file path becomes a one-element file list for sendMail.
		 String fromAdd = DBUtil.getGlobalConfigValue("GlobalEMailAddress");  
		 String toAdd = Constants.initAdminEmailID();
		 ArrayList files = new ArrayList();
		 files.add(filePath);
		 sendMail(fromAdd,toAdd,files);
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }
  
  public void sendMail(String fromAdd,String toAdd,ArrayList files){
	  try{
		 
		  String sub = "Discovery Details";
		  SmtpMailer mailer = new SmtpMailer(fromAdd, toAdd, "", sub);
		  mailer.sendMessage("", "Success", true, "", 0, null, files);
			
	  }catch(Exception e){
          e.printStackTrace();
	  }
  }
  
  //updating the time as per the schedule and calling the remote server api
  public String updateScheduleTimeForAdminServer(JSONObject scheduleTimeDetails){
	 // The next run time is computed locally. The target server is the one whose SERVERID equals
	 // the discovery ID divided by 10000000; 30000007 / 10000000 = 3 gives server 3. The request
	 // body is {"apikey":...,"scheduleTimeDetails":{...,"scheduledTime":next}}. The response text
	 // is returned, or "" if anything failed.
	 String isScheduled = "";
	 try{
		   long nextScheduleTime = scheduleTimeGeneration(scheduleTimeDetails);
		   long discoveryID = scheduleTimeDetails.getLong("discoveryID");
		   JSONObject json = new JSONObject();
		   HTTPResponse responseFromMAS=null;
		   int masId = (int)(discoveryID/10000000);
		   Map<String, String> masHostPort = getMasDetailsForURL(masId);
		   String masHost = masHostPort.get("HOST");
		   String masPort = masHostPort.get("PORT");
		   String masAPIKey = masHostPort.get("APIKEY");
		   try{
			   scheduleTimeDetails.put("discoveryID", discoveryID);
			   scheduleTimeDetails.put("scheduledTime", nextScheduleTime);
			   json.put("apikey", masAPIKey);
			   json.put("scheduleTimeDetails", scheduleTimeDetails);
			   String url = frameURLForScheduleRediscovery(masHost,masPort);
			   isScheduled = EnterpriseUtil.sendRequestAndGetResponse(url, json);
		   }catch(Exception e){
	    	  e.printStackTrace();
	       }
	 }catch(Exception ex){
		 ex.printStackTrace();
	 }
      return isScheduled;	  
  }
  
  //getting the discovery start and end time for discovery for job report.
  public Map<String, Long> getDiscoveryStartAndEndTimeForReports(String discoveryId){
	  // No scan row gives an empty map. An ENDTIME of -1 means the discovery was still running.
	  Map<String, Long> discTimeMap = new HashMap();
	  ResultSet rs = null;
	  try{
		  // the id is parsed as a number so that no SQL can be passed in with it
		  String query =  "select STARTTIME,ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID="+Long.parseLong(discoveryId);
		  rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next() == true) {
				long startTime = rs.getLong("STARTTIME");
				long endTime = rs.getLong("ENDTIME");
				discTimeMap.put("STARTTIME", startTime);
				discTimeMap.put("ENDTIME", endTime);
			}
			
	  }catch(Exception exp){
		  exp.printStackTrace();
      }finally{
    	  AMConnectionPool.closeResultSet(rs); 
      }
      return discTimeMap;  
  }
  
  //setting end time for discovery scan details table after discovery processing is terminated
  public void setEndTimeForDiscovery(long discoveryID){
	  // Writing the current time as ENDTIME ends the in-progress state, and the summary records
	  // that the discovery did not complete.
	  long endTime = System.currentTimeMillis();
	  String toInsertInScanTable = "update DISCOVERYSCANDETAILS set endtime='"+endTime+"', scansummary='Discovery cannot be Completed. ' where discoveryid="+discoveryID;
	  try{
		  AMConnectionPool.executeUpdateStmt(toInsertInScanTable);
		  EnterpriseUtil.addUpdateQueryToFile(toInsertInScanTable);		  
	  }catch(Exception exp){
		  exp.printStackTrace();
	  }
  }

  

  public Properties getMonitorPropertiesFromNode(Node node){
    // The node's name, display name and IP are copied under several key spellings, and the node's
    // type becomes os.
    Properties deviceProps = new Properties();
    deviceProps.setProperty("ipAddress",       node.getProperties().getProperty("ipAddress"));
    deviceProps.setProperty("HOST",         node.getProperties().getProperty("name"));
    deviceProps.setProperty("host",         node.getProperties().getProperty("name"));
    deviceProps.setProperty("HostName",   node.getProperties().getProperty("name"));
    deviceProps.setProperty("displayname", node.getProperties().getProperty("displayName"));
    deviceProps.setProperty("DISPLAYNAME", node.getProperties().getProperty("displayName"));
    deviceProps.setProperty("displayName", node.getProperties().getProperty("displayName"));
    deviceProps.setProperty("givenhost",   node.getProperties().getProperty("name"));
    deviceProps.setProperty("os",          node.getProperties().getProperty("type"));
    deviceProps.setProperty("IPAddress",   node.getProperties().getProperty("ipAddress"));
    deviceProps.setProperty("netmask",     node.getNetmask());
    deviceProps.setProperty("name",        node.getProperties().getProperty("name"));
    return deviceProps;
  }	  
  	
  public String getResourceTypeAsPerReqFormat(String resourceType){
	  // The tests run in this order on the lowercased type, so the first substring found wins.
	  // "MySQL" gives MYSQL-DB-server and "Apache" gives Apache-server; a type matching none, such
	  // as "Oracle", is returned unchanged. A null type throws NullPointerException.
	  return (resourceType.toLowerCase().indexOf("mysql") != -1)? "MYSQL-DB-server": 
		(resourceType.toLowerCase().indexOf("mssql") != -1)? "MSSQL-DB-server": 
			(resourceType.toLowerCase().indexOf("sybase") != -1)? "SYBASE-DB-server":
				(resourceType.toLowerCase().indexOf("apache") != -1)? "Apache-server":
					(resourceType.toLowerCase().indexOf("weblogic") != -1)? "WEBLOGIC-server": 
						(resourceType.toLowerCase().indexOf("db2") != -1)	? "DB2-server" : 
							(resourceType.toLowerCase().indexOf("postgres") != -1)	? "PostgreSQL" :
								(resourceType.toLowerCase().indexOf("jdk1.5") != -1)	? "JDK1.5" :
							resourceType;
  }
  public String getDefaultInterface(String deviceName){
		// The value bound to PARENTNODE is whatever the caller passes; addPreConfMonitor passes an
		// IP. With several rows the last one read wins. No rows, or a failure, gives null.
		String interfaceName = null;
		PreparedStatement ps = null;
		boolean		retValue = true;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(psToGetInterface);
			try{//setting value to PreparedStatement
				ps.setString(1,deviceName); 	
				rs = ps.executeQuery();
				while(rs.next()){
					interfaceName = rs.getString("NAME");
				}
			}catch(SQLException sqle){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for getting Interface in Discovery :")+sqle,sqle);
				retValue = false;
			}finally{
				try{
					if(ps != null){
						ps.close();
					}	
				}catch(Exception e){}
				try{
					if(rs != null)rs.close();
				}catch(Exception e){}
			}
		}catch (Exception x){x.printStackTrace();}
		return interfaceName;
	  }

  public Properties toAddPreConfMonitor(String ipAddress,String monitorType,String port, Properties extraProcessDetails){
	  AMLog.logDiscoveryInfo("##AddPreConfMonitor ipAddress: "+ipAddress+" monitorType :"+monitorType+" port :"+port);
	  long resourceID = -1;
      Node node = new Node();
      Node vmNode = null;
	  Properties resProps = new Properties();
	  DiscoveryUtil discUtil = new DiscoveryUtil();
      String nodeName = "";	  
	  Properties deviceProperties = new Properties();
	  // A null IP skips everything and returns empty properties.
	  if(ipAddress != null){
		try{
			 
        	  // For VM discovery the Node arrives ready-made in extraProcessDetails under vmNode.
        	  // Otherwise it is looked up in the topology by IP.
        	  if(Boolean.parseBoolean(extraProcessDetails.getProperty("isADDMVMDiscovery"))){
        		  vmNode = (Node) extraProcessDetails.get("vmNode");
        		  node = vmNode;
        	  }else{
        	  	node = getNodeObjectFromIP(ipAddress);
			  }
	          deviceProperties = discUtil.getMonitorPropertiesFromNode(node);
	          Properties rowNameProps = new Properties();
			  // An empty rowNameVsValue is attached because addPreConfMonitor merges that entry in
			  // several places and cannot take null.
			  deviceProperties.put("rowNameVsValue",rowNameProps);
	          deviceProperties.setProperty("ipAddress",ipAddress);
	          deviceProperties.setProperty("CREDENTIALTYPE",monitorType);
	          deviceProperties.setProperty("portToCheck",port);
	          deviceProperties.setProperty("PORT",port);
	          deviceProperties.setProperty("Port",port);
	          deviceProperties.setProperty("port",port);
			  // extraProcessDetails is merged after the port and type keys, so any of those keys
			  // it carries override the values set above. AddedVia is set afterwards and always
			  // ends as PortDiscovery.
			  deviceProperties.putAll(extraProcessDetails);
	          deviceProperties.put("AddedVia","PortDiscovery");
			  resProps = addPreConfMonitor(deviceProperties);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	  }
	  return resProps;
	}
  public Properties addPreConfMonitor(Properties devicePropertiesWithCredentials){
    // Builds a DiscoveryInfo for the target IP and port and resolves the data collection class and
    // display type. It then either reuses an existing resource with the computed name or adds a
    // new service through hostDiscoveryHandler.addInetService. The result holds all merged data
    // collection properties plus interfaceName, resourceType, portToCheck, resourceID,
    // isAlreadyPresent and isAdded.
    Properties addProps = new Properties();
    boolean addObjectInetService = false;
    DiscoveryUtil discUtil = new DiscoveryUtil();
    CredentialManagerUtil credUtil = new CredentialManagerUtil();
    try{

      DiscoveryInfo discInfo = new DiscoveryInfo();

      Properties dcProp = new Properties();
      int pollInterval = 300;
      // The poll interval is fixed at 300 in the caller's properties, which are merged into dcProp
      // below.
      devicePropertiesWithCredentials.setProperty("pollinterval",pollInterval+"");  
      String userTestClass = "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller";
      // The port defaults to "0". A non-numeric port makes setPortNo below throw, and the outer catch
      // then returns an empty result.
      String portToCheck = devicePropertiesWithCredentials.getProperty("portToCheck","0");
      Properties rowNameVsValue = (Properties)devicePropertiesWithCredentials.get("rowNameVsValue");			
	  discInfo.setUserProperties(devicePropertiesWithCredentials);
      // setUserProperties is called once with the device properties and once with the credential
      // row values, in that order.
      discInfo.setUserProperties(rowNameVsValue);
      String ipAddress = devicePropertiesWithCredentials.getProperty("ipAddress");
      discInfo.setTargetAddress(ipAddress);
      discInfo.setPortNo(new Integer(portToCheck));
      discInfo.setUserProperty("PortNumber",portToCheck+"");
      String resourceType = devicePropertiesWithCredentials.getProperty("CREDENTIALTYPE");
      resourceType = admUtil.getResourceTypeForPreConf(resourceType);
	  // dcclass is looked up with the type from getResourceTypeForPreConf, before getResourceTypeAsPerReqFormat
	  // rewrites it into the display format, so these two steps must stay in this order.
	  dcProp.setProperty("dcclass",(String)credUtil.populateClassMap().get(resourceType.trim()));
      AMLog.debug("resourcetype in addpreconfmonitor ===>"+resourceType);
      resourceType = discUtil.getResourceTypeAsPerReqFormat(resourceType);//put mysql-server instead of mysql
      String interfaceName = discUtil.getDefaultInterface(ipAddress);
      AMLog.debug("interfacename ===>"+interfaceName);
      AMLog.logDiscoveryInfo("Setting DisplayName for PreConfMonitor..");
	  devicePropertiesWithCredentials.setProperty("displayname",ipAddress+"_"+resourceType+"_"+portToCheck);
      devicePropertiesWithCredentials.setProperty("DISPLAYNAME",ipAddress+"_"+resourceType+"_"+portToCheck);
	  devicePropertiesWithCredentials.setProperty("displayName",ipAddress+"_"+resourceType+"_"+portToCheck);
      dcProp.putAll(devicePropertiesWithCredentials);
      dcProp.putAll(rowNameVsValue);
	  // Without a CREDENTIALID, credentialID becomes "-1".
	  dcProp.setProperty("credentialID",devicePropertiesWithCredentials.getProperty("CREDENTIALID", "-1"));
      addProps.putAll(dcProp);
      addProps.setProperty("interfaceName",interfaceName);
      addProps.setProperty("resourceType",resourceType);
      addProps.setProperty("portToCheck",portToCheck);
      String mode = dcProp.getProperty("mode");
      // an existing resource with this name is reused instead of adding a new one
      String resName = "";
		    if("ND".equals(mode)){
			resName = interfaceName+"_"+resourceType+"_ND";
		    }else{
			resName = interfaceName+"_"+resourceType+"_"+portToCheck;
		    }
      int id = -1 ;
      try{
		id = NewMonitorUtil.getResourceIdforResourceName(resourceType,resName);
		// -1 means no resource with that name exists. A found resource also sets the added flag,
		// so isAdded is true for reused and new resources alike.
		if(id != -1){
			addObjectInetService = true;
			addProps.setProperty("resourceID",id+"");
			addProps.setProperty("isAlreadyPresent","true");
		}else{
            addObjectInetService = hostDiscoveryHandler.addInetService(discInfo,interfaceName,resourceType,portToCheck,userTestClass,dcProp);
            // The new resource ID is read from dcProp under id after addInetService returns.
            addProps.setProperty("resourceID",dcProp.getProperty("id"));
			addProps.setProperty("isAlreadyPresent","false");
		}
      }catch(Exception ex){
		ex.printStackTrace();
      }
      String isAdded = addObjectInetService+"";
      addProps.setProperty("isAdded",isAdded);
      AMLog.debug("inetservice for resourceType===> "+resourceType+" "+addObjectInetService);		 
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return addProps;
  }

  public Node getNodeObjectFromIP(String ipAddress){
		// On a lookup failure an empty Node is returned instead of null.
		Node nodeObject = new Node();
		String deviceName = "";
		try{
			deviceName = topoAPI.getNodeNameByIP(ipAddress);
			nodeObject = topoAPI.getNode(deviceName);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		AMLog.debug("Node Object");
		return nodeObject;
  }

  /**
   * The name matches what addDefaultInterface inserts, "IF-" plus the address, so callers must
   * pass the same IP that was used there.
   */
  public void deleteDefaultInterface(String deviceName){
    try{
          // quotes in the name are doubled so the name stays a single SQL string
          AMConnectionPool.executeUpdateStmt("DELETE FROM IPADDRESS WHERE NAME='IF-"+String.valueOf(deviceName).replace("'", "''")+"'");
    }catch(Exception e1){
      e1.printStackTrace();
    }
  }

  public String getDeviceName(String hostIP){
	 String hostName = "";
	 try{
		// Resolves the address and returns its canonical host name in lowercase, with the trailing
		// dot of a fully qualified name removed; "Web01.example.com." becomes "web01.example.com".
		// If resolution throws, "" is returned.
		if((InetAddress.getByName(hostIP.trim())).equals(hostIP.trim())){
			return hostIP;
		}
		 hostName= (InetAddress.getByName(hostIP.trim())).getCanonicalHostName();
		 if(hostName.endsWith(".")){
			hostName = hostName.substring(0,hostName.length()-1);
		 }		 		 
		 return hostName.toLowerCase();
	 }catch(Exception ex){
		ex.printStackTrace();
	 }
	 return hostName;
  }
  
  public  Properties checkWMICredentials(Properties argProp){
		// Tries the WMI credentials from the list in order and stops at the first whose
		// isWMIPassed is "true". If none passes, the result of the last attempt is returned, and a
		// list with no WMI credential gives empty properties. A missing deviceType defaults to
		// Windows 7.
		Properties toReturnProps = new Properties();
		Properties props = new Properties();
		String credListStr = argProp.getProperty("credListStr");
		String ipAddress = argProp.getProperty("ipAddress");
		List<Properties> wmiList = getWMICredentials(credListStr);
		String deviceType =  argProp.getProperty("deviceType") != null ?  argProp.getProperty("deviceType") : "Windows 7";
		if(wmiList.isEmpty()){
			AMLog.logDiscoveryInfo("WMI credentials not available in " + credListStr);
			return toReturnProps;
		}
		for(Properties p : wmiList){
			props = new Properties();
			String credId = (String) p.get("CREDENTIALID");
			String credName = p.getProperty("CREDENTIALNAME");
			// Each credential's row values are loaded fresh by ID, then mode, os, host and the
			// credential's ID and name are set on top of them.
			props = credUtil.rowNameVsValue(Long.parseLong(credId));
			props.setProperty("MODE","WMI");
			props.setProperty("os", deviceType);
			props.setProperty("HOST", ipAddress);
			props.setProperty("CREDENTIALID",credId);
			props.setProperty("CREDENTIALNAME",credName);
			toReturnProps = checkWMICredentials(argProp,props);
			if(Boolean.valueOf(toReturnProps.getProperty("isWMIPassed"))){
				break;
			}
		}
		return toReturnProps;		
	}

    public Properties checkWMICredentials(Properties argProp, Properties wmiCredProps) {
        AMLog.logDiscoveryInfo("argProps for WMI:" + argProp);
        Properties res = new Properties();
        Properties toReturnProps = new Properties();
        Properties props = new Properties();
        String netstat = "";
        Vector pscommand = new Vector();

        try {
            String ipAddress = argProp.getProperty("ipAddress");
            String credId = wmiCredProps.getProperty("CREDENTIALID", "-1");
            String credName = wmiCredProps.getProperty("CREDENTIALNAME", "nocmWMI");
            String user = wmiCredProps.getProperty("username");
            String pass = wmiCredProps.getProperty("password");
            Properties wmiProps = new Properties();
            wmiProps.setProperty("targetAddress", ipAddress);
            // The user name and password are wrapped in double quotes because they are placed into
            // the command line built below.
            wmiProps.setProperty("userName", "\"" + user + "\"");
            wmiProps.setProperty("password", "\"" + pass + "\"");
            String os = "Windows 7";
            // The remote command tool is expected in the classes folder under the working
            // directory.
            String remCom_directory_path = System.getProperty("user.dir") + File.separator + "classes";
            boolean status = false;
            String outputString = "";
            // The command has the form <dir>\RemCom.exe \\<ip> /user:"<user>" /pwd:"<pass>"
            // "netstat -ano".
            String command = remCom_directory_path + "\\RemCom.exe \\\\" + wmiProps.getProperty("targetAddress") + " /user:" + wmiProps.getProperty("userName") + " /pwd:" + wmiProps.getProperty("password") + " \"" + "netstat -ano " + "\"";

            try {
                // The protocol class is chosen for Windows 7 whatever device type was passed in.
                PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);
                AMLog.logDiscoveryInfo("pdcifc==>" + pdcifc.toString());
                pdcifc.initialize(wmiProps);
                Hashtable listOfvbs = new Hashtable();
                // Two scripts are requested in one call. The output of process.vbs becomes
                // pscommand; the CONF_OS_NAME line of conf-os-info.vbs gives the Windows version.
                // Both come back as Vectors under the same keys.
                listOfvbs.put("process.vbs", new Vector());
                listOfvbs.put("conf-os-info.vbs", new Vector());
                Hashtable outhash = pdcifc.doAndGetResult(wmiProps, listOfvbs);
                AMLog.logNetstatPsInfo("(WMI) PSCOMMAND for ip::" + ipAddress + " ==>" + outhash);
                String err = (String) outhash.get("ErrorMsg");
                // A null ErrorMsg means the scripts ran with these credentials; only then is
                // netstat attempted.
                if (err == null) {
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==> No ErrorMsg " + "Credential_ID:" + credId + "(" + credName + ")");
                    // Run netstat remotely and poll until it succeeds or three minutes pass
                    Date d0 = new java.util.Date();
                    RunCmd run_command = new RunCmd(command);
                    run_command.start();
                    while (run_command.isAlive()) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Date d1 = new java.util.Date();
                        status = run_command.result;
                        if (status) {
                            AMLog.logDiscoveryInfo("ipAddress:" + ipAddress + "Status is true...");
                            break;
                        }
                        if (d1.getTime() > d0.getTime() + REMCOM_TIMEOUT) {
                            AMLog.logDiscoveryInfo("ipAddress:" + ipAddress + " Timeout while netstat of WMI>>");
                            run_command.stopCommand();
                            break;
                        }
                    }
                    // Without success only stdout and stderr are logged and the netstat text stays
                    // empty, but the credential can still pass below.
                    if (status) {
                        outputString = run_command.stdout.toString();
                        AMLog.logNetstatPsInfo("(WMI) Netstat for ip::" + ipAddress + " ==>" + outputString);
                    } else {
                        String errMsg = run_command.stdout.toString() + " \n **ErrorMsg: " + run_command.stderr.toString();
                        AMLog.logNetstatPsInfo("(WMI) Netstat for ip::" + ipAddress + " ==>**" + errMsg);
                    }
                    String conf = outhash.get("conf-os-info.vbs").toString();
                    // The credential passes only when the OS script returned lines;
                    // Vector.toString of an empty Vector is "[]". An empty result with no error
                    // leaves toReturnProps empty, which the caller reads as not passed.
                    if (conf != null && !conf.equals("[]")) {
                        String osVersion = getWindowsVersion("Windows 7", "WMI", (Vector) outhash.get("conf-os-info.vbs"));
                        props.put("isWMIPassed", "true");
                        props.setProperty("credentialID", credId);
                        props.put("type", osVersion);
                        props.put("netstat", outputString);
                        props.put("pscommand", outhash.get("process.vbs"));
                        props.setProperty("typeForListeners", "WMI");
                        toReturnProps = props;
                        // The credential's own properties are merged in after the results, and os
                        // is set again afterwards so that the detected version wins over the os
                        // value the credential carried.
                        toReturnProps.putAll(wmiCredProps);
                        toReturnProps.setProperty("os", osVersion);
                        AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==> " + props.get("isWMIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                    }
                } else {
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==>" + err + "Credential_ID:" + credId + "(" + credName + ")");
                    toReturnProps.put("isWMIPassed", "false");
                    toReturnProps.put("type", "Node");
                }
            } catch (Exception e) {
                AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check WMI Cred==> Exception Occured Credential_ID:" + credId);
                toReturnProps.put("isWMIPassed", "false");
                toReturnProps.put("type", "Node");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toReturnProps;
    }

    public Properties checkCLICredentials(Properties argProp) {
        // Telnet and SSH credentials are tried in list order. Each gets the target IP and device
        // type set on it first, and the first one with isCLIPassed "true" ends the search. An
        // empty list returns empty properties.
        Properties toReturnProps = new Properties();
        Properties props = new Properties();
        String credListStr = argProp.getProperty("credListStr");
        String ipAddress = argProp.getProperty("ipAddress");
        String deviceType = argProp.getProperty("deviceType");
        List<Properties> cliList = getCLICredentials(credListStr);
        if (cliList.isEmpty()) {
            AMLog.logDiscoveryInfo("CLI credentials not available in " + credListStr);
            return toReturnProps;
        }
        for (Properties p : cliList) {
            p.setProperty("ipAddress", ipAddress);
            p.setProperty("deviceType", deviceType);
            try {
                toReturnProps = checkCLICredentials(argProp, p);
                if (Boolean.valueOf(toReturnProps.getProperty("isCLIPassed"))) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturnProps;
    }

    public Properties checkCLICredentials(Properties argProp, Properties cliCredProps) {

        AMLog.logDiscoveryInfo("argProps for CLI:" + argProp);
        Properties toReturnProps = new Properties();
        // props is the caller's credential object itself, so the results written below also appear
        // in that object.
        Properties props = cliCredProps;
        String actualOS = null;
        try {
            String ipAddress = argProp.getProperty("ipAddress");
            String credType = cliCredProps.getProperty("MODE");
            String credId = cliCredProps.get("CREDENTIALID") != null ? cliCredProps.getProperty("CREDENTIALID") : "-1";
            String credName = cliCredProps.get("CREDENTIALNAME") != null ? cliCredProps.getProperty("CREDENTIALNAME") : "noCMCLI";
            Hashtable cmds = new Hashtable();
            // Only this command is passed. The authentication result must also carry netstat and
            // pscommand Vectors, which are read below.
            cmds.put("sudo uname -s", new Vector());
            JSONObject portsDetails = (JSONObject) argProp.get("portsMap");
            String deviceType = argProp.getProperty("deviceType");
            // loadProperties supplies the mode, prompts and command sets. Merging them into the
            // credential means its MODE is replaced by the one derived from CREDENTIALTYPE.
            Properties resProps = loadProperties(cliCredProps);
            props.putAll(resProps);
            String mode = props.getProperty("MODE");
            // portsMap maps a mode to its candidate ports: {"SSH":"22,2222"} gives ["22","2222"]
            // for mode SSH. A mode with no entry gives null, the loop throws, and the result is
            // isCLIPassed "false".
            Map<String, ArrayList> portsMap = storePortsInMapAndGetMap(portsDetails);
            ArrayList<String> portsForMode = portsMap.get(mode);
            for (String port : portsForMode) {
                // Reset for each port. When every port fails, the properties of the last failed
                // port are returned.
                toReturnProps = new Properties();
                props.setProperty("TELNETPORT", port);
                // The protocol class is looked up and initialised again for each port because
                // TELNETPORT and port change.
                PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(deviceType);
                props.setProperty("port", port);
                pdcifc.initialize(props);
                Hashtable authResult = pdcifc.doAndGetResult(props, cmds);
                String result = (String) authResult.get("authentication");
                actualOS = (String) authResult.get("actualOS");
                // A null authentication value throws here, and the catch reports it as a failure.
                if (result.toLowerCase().contains("passed")) {
                    props.setProperty("isCLIPassed", "true");
                    Vector netstat = (Vector) authResult.get("netstat");
                    Vector pscommand = (Vector) authResult.get("pscommand");
                    props.setProperty("netstat", netstat.toString());
                    props.put("pscommand", pscommand);
                    props.setProperty("credentialID", credId);
                    props.setProperty("typeForListeners", "CLI");
                    AMLog.logNetstatPsInfo("(CLI:) Netstat for ip::" + ipAddress + " ==>" + props.getProperty("netstat"));
                    AMLog.logNetstatPsInfo("(CLI:) PSCOMMAND for ip::" + ipAddress + " ==>" + props.get("pscommand"));
                    toReturnProps = props;
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check CLI Cred==>" + toReturnProps.getProperty("isCLIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                    break;
                } else if (result.toLowerCase().contains("failed") && actualOS != null) {
                    props.setProperty("isCLIPassed", "true");
                    props.setProperty("credentialID", credId);
                    props.setProperty("typeForListeners", "CLI");
                    props.setProperty("type", actualOS);
                    props.setProperty("os", actualOS);
                    Vector netstat = (Vector) authResult.get("netstat");
                    Vector pscommand = (Vector) authResult.get("pscommand");
                    props.setProperty("netstat", netstat.toString());
                    props.put("pscommand", pscommand);
                    AMLog.logNetstatPsInfo("(CLI: ) Netstat for ip::" + ipAddress + " ==>" + props.getProperty("netstat"));
                    AMLog.logNetstatPsInfo("(CLI: ) PSCOMMAND for ip::" + ipAddress + " ==>" + props.get("pscommand"));
                    if (actualOS.contains("Darwin")) {
                        props.setProperty("type", "Mac OS");
                        props.setProperty("os", "Mac OS");
                    }
                    toReturnProps = props;
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check CLI Cred==>" + toReturnProps.getProperty("isCLIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                    break;
                } else {
                    toReturnProps.setProperty("isCLIPassed", "false");
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check CLI Cred==>" + toReturnProps.getProperty("isCLIPassed") + " Credential_ID:" + credId + "(" + credName + ")");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toReturnProps.setProperty("isCLIPassed", "false");
        }
        return toReturnProps;
    }

    public List<Properties> getWMICredentials(String credentialListAsString) {
        String credentialIds;
        try {
            // The raw list is normalised by Discovery.toCredentialIdList before it is placed in
            // the IN clause. A NumberFormatException from it yields an empty list.
            credentialIds = Discovery.toCredentialIdList(String.valueOf(credentialListAsString));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new ArrayList<Properties>();
        }
        // The left join returns each credential with its stored values, and only WMI types pass
        // the filter.
        String wmiQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where TYPE='WMI' and CREDENTIALMANAGER.CREDENTIALID in(" + credentialIds + ")";
        List<Properties> wmiList = new ArrayList<Properties>();
        wmiList = getCredentialDetailsAsListOfProperties(wmiQuery);
        return wmiList;
    }

    public List<Properties> getCLICredentials(String credentialListAsString) {
        String credentialIds;
        try {
            credentialIds = Discovery.toCredentialIdList(String.valueOf(credentialListAsString));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new ArrayList<Properties>();
        }
        // Both SSH and TELNET credentials are returned, in the order the database gives them.
        String cliQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where (TYPE='SSH' OR TYPE='TELNET') and CREDENTIALMANAGER.CREDENTIALID in(" + credentialIds + ")";
        List<Properties> cliList = new ArrayList<Properties>();
        cliList = getCredentialDetailsAsListOfProperties(cliQuery);
        return cliList;
    }

    public Properties getDcPropsForApplications(Properties props, String credentialListAsString) {

        // For an application found on a host, tries each credential of the matching type from the
        // discovery's list against the monitor already created (monitorResourceId). The first that
        // authenticates is recorded and connection discovery starts for it. credentialPassed tells
        // the caller whether any credential worked.
        String type = props.getProperty("TYPE");
        String port = props.getProperty("PORT");
        String ipAddress = props.getProperty("IPADDRESS");
        Properties authResult = new Properties();
        Properties dcProps = new Properties();
        dcProps.setProperty("credentialPassed", "false");

        Discovery disc = (Discovery) props.get("discInstance");

        try {
            String typeAsPerCredentialDetails = admUtil.getResourceTypeForPreConf(type);
            boolean isPreConfMon = preConfMap.containsKey(typeAsPerCredentialDetails);
            ArrayList nonDeviceCredentials = getNonDeviceCredentials(typeAsPerCredentialDetails, credentialListAsString);

            long sourceHostResID = Long.parseLong(props.getProperty("resourceID"));
            long discoveryId = Long.parseLong(props.getProperty("discoveryID"));
            long resID = -1L;
            String monitorResourceId = props.getProperty("monitorResourceId");

            if (monitorResourceId != null) {
                resID = Long.parseLong(monitorResourceId);
            }

            // Without a monitor resource ID nothing is tried, and credentialPassed stays "false".
            if (resID == -1L) {
                return dcProps;
            }
            dcProps.put("resID", resID + "");
            dcProps.put("id", resID + "");
            // The caller's properties are merged after resID and id, so a resID or id they carry
            // wins. The port is then copied under three spellings.
            dcProps.putAll(props);
            dcProps.put("CREDENTIALTYPE", type);
            dcProps.put("resourceType", type);
            dcProps.put("Port", props.getProperty("PORT"));
            dcProps.put("port", props.getProperty("PORT"));
            dcProps.put("PORT", props.getProperty("PORT"));
            dcProps.put("typeAsPerCredentialDetails", typeAsPerCredentialDetails);
            dcProps.setProperty("HOST", ipAddress);
            dcProps.setProperty("IPADDRESS", ipAddress);
            dcProps.setProperty("isFromDiscovery", "true");
            dcProps.put("discoveryID", discoveryId);
            dcProps.put("sourceHostResID", sourceHostResID);

            // Each credential's row values are merged into the same dcProps, so a value from an
            // earlier failed credential can remain when the next credential lacks that key.
            for (int i = 0; i < nonDeviceCredentials.size(); i++) {
                Properties detailsOfASingleCredential = (Properties) nonDeviceCredentials.get(i);
                long credentialID = new Long(detailsOfASingleCredential.getProperty("CREDENTIALID", "-1"));
                Properties rowNameVsValue = credUtil.rowNameVsValue(credentialID);
                detailsOfASingleCredential.put("rowNameVsValue", rowNameVsValue);
                String credType = detailsOfASingleCredential.getProperty("CREDENTIALTYPE");
                credType = getResourceTypeAsPerReqFormat(credType);

                dcProps.put("CREDENTIALID", credentialID + "");
                dcProps.put("rowNameVsValue", rowNameVsValue);
                dcProps.putAll(rowNameVsValue);
                if (isPreConfMon) {
                    // Preconfigured types take name, display name and class from
                    // getDCPropsForPreConfMoniter. The others take their class from the type's
                    // DCClass in ConfMonitorConfiguration.
                    dcProps.putAll(getDCPropsForPreConfMoniter(dcProps));
                    String dcClassName = dcProps.getProperty("dcClassName");
                    AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();

                    authResult = dcClass.CheckAuthentication(dcProps);
                    AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " preConf:: authResult ::" + authResult);
                    String result = authResult.getProperty("authentication");

                    if ("passed".equalsIgnoreCase(result)) {
                        boolean isInstanceOfApplicationProtocolListener = dcClass instanceof ApplicationProtocolListener;
                        dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
                        updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
                        dcProps.setProperty("credentialPassed", "true");
                        return dcProps;
                    }
                } else {

                    Node node = getNodeObjectFromIP(props.getProperty("IPADDRESS"));
                    dcProps.putAll(getMonitorPropertiesFromNode(node));
                    dcProps.put("isConfMon", "true");
                    Properties confProps = ConfMonitorConfiguration.getInstance().getTypeDescription(type);
                    String dcClassName = confProps.getProperty("DCClass");
                    AMLog.logDiscoveryInfo("dcClass for ipAddress " + ipAddress + " resourceType: " + type + " is: " + dcClassName);

                    CustomDCInf amdc = (CustomDCInf) Class.forName(dcClassName).newInstance();
                    authResult = amdc.CheckAuthentication(dcProps);
                    AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " ConfMon:: authResult ::" + authResult);

                    // An exception in any attempt jumps to the outer catch and ends the whole
                    // loop, leaving credentialPassed "false".
                    if (authResult.getProperty("authentication").equals("passed")) {
                        boolean isInstanceOfApplicationProtocolListener = amdc instanceof ApplicationProtocolListener;
                        dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
                        updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
                        dcProps.setProperty("credentialPassed", "true");
                        return dcProps;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcProps;
    }

    public void updateCredentialAndStartDeepDiscovery(Properties dcProps, Properties authResult, String dcClassName) {
        try {
            dcProps.setProperty("credentialPassed", "true");
            // resID must be a numeric string and discoveryID a Long object in dcProps, as
            // getDcPropsForApplications stores them. Otherwise the parse or cast throws and
            // nothing is recorded.
            int resID = Integer.parseInt(dcProps.getProperty("resID"));
            long credentialID = new Long(dcProps.getProperty("CREDENTIALID", "-1"));
            long discoveryId = (long) dcProps.get("discoveryID");
            // The credential is linked to the resource before connection details are sought, so
            // the link stays even if that later step fails.
            credUtil.addToCredentialToResourceMap(credentialID, resID);
            ArrayList rID = new ArrayList();
            rID.add(resID);

            boolean isInstanceOfApplicationProtocolListener;
            AMLog.logDiscoveryInfo("update credential >>Id" + credentialID + "of type " + dcProps.getProperty("typeAsPerCredentialDetails") + " for resource >>" + resID);
            isInstanceOfApplicationProtocolListener = (boolean) dcProps.get("isInstanceOfApplicationProtocolListener");

            // Connection details come from DeepDiscoveryProps when the authentication result has
            // them, with JDBCConnectionUrl taking precedence over JDBCConnectionDetails. Otherwise
            // a data collection class that implements ApplicationProtocolListener is asked
            // directly.
            if (authResult.containsKey("DeepDiscoveryProps") || isInstanceOfApplicationProtocolListener) {
                Map<String, Map<String, List<Map<String, String>>>> connDetails = null;
                if (authResult.containsKey("DeepDiscoveryProps")) {

                    Properties deepDisc = (Properties) authResult.get("DeepDiscoveryProps");
                    dcProps.put("DeepDiscoveryProps", deepDisc);
                    if (deepDisc.containsKey("JDBCConnectionUrl")) {
                        connDetails = getJDBCConnectionDetailsFromUrl(dcProps);
                    } else if (deepDisc.containsKey("JDBCConnectionDetails")) {
                        connDetails = getJDBCConnectionDetailsAsRequiredFormat(dcProps);
                    }
                } else if (isInstanceOfApplicationProtocolListener) {

                    boolean isConfMon = Boolean.valueOf(dcProps.getProperty("isConfMon", "false"));
                    try {
                        if (isConfMon) {
                            // A new instance of the class is made for the call and cast by the
                            // isConfMon flag to the matching interface.
                            CustomDCInf dcClass = (CustomDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        } else {
                            AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " connection details received from datacollector:" + connDetails);
                // Only a non-empty result is handed to addToADMDiscoveryInfo, together with the
                // source host resource, IP, port, type, app ID and discovery ID.
                if (connDetails != null && !connDetails.isEmpty()) {
                    Map argsMap = new HashMap();
                    argsMap.put("connections", connDetails);
                    argsMap.put("sourceHostResourceId", dcProps.get("sourceHostResID"));
                    argsMap.put("sourceIp", dcProps.getProperty("IPADDRESS"));
                    argsMap.put("sourcePort", dcProps.getProperty("PORT"));
                    argsMap.put("sourceType", dcProps.getProperty("CREDENTIALTYPE"));
                    argsMap.put("sourceAppId", resID);
                    argsMap.put("discoveryID", discoveryId);
                    synctable.addToADMDiscoveryInfo(argsMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Properties getDCPropsForPreConfMoniter(Properties propstoGetPreConfMonDcProps) {
        // resID must be stored as a String, since it is cast before it is parsed. The class name
        // comes from credUtil.populateClassMap for the preconfigured type; an unknown type throws
        // and an empty set is returned.
        Properties credProps = new Properties();
        try {
            String type = propstoGetPreConfMonDcProps.getProperty("CREDENTIALTYPE");
            int resID = Integer.parseInt((String) propstoGetPreConfMonDcProps.get("resID"));
            String resName = "";
            String dispName = "";
            String pretype = admUtil.getResourceTypeForPreConf(type);
            String dcClassName = credUtil.populateClassMap().get(pretype).toString();
            Properties nameProps = getResNameAndDispName(resID);
            if (nameProps.get("DISPLAYNAME") != null) {
                dispName = nameProps.get("DISPLAYNAME").toString();
            }
            if (nameProps.get("RESOURCENAME") != null) {
                resName = nameProps.get("RESOURCENAME").toString();
            }
            credProps.put("dcClassName", dcClassName);
            credProps.put("id", resID);
            // authEnabled false and a poll interval of 300 are fixed for the check.
            credProps.put("authEnabled", "false");
            credProps.put("pollinterval", "300");
            credProps.put("displayname", dispName);
            credProps.put("displayName", dispName);
            credProps.put("DISPLAYNAME", dispName);
            credProps.put("givenhost", resName);
            credProps.put("name", resName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return credProps;
    }

    public ArrayList getNonDeviceCredentials(String type, String credentialListAsString) {        
        ArrayList nonDeviceCredentials = new ArrayList();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            List<Long> credentialIds = new ArrayList<Long>();
            StringBuilder placeholders = new StringBuilder();
            // For "5, 7" the query gets "?,?"; the type is bound at index 1 and the IDs 5 and 7 at
            // 2 and 3. A non-numeric entry throws before the query runs and gives an empty list.
            for (String credentialId : credentialListAsString.split(",")) {
                credentialIds.add(Long.parseLong(credentialId.trim()));
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
            }
            String nonDeviceCredentialQuery = "select CM.CREDENTIALID, NAME, TYPE, CREDENTIALVALUES from CREDENTIALMANAGER CM left join CREDENTIALDETAILS CD on " +
                                               "CM.CREDENTIALID=CD.CREDENTIALID where type in (?) and CM.CREDENTIALID in (" + placeholders + ")";
            AMLog.logDiscoveryInfo("Getting nonDeviceCredentials query::" + nonDeviceCredentialQuery + " type::" + type + " credentialIds::" + credentialIds);
            ps = AMConnectionPool.getPreparedStatement(nonDeviceCredentialQuery);
            ps.setString(1, type);
            for (int i = 0; i < credentialIds.size(); i++) {
                ps.setLong(i + 2, credentialIds.get(i));
            }
            rs = ps.executeQuery();
            addCredentialDetails(rs, nonDeviceCredentials);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return nonDeviceCredentials;
    }

    public Properties getResNameAndDispName(long resID) {
        ResultSet rs = null;
        Properties props = new Properties();
        try {
            // An unknown resource gives empty properties.
            String query = "select RESOURCENAME,DISPLAYNAME from AM_ManagedObject where RESOURCEID=" + resID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                props.put("RESOURCENAME", rs.getString("RESOURCENAME"));
                props.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    public String getResourceTypeForDeviceName(String deviceName) {
        String query = ""; String type= ""; ResultSet rs=null; PreparedStatement ps=null;
        try{
            // Only types in the 'SYS' resource group match, so the result is the device's own host
            // monitor type, or "" if there is none.
            query = "select TYPE from AM_ManagedObject mo join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where RESOURCENAME=? and RESOURCEGROUP ='SYS'";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, deviceName);
            rs = ps.executeQuery();
            if(rs.next()){
                type = rs.getString("TYPE");
            }
        }catch(Exception e){e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return type;
    }
    
    public ArrayList getCredentialDetailsAsListOfProperties(String query) {
        ArrayList credentialListWithProperties = new ArrayList();
        ResultSet rs = null;
        try {
            // The query runs exactly as given, so callers must build it from numeric or normalised
            // values, as getWMICredentials and getCLICredentials do.
            rs = AMConnectionPool.executeQueryStmt(query);
            addCredentialDetails(rs, credentialListWithProperties);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return credentialListWithProperties;
    }

    private void addCredentialDetails(ResultSet rs, ArrayList credentialListWithProperties) throws Exception {
            // Each row must carry NAME, CREDENTIALVALUES, CREDENTIALID and TYPE. The values JSON
            // is decoded by getJSONArrayAsProperties and tagged with name, ID and type. A row
            // whose JSON does not parse throws out of the loop, and rows already added stay in the
            // lists.
            while (rs.next()) {
                String credentialName = rs.getString("NAME");
                Properties credentialProperties = getJSONArrayAsProperties(new JSONArray(rs.getString("CREDENTIALVALUES")));
                String credentialID = rs.getLong("CREDENTIALID") + "";
                credentialProperties.setProperty("CREDENTIALNAME", credentialName);
                credentialProperties.setProperty("CREDENTIALID", credentialID);
                String type = rs.getString("TYPE");
                credentialProperties.setProperty("CREDENTIALTYPE", type);
                // Besides going into the caller's list, each credential is filed by type into this
                // instance's WMI, CLI or SNMP list.
                if ("WMI".equalsIgnoreCase(type)) {
                    wmiCredListWithProperties.add(credentialProperties);
                }
                if ("TELNET".equalsIgnoreCase(type) || "SSH".equalsIgnoreCase(type)) {
                    cliCredListWithProperties.add(credentialProperties);
                }
                if ("SNMP v1v2".equalsIgnoreCase(type) || "SNMP v3".equalsIgnoreCase(type)) {
                    // SNMP credentials are given port 161 here; no stored port is read.
                    credentialProperties.setProperty("PORT", "161");
                    snmpCredListWithProperties.add(credentialProperties);
                }
                credentialListWithProperties.add(credentialProperties);
            }
    }


    public ArrayList getSnmpCredListWithProperties () {
        // Returns only what credential queries already run on this instance have added.
        return snmpCredListWithProperties;
    }

    public Properties getJSONArrayAsProperties(JSONArray credentialValues) {
        // Uses the same row-type rules as getPropertiesFromJSONArray.
        Properties credentialProps = new Properties();
        for (int i = 0; i < credentialValues.length(); i++) {
            try {
                JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
                String rowType = jsonObjectValue.getString("rowType");
                String rowName = "";
                String rowValue = "";
                if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("valueToShow");
                    if ("password".equalsIgnoreCase(rowType)) {
                        rowValue = Coding.convertFromBase(rowValue);
                    }
                }
                if ("checkbox".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked") ? "true" : "false";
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
                credentialProps.setProperty(rowName, rowValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return credentialProps;
    }
    
    public Map<String, ArrayList> storePortsInMapAndGetMap(JSONObject portsList) {
        // Values are split on commas without trimming, so "22, 2222" gives "22" and " 2222". A
        // null JSON throws, and an empty map is returned.
        Map<String, ArrayList> portsMap = new HashMap<String, ArrayList>();
        try {
            Iterator individualPorts = portsList.keys();
            while (individualPorts.hasNext()) {
                String typeName = (String) individualPorts.next();
                Object portsValue = portsList.get(typeName);
                ArrayList portListForType = new ArrayList<String>(Arrays.asList(portsValue.toString().split(",")));
                portsMap.put(typeName, portListForType);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return portsMap;

    }
    
    public boolean addDefaultInterface(String deviceName, String ipAddress, String netMask) {
        // The interface is named "IF-" plus the IP, the name deleteDefaultInterface later removes.
        // The parent network comes from getParentNetwork, and the last column gets the four-letter
        // text NULL, not an SQL null.
        String psForIPAddress = new String("insert into IpAddress  values (?,?,?,?)");
        PreparedStatement ps = null;
        boolean retValue  = true;
        try {
            ps = AMConnectionPool.getPreparedStatement(psForIPAddress);
            try {
                ps.setString(1, "IF-"+ipAddress);
                ps.setString(2, ipAddress);
                ps.setString(3, getParentNetwork(ipAddress, netMask));
                ps.setString(4, "NULL");
                ps.executeUpdate();
            }catch(SQLException sqle){
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress:")+sqle,sqle);
                retValue = false;
            } finally {
                try {
                if (ps != null) {
                    ps.close();
                }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception x) {
            x.printStackTrace();
        }       
        return retValue;        
    }
    
    public String getParentNetwork(String ipAddress, String netmask){
        String[] ipBits=ipAddress.split("\\.");
        String[] netmaskBits=netmask.split("\\.");
        int[] parentNetBits=new int[4];
        for (int i=0; i<4; i++) {
            parentNetBits[i] = Integer.parseInt(ipBits[i]) & Integer.parseInt(netmaskBits[i]);
        }
        return parentNetBits[0]+"."+parentNetBits[1]+"."+parentNetBits[2]+"."+parentNetBits[3];
    }

    public Properties getDcProps(Node addedNode, String deviceName){
        Properties dcProps = new Properties();
        String displayName = addedNode.getDisplayName();
        // Only the node's display name is taken; the overload below builds the properties.
        return getDcProps(displayName, deviceName);    
    }

    public Properties getDcProps(String displayName, String deviceName){
        // The display and host names are set under each key spelling, and the data collection
        // class is fixed to the host collector.
        Properties dcProps = new Properties();
        dcProps.setProperty("DISPLAYNAME", displayName);
        dcProps.setProperty("displayname", displayName);
        dcProps.setProperty("displayName", displayName);
        dcProps.setProperty("HOST", deviceName);
        dcProps.setProperty("name", deviceName);
        dcProps.setProperty("givenhost", deviceName);
        dcProps.setProperty("dcClassName", "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection");
        return dcProps;
    }

    public Properties getPropertiesAsRequiredForHostDataCollection(Node node, long resourceID) {
        // Builds SNMP data collection properties from the node. The version defaults to v2 and the
        // community to public. v3 uses the user name and context name instead and stores the
        // version as "V3". A node with no snmpport makes setProperty throw NullPointerException.
        Properties nodeProperties = node.getProperties();
        Properties dcProps = new Properties();
        String name = nodeProperties.getProperty("name");
        String type = nodeProperties.getProperty("type");
        String displayName = nodeProperties.getProperty("displayName", name);
        dcProps.setProperty("name", name);
        dcProps.setProperty("DISPLAYNAME", displayName);
        String snmpVersion = nodeProperties.getProperty("version", "v2");
        dcProps.setProperty("id", resourceID + "");
        dcProps.setProperty("MODE", "SNMP");
        dcProps.setProperty("SNMPVERSION", snmpVersion);
        dcProps.setProperty("SNMPPORT", nodeProperties.getProperty("snmpport"));
        dcProps.setProperty("os", type);
        if (!"v3".equalsIgnoreCase(snmpVersion)) {
            dcProps.setProperty("SNMPCOMMUNITY", nodeProperties.getProperty("community", "public"));
        } else {
            dcProps.setProperty("SNMPVERSION", "V3");
            dcProps.setProperty("SNMPUserName", nodeProperties.getProperty("userName"));
            dcProps.setProperty("contextName", nodeProperties.getProperty("contextName"));
            dcProps.putAll(dcProps);
        }
        return dcProps;
    }

    public String getMessageForThisDiscoveryID(String discoveryID){
        String msg = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "select SCANSUMMARY from discoveryscandetails where discoveryid=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // The ID is trimmed before parsing, so " 42" works, while a non-number gives "".
            ps.setLong(1, Long.parseLong(discoveryID.trim()));
            rs = ps.executeQuery();
            if(rs.next()){
                msg = rs.getString("SCANSUMMARY");
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Get discoveryName for discoveryId
     */
    public String getDiscoveryNameForDiscId(String discoveryId){
        String discoveryName = ""; String query=null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            query = "select DISCOVERYNAME from DISCOVERYINFO where DISCOVERYID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(discoveryId.trim()));
            rs = ps.executeQuery();
            if(rs.next()){
                discoveryName = rs.getString("DISCOVERYNAME");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return discoveryName;
    }

    
    public Map getDiscoveredDevicesDetailsFromDB(String discoveryId){
        Map toReturn = new HashMap();
        Map<String,List> esxVsVMMap ;
        Map<String, String> vmVsParentMap;
        List esxDetailsList=null; esxVsVMMap = new HashMap<String,List>(); vmVsParentMap=new HashMap();
        
        Map<String,List> devicesMap = new HashMap<String,List>(); List<String> servicesList = new ArrayList<String>();
        Set devicesSet = new HashSet();
        String query=null;
        ResultSet rs = null;
        String discoveryName = "";String discoveryType = "";String discoveryCateg = "";
        int count = 0;int devsAdded=0;
        Map<String,String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryId));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");
        JSONObject discDetJson;
        try {
            discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            // A virtual discovery builds ESX host → VM → services maps. Every other type builds IP
            // → [image path, device name, services...].
            if("virtual".equalsIgnoreCase(discoveryType)){
                Map<String,List<String>> parentVsChild = new HashMap<String,List<String>>();
                List<String> childList ;
                String esxImgPath = Constants.getImagesForServers("'VIR'").getProperty("VMWare ESX/ESXi");
                Map<String, List> esxVmServicesMap = new HashMap();
                
                try{
                if(DBQueryUtil.isMssql()){
                    // Both dialects run the same query; only ISNULL and COALESCE differ. Each
                    // device is joined to its services and, through a service's resource ID, to a
                    // discovered VM's IP (CHILDVMS). 'none' stands for a join that found nothing.
                    query = "select ddi.IPADDRESS,ISNULL(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,ISNULL(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH from DISCOVEREDDEVICESINFO ddi " +
                            "left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID " +
                            "left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID "+
                            " where ddi.DISCOVERYID="+discoveryId;
                }else{
                    query = "select ddi.IPADDRESS,COALESCE(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,COALESCE(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH from DISCOVEREDDEVICESINFO ddi " +
                            "left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID " +
                            "left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID "+
                            " where ddi.DISCOVERYID="+discoveryId;
                }
                rs=AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    String ipAddress  = rs.getString("IPADDRESS");
                    String childIpAddress = rs.getString("CHILDVMS");
                    String deviceName = rs.getString("DEVICENAME");
                    int resId = rs.getInt("SERVICE_RESID");
                    String serviceName = rs.getString("SERVICENAME");
                    String imagePath = rs.getString("IMAGEPATH");
                    // A row whose service is VirtualMachine, or whose image is the ESX image,
                    // marks an ESX host. Its entry is [image, name, "false", VM map], and any VM
                    // IP found is linked to the host name. Such rows do not go into the device
                    // lists.
                    if("VirtualMachine".equalsIgnoreCase(serviceName)||imagePath.equalsIgnoreCase(esxImgPath)){
                        esxDetailsList = new ArrayList();
                        esxDetailsList.add(imagePath);
                        esxDetailsList.add(deviceName);
                        esxDetailsList.add("false");
                        Map<String, List<String>> vmVsServicesMap = new HashMap<String, List<String>>();
                        esxDetailsList.add(vmVsServicesMap);
                        // The host's entry is recreated for each of its rows. The VM links are
                        // kept in vmVsParentMap and attached only afterwards, so recreating the
                        // entry loses none of them.
                        esxVsVMMap.put(deviceName, esxDetailsList);
                        if (!"none".equalsIgnoreCase(childIpAddress)) {
                            vmVsParentMap.put(childIpAddress, deviceName);
                            // devsAdded counts VM rows linked to a host.
                            devsAdded = devsAdded+1;
                        }
                        continue;
                    }
                    // Other rows are grouped by IP. The first row creates [image, device name],
                    // and every row adds its service unless the service is 'none'.
                    if(parentVsChild.get(ipAddress)!=null){
                        childList = parentVsChild.get(ipAddress);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                    }else{
                        childList = new ArrayList<String>();
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                        parentVsChild.put(ipAddress, childList);
                    }
                }
                AMLog.logDiscoveryInfo("VCenter Discovery esxVsVMMap "+esxVsVMMap);
                AMLog.logDiscoveryInfo("VCenter Discovery vmVsParentMap "+vmVsParentMap);
                AMLog.logDiscoveryInfo("VCenter Discovery devicesMap "+parentVsChild);
                
                // Each VM IP's service list goes into the map at index 3 of its host's entry. The
                // result replaces devicesMap, so ESX host names become the top-level keys.
                esxVsVMMap= getEsxVmServicesMap(vmVsParentMap, esxVsVMMap ,parentVsChild);
                devicesMap = esxVsVMMap;
                
                }catch(Exception e){
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    rs = null;
                }
            }
            else{
                try{
                List<String> childList;
                if(DBQueryUtil.isMssql()){
                    // Devices whose name is still 'none' are left out.
                    query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,ISNULL(s.SERVICENAME,'none') as SERVICENAME from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID="+discoveryId;
                }else{
                    query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,COALESCE(s.SERVICENAME,'none') as SERVICENAME from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID="+discoveryId;
                }
                rs=AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    String deviceName = rs.getString("DEVICENAME");
                    String imagePath = rs.getString("IMAGEPATH");
                    String ipAddress  = rs.getString("IPADDRESS");
                    String serviceName = rs.getString("SERVICENAME");
                    int resId = rs.getInt("RESOURCEID");
                    if(devicesMap.get(ipAddress)!=null){
                        childList = devicesMap.get(ipAddress);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                    }else{
                        childList = new ArrayList<String>();
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                        devicesMap.put(ipAddress, childList);
                    }
                }
                // For non-virtual discoveries devsAdded is the number of distinct IPs.
                devsAdded= devicesMap.size();
                AMLog.logDiscoveryInfo("DiscoveryUtil :: discoveredDeviecsMapppp:::"+devicesMap);
                AMLog.logDiscoveryInfo("DiscoveryUtil :: ServicesList::"+servicesList);
                    
                } catch(Exception e){
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            
            } catch (JSONException e) {
                e.printStackTrace();
            }
        try{
            if(!devicesMap.isEmpty()){
                // Counts services per name over named devices, leaving out VirtualMachine rows.
                // applicationCount is the sum: MySQL 2 and Apache 3 give servicesList [MySQL,
                // Apache] and 5.
                query = "select SERVICENAME,COUNT(*) as count from DISCOVEREDSERVICESINFO services " +
                    "join DISCOVEREDDEVICESINFO devices on devices.IPADDRESS=services.IPADDRESS and devices.DISCOVERYID=services.DISCOVERYID " +
                    "where services.DISCOVERYID="+discoveryId+" and devices.DEVICENAME!='none' and services.SERVICENAME!='VirtualMachine' group by SERVICENAME";
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    servicesList.add(rs.getString("SERVICENAME"));
                    count += rs.getInt("count");
                }
                AMLog.logDiscoveryInfo("Services Count:"+count+" for discovery :"+discoveryId);
            }
        }catch(Exception e){e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        toReturn.put("devicesMap", devicesMap);
        toReturn.put("servicesList", servicesList);
        toReturn.put("applicationCount", count);
        toReturn.put("discoveryName", discoveryName);
        toReturn.put("discoveryType", discoveryType);
        toReturn.put("discoveryCateg", discoveryCateg);
        toReturn.put("devsAdded", devsAdded);
        return toReturn;
    }
    
    public void setSchedulersForDiscoveryId(Map<Long, List<Scheduler>> scheduleMap){
        // schedulerMap is static, so this. reaches the shared map. A list for an ID already
        // present is replaced without its old schedulers being stopped.
        this.schedulerMap.putAll(scheduleMap);
        AMLog.logDiscoveryInfo("Scheduler Map in DiscoveryUtil:"+this.schedulerMap);
    }

	public void stopSchedulers(long discoveryID){
		// Each scheduler is stopped inside its own try, so one failing stopThis does not leave the
		// rest running. The entry is removed afterwards.
		if(schedulerMap.containsKey(discoveryID)){
			List<Scheduler> schedulerList=schedulerMap.get(discoveryID);
			try{
				int schedulerListSize=schedulerList.size();
				AMLog.logDiscoveryInfo("Scheduler size:"+schedulerListSize+" DiscoveryId:"+discoveryID+" SchedulerMap is: "+schedulerMap);
				for(int ii=0;ii<schedulerListSize;ii++){
					Scheduler scheduler=schedulerList.get(ii);
					AMLog.logDiscoveryInfo("Running Scheduler for this discoveryId "+discoveryID+" is: "+scheduler);
					try {
						scheduler.stopThis();
						AMLog.logDiscoveryInfo("Scheduler stopped for this discoveryId "+discoveryID+ " SchedulerMap is: "+schedulerMap );
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				schedulerMap.remove(discoveryID);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clearSchedulersForDiscoveryId(long discoveryID){
		AMLog.logDiscoveryInfo("schedulerMap (in clearSchedulersForDiscoveryId) for this discoveryId "+discoveryID+"  is:"+schedulerMap);
		// Only removes the entry. The schedulers keep running unless stopSchedulers was called.
		if(schedulerMap.containsKey(discoveryID)){
			schedulerMap.remove(discoveryID);
			AMLog.logDiscoveryInfo("Scheduler removed for this discoveryId "+discoveryID+" schedulerMap is:"+schedulerMap);
		}
	}

	/**
	 * Builds the table headers, rows and per-device display details for the discovered devices table view.
	 * */
	public Map getElementsForTableView(Map argMap){
		// Two layouts are built. Non-virtual discoveries get one row per device; virtual ones get
		// a header row per ESX host followed by rows for its VMs. Each row has "YES" or "--" per
		// service column in servicesList order, and imgMap holds image, service count, colspan and
		// new-device flag per device name. noOfAddedDevices is "" in both layouts.
		Map toReturn=new HashMap();
		Map<String,List<String>> discoveredDevicesMap=new HashMap();
		if(!"virtual".equalsIgnoreCase((String)argMap.get("discoveryType"))){
			List<String> servicesList=(List<String>)argMap.get("servicesList");
			String devsAdded = "";	
			// Devices are ordered by the SortDiscoveredDevices comparator, which is built over the
			// same map it sorts.
			SortDiscoveredDevices sortedDevices=new SortDiscoveredDevices((Map<String,List<String>>)argMap.get("discoveredDevicesMap")); //No I18N
			TreeMap<String,List<String>> sorted_map = new TreeMap(sortedDevices);
			sorted_map.putAll((Map<String,List<String>>)argMap.get("discoveredDevicesMap")); //No I18N
			discoveredDevicesMap=sorted_map;
			LinkedHashMap masterMap=new LinkedHashMap<String,List<String>>();
			Map<String,Map<String,String>> devDetailsMap=new HashMap<String,Map<String,String>>();
			Map<String,String> detailsMap=new HashMap<String,String>();//No I18N
			List<String> innerKeytoAddress=new ArrayList<String>();
			List<String> tableHeaders=new ArrayList<String>();
			List<String> columnElements=new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			if(servicesList!=null && servicesList.size()>0){
				for(int j=0;j<servicesList.size();j++){
					// An empty service name becomes the localised "configured" header.
					String header=servicesList.get(j).length()>0?servicesList.get(j):FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}
			String key="";
			List<String> deviceServicesList=null;
			AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
			if(discoveredDevicesMap!=null && discoveredDevicesMap.size()>0){
				for (Map.Entry<String,List<String>> entry : discoveredDevicesMap.entrySet()) {
					columnElements=new ArrayList<String>();                                        
					String imgPath=null,devName=null,isNew=null;
					String servicesCount=null;
					detailsMap=new HashMap<String,String>();
					key=entry.getKey();
					deviceServicesList=entry.getValue();                                                
					int size=0;
					// Each device list has the image path at index 0 and the device name at index
					// 1. When the view is not opened from the UI icon, index 2 is a new-device
					// flag and services follow it. From the icon view, services start at index 2.
					imgPath=deviceServicesList.get(0);
					devName=deviceServicesList.get(1);
					size=deviceServicesList.size()-2;
					detailsMap.put("isNew","none");
					// For example ["img","host1","true","MySQL","Apache"] from a rediscovery
					// outside the icon view gives size 5 - 2 - 1 = 2 and isNew "inline". From the
					// icon view the same list counts 3.
					if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && !"discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){       //No I18N
						isNew=deviceServicesList.get(2);
						size = size-1;
						if("true".equalsIgnoreCase(isNew)){
							detailsMap.put("isNew","inline");                                                                        
						}
					}else if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && "discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){           //No I18N
						size = size-1;
					}
					servicesCount=size>0?size+"":"0";
					if(servicesList!=null && servicesList.size()>0){
						for(int j=0;j<servicesList.size();j++){
							// A column is YES when the trimmed service name appears anywhere in
							// the device's list.
							if(deviceServicesList.contains(servicesList.get(j).trim())){
								columnElements.add("YES");                                                                
							}else{
								columnElements.add("--"); //No I18N
							}
						}
						// Rows are keyed by device name, so two devices with the same name share
						// one row.
						masterMap.put(devName, columnElements);
					}else{
						columnElements.add("--");                                                        
						masterMap.put(devName, columnElements);
					}
					detailsMap.put("imgPath", imgPath);
					detailsMap.put("servicesCount",servicesCount+""); 
					detailsMap.put("colspan","0");
					devDetailsMap.put(devName, detailsMap);
				}
			}
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("tableElements",masterMap);
			toReturn.put("noOfAddedDevices", devsAdded);
			toReturn.put("imgMap", devDetailsMap);
		}else{
			Map<String,List> esxVMMap=new HashMap();
			esxVMMap=(Map<String,List>)argMap.get("discoveredDevicesMap");
			List<String> servicesList=(List<String>)argMap.get("servicesList");
			String devsAdded = "";
			List<String> tableHeaders=new ArrayList<String>();
			List<String> columnElements=new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			if(servicesList!=null && servicesList.size()>0){
				for(int j=0;j<servicesList.size();j++){
					String header=servicesList.get(j).length()>0?servicesList.get(j):FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}		    
			AMLog.logDiscoveryInfo("esxVMMap==>>"+esxVMMap);
			LinkedHashMap masterMap=new LinkedHashMap<String,List<String>>();		    
			List<String> innerKeytoAddress=new ArrayList<String>();
			Map<String,Map<String,String>> devDetailsMap=new HashMap<String,Map<String,String>>();			    
			for (Map.Entry<String,List> esxEntry:esxVMMap.entrySet()) {
				columnElements=new ArrayList<String>();
				String esxName=esxEntry.getKey();
				List esxDetails=esxEntry.getValue();
				String esxImgPath=(String)esxDetails.get(0);
				String deviceName=(String)esxDetails.get(1);
				String isNewEsxHost =(String)esxDetails.get(2);
				Map<String,String> detailsMap=new HashMap<String,String>();			
				detailsMap.put("isNew","none");//No I18N
				detailsMap.put("imgPath", esxImgPath);
				detailsMap.put("colspan","2");//No I18N
				detailsMap.put("type", "esx");//No I18N
				// The ESX row gets colspan 2, type esx and an empty column list. Its isNew comes
				// from index 2 of the host entry.
				if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && !"discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){//No I18N
					if("true".equalsIgnoreCase(isNewEsxHost)){
						detailsMap.put("isNew","inline");//No I18N
					}
				}
				devDetailsMap.put(deviceName, detailsMap);
				masterMap.put(deviceName, columnElements);
				
				// Index 3 of the host entry is the VM map filled by getEsxVmServicesMap. Each VM
				// is then laid out like a physical device, with type vm.
				discoveredDevicesMap=(Map<String,List<String>>)esxDetails.get(3);
				SortDiscoveredDevices sortedDevices=new SortDiscoveredDevices(discoveredDevicesMap); //No I18N
				TreeMap<String,List<String>> sorted_map = new TreeMap(sortedDevices);
				sorted_map.putAll(discoveredDevicesMap); //No I18N
				discoveredDevicesMap=sorted_map;
				String key="";
				List<String> deviceServicesList=null;
				AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
				if(discoveredDevicesMap!=null && discoveredDevicesMap.size()>0){
					for (Map.Entry<String,List<String>> entry : discoveredDevicesMap.entrySet()) {
						columnElements=new ArrayList<String>();                                        
						String imgPath=null,devName=null,isNew=null;
						String servicesCount=null;
						detailsMap=new HashMap<String,String>();
						key=entry.getKey();
						deviceServicesList=entry.getValue();                                                
						int size=0;
						imgPath=deviceServicesList.get(0);
						devName=deviceServicesList.get(1);
						detailsMap.put("isNew","none");                                                
						size=deviceServicesList.size()-2;
						if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && !"discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){
							isNew=deviceServicesList.get(2);
							size = size - 1;
							if("true".equalsIgnoreCase(isNew)){
								detailsMap.put("isNew","inline");                                                                        
							}
						}else if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && "discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){//No I18N
							size = size - 1;
						}
						servicesCount=size>0?size+"":"0";
						if(servicesList!=null && servicesList.size()>0){
							for(int j=0;j<servicesList.size();j++){
								if(deviceServicesList.contains(servicesList.get(j).trim())){
									columnElements.add("YES");                                                                
								}else{
									columnElements.add("--");
								}
							}
							masterMap.put(devName, columnElements);
						}else{
							columnElements.add("--");                                                        
							masterMap.put(devName, columnElements);
						}
						detailsMap.put("imgPath", imgPath);
						detailsMap.put("colspan","0");//No I18N
						detailsMap.put("type", "vm");//No I18N
						detailsMap.put("servicesCount",servicesCount+""); 
						devDetailsMap.put(devName, detailsMap);
					}
				}                                        
			}
			toReturn.put("tableElements",masterMap);
			toReturn.put("imgMap", devDetailsMap);
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("noOfAddedDevices", devsAdded);
		}
		return toReturn;
	}
	/**
	 * Used to get discovery details based on discoveryID.
	 * 
	 * @param discoveryID
	 * @return A Map<String,String> containing discoveryDetails based on the discoveryID
	 * */
	public Map<String,String> getDetailsForDiscID(long discoveryID){
		// isTriggeredFromAdmin is "true" only when TRIGGEREDFROM equals "Admin Server", ignoring
		// case. A null TRIGGEREDFROM throws and leaves the map empty, as does a missing row.
		Map<String,String> discoveryDetailsMap=new HashMap<String,String>();
		try{
			String discoveryTableQuery="select DISCOVERYNAME, DISCOVERYDETAILS,TRIGGEREDFROM from DISCOVERYINFO where discoveryid="+discoveryID;
			ResultSet discoveryTableResultSet=null;
			try{
				discoveryTableResultSet=AMConnectionPool.executeQueryStmt(discoveryTableQuery);
				if(discoveryTableResultSet.next()){
					String discoveryName=discoveryTableResultSet.getString("DISCOVERYNAME");
					String discoveryDetails=discoveryTableResultSet.getString("DISCOVERYDETAILS");
					boolean isTriggeredFromAdmin=discoveryTableResultSet.getString("TRIGGEREDFROM").equalsIgnoreCase("Admin Server");
					discoveryDetailsMap.put("discoveryName", discoveryName);
					discoveryDetailsMap.put("discoveryDetails", discoveryDetails);
					discoveryDetailsMap.put("isTriggeredFromAdmin", isTriggeredFromAdmin+"");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(discoveryTableResultSet);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return discoveryDetailsMap;
	}
	/**
        * Used to get discovered devices list based on discovery id.
        * 
        * @param discoveryID
        * @return A Map keyed by IP address, each value holding the Status, Resource ID, Device Name and Image Path.
        * */
	public Map<String,Map<String,String>> getDevicesListForDiscoveryId(long discoveryID){
		// Keyed by IP, so a repeated IP keeps the last row read.
		Map<String,Map<String,String>> devDetailsMap=new HashMap<String,Map<String,String>>();
		Map<String,String> devMap=null;
		ResultSet rs=null;
		try{
			String query="select IPADDRESS,RESOURCEID,STATUS,DEVICENAME,IMAGEPATH from DISCOVEREDDEVICESINFO where DISCOVERYID="+discoveryID;
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				devMap=new HashMap<String,String>();
				devMap.put("STATUS", rs.getString("STATUS"));
				devMap.put("RESOURCEID", rs.getString("RESOURCEID"));
				devMap.put("DEVICENAME", rs.getString("DEVICENAME"));
				devMap.put("IMAGEPATH", rs.getString("IMAGEPATH"));
				devDetailsMap.put(rs.getString("IPADDRESS"), devMap);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return devDetailsMap;
	}
	/**
        * Used to insert the discovered devices info rows for the given list of devices during discovery.
        * 
        * @param discoveryID, devicesList
        * */
	public void populateDiscoveredDevicesInfo(long discoveryID,List devicesList){
		// All devices go into one multi-row insert. Each starts with device name, status and image
		// 'none', MODTIME '0' and the distributed start resource ID as a placeholder, which
		// updateDiscoveredDevicesInfo later replaces. An empty list leaves no value rows, and the
		// database error is printed.
		StringBuffer devInfoBuff=new StringBuffer();
		String startResId=EnterpriseUtil.getDistributedStartResourceId();
		devInfoBuff.append("insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values ");
		for(int i=0;i<devicesList.size();i++){
			String devName=(String)devicesList.get(i);
			if(i>0){
				devInfoBuff.append(",");
			}
			devInfoBuff.append("("+discoveryID+",'"+String.valueOf(devName).replace("'","''")+"','none',"+startResId+",'none','none','0')");
		}
		try{
			String devicesInfoQuery=devInfoBuff.toString();
			AMLog.logDiscoveryInfo("insert query :: devicesInfoQuery::"+devicesInfoQuery);
			AMConnectionPool.executeUpdateStmt(devicesInfoQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**		
        * Used to update the discovered devices info with the status about addition of devices and status during discovery.		
        * 		
        * @param properties, passed to the method containing discoveryID, ipAddress, status, resourceID, devName and imgpath if status 		
        * is added.		
        * */		
	public void updateDiscoveredDevicesInfo(Properties props){
		// For status Added, the name, resource ID, image and modification time are written too,
		// and an image path containing "unknown" changes the status to "Added as Unknown". Any
		// other status changes only STATUS. resourceID must parse as a long for every status.
		try{
			String updateQuery="";
			String discoveryID=props.getProperty("discoveryID");
			String ipAddress=props.getProperty("ipAddress");
			String status=props.getProperty("status");
			long resourceID=Long.parseLong(props.getProperty("resourceID"));
			if(status.equalsIgnoreCase("Added")){
				String devName=props.getProperty("devName");
				String imgPath=props.getProperty("imgPath");
				if(imgPath.indexOf("unknown") != -1){
					status="Added as Unknown";
				}	
				updateQuery="update DISCOVEREDDEVICESINFO set DEVICENAME='"+String.valueOf(devName).replace("'","''")+"',RESOURCEID="+resourceID+",STATUS='"+status.replace("'","''")+"',IMAGEPATH='"+imgPath.replace("'","''")+"',MODTIME='"+System.currentTimeMillis()+"' where DISCOVERYID="+discoveryID+" and IPADDRESS='"+String.valueOf(ipAddress).replace("'","''")+"'";
			}else{
				updateQuery="update DISCOVEREDDEVICESINFO set STATUS='"+status.replace("'","''")+"' where DISCOVERYID="+discoveryID+" and IPADDRESS='"+String.valueOf(ipAddress).replace("'","''")+"'";
			}
			AMConnectionPool.executeUpdateStmt(updateQuery);
			AMLog.logDiscoveryInfo("Executed update query ::"+updateQuery);
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Used to populate information regarding discovered services on a device in the table DISCOVEREDSERVICESINFO.
	 * */
	public void populateDiscoveredServicesInfo(Properties props){
		try{
			String insertQuery="";
			String discoveryID=props.getProperty("discoveryID");
			String ipAddress=props.getProperty("ipAddress");
			// Each call inserts one service row, so resourceID must parse as a long.
			long resourceID=Long.parseLong(props.getProperty("resourceID"));
			String serviceName=props.getProperty("serviceName");

			insertQuery="insert into DISCOVEREDSERVICESINFO (DISCOVERYID,IPADDRESS,SERVICE_RESID,SERVICENAME) values("+discoveryID+",'"+String.valueOf(ipAddress).replace("'","''")+"',"+resourceID+",'"+String.valueOf(serviceName).replace("'","''")+"')";

			AMConnectionPool.executeUpdateStmt(insertQuery);			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public String getNetMaskFromDiscoveryID(long discoveryID){
		// Gives "" when the discovery row or its netMask key is missing.
		String netMask="";
		String query="select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid="+discoveryID;
		ResultSet rs=null;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
				netMask=(new JSONObject(rs.getString("DISCOVERYDETAILS"))).getString("netMask");
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return netMask;
	}

	/**
	 * Builds the properties needed to collect host resources for a device.
	 */
	public Properties loadProperties(Properties p) {
		// Commands to collect OS name, network connections and processes
		String sudo_cmds = "echo UNAME_CMD_OP_ST;sudo uname -s;echo UNAME_CMD_OP_END#echo NETSTAT_CMD_OP_ST;sudo netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#echo PS_CMD_OP_ST;sudo ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";
		// Both command sets hold three '#'-separated steps, each bracketed by start and end echo
		// markers such as UNAME_CMD_OP_ST and UNAME_CMD_OP_END. The second set is the first
		// without sudo.
		String non_sudo_cmds = "echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END#echo NETSTAT_CMD_OP_ST;netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#echo PS_CMD_OP_ST;ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";

		Properties props = new Properties();

		String deviceType = p.getProperty("deviceType");
		String ipAddress = p.getProperty("ipAddress");
		String credtype = p.getProperty("CREDENTIALTYPE");
		// The mode follows CREDENTIALTYPE and defaults to TELNET; any MODE the credential already
		// carries is not used.
		String mode = credtype != null ? credtype : "TELNET";
		String credId = p.get("CREDENTIALID") != null ? (String) p.get("CREDENTIALID") : "-1";
		String credName = (String) p.get("CREDENTIALNAME");
		String username = p.getProperty("username", "");

		// With a stored credential the properties start from its row values, and the user name
		// comes from them. Without one they start empty and only the given username is used.
		if (!"-1".equals(credId)) {
			props = credUtil.rowNameVsValue(Long.parseLong(credId));
			username = props.getProperty("username");
		}

		props.setProperty("userName", username);
		props.setProperty("MODE", mode);
		props.setProperty("os", deviceType);
		props.setProperty("pollinterval", "300");
		props.setProperty("targetAddress", ipAddress);
		props.setProperty("resourceType", deviceType);
		props.setProperty("type", deviceType);
		props.setProperty("sudoCmdCheck", "true");
		props.setProperty("sudoCmds", sudo_cmds);
		props.setProperty("nonSudoCmds", non_sudo_cmds);
		props.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
		props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
		props.setProperty("dcXmlName", "conf/application/HostResource.xml");
		props.setProperty("errorMsg", "Data collection yet to start");
		props.setProperty("configured", "true");
		props.setProperty("componentName", "HOST");
		props.setProperty("configClass", "com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
		props.setProperty("applnDiscPort", "-1");
		props.setProperty("storeData", "true");
		props.setProperty("category", "Disk Utilization");
		props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
		props.setProperty("dcDtdName", "conf/application/HostResource.dtd");
		props.setProperty("dcClass", "com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");

		// HostResourceUtil, to get the corresponding host type settings
		String initCmd = HostResourceUtil.getInstance().getInitialCommand(deviceType);
		if (initCmd != null) {
			props.setProperty("initialCommand", initCmd);
		}

		String maxSessions = HostResourceUtil.getInstance().getMaxSessions(deviceType);

		if (maxSessions != null) {
			props.setProperty("maxSessions", maxSessions);
		}

		AMConnectionPool conPool = AMConnectionPool.getInstance();

		String selectLevel = "select VALUE from AM_GLOBALCONFIG where NAME='am.log.config'";
		ResultSet rs = null;
		try {
			rs = conPool.executeQueryStmt(selectLevel);
			if (rs.next()) {
				int logLevel = rs.getInt("VALUE");
				// Any log level other than -1 and 1 turns on debug.
				if (logLevel != -1 && logLevel != 1) { // Detailed logs
					props.setProperty("debug", "true");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// As in getPropertiesAsPerCLIMode, SSH key authentication points at the key file named
		// after the credential and puts the passphrase under password.
		if ("SSH".equalsIgnoreCase(credtype) && props.getProperty("sshPKAuth", "").equalsIgnoreCase("true")) {
			String passphrase = props.getProperty("passphrase", "");

			String privateKeyFileName = NMS_HOME + File.separator + "credentialManager_privateKey_" + credName + ".txt";
			props.setProperty("sshPKAuthChecked", "checked");
			props.setProperty("sshPKFileName", privateKeyFileName.trim());
			props.setProperty("password", passphrase);
		}

		return props;
	}

	public String getWindowsVersion(String selectedOS, String modeOfMonitoring, Vector output) {
		// Only WMI output is examined. The first line starting with CONF_OS_NAME gives the
		// lowercased text after its first colon. The patterns are tried in order and the first
		// match wins; because "Windows(.*)8" comes after 2008, "microsoft windows server 2008"
		// gives Windows 2008. "microsoft windows 10 pro" matches none of the earlier patterns and
		// gives Windows 10.
		String osVersion = null;
		try {
			AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():selectedOS::::" + selectedOS);

			if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
				String tempVar = null;
				for (int i = 0; i < output.size(); i++) {
					String line = (String) output.get(i);
					if (line.startsWith("CONF_OS_NAME")) {
						tempVar = line.substring(line.indexOf(":") + 1);
						tempVar = tempVar.trim().toLowerCase();
						break;
					}
				}

				if (tempVar == null || tempVar.length() == 0) {
					return selectedOS; // No output from WMI, so return actual OS
										// selected
				} else if (Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2000";
				} else if (Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2003";
				} else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows XP";
				} else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows Vista";
				} else if (Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 7";
				} else if (Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2008";
				} else if (Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 8";
				} else if (Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2012";
				} else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows NT";
				} else if (Pattern.compile("Windows(.*)10(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 10";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():osVersion::::" + osVersion);

		// Will return the WMI'ed OS name ONLY if it is present in serverTypes
		// list
		// Otherwise, will return the actual OS selected

		if (osVersion == null) {
			return selectedOS;
		} else {
			// A detected name is returned only if Constants.serverTypes contains it. Otherwise,
			// and when nothing matched, selectedOS is returned.
			if (Constants.serverTypes.indexOf(osVersion) != -1) {
				return osVersion;
			} else {
				return selectedOS;
			}
		}
	}

	/**
	 * Returns the running process details in an array object
	 */
	public String[][] getProcessRunningDetails(Properties props) {
		// Loads the SNMP settings of the credential, sets this host and port, builds a target with
		// initializeSnmpTargetAsPerSNMPVersion and reads the four columns with snmpGetAllList.
		// props must carry a numeric port; it is parsed before the try, so a bad value throws out
		// of this method.
		SnmpTarget snmpTarget = new SnmpTarget();

		String[][] result = null;
		AMLog.logDiscoveryInfo("devProps in getting running processes details(SNMP) " + props);

		// Collect hrSWRunIndex .1.3.6.1.2.1.25.4.2.1.1
		// hrSWRunName .1.3.6.1.2.1.25.4.2.1.2
		// hrSWRunPath .1.3.6.1.2.1.25.4.2.1.4
		// hrSWRunParameters .1.3.6.1.2.1.25.4.2.1.5

		int snmpPort = Integer.parseInt(props.getProperty("port"));

		String credentialID = props.getProperty("credentialID");
		String host = props.getProperty("HOST");
		try {

			Properties credAndDeviceProps = credUtil.getSnmpProps(null, credentialID);
			credAndDeviceProps.setProperty("SNMPPORT", snmpPort + "");
			credAndDeviceProps.setProperty("HOST", host);

			SnmpTarget initialTarget = snmpTarget;
			snmpTarget = initializeSnmpTargetAsPerSNMPVersion(credAndDeviceProps);
			// The first target only serves as a placeholder and is released once the configured
			// target replaces it. The configured target is released in finally.
			initialTarget.releaseResources();
			String[] Oids = new String[] { ".1.3.6.1.2.1.25.4.2.1.1", ".1.3.6.1.2.1.25.4.2.1.2", ".1.3.6.1.2.1.25.4.2.1.4", ".1.3.6.1.2.1.25.4.2.1.5" };

			snmpTarget.setObjectIDList(Oids);
			result = snmpTarget.snmpGetAllList();
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		} finally {
			snmpTarget.releaseResources();
		}
		return result;
	}

	public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties hostProperties) {
		// The port defaults to 161. For v3, principal and context come from SNMPUserName and
		// contextName. Otherwise the global Constants.snmpVersion selects version value 1 for v2c
		// and 0 for anything else, and the community defaults to public. The timeout is read from
		// timeout, then TIMEOUT, and defaults to 5.
		SnmpTarget snmpTarget = new SnmpTarget();
		snmpTarget.setTargetHost(hostProperties.getProperty("HOST"));
		snmpTarget.setTargetPort(Integer.parseInt(hostProperties.getProperty("SNMPPORT", "161")));
		String snmpVersion = hostProperties.getProperty("SNMPVERSION");
		if ("v3".equalsIgnoreCase(snmpVersion)) {
			snmpTarget.setSnmpVersion(3);
			snmpTarget.setPrincipal(hostProperties.getProperty("SNMPUserName"));
			snmpTarget.setContextName(hostProperties.getProperty("contextName"));
		} else {
			snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c") ? 1 : 0);
			snmpTarget.setCommunity(hostProperties.getProperty("SNMPCOMMUNITY", "public"));
		}
		snmpTarget.setCharacterEncoding(Constants.getCharSet());
		String timeOutValue = hostProperties.getProperty("timeout");
		timeOutValue = timeOutValue == null ? hostProperties.getProperty("TIMEOUT") : timeOutValue;
		int timeOut = timeOutValue != null && !timeOutValue.equals("") ? Integer.parseInt(timeOutValue) : 5;
		snmpTarget.setTimeout(timeOut);
		return snmpTarget;
	}

	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsFromUrl(Properties props) {
		// The result has the shape {"CONNECTION_DETAILS":{"JDBC":[one map per URL]}}. Each map
		// holds source IP and port, the normalised database type, destination IP and port, the
		// database if one is given, and the URL's attributes. A URL that cannot be parsed is
		// skipped.
		Map<String, Map<String, List<Map<String, String>>>> valueToReturn = new HashMap<String, Map<String, List<Map<String, String>>>>();
		Map<String, List<Map<String, String>>> conMap = new HashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> listOfConn = new ArrayList<Map<String, String>>();
		try {
			AMLog.logDiscoveryInfo("Inside getConnection details from URL..");
			Properties connectionProps = (Properties) props.get("DeepDiscoveryProps");

			List<String> connectionUrl = (ArrayList<String>) connectionProps.get("JDBCConnectionUrl");

			String host = props.getProperty("IPADDRESS");
			String port = props.getProperty("port");

			for (int i = 0; i < connectionUrl.size(); i++) {
				String url = connectionUrl.get(i);
				try {
					JDBCUrl jdbcUrl = new JDBCUrl(url);
					Map<String, String> jdbcMap = new HashMap<String, String>();

					jdbcMap.put("sourceIp", host);
					jdbcMap.put("sourcePort", port);

					String dbType = getResourceTypeAsPerReqFormat(jdbcUrl.getDatabaseType());
					jdbcMap.put("DB_TYPE", dbType);

					String destIp = jdbcUrl.getHostIp();
					// A localhost URL points at the source host itself, so the source IP becomes
					// the destination.
					if ("localhost".equalsIgnoreCase(jdbcUrl.getHostName().toLowerCase())) {
						destIp = host;
					}
					jdbcMap.put("destinationIp", destIp);
					jdbcMap.put("destinationPort", Integer.toString(jdbcUrl.getPortNumber()));
					if (jdbcUrl.getDatabase() != null) {
						jdbcMap.put("DATABASE", jdbcUrl.getDatabase());
					}
					jdbcMap.putAll(jdbcUrl.getAttributes());
					listOfConn.add(jdbcMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			conMap.put("JDBC", listOfConn);
			valueToReturn.put("CONNECTION_DETAILS", conMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return valueToReturn;
	}

	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsAsRequiredFormat(Properties getConnProps) {
		Map<String, Map<String, List<Map<String, String>>>> valueToReturn = new HashMap<String, Map<String, List<Map<String, String>>>>();
		Map<String, List<Map<String, String>>> conMap = new HashMap<String, List<Map<String, String>>>();
		// The maps in DeepDiscoveryProps are updated in place and wrapped in the same shape that
		// getJDBCConnectionDetailsFromUrl returns. Each destination host name is resolved to an IP
		// by getIp.
		List<Map<String, String>> listOfCon = (ArrayList<Map<String, String>>) ((Properties) getConnProps.get("DeepDiscoveryProps"))
				.get("JDBCConnectionDetails");

		String sIp = getConnProps.getProperty("IPADDRESS");
		String port = getConnProps.getProperty("port");
		for (Map<String, String> con : listOfCon) {
			con.put("sourceIp", sIp);
			con.put("sourcePort", port);
			String destIp = getIp(con.get("destinationIp"));
			String dbType = getResourceTypeAsPerReqFormat(con.get("DB_TYPE"));

			con.put("destinationIp", destIp);
			con.put("DB_TYPE", dbType);
		}
		conMap.put("JDBC", listOfCon);
		valueToReturn.put("CONNECTION_DETAILS", conMap);
		return valueToReturn;
	}

	// method just to convert hostname to ip
	public String getIp(String hostName) {
		// A name that cannot be resolved is returned unchanged.
		String hostIp = "";
		try {
			InetAddress address = InetAddress.getByName(hostName);
			hostIp = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return hostName;
		}
		return hostIp;
	}

	public Properties addMonitorToAPM(String ip, String port, String type, Properties extraProcessDetails) {
		long resourceID = -1l;
		Properties resProps = new Properties();
		try {
			// The type is normalised first, so the same value both chooses the path and is passed
			// on.
			type = admUtil.getResourceTypeForPreConf(type);
			// PreConfMonitors
			boolean isPreConfMon = preConfMap.containsKey(type);
			if (isPreConfMon) {
				resProps = toAddPreConfMonitor(ip, type, port, extraProcessDetails);
			} else {
				resProps = toAddConfMonitorWithNoCred(ip, type, port, extraProcessDetails);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resProps;
	}

	public Properties toAddConfMonitorWithNoCred(String hostName, String credentialType, String port, Properties extraProcessDetails) {

		long resourceID = -1l;
		Properties resProps = new Properties();
		try {

			Properties deviceProperties = new Properties();
			deviceProperties.setProperty("host", hostName);
			deviceProperties.setProperty("montype", credentialType);
			deviceProperties.setProperty("port", port);
			deviceProperties.put("AddedVia", "PortDiscovery");
			// extraProcessDetails is merged last, so its keys override host, montype, port and
			// AddedVia.
			deviceProperties.putAll(extraProcessDetails);

			resProps = addConfMonitor(deviceProperties);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resProps;
	}

	public Properties addConfMonitor(Properties props) {
		long resourceID = -1l;
		Properties toRet = new Properties();
		try {
			// A monitor that NewMonitorUtil.checkIfMonitorAlreadyExists reports is not recreated;
			// its ID is read from EXISTING-RESID in the same props.
			boolean isAlreadyPresent = NewMonitorUtil.checkIfMonitorAlreadyExists(props, props.getProperty("montype"));
			AMLog.logDiscoveryInfo("Received Device properties for adding ConfMonitor:" + "(from " + props.getProperty("AddedVia") + " ) HostName:"
					+ props.getProperty("host") + " monType:" + props.getProperty("montype") + " Port :" + props.getProperty("port") + " isAlreadyPresent :"
					+ isAlreadyPresent);
			if (!isAlreadyPresent) {
				// Create New Monitor
				boolean monitorAdded = false;

				// The creating class is loaded by name and used through the ConfCreateMoInf
				// interface.
				ConfCreateMoInf inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();

				String montype = props.getProperty("montype");
				String host = props.getProperty("host");
				String port = props.getProperty("port");

				// For example host web01, type MySQL and port 3306 give web01_MySQL_3306.
				String displayname = host + "_" + montype + "_" + port;

				props.setProperty("displayname", displayname);
				props.setProperty("dcstarted", "1");
				props.setProperty("dcsuccess", "true");

				resourceID = inf.createMo(props);
				AMLog.logDiscoveryInfo("Resource id of New Conf Monitor " + displayname + " is " + resourceID);
				toRet.setProperty("isAlreadyPresent", "false");
			} else {
				resourceID = Long.parseLong(props.getProperty("EXISTING-RESID"));
				toRet.setProperty("isAlreadyPresent", "true");
			}

			// On any exception before this line, toRet carries no resourceID.
			toRet.setProperty("resourceID", resourceID + "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;

	}

	public ObjectContent[] getObjectContentFromVIWebService(VimPortType vimService, String esx_host_address, String rootFolder, Map vmwareEntityProps,
			boolean isESXAPI) throws InvalidLogin, RemoteException, Exception {
		// A traversal spec built from the entity properties starts at the root folder. For a
		// direct ESX connection the root folder is found by host alone, otherwise by host and
		// rootFolder name. All matching objects' properties come back from one retrieveProperties
		// call.
		TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
		if (isESXAPI) {
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address));
		} else {
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address, rootFolder));
		}
		PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();

		ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
		ObjectContent[] oc = null;
		oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[] { pfSpec });
		return oc;

	}

	public Map getObjectProps(ObjectContent oc) {
		// Property names are prefixed with the lowercased object type, so property vm of a
		// HostSystem becomes hostsystem.vm, the key getVMMOs reads.
		Map objectProps = new HashMap();
		DynamicProperty[] propSet = oc.getPropSet();
		int len = propSet.length;
		String objectType = oc.getObj().getType();
		String entityName = objectType.toLowerCase() + ".";
		for (int j = 0; j < len; j++) {
			String propName = oc.propSet[j].name;
			Object val = oc.propSet[j].val;
			propName = entityName + propName;
			objectProps.put(propName, val);
		}
		return objectProps;

	}

	public VimPortType getVimService(String esx_host_address, String port, String userName, String password, boolean val) throws InvalidLogin,
	MalformedURLException, RemoteException, Exception {
		return getVimService(esx_host_address, port, userName, password, null, val);
	}

	public VimPortType getVimService(String esx_host_address, String port, String userName, String password, String sslVersion, boolean val)
			throws InvalidLogin, MalformedURLException, RemoteException, Exception {
		VimPortType vimService = null;
		// The session handler supplies the service. The shorter overload passes a null SSL
		// version.
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		vimService = sessionMgr.getVimService(esx_host_address, port, userName, password, sslVersion, val);
		return vimService;
	}

	public ManagedEntity[] getVMMOs(Map objectProps, String esx_host_address) {
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		// objectProps must hold hostsystem.vm. The references are turned into managed entities
		// over the connection the session handler holds for this host.
		ArrayOfManagedObjectReference vmRefArray = (ArrayOfManagedObjectReference) objectProps.get("hostsystem.vm");
		ManagedObjectReference vmMORArray[] = vmRefArray.getManagedObjectReference();
		ServerConnection sc = sessionMgr.getServerConnection(esx_host_address);
		ManagedEntity vmMOS[] = MorUtil.createManagedEntities(sc, vmMORArray);
		return vmMOS;
	}

	public ArrayList getExistingResIds(String query) {
		// Every row becomes a list of strings in column order. JDBC FLOAT (6) and DOUBLE (8)
		// columns are read with getFloat, and a SQL null becomes "-". PostgreSQL bytea is decoded
		// with the platform charset, and every other column uses getString.
		ResultSet set = null;
		ArrayList v = new ArrayList();
		try {
			set = AMConnectionPool.executeQueryStmt(query);

			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();

			while (set.next()) {
				ArrayList row = new ArrayList(columncount);
				for (int i = 1; i <= columncount; i++) {
					int columnType = metadata.getColumnType(i);
					String columnTypeName = metadata.getColumnTypeName(i);
					String name = "";
					if (columnType == 6 || columnType == 8) {
						name = set.getFloat(i) + "";
						if (set.wasNull()) {
							name = "-";
						}
					} else if (DBQueryUtil.isPgsql() && "bytea".equals(columnTypeName) && set.getObject(i) != null) {
						name = new String(set.getBytes(i));
					} else {
						name = set.getString(i);
					}

					row.add(name);
				}
				v.add(row);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			try {
				if (set != null) {
					set.close();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return v;
	}

	public String isExistHAI(String displayName, String vHost) {
		String existingHAID = null;
		// single quotes are doubled so names like "O'Hara" still match
		String safeDisplayName = displayName == null ? null : displayName.replace("'", "''");
		String safeVHost = vHost == null ? null : vHost.replace("'", "''");
		ArrayList existingLists = getExistingResIds("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='" + safeDisplayName + "' and AM_ManagedObject.TYPE='HAI' ");
		if (existingLists != null && existingLists.size() > 0) {
			ArrayList list = (ArrayList) existingLists.get(0);
			existingHAID = (String) list.get(0);
		}
		// If no HAI has the display name, a vCenter already registered for vHost is looked up.
		// null means neither exists.
		if (existingHAID == null) {
			existingLists = getExistingResIds("select mo.RESOURCEID from AM_VCENTER_ARGS as vc, AM_ManagedObject as mo where HOSTNAME='" + safeVHost + "'  and vc.RESID=mo.RESOURCEID");
			if (existingLists != null && existingLists.size() > 0) {
				ArrayList list = (ArrayList) existingLists.get(0);
				existingHAID = (String) list.get(0);
			}
		}
		return existingHAID;
	}

	public int createVCenterHAI(String displayName, String description) {
		return createVCenterHAI(displayName, description, false);
	}

	public int createVCenterHAI(String displayName, String description, boolean isADDMDiscovery) {
		int vchaid = -1;
		try {
			// MGUtil creates the group. The business view cache is cleared unless isADDMDiscovery
			// is set, and -1 is returned if creation fails.
			AMManagedObject ammo = MGUtil.createManagedApplication(displayName, null, description, "admin", null, null, false, 3);
			if(!isADDMDiscovery)
			{
				DBUtil.deleteBussinessViewCache();
			}
			if (ammo != null) {
				vchaid = ammo.getRESOURCEID();
				try {
					AMConnectionPool.getInstance();
					// A row with fixed values is added for the new group in AM_MinMaxAvgData.
					AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('" + System.currentTimeMillis() + "', '" + vchaid + "', '-1','17','0','0','0','1')");
				} catch (Exception exp) {
					exp.printStackTrace();
				}
				try {
					int loc = -1;
					// The group is stored with location -1.
					String query = "insert into AM_GMapCountryResourceRel values(" + vchaid + "," + loc + ")";
					AMLog.debug(query);
					AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("***************Associated the location. Location ID " + loc);
				} catch (NumberFormatException e) {
					AMLog.debug("***************No location or Invalid location specified.");
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vchaid;
	}

	public Map getVMDetails(ManagedEntity[] vmMOS) {
		// Only running VMs are counted and listed. The text has a start marker, a header line, one
		// "<uuid>|web01|true" line per running VM (the name twice when there is no UUID) and an
		// end marker. Each running VM also gets a map of IP, guest full name and state keyed by VM
		// name, next to outputCommand and vmCount.
		Map toReturnMap = new HashMap();
		Map vmDetMap = null;
		StringBuffer toReturn = new StringBuffer();
		toReturn.append("<--" + "childresource VirtualMachine starts" + "-->\n");
		toReturn.append("Resource Name|Display Name|Monitor VMS\n");
		int numOfRunningVMs = 0;
		for (ManagedEntity eachVMEntity : vmMOS) {
			vmDetMap = new HashMap();
			VirtualMachine eachVM = (VirtualMachine) eachVMEntity;
			AMLog.logDiscoveryInfo("VMNAME===>>>" + eachVM.getName() + " Status===>>>" + eachVM.getGuest().getGuestState());
			if (eachVM.getGuest().getGuestState().equals("running")) {
				numOfRunningVMs++;
				try {
					if (eachVM.getConfig().getUuid() != null) {
						toReturn.append(eachVM.getConfig().getUuid() + "|" + eachVM.getName() + "|true");
					} else {
						toReturn.append(eachVM.getName() + "|" + eachVM.getName() + "|true");
					}
					toReturn.append("\n");
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				vmDetMap.put("ipAddress", eachVM.getGuest().getIpAddress());
				vmDetMap.put("deviceType", eachVM.getGuest().getGuestFullName());
				vmDetMap.put("status", eachVM.getGuest().getGuestState());
				toReturnMap.put(eachVM.getName(), vmDetMap);
			}
		}
		toReturn.append("<--" + "childresource VirtualMachine ends" + "-->\n");
		toReturnMap.put("outputCommand", toReturn.toString());
		toReturnMap.put("vmCount", numOfRunningVMs);
		return toReturnMap;
	}

	public List getESXHosts(String vHost, String vPort, String userName, String passWord) {
		return null;
	}

	public Map getBaseTypeDetailsForESXHost(String type) {
		// The first matching AM_MONITOR_TYPES row supplies type ID, delimiter, created flag, data
		// collection type and class, and base type. An unknown type gives an empty map.
		Map baseTypeDetails = new HashMap();
		ResultSet basetypedescset = null;
		try {
			String basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME='" + type + "'";
			basetypedescset = AMConnectionPool.executeQueryStmt(basetypeqry);
			if (basetypedescset.next()) {
				baseTypeDetails.put("baseId", basetypedescset.getInt("TYPEID"));
				baseTypeDetails.put("delimiter", basetypedescset.getString("OPDELIMITER"));
				baseTypeDetails.put("amCreated", basetypedescset.getString("AMCREATED"));
				baseTypeDetails.put("dcType", basetypedescset.getString("DCTYPE"));
				baseTypeDetails.put("dcClass", basetypedescset.getString("DCCLASS"));
				baseTypeDetails.put("baseType", basetypedescset.getString("BASETYPE"));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(basetypedescset);
		}
		return baseTypeDetails;
	}

	public int addESXHost(String hostName, String hostType, boolean isHostDCviaVC) {
		AMLog.logDiscoveryInfo("Inside addESXHost==>>" + hostName);
		int esxResId = -1;
		// When host data is collected through the vCenter, NewMonitorUtil.mocreate gets an extra
		// argument 2. Its result is returned as the new resource ID.
		if (isHostDCviaVC) {
			esxResId = NewMonitorUtil.mocreate(hostName, hostName, hostType, -1, 2);
		} else {
			esxResId = NewMonitorUtil.mocreate(hostName, hostName, hostType, -1);
		}
		return esxResId;
	}

	public void insertHostDetailsInAMScriptArgsTable(int esxResId, String hostName, int poll_interval) {
		PreparedStatement ps = null;
		try {
			// The twelve values are positional. The host name fills the 2nd and 8th and the poll
			// interval the 9th; the other values are fixed.
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, esxResId);
			ps.setString(2, hostName);
			ps.setString(3, "");
			ps.setString(4, "");
			ps.setString(5, "=");
			ps.setInt(6, 120);
			ps.setString(7, "");
			ps.setString(8, hostName);
			ps.setInt(9, poll_interval);
			ps.setString(10, "");
			ps.setString(11, "");
			ps.setString(12, "");
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void addDependentAttributesForESXType(String esxHostType, int esxResId) {
		// Looks up the host type's resource group, then the first managed object of that group's
		// type, and calls addDependentAttributes with that object and the ESX host. No group, or
		// no such object, does nothing.
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		try {
			String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype='" + esxHostType + "'";
			ResultSet rs = null;
			ResultSet rs1 = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(qry);
				if (rs.next()) {
					String group = rs.getString(1);
					if (group != null) {
						qry = "select resourceid from AM_ManagedObject where type='" + group + "'";
						rs1 = AMConnectionPool.executeQueryStmt(qry);
						if (rs1.next()) {
							int resid = rs1.getInt(1);
							adder.addDependentAttributes(resid, esxResId);
						}
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertingVCenterArgs(Properties params) {
		// Every key must be present and the numeric ones must parse; a missing one throws before
		// anything is written. The password is bound as bytes into a placeholder wrapped by
		// DBQueryUtil.encodetoBytes, and the collect-via-vCenter flag is stored as 1 or 0.
		int vchaid = Integer.parseInt(params.getProperty("vchaid").toString());
		int vPort = Integer.parseInt(params.getProperty("vPort").toString());
		int poll_interval = Integer.parseInt(params.getProperty("poll_interval").toString());
		int discoverAndMonitorVM = Integer.parseInt(params.getProperty("discoverAndMonitorVM").toString());
		String vHost = params.getProperty("vHost").toString();
		String userName = params.getProperty("userName").toString();
		String passWord = params.getProperty("password").toString();
		String sslVersion = params.getProperty("sslVersion").toString();
		boolean isHostDCviaVC = Boolean.parseBoolean(params.getProperty("isHostDCviaVC").toString());

		AMConnectionPool.getInstance();
		String qry = "insert into AM_VCENTER_ARGS values(?,?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setInt(1, vchaid);
			ps.setString(2, vHost);
			ps.setInt(3, vPort);
			ps.setString(4, userName);
			ps.setBytes(5, passWord.getBytes());
			ps.setInt(6, poll_interval);
			if (isHostDCviaVC) {
				ps.setInt(7, 1);
			} else {
				ps.setInt(7, 0);
			}
			ps.setInt(8, discoverAndMonitorVM);
			ps.setString(9, sslVersion);
			ps.executeUpdate();
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
		}
	}

	public void scheduleDCForVCenterHAI(int vchaid, String displayName) {
		// Collection is scheduled to start at once, and the collector is registered under the
		// group ID in AMScriptProcess.resid_instance.
		AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(vchaid), displayName, "vcenter");
		if (amkv != null) {
			Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
			AMScriptProcess.resid_instance.put(String.valueOf(vchaid), amkv);
		}
	}

	public void scheduleDCForESXHost(Map<String, String> esxHostDetails, boolean isHostDCviaVC) {
		AM_KeyValueDataCollector amkv = null;
		String hostName = esxHostDetails.get("esxHostName");
		String hostType = esxHostDetails.get("esxHostType");
		String resourceid = esxHostDetails.get("resourceid");
		String baseType = esxHostDetails.get("baseType");
		// baseId must be numeric.
		int baseId = Integer.parseInt(esxHostDetails.get("baseId"));
		String amcreated = esxHostDetails.get("amcreated");
		String dcClass = esxHostDetails.get("dcClass");
		String dcType = esxHostDetails.get("dcType");

		Properties p = DataCollectionControllerUtil.getAttributeProps(hostType);
		// With collection through the vCenter, DCSTARTED is set to 2 first and the collector gets
		// the extra value 2. Both paths schedule at once and register the collector by resource
		// ID.
		if (isHostDCviaVC) {
			String q2 = "update AM_ManagedObject set DCSTARTED='" + 2 + "' where RESOURCEID=" + resourceid;
			try {
				AMConnectionPool.executeUpdateStmt(q2);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			EnterpriseUtil.addUpdateQueryToFile(q2);
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), hostName, hostType, baseType, baseId, p, amcreated, dcClass, dcType, 2);
		} else {
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), hostName, hostType, baseType, baseId, p, amcreated, dcClass, dcType);
		}
		Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
		AMScriptProcess.resid_instance.put(String.valueOf(resourceid), amkv);
	}

	public static Properties checkVCAuthentication(Properties props) {
		// The result starts as failed with the authentication-failure message. A connection sets
		// it to passed, but a host without the vCenter API is set back to failed. Each exception
		// type selects its own message, and a RemoteException mentioning SSLHandshakeException
		// gets the protocol message.
		Properties authresult = new Properties();
		String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
		String authentication = "failed";
		String vcenterHost = props.getProperty("HostName");
		String port = props.getProperty("Port");
		String userName = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String sslVersion = props.getProperty("sslVersion");
		VimPortType vimService = null;
		try {
			AMLog.debug("checkVCAuthentication :: Vcenter Hostname ==> " + vcenterHost + " SSL Version==>" + sslVersion);
			// sslVersion must be one of sslProtocols. Otherwise the "empty protocol" exception is
			// raised so that the catch below picks the protocol-selection message.
			if (sslVersion != null && sslProtocols.contains(sslVersion)) {
				vimService = VMWareSessionHandler.getInstance().getVimService(vcenterHost, port, userName, password, sslVersion, true);
			} else {
				throw new Exception("empty protocol");
			}
			if (vimService != null) {
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				authentication = "passed";
				boolean isVCAPI = VMWareAPIUtil.isVCAPI(vcenterHost);
				if (!isVCAPI) {
					// the host does not expose the vCenter API
					authentication = "failed";
					availmess = FormatUtil.getString("am.webclient.vc.discovery.errormsg.apitypefailure");
				}
			}
		} catch (InvalidLogin ee) {
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername");
			ee.printStackTrace();
		} catch (RemoteException ee) {
			if (ee.getMessage() != null && ee.getMessage().contains("SSLHandshakeException")) {
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.sslhandshake.protocolissue");
			} else {
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.hostissue");
			}
			ee.printStackTrace();
		} catch (MalformedURLException ee) {
			availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidport");
			ee.printStackTrace();
		} catch (Exception ee) {
			if (ee.getMessage() != null && ee.getMessage().contains("empty protocol")) {
				availmess = FormatUtil.getString("am.webclient.sslcert.validselection.errmsg");
			}
			AMLog.debug("Exception ==========> " + ee.toString());
			ee.printStackTrace();
		}
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		return authresult;
	}

	public void deleteEsxDoNotDiscoverVMS(int esxResId, int baseid) {
		AMConnectionPool.getInstance();
		// The table name is built from the base type ID, so baseid 12 targets AM_ARGS_12. All of
		// the host's rows are removed.
		String qry = "delete from AM_ARGS_" + baseid + " where RESOURCEID=" + esxResId;
		try {
			AMConnectionPool.executeUpdateStmt(qry);
			EnterpriseUtil.addUpdateQueryToFile(qry);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public static void insertArgumentsforResource(String hostname, String port, String username, String password, int resourceid, int baseid, int discoverVM) {
		insertArgumentsforResource(hostname, port, username, password, null, resourceid, baseid, discoverVM);
	}

	public static void insertArgumentsforResource(String hostname, String port, String username, String password, String sslVersion, int resourceid, int baseid, int discoverVM) {
		new Properties();
		AMConnectionPool.getInstance();
		// The password is encoded by DBQueryUtil.encode and written into the statement, while
		// host, port, user and SSL version are bound. Because of String.valueOf, a null value is
		// stored as the text "null".
		String qry = "insert into AM_ARGS_" + baseid + " (RESOURCEID,HostName,Port,UserName,Password,AddVMS,version) values(" + resourceid + ",?,?,?," + DBQueryUtil.encode(password) + ",'" + discoverVM + "',?)";
		// the query written to file for the admin server carries no password
		String adminQuery = "insert into AM_ARGS_" + baseid + " (RESOURCEID,HostName,Port,UserName,AddVMS,version) values(" + resourceid + ",'" + quoteText(hostname) + "','" + quoteText(port) + "','" + quoteText(username) + "','" + discoverVM + "','" + quoteText(sslVersion) + "')";
		if (DBQueryUtil.isPgsql()) {
			// PostgreSQL needs the mixed-case column names in quotes.
			qry = "insert into AM_ARGS_" + baseid + " (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"Password\",\"AddVMS\",\"version\") values(" + resourceid + ",?,?,?," + DBQueryUtil.encode(password) + ",'" + discoverVM + "',?)";
			adminQuery = "insert into AM_ARGS_" + baseid + " (RESOURCEID,\"HostName\",\"Port\",\"UserName\",\"AddVMS\",\"version\") values(" + resourceid + ",'" + quoteText(hostname) + "','" + quoteText(port) + "','" + quoteText(username) + "','" + discoverVM + "','" + quoteText(sslVersion) + "')";
		}
		// The copy is handed on before the local insert runs, so it is passed even if the insert
		// then fails.
		EnterpriseUtil.addUpdateQueryToFile(adminQuery);
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setString(1, String.valueOf(hostname));
			ps.setString(2, String.valueOf(port));
			ps.setString(3, String.valueOf(username));
			ps.setString(4, String.valueOf(sslVersion));
			ps.executeUpdate();
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static String quoteText(String value) {
		// A null value becomes the text "null". Backslashes and single quotes are doubled, so
		// a\b'c becomes a\\b''c.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	Hashtable uuidVschild = new Hashtable();// uuid -> child resource id, collected during ADDM discovery

	public void setParentIDSForADDM(String uuid, int chid) {
		// A later entry for the same uuid replaces the earlier one. The table belongs to this
		// instance.
		uuidVschild.put(uuid, chid);
	}

	public Hashtable getUuidVsChild() {
		return uuidVschild;
	}

	public Hashtable handleParentElementTypes(int vchaid, String displayname, Hashtable parentIDs, Hashtable inventoryElement) {
		return handleParentElementTypes(vchaid, displayname, parentIDs, inventoryElement, false);
	}
    
	public Hashtable handleParentElementTypes(int vchaid,String displayname,Hashtable parentIDs,Hashtable inventoryElement,boolean isADDMDiscovery)
    {
		String elementName = (String)inventoryElement.get("NAME");
		String elementType = (String)inventoryElement.get("TYPE");
		String elementParent = (String)inventoryElement.get("PARENT");
		String elementParentType = (String)inventoryElement.get("PARENTTYPE");
		String uuid = (String)inventoryElement.get("UUID");
		// The parent defaults to the vCenter group. A Datacenter parent that was already created
		// is used instead, so datacenters must be handled before their clusters and pools.
		int parentID = vchaid;
		// Sub-group type 1009 and the datacenter description are the defaults. Clusters switch to
		// 1010 and resource pools to 1012, each with a matching description.
		String gType = "1009";
		String desc = "Datacenter in Virtual Infrastructure "+displayname;//No I18N
		int chID;
		if(elementParentType.equals("Datacenter") && parentIDs.get(elementParent) != null){//No I18N
			parentID = (Integer)parentIDs.get(elementParent);
		}
		if(elementType.equals("ClusterComputeResource")){//No I18N
			gType = "1010";
			desc = "Cluster in Datacenter "+elementParent;//No I18N
		}else{
			if(elementType.equals("ResourcePool")){//No I18N
				gType = "1012";
				desc = "Resource Pool in Cluster "+elementParent;//No I18N
			}
		}
		HashMap hashmap1 = new HashMap<>();
		hashmap1.put("name",elementName);//No I18N
		hashmap1.put("description",desc);//No I18N
		hashmap1.put("locationid","-1");//No I18N
		hashmap1.put("haid",String.valueOf(parentID));//No I18N
		hashmap1.put("selectedowners_list",new String[0]);//No I18N
		hashmap1.put("subGroupType",gType);//No I18N
		hashmap1.put("resourcename",uuid);//No I18N
		chID = createSubGroup(hashmap1,isADDMDiscovery);
		// The new ID is stored under the element name, so later elements naming it as parent find
		// it. The same Hashtable is returned.
		parentIDs.put(elementName,chID);
		if(isADDMDiscovery){
			setParentIDSForADDM(uuid,chID);
		}
		// Clusters get inter-dependent attributes and a cluster dashboard; resource pools get only
		// the attributes. A dashboard failure is printed and does not stop the method.
		if("1010".equals(gType)){
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes(chID);
			try {
            	DashboardUtil.createVMWareClusterDashboard(chID,elementName);
            }
            catch(Exception ee) {
            	ee.printStackTrace();
            }
		}else{
			if("1012".equals(gType)) {
				AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
				adder.addInterDependentAttributes(chID);
			}
		}
		return parentIDs;
    }
	
	public int createSubGroup(HashMap hashmap) { 
	int subhaid = createSubGroup(hashmap,false);
	return subhaid;
	}
	
	
	
	public int createSubGroup(HashMap hashmap, boolean isADDMDiscovery) 
	{
		return admUtil.createSubGroup(hashmap,isADDMDiscovery);
	}


	public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException
	{
		// The single-name form wraps the name in an array and returns its one result.
		String[] tempArray = {applicationname};
		int[] result = updateManagedApplicationResources(tempArray, displayname, resourcesArg, pollinterval, vect);
		return result[0];
	}

	public int[] updateManagedApplicationResources(String[] applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException
	{
		// A null or empty array gives {-1}. Each entry that is null, empty or "-" keeps -1, and
		// the others get the value CreateNewMo returns for that name. An exception ends the loop
		// and leaves the later entries at -1.
		if(applicationname == null || applicationname.length == 0)
		{
			int[] results = {-1};
			return results;
		}
		int[] results = new int[applicationname.length];
		for(int i=0;i<results.length;i++){
			results[i] = -1;
		}
		
		try
		{
			CreateNewMo newMo = new CreateNewMo();
			for(int j=0;j<applicationname.length;j++){
				if(applicationname[j] != null && applicationname[j].length() != 0 && !applicationname[j].equals("-")){
					results[j] = newMo.updateManagedApplicationResources(applicationname[j], displayname, resourcesArg, pollinterval, vect);
				}
			}

		}
                catch (Exception e)
                {
			e.printStackTrace();
                }
		return results;
	}
	
	public String createGroup(String haid, String applicationName, String resourcename, String description,
			String mgtype, String locationID, String[] owner) throws Exception
	{
		return createGroup(haid, applicationName, resourcename, description, mgtype, locationID, owner,false);
	}
        
	public String createGroup(String haid, String applicationName, String resourcename, String description,
			String mgtype, String locationID, String[] owner, boolean isADDMDiscovery) throws Exception
	{
		return admUtil.createGroup(haid,applicationName,resourcename,description,mgtype,locationID,owner, isADDMDiscovery);
	}
	
	public void insertDiscoveredDevicesInfo(Properties props)
 	{
 		// discoveryID and resourceID must be numeric. A null text value becomes the literal 'null'
 		// in the row, and MODTIME is the current time.
 		String ipAddress = props.getProperty("ipAddress");
 		String deviceName = props.getProperty("deviceName");
 		String status = props.getProperty("status");
 		String imgPath = props.getProperty("imgPath");
 		long discoveryID = Long.parseLong(props.get("discoveryID").toString());
 		long resourceID = Long.parseLong(props.get("resourceID").toString());
 		// quotes are doubled so the values stay literals inside the query
 		String sqlIpAddress = ipAddress == null ? null : ipAddress.replace("'", "''");
 		String sqlDeviceName = deviceName == null ? null : deviceName.replace("'", "''");
 		String sqlStatus = status == null ? null : status.replace("'", "''");
 		String sqlImgPath = imgPath == null ? null : imgPath.replace("'", "''");
 		
 		try
 		{
 			String query = "insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values("+discoveryID+",'"+sqlIpAddress+"','"+sqlDeviceName+"',"+resourceID+",'"+sqlStatus+"','"+sqlImgPath+"','"+System.currentTimeMillis()+"')";
 			AMConnectionPool.executeUpdateStmt(query);
 			AMLog.logDiscoveryInfo("VMDiscovery:: "+deviceName+" Added in DISCOVEREDDEVICESINFO table");//no i18n
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
 	}
	
	/**
	 * For vmWare Discovery - ESX vs VMs Mapping
	 */
	public Map<String, List> getEsxVmServicesMap(Map<String, String> vmIPVsEsxName,Map<String, List> esxVmServicesMap ,Map<String, List<String>> vmVsServiceMap){
		// Each entry maps a VM IP to its ESX host name. The host's details list must hold the VM
		// map at index 3, as getDiscoveredDevicesDetailsFromDB builds it. The VM's service list,
		// null when the VM had no device row of its own, is stored under the VM IP.
		for (Map.Entry<String, String> entry : vmIPVsEsxName.entrySet()) {
			String vmIpAdd = entry.getKey();
			String esxName = entry.getValue();
			List esxDetails = esxVmServicesMap.get(esxName);
			List<String> vmServiceList = vmVsServiceMap.get(vmIpAdd);
			Map<String, List<String>> vmVsServicesMap =(Map)esxDetails.get(3);
			vmVsServicesMap.put(vmIpAdd, vmServiceList);
		}
		return esxVmServicesMap;
	}
	
	/**
	 * For vmWare Discovery 
	 * Getting EsxHost vs VM Mapping.
	 * @param discoveryId
	 * @return  Map<String,List> - {"IPAddress",[ResourceId1,ResourceId2,...]} 
	 */

	public Map<String, List<Integer>> getESXHostVMMapping(String discoveryId)
	{
		// VirtualMachine service rows are grouped by host IP, each list holding VM resource IDs in
		// row order. A non-numeric discovery ID gives an empty map.
		Map<String, List<Integer>> esxHostVsVmMap = new HashMap<String, List<Integer>>();
		List<Integer> vmList = null;
		ResultSet rs = null;
		String esx_ip = null;
		
		try {
			long discId = Long.parseLong(discoveryId.trim());
			String query = "select IPADDRESS,SERVICE_RESID from DISCOVEREDSERVICESINFO where SERVICENAME='VirtualMachine' and DISCOVERYID="+ discId;// No I18N
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				esx_ip = rs.getString("IPADDRESS");
				vmList = esxHostVsVmMap.get(esx_ip);
				if(vmList == null){
					vmList = new ArrayList<Integer>();
					esxHostVsVmMap.put(esx_ip, vmList);
				}
				vmList.add(rs.getInt("SERVICE_RESID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.logDiscoveryInfo("EsxHost VMs Mapping ==>>"+esxHostVsVmMap);
		return esxHostVsVmMap;
	}
		
	public  Properties compareConnectionDetails(long discoveryId,long endTime,String discoveryName) {
		// Compares the connections found in the current run with those stored from earlier runs
		// and passes the new and removed sets on for application management. It then archives
		// older rows and forgets the run's start time. The result maps the discovery ID to the
		// start time it used.
		Properties toRet = new Properties();
		ResultSet rs = null;
		ResultSet ipResultSet = null;
		Set<String> IPSetFromNewNetStat = new HashSet<String>();
		Set<Set<Long>> oldConnectionsSet = new HashSet<Set<Long>>();
		Set<Set<Long>> newConnectionsSet = new HashSet<Set<Long>>();  //No I18N
		Set<Set<Long>> newConnections = new HashSet<Set<Long>>();
		Set<Set<Long>> removedConnections = new HashSet<Set<Long>>();
		Set<Long> conDetails = null;
		Map<String,Set<Set<Long>>> connMap = new HashMap<String,Set<Set<Long>>>();
		String sourceIP = "";
		// The current run is identified by the start time held in synctable. Rows stamped with
		// that DISCOVERYSTARTTIME are new; the others are old.
		long discoveryStartTime = synctable.getDiscoveryStartTimeForDiscId(discoveryId);
			try {
				long connStartTime = System.currentTimeMillis();
				AMLog.logDiscoveryInfo("Inside compare API Called START "+discoveryId); //No I18N
				// Collects the sources that reported connections in this run; only their old
				// connections are compared.
				String ipQuery = "select SOURCEIP from ADMDiscoveryInfo where DISCOVERYID="+discoveryId+" and DISCOVERYSTARTTIME="+discoveryStartTime+" and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'";
				ipResultSet = AMConnectionPool.executeQueryStmt(ipQuery);
				while(ipResultSet.next()) {
					IPSetFromNewNetStat.add(ipResultSet.getString("SOURCEIP"));
				}
				// Selects rows of this discovery from any run, plus rows of other discoveries
				// stamped with this run's start time. Both ends must have a known app ID.
				String query = "select SOURCEIP,SOURCEAPPID,DESTINATIONAPPID,DISCOVERYSTARTTIME from ADMDiscoveryInfo where ((DISCOVERYID!="+discoveryId+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID="+discoveryId+") and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'"; //No I18N
				AMLog.logDiscoveryInfo("Getting connections info to find new & removed connections:==>"+query); 
				
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					// A connection is the set of its two app IDs, so direction is ignored: 5→9 and
					// 9→5 are the same connection, and an app connected to itself gives a
					// one-element set.
					conDetails = new HashSet<Long>();
					long discoveryStartTimeFromDB = rs.getLong("DISCOVERYSTARTTIME"); //No I18N
					sourceIP = rs.getString("SOURCEIP"); //No I18N
					conDetails.add(rs.getLong("SOURCEAPPID")); //No I18N
					conDetails.add(rs.getLong("DESTINATIONAPPID")); //No I18N
					if(discoveryStartTimeFromDB == discoveryStartTime) {
						newConnectionsSet.add(conDetails);
					}
					else if(IPSetFromNewNetStat.contains(sourceIP)) {
						/* Only old connections whose source is part of the new netstat info are compared,
						   so connections of sources missing from the new netstat info are not reported as removed. */
						oldConnectionsSet.add(conDetails);
					}
				}
				AMLog.logDiscoveryInfo("Comparison of sets Values newConnSet==>"+newConnectionsSet+" oldConnSet==>"+oldConnectionsSet);
				// New is current minus old, and removed is old minus current. With current
				// {5,9},{5,12} and old {5,9},{5,7}, new is {5,12} and removed is {5,7}.
				newConnections.addAll(newConnectionsSet);
				removedConnections.addAll(oldConnectionsSet);
				newConnections.removeAll(oldConnectionsSet);
				removedConnections.removeAll(newConnectionsSet);
				AMLog.logDiscoveryInfo("newConnections"+newConnections);
				AMLog.logDiscoveryInfo("removedConnections"+removedConnections);   
				AMLog.logDiscoveryInfo("Inside compare API Called END "+discoveryId); //No I18N
				connMap.put("NewConnections",newConnections);  //No I18N
				connMap.put("RemovedConnections",removedConnections);   //No I18N
				AMLog.logDiscoveryInfo("Connections Map==>"+connMap);
				long connEndTime = System.currentTimeMillis();
				AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for finding new & removed connections::"+(connEndTime-connStartTime)+"msec i.e :"+((connEndTime-connStartTime)/1000)+" sec");
				try {
					// Old rows are archived before applications are managed, leaving only this
					// run's rows in ADMDISCOVERYINFO.
					moveOldNetstatInfoToHistoryTable(discoveryId,discoveryStartTime);
					long mgStartTime = System.currentTimeMillis();
					// Applications are managed only when the edition allows it; archiving happens
					// either way.
					if(FreeEditionDetails.getFreeEditionDetails().isADDMAllowed()) {
						admUtil.manageApplicationsBasedOnConnections(connMap, discoveryStartTime, endTime, discoveryName, discoveryId+"");//No I18N
					}
					long mgEndTime = System.currentTimeMillis();
					AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for Managing Applications Based on Connections::"+(mgEndTime-mgStartTime)+"msec i.e :"+((mgEndTime-mgStartTime)/1000)+" sec");
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				// The start time is dropped even if managing failed, but not when one of the
				// queries above failed.
				synctable.removeDiscoveryStartTimeForDiscID(discoveryId);
				toRet.put(discoveryId,discoveryStartTime);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closeResultSet(ipResultSet);
			}
		return toRet;
	}
	public void moveOldNetstatInfoToHistoryTable(long discoveryID,long discoveryStartTime) {
		// History keeps a bounded number of runs. With five or more stored start times, the rows
		// of the oldest one are deleted, one run per call. Every row of this discovery not from
		// the current run is then copied into history and deleted from the live table.
		long cleanupStartTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("Cleanup of History table starting for "+discoveryID);
		String queryToCheck = "select distinct(DISCOVERYSTARTTIME) from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID;
		ResultSet rs = null;
		int count = 0;
		TreeSet discoveryTimeOrder = new TreeSet();
		long disStartTime = -1;
		try {
			rs = AMConnectionPool.executeQueryStmt(queryToCheck);
			while(rs.next()) {
				count++;
				disStartTime = rs.getLong("DISCOVERYSTARTTIME");
				discoveryTimeOrder.add(disStartTime);
			}
			// With start times t1 to t5 stored, t1's rows are removed, leaving four before this
			// call adds its rows.
			if(count > 4) {
				String queryToClean = "delete from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME="+discoveryTimeOrder.first();
				AMConnectionPool.executeUpdateStmt(queryToClean);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.logDiscoveryInfo("Cleanup of History table completed for "+discoveryID);
		long cleanupEndTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for cleanup::"+(cleanupEndTime-cleanupStartTime)+"msec i.e :"+((cleanupEndTime-cleanupStartTime)/1000)+" sec");
		long moveNetStatInfoStartTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("Removing old netstat info from ADMDiscoveryInfo to History table started for "+discoveryID);
		String query = "insert into ADMDISCOVERYINFOHISTORY select * from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
		String delQuery = "delete from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
		try {
			// Copy first, then delete, in one try. If the copy fails the delete is skipped, so no
			// rows are removed without a copy.
			AMConnectionPool.executeUpdateStmt(query);
			AMLog.logDiscoveryInfo("History table insertion done==>"+query);
			AMConnectionPool.executeUpdateStmt(delQuery);
			AMLog.logDiscoveryInfo("Old info from discoveryinfo table deletion done==>"+delQuery);
		}catch(Exception e) {
			e.printStackTrace();
		}
		long moveNetStatInfoEndTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for removing old netstat info from ADMDiscoveryInfo table::"+(moveNetStatInfoEndTime-moveNetStatInfoStartTime)+"msec i.e :"+((moveNetStatInfoEndTime-moveNetStatInfoStartTime)/1000)+" sec");
	}
	
	
	public boolean checkWhetherMoreDevicesCanBeAdded()
	{
	 
		// Only user type R is limited; every other type may add. On a managed server the admin
		// server's count decides, and only when it is unavailable (-1) is the local count compared
		// with the permit. Elsewhere the local monitor count must not exceed the permitted number,
		// with -1 meaning unlimited. Any exception allows adding.
		FreeEditionDetails freeEditionDetails = FreeEditionDetails.getFreeEditionDetails(); 
		try
		{
	        int maxallowed = freeEditionDetails.getNumberOfMonitorsPermitted();
			String loginusertype = freeEditionDetails.getUserType();
			if (!loginusertype.equalsIgnoreCase("R")){
 			    return true;
			}
			int noOfMonitors = 0;
			if (EnterpriseUtil.isManagedServer())
			{
         	    noOfMonitors = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
			    if(noOfMonitors==-1)
			    {
			    	int totalLocalMonitors = Constants.getNoofMonitors_withoutnatives(); 
			    	int allowedMonitors = freeEditionDetails.getNumberOfMonitorsPermitted();
			    	if ( allowedMonitors != -1 && totalLocalMonitors > allowedMonitors )
			    	{
				        return false;
			    	}
			     } 
			     return  true;
			}
	  	  	noOfMonitors = DBUtil.getNumberOfMonitors();
	  	  	// With 50 permitted, 50 monitors still allow adding and 51 refuse it.
	  	  	if ( maxallowed == -1 || maxallowed >= noOfMonitors) 
	  	  	{
	    			return true;         				        
	        }
    		return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
		
		
	}
	
		public JSONArray givePriorityToUserConfiguredPorts(String portsGivenByUser, JSONArray portsFoundFromNetstat)
	{
		
		// Netstat ports that the user listed come first and the rest follow, each group in netstat
		// order. User "80,443" with netstat ["22","443","80"] gives ["443","80","22"]. Ports
		// listed only by the user are not added, and a null user list gives an empty array.
		JSONArray listOFPorts = new JSONArray();
		List<String> toReturn = new ArrayList<String>();
		List<String> portsNotGivenByUsers = new ArrayList<String>();
		try{
			List<String> myList = new ArrayList<String>(Arrays.asList(portsGivenByUser.split(",")));
			for(int i=0;i<portsFoundFromNetstat.length();i++){
				String eachPort = portsFoundFromNetstat.getString(i);
				if(myList.contains(eachPort))
				{
					toReturn.add(eachPort);
				}else
				{
					portsNotGivenByUsers.add(eachPort);
				}
			}
			toReturn.addAll(portsNotGivenByUsers);
			listOFPorts =  new JSONArray(toReturn);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	return listOFPorts;
	}
		
		public Map<String,Map<String, String>> getAlreadyAddedMonitorDetails() {
			
			ResultSet rs = null;
			Map<String,Map<String, String>> monitorDetailsMap = new HashMap<String,Map<String, String>>();
			Map<String, String> monDetails = null;
			try {
				// Joins node topology objects by name to system-group monitors and keys them by
				// IP. Two monitors on one IP keep the last row read.
				String query = "select topo.IPADDRESS,mo.DISPLAYNAME,mo.RESOURCEID,mo.TYPE,mo.RESOURCENAME from TopoObject topo join AM_ManagedObject mo on topo.NAME=mo.RESOURCENAME join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE where topo.ISNODE='true' and mrt.RESOURCEGROUP='SYS'";//NO I18N
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					monDetails = new HashMap<>();
					monDetails.put("RESOURCEID", rs.getString("RESOURCEID"));
					monDetails.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
					monDetails.put("TYPE", rs.getString("TYPE"));
					monDetails.put("RESOURCENAME", rs.getString("RESOURCENAME"));
					monitorDetailsMap.put(rs.getString("IPADDRESS"), monDetails);
				}
				AMLog.logDiscoveryInfo("Already Added Monitors Details ==>"+monitorDetailsMap);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
			return monitorDetailsMap;
		}   
	
		public Properties getCredentialForResourceID(String resourceID){
			// With no credential mapped (-1), the host's own properties come from
			// credUtil.getHostProperties. Otherwise only credentialID is set.
			Properties resultProps = new Properties();
			long credentialID = -1;
			try{
				credentialID = credUtil.getCredentialIDForResourceID(resourceID);
				if(credentialID == -1){
					resultProps =  credUtil.getHostProperties(resourceID, credentialID);
				}else{
					resultProps.setProperty("credentialID",String.valueOf(credentialID));
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return resultProps;
		}
}
