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

public class DiscoveryUtil {

  CredentialManagerUtil credUtil = new CredentialManagerUtil();
  ADMUtil admUtil = new ADMUtil();
  AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
  private static final String NMS_HOME = System.getProperty("webnms.rootdir");
  /**
   * 3 * 60 * 1000 = 180000 ms, three minutes.
   */
  private static final int REMCOM_TIMEOUT=3*60*1000;
  private static List<String> sslProtocols = new ArrayList<String>(Arrays.asList("SSL","TLSv1","TLSv1.1","TLSv1.2"));
  public List<Map<String,String>> masDetailsList = null;
  public Map<String,Integer> moCountMap = null;
  
  /**
   * Static, so every DiscoveryUtil instance shares the same discovery entries.
   */
  static Map<Long,Map> instanceIDMap = new HashMap();

  String psToGetInterface = new String("select NAME from IpAddress where PARENTNODE=?");
  HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
  TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
  PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
  HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
  ArrayList<Properties> wmiCredListWithProperties = new ArrayList();
  ArrayList<Properties> cliCredListWithProperties = new ArrayList();
  ArrayList<Properties> snmpCredListWithProperties = new ArrayList();
  
  static Map<Long,List<Scheduler>> schedulerMap = new HashMap<>();

  /**
   * This method returns MONITORCOUNT ie the monitor count information
   */
  public Map loadMOCountForMAS() {
    ResultSet rs = null;
    // The map is replaced on every call, so getMOCountMap returns null until this has run once,
    // and partial counts if a query error stops the loop.
    moCountMap = new HashMap<String,Integer>();
    // Dividing RESOURCEID by 10000000 gives the server ID, e.g. 30000123 / 10000000 = 3; only IDs
    // above 10000000 are counted.
    String moCountQuery = "select (RESOURCEID/10000000) AS MASID,count(*) from AM_ManagedObject where RESOURCEID>10000000 group by RESOURCEID/10000000 order by RESOURCEID/10000000";
    try {
      rs = AMConnectionPool.executeQueryStmt(moCountQuery);
      while (rs.next()) {
        // Keys are the server ID read as a string, e.g. "3", not an Integer.
        moCountMap.put(rs.getString(1), rs.getInt(2));
      }
      AMLog.logDiscoveryInfo("moCountMap is:"+moCountMap);
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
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
    long discoveryID = -1;
    String discoveryCateg = "";
    try {
      discoveryCateg = (String) discoveryObject.get("discoveryCateg");
      AMLog.logDiscoveryInfo("Inserting discoverydetails to DB. discoveryCateg is " + discoveryCateg);
      // "edit" in any case updates the existing row; any other category, including a missing one,
      // creates a new discovery.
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
      // Credential mappings are written only when a positive ID was obtained; the return is -1 on
      // failure.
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
    Properties credentialsAsProperties = new Properties();
    int rowLength = credentialValues.length();
    for (int i = 0; i < rowLength; i++) {
      try {
        JSONObject jsonObjectValue = (JSONObject) credentialValues.getJSONObject(i);
        String rowType = jsonObjectValue.getString("rowType");
        String rowName = "";
        String rowValue = "";
        if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {
          rowName = jsonObjectValue.getString("rowName");
          rowValue = jsonObjectValue.getString("valueToShow");
          if ("password".equalsIgnoreCase(rowType)) {
            // Password values arrive encoded and are stored decoded.
            rowValue = Coding.convertFromBase(rowValue);
          }
        }
        if ("checkbox".equalsIgnoreCase(rowType)) {
          rowName = jsonObjectValue.getString("rowName");
          // Only the exact word "checked", in any case, gives "true".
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
        // A row of any other type is stored under an empty name with an empty value, and a later
        // row with the same name overwrites an earlier one.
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
      String isAllCred =discoveryObject.getString("isAllCred");
      // When isAllCred is true every credential from the manager is mapped; otherwise
      // credentialsSelected is split on commas.
      if (Boolean.valueOf(isAllCred)) {
        credList = CredentialManagerUtil.getInstance().getCredentialList();
        Iterator ite = credList.iterator();
        while (ite.hasNext()) {
          Properties prob = (Properties) ite.next();
          long credentialID = new Long(prob.getProperty("credentialID"));
          insertIntoCredentialTable(discoveryID, credentialID);
        }
      } else {
        credList = Arrays.asList(discoveryObject.get("credentialsSelected").toString().split(","));
        for (Iterator it = credList.iterator(); it.hasNext();) {
          // A non-numeric ID throws and stops the remaining inserts, while a failed insert only
          // returns false and the loop goes on.
          long credentialID = new Long((String) it.next());
          insertIntoCredentialTable(discoveryID, credentialID);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return addedToCredentialsTable;
  }

  public void setInstanceMap(long discoveryID,Map discDetails) {
    AMLog.logDiscoveryInfo("Setting InstanceMap for discoveryID::"+discoveryID+" discDetails "+discDetails);
    instanceIDMap.put(discoveryID,discDetails);
  }
  public boolean isDiscoveryInProgress(long discoveryID) {
     AMLog.logDiscoveryInfo("instanceMap for discoveryID==>"+discoveryID+" ==> "+instanceIDMap);
      ResultSet rs = null;
      long endTime = 0L;
      try{
          String query = "select ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID=" +discoveryID;
          rs = AMConnectionPool.executeQueryStmt(query);
          if(rs.next()){
              endTime = rs.getLong("ENDTIME");
              // ENDTIME of -1 marks a scan still running; no row, or a query error, reports not in
              // progress.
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
    // A discovery ID with no entry, or one already cleared, makes this lookup return null and the
    // next line throw NullPointerException; the same holds for the three getters below.
    Map discDetailsForDiscId = (Map)instanceIDMap.get(discoveryID);
    disc = (Discovery)discDetailsForDiscId.get("discInstance");
    return disc;
  }

  public String getDiscoveryCategForDiscoveryID(long discoveryID){
    Map discDetailsForDiscId = (Map)instanceIDMap.get(discoveryID);
    String discoveryCateg = (String)discDetailsForDiscId.get("discoveryCateg");
    return discoveryCateg;
  }

  public String getDiscoveryTypeForDiscoveryID(long discoveryID){
    Map discDetailsForDiscId = (Map)instanceIDMap.get(discoveryID);
    String discoveryType = (String)discDetailsForDiscId.get("discoveryType");
    return discoveryType;
  }

  public String getDiscoveryNameFromInstanceMap(long discoveryID) {
    Map discDetailsForDiscId = (Map)instanceIDMap.get(discoveryID);
     String discoveryName = (String)discDetailsForDiscId.get("discoveryName");
    return discoveryName;
  }

  public void clearIDFromInstanceMap(long discoveryID) {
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
        // The local statement binds the IPs as parameters, while the copy written through
        // EnterpriseUtil.addUpdateQueryToFile must carry them as quoted literals; both are built
        // from the same list in the same order, so they delete the same rows.
        String psQuery = "DELETE FROM DISCOVEREDDEVICESINFO WHERE DISCOVERYID="+discoveryID+" and IPADDRESS not in " + placeholders.toString();
        ps = AMConnectionPool.getPreparedStatement(psQuery);
        for(int i = 0; i < devicesList.size(); i++){
          ps.setString(i + 1, String.valueOf(devicesList.get(i)));
        }
        ps.executeUpdate();
        String query = "DELETE FROM DISCOVEREDDEVICESINFO WHERE DISCOVERYID="+discoveryID+" and IPADDRESS not in " + devicesStrBuilder.toString();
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
    // Backslashes are doubled before quotes are doubled, so a\'b becomes a\\''b and O'Neil becomes
    // O''Neil inside the surrounding quotes.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  /**
   * This Method inserts the DiscoveryID and CredentialID mapping into
   * DISCOVERYTOCREDENTIALMAPPING table
   */
  public boolean insertIntoCredentialTable (long discoveryID, long credentialID) {
    ResultSet rs = null;
    try {
      // Values are given by position, so the table's column order must stay discovery ID then
      // credential ID.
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
    // A non-positive ID from the sequence means nothing is inserted.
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

      JSONObject scheduleDetails = new JSONObject();
      scheduleDetails.put("scheduleType", "disabled");
      discoveryObject.put("scheduleDetails", scheduleDetails);

      // This is the same object, not a copy, so the stored JSON and the caller's object both carry
      // discoveryID and the disabled scheduleDetails added above.
      JSONObject discoveryObjectClone = discoveryObject;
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
        ps.setString(3, discoveryObjectClone.toString());
        ps.setString(4,"false"); //MarkedForDelete
        ps.setString(5,triggeredFrom);
        ps.executeUpdate();
      } catch (Exception ex) {
        AMLog.logDiscoveryInfo("Problem while inserting values into DISCOVERYINFO for name" + discoveryName + ". So not adding in any of the discovery tables.");
        ex.printStackTrace();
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
    masDetailsList = new ArrayList();
    try{
      masDetailsList=CommDBUtil.getDistributedServers(-1);
    }catch(Exception e){
      e.printStackTrace();
    } return masDetailsList;
  }

  public Map<String,String> getMasDetailsForURL(int masID){
    Map<String,String> map = new HashMap<String,String>();
    masDetailsList = getDistributedServers();
    for (Map<String,String> masDetails:masDetailsList) {
      for (Map.Entry<String, String> entry : masDetails.entrySet()) {
        if (entry.getKey().equals("SERVERID") && Integer.parseInt(entry.getValue())==masID) {
          map.put("HOST",masDetails.get("HOST"));
          // PORT is taken from SSLPORT.
          map.put("PORT", masDetails.get("SSLPORT"));
          map.put("APIKEY", masDetails.get("APIKEY"));
          // This break leaves only the entry loop; the outer loop goes on, so a later server with
          // the same ID would overwrite these values, and no match gives an empty map.
          break;
        }
      }
    } return map;
  }

  public List getMASListWithSelectedMAS(int masId){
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
      // SELECTED is either "selected" or "false"; a non-numeric SERVERID throws.
      masDetMap.put("SELECTED",(Integer.parseInt(masDetails.get("SERVERID"))==masId)?"selected":"false");
      list.add(masDetMap);
    }
    return list;
  }
  public Properties getBasicProperties(String resourceID, String displayName) {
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
    String credentialID = credential.getProperty("CREDENTIALID");
    String credentialType = credential.getProperty("TYPE");
    Properties cliCredProps = credUtil.getPropertiesFromCMSelected(credentialID);
    // Later putAll calls override this, so Linux is only the default OS; basic host values then
    // mode values win over the stored credential.
    cliCredProps.setProperty("os", "Linux");
    cliCredProps.putAll(getBasicProperties(resourceID + "", displayName));
    cliCredProps.putAll(getPropertiesAsPerCLIMode(cliCredProps, credentialID, credentialType));
    return cliCredProps;
  }


  public Properties getPropertiesAsPerCLIMode(Properties credentialProps, String credentialID, String credentialType) {
    Properties credProps = new Properties();
    // A null type is treated as TELNET.
    credProps.setProperty("MODE", credentialType != null ? credentialType : "TELNET");
    if ("SSH".equalsIgnoreCase(credentialType)) {
      Properties credNameProp = credUtil.getDetailsForACredential(credentialID);
      String credentialName = credNameProp.getProperty("credentialName");

      if (credentialProps.getProperty("sshPKAuth", "").equalsIgnoreCase("true")) {
        String passphrase = credentialProps.getProperty("passphrase", "");
        // The key file is expected under the root directory, e.g.
        // credentialManager_privateKey_web01.txt for credential web01.
        String privateKeyFileName = NMS_HOME + File.separator + "credentialManager_privateKey_" + credentialName + ".txt";
        credProps.setProperty("sshPKAuthChecked", "checked");
        credProps.setProperty("sshPKFileName", privateKeyFileName.trim());
        // With key authentication the passphrase is carried in the password property.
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
      String query = "select mo.RESOURCEID,hostInfo.MODE,hostInfo.TELNETPORT,hostInfo.SNMPPORT from AM_ManagedObject mo join AM_HOSTINFO hostInfo on mo.RESOURCEID=hostInfo.RESOURCEID "
              + "where mo.RESOURCENAME=? and mo.TYPE=?";
      ps = AMConnectionPool.getPreparedStatement(query);
      ps.setString(1, deviceName);
      ps.setString(2, type);
      rs = ps.executeQuery();
      // Only the first matching row is used; no match gives an empty map.
      if (rs.next()) {
        String credType = rs.getString("MODE");
        long resId = rs.getLong("RESOURCEID");
        int port = -1;
        // SNMP uses SNMPPORT, WMI has no port (-1), and every other mode uses TELNETPORT.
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

  public Vector convert2DArrayToVector(String[][] resultArray) {
    List list = new ArrayList();
    Vector vector = new Vector(list.size());
    for (int i = 0; i < resultArray.length; i++) {
      String eachLine = Arrays.toString(resultArray[i]);
      // Arrays.toString gives "[a, b]"; dropping the first and last character leaves "a, b".
      eachLine = eachLine.substring(1, eachLine.length() - 1);
      vector.add(eachLine);
    }
    AMLog.logNetstatPsInfo("Vector is::"+vector);
    return vector;
  }
  
  public Properties performAuthCheckAndAdd(Properties credProps,long resourceId){
    HashMap detailsToSchedule = new HashMap();
    Properties authResult = new Properties();
    boolean scheduleDataCollection = false;
      String dcClassName = "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
      detailsToSchedule.put("dcClass",dcClassName);
      // A missing CREDENTIALID becomes -1; a non-numeric one throws here, outside the try.
      long credID = new Long(credProps.getProperty("CREDENTIALID", "-1"));
      detailsToSchedule.put("credentialIDInLong", credID);
      detailsToSchedule.put("isNonCMValue", false);
      detailsToSchedule.put("resourceID", resourceId + "");
      // This writes into the caller's Properties, not a copy.
      credProps.setProperty("pollinterval", "300");
     try{
      // The collector is loaded by class name, so renaming or moving that class breaks
      // authentication here at run time.
      AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();
      authResult = dcClass.CheckAuthentication(credProps);
      String result = authResult.getProperty("authentication");
      // For non-WMI modes a failed check still counts as passed when the collector reports an
      // actual OS, and that OS replaces the one in credProps.
      if(!"WMI".equalsIgnoreCase(credProps.getProperty("MODE")) && "failed".equalsIgnoreCase(result)){
        String actualOS = authResult.getProperty("actualOS");
        if(actualOS != null && !actualOS.equals("")){
        credProps.setProperty("os", actualOS);
        result = "passed";
        authResult.setProperty("authentication", "passed");
        authResult.setProperty("os", actualOS);
         // Darwin is shown and stored as Mac OS.
         if(actualOS.equals("Darwin")){
             authResult.setProperty("os","Mac OS");
             credProps.setProperty("os", "Mac OS");
           }
        }
      }
      // Data collection is scheduled only after a passed check; every other path reports
      // scheduleDataCollectionStatus as false.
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
}
