package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.json.JSONObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.io.FileInputStream;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Properties;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import java.sql.BatchUpdateException;
import org.json.JSONArray;
import org.json.JSONException;
import java.util.Enumeration;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import java.util.Calendar;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import java.sql.Types;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.eum.util.EUMLog;

public final class DBUtil {
    /**
     * Holds the parsed exclusion list under the single key "ExcludeVector".
     */
    private static Map ExcludeMap = new HashMap();
    /**
     * Cache of AM_GLOBALCONFIG name/value pairs. Writes made through this class keep it in step;
     * changes made elsewhere are not seen once a key is cached.
     */
    private static Map globalConfigMap = new HashMap();
    private static Map serverConfigMap = new HashMap();
    /**
     * Stays true until getExcludeVector finds no exclusion file.
     */
    public static boolean ExcludeEvents = true;
    private static Map attributeConfigMap = new HashMap();
    private static Map attributeExtInfo = new HashMap();
    public static String MonitorGroupCalculation = null;
    public static ArrayList TableNames = null;
    public static boolean isInsertQueriesInserted = false;
    /**
     * Grouped thousands with at most two fraction digits, so 1234.567 is formatted as "1,234.57"
     * and 5.0 as "5".
     */
    private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##");
    private static int insertStmtId;
    /**
     * Holds the last id handed out, and is the fallback base when the MAX query fails. It is only
     * guarded where callers hold the insertParentChildMapper lock.
     */
    private static long parentchildId = 0;
    private static int preparedStmtForGetBusinessHourNameAndID;
    private static int preparedStmtForInsertTimeForAction;
    private static int preparedStmtForUpdateTimeForAction;
    private static int preparedStmtForDeleteTime;
    private static int preparedStmtForDeleteTimeBasedOnAction;
    private static int preparedStmtForInsertAttributeActionStatus;
    private static int preparedStmtForDeleteAction;
    private static int preparedStmtForInsertServerStartUp;
    private static int preparedStmtForUpdateServerStartUp;
    /**
     * Shared between calls of insertParentChildMapper, and reassigned by its retry path. Use it
     * only inside that synchronized method.
     */
    private static PreparedStatement stmt = null;
    private static PreparedStatementWrapper psw = null;
    private static int lastEventId;
    public static List windowsAttributeList = null;
    public static List querymonitorAttributeList = null;
    public static List disableDBIds = new ArrayList();
    public static List disableJobIds = new ArrayList();
    public static HashMap type1Attributes = null;
    public static HashMap type2Attributes = null;
    /**
     * Maps incoming host attribute names to the ATTRIBUTEID values stored in AM_HOST_CONFIG_INFO.
     */
    public static HashMap type3Attributes = null;
    public static HashMap type4Attributes = null;
    public static HashMap vmOSMapping = null;
    public static HashMap ec2InstanceOSMapping = null;
    private static HashMap unmanaged_nodes = new HashMap();
    private static HashMap managed_nodes = new HashMap();
    public static ArrayList disabledMOs = new ArrayList();
    /**
     * Passed unchanged as the level argument to ParentChildRelationalUtil by both
     * getParentMGsforChildMGs overloads.
     */
    public static int subGroupLevels = 6;
    public static HashMap username_userid_mapping = new HashMap();
    public static HashMap minTimeinDBMGs = new HashMap();
    /**
     * Keyed by lower-cased username, "_" and user id; each value is the ordered tab list built by
     * reloadOrderedTabIdList.
     */
    public static HashMap<String, ArrayList> taborderList = new HashMap<>();
    public static HashMap<String, String> searchLinks = new HashMap<>();
    public static HashMap<String, Map> resourceTypeList = new HashMap<>();
    public static HashMap<String, HashMap> site24x7monList = new HashMap<>();
    public static Map<String, String> site24x7monListMapping = new HashMap();
    /**
     * PRODUCTID to (RESOURCENAME to RESID), filled by loadassoExternalMonitors.
     */
    public static Map<String, HashMap> assoExternalMonitors = new HashMap();
    /**
     * RESID to REPORTLINK, filled by loadassoExternalMonitors and checked before querying the
     * table.
     */
    public static Map<String, String> resNamemapping = new HashMap();
    public static ConcurrentHashMap<String, HashMap<String, String>> site24x7Accounts = new ConcurrentHashMap<>();
    public static HashMap<String, HashSet> prsntList = new HashMap<>();
    public static ConcurrentHashMap<String, HashMap<String, String>> configdetailsCache = new ConcurrentHashMap<>();
    public static HashMap<String, String> typeidMASVstypeidAAM = new HashMap<>();
    public static JSONObject businessViewDetails = new JSONObject();
    /**
     * Age is in whole hours since the job ended: the date difference in days times 24, so 1.5 days
     * gives 36. Duration is in minutes, and size is in MB, so 52428800 bytes gives 50. Only the
     * newest 1000 sessions are returned.
     */
    public static String oraAllJobsHistoryQry = "select * from (select INPUT_TYPE,SESSION_KEY,TO_CHAR(END_TIME,'mm/dd/yy hh24:mi') LAST_BACKUPTIME,trunc(24*(sysdate - END_TIME)) as BACKUP_AGE, STATUS,round(ELAPSED_SECONDS/60) as TIME_TAKEN_DISPLAY,round((OUTPUT_BYTES/(1024*1024))) as BACKUP_SIZE from V$RMAN_BACKUP_JOB_DETAILS order by SESSION_KEY desc) where ROWNUM <= 1000";
    /**
     * Message levels 1, 2, 8 and 16 get labels, and any other level passes through as its number.
     * Only rdbms ORA- messages from the last day are kept, newest 1000 by RECORD_ID.
     */
    public static String oraAlertLogHistoryQry = "select * from (SELECT decode(MESSAGE_LEVEL,1,'CRITICAL',2,'SEVERE',8,'IMPORTANT',16,'NORMAL',MESSAGE_LEVEL) as MESSAGE_LEVEL,RECORD_ID,"
            + "ORIGINATING_TIMESTAMP,HOST_ADDRESS,MESSAGE_TEXT from v$appman_alertlog_ext WHERE TRIM (component_id) = 'rdbms' AND MESSAGE_TEXT LIKE '%ORA-%' "
            + " AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - INTERVAL '1' DAY ORDER BY RECORD_ID DESC) where ROWNUM <= 1000";

    static {
        String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";
        String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
        String preparedSqlForGetBusinessHourNameAndID = "SELECT NAME,ID FROM AM_BUSINESSHOURSDETAILS where STATUS='enable'";
        String preparedSqlForInsertTimeToAction = "INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)";
        String preparedSqlForUpdateTimeToAction = "UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?";
        String preparedSqlForDeleteAction = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?";
        String preparedSqlForDeleteTime = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE BUSINESSHOURID=?";
        String preparedSqlForDeleteTimeBasedOnAction = "DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=? AND BUSINESSHOURID=?";
        String preparedSqlForInsertAttributeActionStatus = "INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)";
        String preparedSqlForInsertServerStartUp = "INSERT INTO AM_SERVER_STARTUP_DETAILS (STARTTIME) VALUES (?)";
        String preparedSqlForUpdateServerStartUp = "UPDATE AM_SERVER_STARTUP_DETAILS SET ENDTIME=?, SHUTDOWNTYPE=?, SHUTDOWNMESSAGE=? WHERE STARTTIME=?";
        ResultSet result = null;
        // One try covers every registration. If one getPSId throws, the later statement ids keep
        // their default 0 and the MAX lookup is skipped.
        try {
            AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
            preparedStmtForGetBusinessHourNameAndID = statementHandler.getPSId(preparedSqlForGetBusinessHourNameAndID);
            preparedStmtForInsertTimeForAction = statementHandler.getPSId(preparedSqlForInsertTimeToAction);
            preparedStmtForUpdateTimeForAction = statementHandler.getPSId(preparedSqlForUpdateTimeToAction);
            preparedStmtForDeleteAction = statementHandler.getPSId(preparedSqlForDeleteAction);
            preparedStmtForDeleteTime = statementHandler.getPSId(preparedSqlForDeleteTime);
            preparedStmtForDeleteTimeBasedOnAction = statementHandler.getPSId(preparedSqlForDeleteTimeBasedOnAction);
            preparedStmtForInsertAttributeActionStatus = statementHandler.getPSId(preparedSqlForInsertAttributeActionStatus);
            preparedStmtForInsertServerStartUp = statementHandler.getPSId(preparedSqlForInsertServerStartUp);
            preparedStmtForUpdateServerStartUp = statementHandler.getPSId(preparedSqlForUpdateServerStartUp);
            insertStmtId = statementHandler.getPSId(sql);
            // continue relationship ids from the highest one already stored
            result = AMConnectionPool.executeQueryStmt(query);
            // MAX over an empty table yields SQL NULL, which getLong reads as 0, so numbering then
            // starts from 0.
            if (result.next()) {
                parentchildId = result.getLong(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        try {
            if (hasServerConfigValue("am.subgrouplevels.count")) {
                // A non-numeric value throws NumberFormatException, which is caught here, so the
                // default of 6 stays.
                subGroupLevels = Integer.parseInt(getServerConfigValue("am.subgrouplevels.count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vmOSMapping = loadVMGuestOSMapping();
        ec2InstanceOSMapping = loadEC2InstanceOSMapping();
    }

    public static void loadWindowsAttributes() {
        List toReturn = new ArrayList();
        ResultSet rs = null;
        StringBuilder windowsmonitorsubtype = new StringBuilder();
        // Seeding the list with 'Windows 2003' keeps the IN clause below from being empty, even
        // when this query returns nothing or fails.
        windowsmonitorsubtype.append("'Windows 2003'").append(",");
        String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "
                + "and AM_ATTRIBUTESDEPENDENCY.parentid in (1301) "
                + " and ATTRIBUTEID not in (2201,401,405) "
                + " and ATTRIBUTE  in ('Health') "
                + "group by ATTRIBUTEID,RESOURCETYPE";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) 
                windowsmonitorsubtype.append("'"+rs.getString("RESOURCETYPE")+"'").append(",");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        try{
            Query = "select ATTRIBUTEID from AM_ATTRIBUTES "
                    + " where RESOURCETYPE IN ("+windowsmonitorsubtype.substring(0, windowsmonitorsubtype.length()-1)+")";
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) 
                   toReturn.add(rs.getString("ATTRIBUTEID"));
            
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        // The list is assigned only after it is built, so readers see the previous list or the new
        // one, never one still being filled.
        DBUtil.windowsAttributeList= toReturn;        
    }
    
    public static ArrayList<HashMap<String,String>> getResourceTypesforAlarm() {
        ArrayList<HashMap<String,String>> alarmResource=new ArrayList<>();
        ResultSet rs=null;
        try{
            HashMap<String, String> allMon = new HashMap<>();
            // The first entry is always the "All" choice, so the list is never empty, even when
            // the query fails.
            allMon.put(FormatUtil.getString("am.monitortab.allmonitors.text"), "All");
            alarmResource.add(allMon);
            String query="select distinct(SUBGROUP),AM_ManagedResourceType.DISPLAYNAME from AM_ManagedResourceType left outer join AM_ManagedObject "
                    + " on resourcetype=type "
                    + " where SUBGROUP <> 'HAI' AND SUBGROUP <> 'Network' AND  type is not null ORDER BY DISPLAYNAME";
            // When Constants.sqlManager is set, only the MSSQL-DB-server subgroup is listed.
            if(Constants.sqlManager){
                query="select distinct(SUBGROUP),AM_ManagedResourceType.DISPLAYNAME from AM_ManagedResourceType left outer join AM_ManagedObject "
                    + " on resourcetype=type "
                    + " where SUBGROUP = 'MSSQL-DB-server' AND  type is not null ORDER BY SUBGROUP";
            }
            rs=AMConnectionPool.executeQueryStmt(query);  
            // Each flag lets a family of subgroups contribute a single entry.
            boolean alreadyAdded=false,vmAlreadyAdded=false,containerAlreadyAdded = false;
            while(rs.next()){
                boolean nwdAlreadyAdded=false;
                HashMap<String,String> resType=new HashMap<>();
                String displayname=rs.getString(2);
                String monType=rs.getString(1);
                // Every Windows subgroup except Windows Cluster collapses into one entry, labelled
                // by the first Windows subgroup met in DISPLAYNAME order.
                if(rs.getString(1).startsWith("Windows")&&!rs.getString(1).equals("Windows Cluster")){
                    displayname=rs.getString(1);
                    if(alreadyAdded){
                        continue;
                    }
                    alreadyAdded=true;
                }
                // OpManager and OpStor subgroups, except OpManager interfaces, are labelled by
                // their subgroup name. A label already present in the list is skipped.
                if((rs.getString(1).startsWith("OpManager-")&&!rs.getString(1).contains("OpManager-Interface"))||rs.getString(1).startsWith("OpStor-")){
                    displayname=rs.getString(1);
                    for(HashMap<String,String> h:alarmResource){
                        if(h.containsKey(FormatUtil.getString(displayname))){
                            nwdAlreadyAdded=true;
                            break;
                        }
                    }
                    if(nwdAlreadyAdded){
                        continue;
                    }
                }
                // VirtualMachine and XenServerVM share one "Virtual Machine" entry.
                if(rs.getString(1).equals("VirtualMachine") || rs.getString(1).equals("XenServerVM")){
                  displayname="Virtual Machine";  
                  if(vmAlreadyAdded){
                      continue;
                  }
                  vmAlreadyAdded=true;
                }
                 if(rs.getString(1).equals("Container")){
                    displayname=rs.getString(1);
                    if(containerAlreadyAdded){
                        continue;
                    }
                    containerAlreadyAdded=true;
                    // For containers the value is the DISPLAYNAME column instead of the subgroup.
                    monType= rs.getString(2);
                }
                // Each map holds one entry, mapping the localized label to the subgroup.
                resType.put(FormatUtil.getString(displayname),monType);
                alarmResource.add(resType);
            }            
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return alarmResource;
    }    
    
    /**
     * To get the Float values as string like 1.0 , 2.01 etc
     */
    public static String getFloatasString(String value){
        String decimalPattern = "([0-9]*)\\.([0-9]*)";
        // Whole-string match: optional digits, a dot, then optional digits. There is no sign, so
        // "-1.5" and "5" come back unchanged. A null value throws NullPointerException here.
        boolean match = Pattern.matches(decimalPattern, value);
        if(match){
            // Keeps at most two decimals and drops trailing zeros. For example, "2.016" gives
            // "2.02", "1.50" gives "1.5" and "1.0" gives "1".
            DecimalFormat decformat=new DecimalFormat("#.##");
            return decformat.format(Double.valueOf(value));}
        else return value;
    }
    
    public static void loadQueryMOnitorAttributes() {
        List toReturn = new ArrayList();
        StringBuilder querymonitorsubtype = new StringBuilder();
        // Same seeding as the Windows list: 'QueryMonitor' keeps the IN clause non-empty.
        querymonitorsubtype.append("'QueryMonitor'").append(",");
        ResultSet rs = null;
        String Query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "
                + "and AM_ATTRIBUTESDEPENDENCY.parentid in (5001) "
                + "and ATTRIBUTE  in ('Health') "
                + "group by ATTRIBUTEID,RESOURCETYPE";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) 
                querymonitorsubtype.append("'"+rs.getString("RESOURCETYPE")+"'").append(",");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        try{
            Query = "select ATTRIBUTEID from AM_ATTRIBUTES "
                    + " where RESOURCETYPE IN ("+querymonitorsubtype.substring(0, querymonitorsubtype.length()-1)+")";
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) 
                   toReturn.add(rs.getString("ATTRIBUTEID"));
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        DBUtil.querymonitorAttributeList= toReturn;
        
    }
    
    public static void loadtype1Attributes(){
        HashMap toReturn = new HashMap();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B "
                + " where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE IN(1,2)";
        try{
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) 
                   toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        DBUtil.type1Attributes= toReturn;       
    }
    
    public static void loadtype3Attributes(){
        HashMap toReturn = new HashMap();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B "
                + " where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=3";
        try{
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) 
                   toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }catch(Exception e){
                
            }
        }
        DBUtil.type3Attributes = toReturn;       
    }
    
    public static void loadConfigurationDetails(){
        ResultSet rs = null;
        String query = "select RESOURCEID,ATTRIBUTEID,CONFVALUE from AM_CONFIGURATION_INFO where LATEST=1 ORDER BY RESOURCEID";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            String rid = null;
            long t1 = System.currentTimeMillis();
            HashMap<String, String> confDetails = null;
            while (rs.next()) {
                String resid = rs.getString("RESOURCEID");
                // Rows arrive grouped by RESOURCEID, so a change of id starts a fresh map that
                // replaces any cached map for that resource. Stale attributes of resources in this
                // result are dropped, while resources absent from the result keep their old
                // entries.
                if (!resid.equals(rid)) {
                    confDetails = new HashMap<>();
                    rid = resid;
                } else {
                    // Same resource as the previous row, so rows keep being added to the map
                    // already stored for it.
                    confDetails = configdetailsCache.get(resid);
                }
                confDetails.put(rs.getString("ATTRIBUTEID"), rs.getString("CONFVALUE"));
                // The map is visible in the cache before all of its rows have been read.
                configdetailsCache.put(resid, confDetails);
            }
            long t2 = System.currentTimeMillis();
            AMLog.debug("Time taken for loading configuration attributes :: " + (t2 - t1) + " ms");
        } catch (Exception e) {
            AMLog.debug("Error in closing result statement");
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception ee) {
                AMLog.debug("Error in closing result statement");
                ee.printStackTrace();
            }
        }
    }

    /**
     * Method to retrieve the managed server's Configuration details
     *
     * @return String configvalue
     */
    public static String getConfigurationDetails(String resId, String attrId){  
        String configvalue = "";
        // A ConcurrentHashMap rejects null keys, and this check runs outside the try, so resId and
        // attrId must not be null. A CONFVALUE cached as null comes back as null.
        if (configdetailsCache.containsKey(resId) && configdetailsCache.get(resId).containsKey(attrId)) {
            configvalue = configdetailsCache.get(resId).get(attrId);
            return configvalue;
        }
        ResultSet rs = null;
        try{
            // Both ids are parsed as longs, so only numbers are concatenated into the SQL below. A
            // non-numeric id lands in the catch and the method returns "".
            long attributeId = Long.parseLong(attrId.trim());
            long resourceId = Long.parseLong(resId.trim());
            rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID,CONFVALUE from AM_CONFIGURATION_INFO where ATTRIBUTEID = "+attributeId+" and LATEST=1 and resourceid="+resourceId);
            if(rs.next()) {  // To retrive only one attribute even multiple duplicates exist in DB
                configvalue = rs.getString("CONFVALUE");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{

            AMConnectionPool.closeStatement(rs);

        }
        // Returns "" when there is no LATEST row or the lookup failed. Values read here are not
        // added to the cache.
        return configvalue;
   }

    public static void loadtype4Attributes(){
        HashMap toReturn = new HashMap();
        ResultSet rs = null;
        String Query = "select A.ATTRIBUTEID,A.ATTRIBUTE from AM_ATTRIBUTES A,AM_ATTRIBUTES_CONFIG B "
                + " where A.ATTRIBUTEID=B.ATTRIBUTEID and B.TYPE=4";
        try{
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) 
                   toReturn.put(rs.getString("ATTRIBUTE"),rs.getString("ATTRIBUTEID"));
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }catch(Exception e){
                
            }
        }
        DBUtil.type4Attributes = toReturn;       
    }


    public static HashMap getSqlchildids(String sqlid) {

        ResultSet rs = null;
        HashMap sqlchildid = new HashMap();
        try {
            // parseInt rejects a non-numeric id before it reaches the SQL; the exception is caught
            // and an empty map is returned. If several children share a type, the last row read
            // wins.
            String Query = "select pcm.CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=" + Integer.parseInt(sqlid) + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE in('QueryMonitor','Windows 2003')";
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                if (rs.getString("TYPE").equals("Windows 2003")) {
                    sqlchildid.put("hostresid", rs.getString("CHILDID"));
                } else {
                    sqlchildid.put("queryresid", rs.getString("CHILDID"));
                }
            }
        } catch (Exception ex)  {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return sqlchildid;
    }

    public static Vector getExcludeVector() {
        // After the first call, the cached vector is always returned, even if it is empty or only
        // partly read.
        if (ExcludeMap.get("ExcludeVector") != null) {
            return (Vector)ExcludeMap.get("ExcludeVector");
        }

        Vector ExcludeVector = new Vector();

        try {
            // The path is relative to the working directory. A missing file caches an empty vector
            // and turns off ExcludeEvents for the rest of the run.
            File f = new File(".\\conf\\EventLogExcludeList.txt");
            if(!f.exists()) {
                ExcludeMap.put("ExcludeVector", ExcludeVector);
                ExcludeEvents = false;
                return ExcludeVector;
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }

        StringBuffer content = new StringBuffer();
        try {
            BufferedReader inreader = new BufferedReader(new FileReader(".\\conf\\EventLogExcludeList.txt"));
            String line = null;
            boolean appended = false;
            while((line = inreader.readLine()) != null) {
                Vector singlerow = new Vector();

                StringTokenizer tok = new StringTokenizer(line, "|");
                // Lines need at least six '|' fields; extra fields are ignored. StringTokenizer
                // skips empty fields, so "a||b" counts as two tokens.
                if (tok.countTokens() >= 6) {
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());
                    singlerow.add(tok.nextToken().trim());

                    ExcludeVector.add(singlerow);
                }
                else {
                    AMLog.debug("problem in reading the exclusion event the line is " + line);
                }

            }
            inreader.close();
        }
        catch(Exception e) {

            AMLog.debug("*******Error in reading the  installService.bat File******");
            e.printStackTrace();
        }
        ExcludeMap.put("ExcludeVector", ExcludeVector);
        return ExcludeVector;
    }

    public static Hashtable getAlertCountDetails(){
        return getAlertCountDetails(null);
    }

    public static Hashtable getAlertCountDetails(ArrayList selectedMonitors){
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
        if(selectedMonitors != null){
            StringBuffer sb = new StringBuffer("");
            for(Object monitor : selectedMonitors){
                String id = String.valueOf(monitor).trim();
                try {
                    Long.parseLong(id);
                } catch(NumberFormatException nfe) {
                    AMLog.debug("Ignoring non numeric monitor id " + id);
                    continue;
                }
                // Only ids that parse as a long reach the IN list, and a separator goes between
                // ids only, never at the start.
                if(sb.length() > 0){
                    sb.append(", ");
                }
                sb.append(id);
            }

            // When nothing valid remains, -1 keeps "in ()" from being empty, so the SQL stays
            // valid. A null list counts all AppManager alerts, while an empty list goes through
            // this branch.
            if(sb.toString().equals("")){
                sb.append("-1");

            }
            query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in ("+sb.toString()+") group by severity";
        }

        ResultSet rs = null;
        Hashtable ht = new Hashtable();
        // All three keys are always present with the string "0" as default. Severity 5 maps to
        // Clear, 4 to Warning and 1 to Critical; other severities are ignored.
        ht.put("Clear","0");
        ht.put("Warning","0");
        ht.put("Critical","0");
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);

            while(rs.next()) {
                if(rs.getString(1).equals("5")){
                    ht.put("Clear",rs.getString(2));
                }
                else if (rs.getString(1).equals("4")){
                    ht.put("Warning",rs.getString(2));
                }
                else if (rs.getString(1).equals("1")) {
                    ht.put("Critical",rs.getString(2));
                }
            }

        }
        catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }
    public static Hashtable getAlertCountDetailsForOperator(String owner) {
        String condition = null;
        try{
            condition = getOperatorMons(owner);
        }catch(Exception e){
            e.printStackTrace();
        }

        // condition is the parenthesised id list built by getOperatorMons.
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in "+condition+" group by severity";
        AMLog.debug("the query====>"+query1);
        Hashtable ht = new Hashtable();
        ht.put("Clear","0");
        ht.put("Warning","0");
        ht.put("Critical","0");

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);

            while(rs.next()) {
                if(rs.getString(1).equals("5")){
                    ht.put("Clear",rs.getString(2));
                }
                else if (rs.getString(1).equals("4")){
                    ht.put("Warning",rs.getString(2));
                }
                else if (rs.getString(1).equals("1")) {
                    ht.put("Critical",rs.getString(2));
                }
            }

        }
        catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }
    public static String getOperatorMons(String owner){
        String Condition = null;
        StringBuffer Cond = new StringBuffer();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String Query = "select RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=? order by RESOURCEID";

        // The -10 seed keeps the IN list non-empty, so an owner with no applications still yields
        // the valid list "(-10)". Errors in the owner query are swallowed and leave just that
        // seed.
        Cond.append("(-10");
        try{
            ps = AMConnectionPool.getPreparedStatement(Query);
            ps.setString(1, owner);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()){
                Cond.append(", "+rs.getString("RESOURCEID"));
            }

        }catch(Exception e){
        }finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        Cond.append(")");
        Condition = Cond.toString();
        // The second query adds every child of the owner's applications, so the result covers the
        // applications and their direct members.
        Query = "Select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in "+Condition;
        try{
            // Drops the closing parenthesis so child ids can be appended, then line 232 restores
            // it. Example: "(-10, 5, 7)" with child 9 becomes "(-10, 5, 7, 9)".
            Condition = Condition.substring(0,Condition.indexOf(")"));
            rs = AMConnectionPool.executeQueryStmt(Query);
            while(rs.next()){
                Condition = Condition + ", "+ rs.getString("CHILDID");
            }
            Condition = Condition + ")";
        }catch(Exception e){

        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return Condition;
    }

    /**
     * The query must return the severity in column 1 and its count in column 2.
     */
    public static Hashtable executeQueryToGetAlertCountDetails(String query){
        Hashtable ht = new Hashtable();
        ResultSet rs = null;
        ht.put("Clear","0");
        ht.put("Warning","0");
        ht.put("Critical","0");

        try {
            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next()) {
                if(rs.getString(1).equals("5")){
                    ht.put("Clear",rs.getString(2));
                }
                else if (rs.getString(1).equals("4")){
                    ht.put("Warning",rs.getString(2));
                }
                else if (rs.getString(1).equals("1")) {
                    ht.put("Critical",rs.getString(2));
                }
            }

        }
        catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ht;
    }

    public static String getGlobalConfigValue(String key) {
        // Only keys found in the table are cached. A missing key returns "" and queries the
        // database again on every call.
        if (globalConfigMap != null && globalConfigMap.get(key) != null) {
            return (String)globalConfigMap.get(key);
        }
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1,key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
                globalConfigMap.put(key, retVal);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return retVal;
    }

    private static void setGlobalConfigValue(String key, String value) throws Exception {
        globalConfigMap.put(key , value );
    }

    public static boolean getGlobalConfigValueasBoolean(String key){
        boolean value = false;
        try {
            // Only a value equal to "true", ignoring case, gives true; a missing key or an error
            // gives false.
            if (getGlobalConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasGlobalConfigValue(String key) {
        if (globalConfigMap.get(key) != null) {
            return true;
        }
        boolean toreturn=false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1,key);
            rs = AMConnectionPool.executeQuery(ps);
            // A found row is cached as a side effect, so a later getGlobalConfigValue call for
            // that key skips the database.
            boolean tempValue =rs.next();
            if(tempValue){
                globalConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            }
            else{
                toreturn = false;
            }
        }
        catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toreturn;
    }

    public static void insertOrUpdateGlobalConfigValue(String key, String value) throws Exception {
        // This is check-then-write. If another writer inserts the key in between,
        // insertIntoGlobalConfig falls back to an update.
        if (hasGlobalConfigValue(key)) {
            updateGlobalConfigValue(key, value);
        } else {
            insertIntoGlobalConfig(key, value);
        }
    }

    public static void updateGlobalConfigValue(String key, String value) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2,key);
            ps.executeUpdate();
            // The cache changes only after executeUpdate returns, so a failed update leaves the
            // old cached value.
            globalConfigMap.put(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteGlobalConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1,key);
            ps.executeUpdate();
            // The cache entry is removed only after the delete succeeds.
            if (globalConfigMap.containsKey(key)) {
                globalConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoGlobalConfig(String key, String value) throws Exception {
        PreparedStatement psExec = null;
        // The positional insert relies on the table's column order: name first, value second.
        psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)");
        psExec.setString(1, key);
        psExec.setString(2, value);
        try {
            psExec.execute();
            globalConfigMap.put(key, value);
        }
        catch (Exception e) {
            // A duplicate key is detected only from the exception text, then retried as an update.
            if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
                try {
                    updateGlobalConfigValue(key, value);
                    globalConfigMap.put(key, value);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } finally {
            closePreparedStatement(psExec);
        }
    }

    public static Map<Integer, Integer> loadMOCountForMAS(){

        int numberOfMonitors = 0;
        int masId = 0;
        Map<Integer, Integer> moCountMap = new HashMap<Integer, Integer>();

        // This list is built outside this class and is spliced straight into the SQL.
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
        // Dividing RESOURCEID by 10000000 groups monitors by the leading part of the id. Example:
        // 30000123/10000000 gives 3, so the monitor counts under key 3. Only ids above 10000000
        // are counted, and getInt truncates any fractional result.
        String query = "select (AM_ManagedObject.RESOURCEID/10000000),count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+" and "+eumChildListCond+" and AM_ManagedObject.RESOURCEID>10000000 group by (AM_ManagedObject.RESOURCEID/10000000) order by (AM_ManagedObject.RESOURCEID/10000000)";
        ResultSet rs = null;
        try {
            AMLog.debug("## DBUtil.getNumberOfMonitors :: query::" + query);

            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next()) {
                masId = rs.getInt(1);
                numberOfMonitors = rs.getInt(2);
                moCountMap.put(masId, numberOfMonitors);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally{
            try {
                if(rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return moCountMap;
    }

    public static int getNumberOfMonitors() {
        int numberofmonitors = 0;
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+Constants.excludeIntf+Constants.excludeWebpageDefacement+" and "+eumChildListCond+"";
        // In this mode, only MSSQL-DB-server monitors are counted, and the usual exclusions do not
        // apply.
        if(OEMUtil.isRemove("am.sqlmanager")){
            query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE"+
                    " and AM_ManagedObject.Type = 'MSSQL-DB-server'";
        }

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
            numberofmonitors = rs.getInt(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        // A negative count is clamped to 0 so callers never see a value below zero.
        if (numberofmonitors < 0) return 0;
        return numberofmonitors;
    }


    public static int getNumberOfUsers() {
        int numberofusers = 0;
        // The two built-in accounts named here are not counted as users.
        String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('reportadmin','systemadmin_enterprise')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
            numberofusers = rs.getInt(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        if (numberofusers < 0) return 0;
        return numberofusers;
    }

    public static void insertSla(String slaid, String resid) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SLA_RESID_MAPPER VALUES( ? , ? )");
            ps.setString(1, slaid);
            ps.setString(2, resid);
            ps.executeUpdate();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * taborderList must already be assigned before this runs; it is read and filled here, never
     * created.
     */
    public static void cacheOrderedTabIdList() {
        ResultSet res = null;
        String taborderquery = null;
        try {
            taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('6') order by  taborder.USERID,TABORDER";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('3','6') order by  taborder.USERID,TABORDER";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);

            while (res.next()) {
                String key = res.getString(7) + "_" + res.getString(6);

                // Keys are USERNAME_USERID in lower case, for example "admin_1". Rows arrive in
                // TABORDER order, so each user's list keeps that order. Lists already in the map
                // are appended to, not replaced.
                if (taborderList.containsKey(key.toLowerCase())) {
                    ArrayList subCategory = taborderList.get(key.toLowerCase());
                    // Each entry is [TABNAME, TABID, TABLINK, TABTYPE, VIEWTYPE, USERID]. Because
                    // of the LEFT JOIN, TABNAME and TABLINK are null when AM_TABS has no matching
                    // row.
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1));
                    sub.add(res.getString(2));
                    sub.add(res.getString(3));
                    sub.add(res.getString(4));
                    sub.add(res.getString(5));
                    sub.add(res.getString(6));
                    subCategory.add(sub);
                    taborderList.put(key.toLowerCase(), subCategory);
                } else {
                    ArrayList alllst = new ArrayList();
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1));
                    sub.add(res.getString(2));
                    sub.add(res.getString(3));
                    sub.add(res.getString(4));
                    sub.add(res.getString(5));
                    sub.add(res.getString(6));
                    alllst.add(sub);
                    taborderList.put(key.toLowerCase(), alllst);
                }
            }
            AMConnectionPool.closeStatement(res);
            taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('19','20','21','22') order by TABID";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('3','19') order by TABID";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            ArrayList alllst = new ArrayList();
            while (res.next()) {
                // Default entries use a different order from the per-user ones: [TABNAME, TABID,
                // TABTYPE, TABLINK].
                ArrayList sub = new ArrayList();
                sub.add(res.getString(1));
                sub.add(res.getString(2));
                sub.add(res.getString(3));
                sub.add(res.getString(4));
                if(res.getInt(2) == 18)
                {   // tab 18 is always placed third
                    // Inserting at index 2 needs at least two rows already in the list. Rows come
                    // in TABID order, so that means two lower-id tabs must exist; otherwise the
                    // exception skips storing the default list.
                    alllst.add(2, sub);
                }
                else
                {
                    alllst.add(sub);
                }
            }

            // The swap runs after tab 18 has been placed, so it exchanges the seventh and eighth
            // entries of the final list. It is skipped for lists shorter than 8.
            if(alllst.size()>= 8) {
                Collections.swap(alllst, 6, 7);
            }

            taborderList.put("defaultabtorder", alllst);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(res);
        }
    }

    
    /**
     * resourceTypeList must be assigned before this runs. The result maps each category to a map
     * from label to resource type. APP and other categories use DISPLAYNAME as the label, while
     * SYS uses SUBGROUP. The query returns one row per (SUBGROUP, RESOURCEGROUP), with MAX
     * choosing a single type; a later row with the same label overwrites an earlier one.
     */
    public static void loadresourceTypeList() { 
    ResultSet rs1=null;
    try {
        
        String query1 ="select MAX(AM_ManagedResourceType.RESOURCEGROUP) AS CATEGORY ,(MAX(AM_ManagedResourceType.RESOURCETYPE)) as RESOURCETYPE,MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,SHORTNAME)) as DISPLAYNAME,AM_ManagedResourceType.SUBGROUP from AM_ManagedResourceType left outer join AM_ManagedObject on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE and RESOURCETYPE NOT LIKE 'NMT%' group by AM_ManagedResourceType.SUBGROUP,RESOURCEGROUP order by RESOURCEGROUP,SUBGROUP";
        rs1 = AMConnectionPool.executeQueryStmt(query1);
        while (rs1.next()) {
            if(resourceTypeList.containsKey(rs1.getString(1))){
                Map subCategory=(HashMap)resourceTypeList.get(rs1.getString(1));
                if(rs1.getString(1).equals("APP")){
                    
                    // For WebLogic Server the value is the SUBGROUP column rather than the
                    // resource type.
                    if(rs1.getString(3).equals("WebLogic Server")){
                      subCategory.put(rs1.getString(3),rs1.getString(4));
                    }
                    else{
                      subCategory.put(rs1.getString(3),rs1.getString(2));
                    }
                }
                else if(rs1.getString(1).equals("SYS") && (!rs1.getString(4).equals("Unknown"))){
                    if(rs1.getString(4).equals("Windows")){
                    //Win no need double check
                    subCategory.put(rs1.getString(4),"windows");
                   }
                   else{
                    subCategory.put(rs1.getString(4),rs1.getString(2));
                   }
                }
                else if((!rs1.getString(1).equals("APP")) &&(!rs1.getString(1).equals("SYS"))){
                    subCategory.put(rs1.getString(3),rs1.getString(2));
                }
                resourceTypeList.put(rs1.getString(1),subCategory);
            }
            else{
                    Map sub=new HashMap();
                    if(rs1.getString(1).equals("APP")){
                    if(rs1.getString(3).equals("WebLogic Server")){
                      sub.put(rs1.getString(3),rs1.getString(4));
                    }
                    else{
                      sub.put(rs1.getString(3),rs1.getString(2));
                    }
                    }
                    else if(rs1.getString(1).equals("SYS") && (!rs1.getString(4).equals("Unknown"))){
                       if(rs1.getString(4).equals("Windows")){
                        //Win no need double check
                        sub.put(rs1.getString(4),"windows");
                    }
                    else{
                        sub.put(rs1.getString(4),rs1.getString(2));
                    }
                    }
                    else if((!rs1.getString(1).equals("APP")) &&(!rs1.getString(1).equals("SYS"))){
                    sub.put(rs1.getString(3),rs1.getString(2));
                    }
                    resourceTypeList.put(rs1.getString(1),sub);
            }
            
        }
        // The VIR and SYS entries are added after the loop, so they are always present and replace
        // any database row with the same label. The map is created when the database returned no
        // row for the category.
        Map virCategory=(HashMap)resourceTypeList.get("VIR");
        if(virCategory==null){
        virCategory=new HashMap();
        }
        virCategory.put("Kubernetes","Kubernetes");
        virCategory.put("Hyper-V Virtual Machine","HyperVVirtualMachine");    
        virCategory.put("Virtual Machine","VirtualMachine");    
        resourceTypeList.put("VIR",virCategory);
        
        Map sysCategory=(HashMap)resourceTypeList.get("SYS");
        if(sysCategory==null){
        sysCategory=new HashMap();
        }
        sysCategory.put("Sun Solaris","SUN");    
        resourceTypeList.put("SYS",sysCategory);
        
        } catch (Exception e) {
        e.printStackTrace();
    } finally{
        AMConnectionPool.closeStatement(rs1);
    }
      
    }
    /**
     * The locale system property is matched case-insensitively against "zh_CN". If the lookup
     * throws, an empty string is returned.
     */
    public static String getHelpLink(){
	    String help = new String();
        try{
        if("zh_CN".equalsIgnoreCase(System.getProperty("locale"))){
            help = getGlobalConfigValue("am.help.website.china");
        }
        else{
            help = getGlobalConfigValue("am.help.website");
        }
        }catch(Exception e){
            e.printStackTrace();
        }
	 return help; 
    }
    /**
     * Each row holds keys value, label, XCOORD and YCOORD. Properties rejects null values, so a
     * NULL column stops the loop, and the rows read up to that point are returned.
     */
    public static List getGMapCountries() {
        int numberofusers = 0;
        String query = "select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";
        List rows = new ArrayList();
        Properties row =null;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                row= new Properties();
                row.setProperty("value", rs.getString("ID"));
                row.setProperty("label", rs.getString("NAME"));
                row.setProperty("XCOORD", rs.getString("XCOORD"));
                row.setProperty("YCOORD", rs.getString("YCOORD"));
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeStatement(rs);
        }
        return rows;
        }
    /**
     * Integer.parseInt does not trim, so " 12" fails here and the method returns null.
     */
    public static String[] getAttributeDetails(String attributeID) {
    try {
        return getAttributeDetails(Integer.parseInt(attributeID));
    } catch (NumberFormatException e) {
        e.printStackTrace();
    }
        return null;

    }
    /**
     * The cache key is the raw string, so "12" and " 12" are cached separately even though both
     * query id 12. A missing row is not cached. A null id fails at trim, the exception is caught,
     * and the method returns null.
     */
    public static String[] getAttributeExtDetails(String attributeid){
    
            ResultSet rs=null;
           try {
               boolean queryDB = attributeExtInfo.get(attributeid)==null;
            if (queryDB) {
            long attrId = Long.parseLong(attributeid.trim());
            rs = AMConnectionPool.executeQueryStmt("select DATATABLE,RESID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+attrId);
                if (rs.next()) {
                   String attrDet[]=new String[5];
                   attrDet[0]= rs.getString("DATATABLE");
                   attrDet[1]= rs.getString("RESID_COL");
                   attrDet[2]= rs.getString("VALUE_COL");
                   attrDet[3]= rs.getString("COLTIME_VAL");
                   attrDet[4]= rs.getString("ATTRIBUTE_LEVEL");
                    attributeExtInfo.put(attributeid, attrDet);
                }
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        } finally {
            if( rs != null){
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return (String[]) attributeExtInfo.get(attributeid);
    
    }

    /**
     * Results are cached under the decimal string of the id, and
     * removeAttributeFromAttributeDetailsMap must use that same key. An id with no row is not
     * cached, so it is queried again and reported to AMDiagnoseUtil on every call.
     */
    public static String[]  getAttributeDetails(int attributeID) {
        ResultSet consResult = null;
        try {
            boolean queryDB = attributeConfigMap.get("" + attributeID) == null;
            if (queryDB) {
                                consResult = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE,"
                        + "AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE ATTRIBTYPE ,AM_ATTRIBUTES.ATTRIBUTE ATB,AM_ATTRIBUTES.ATTRIBUTE ATTRIBUTENAME,AM_ATTRIBUTES.RESOURCETYPE from AM_ATTRIBUTES "
                        + " where AM_ATTRIBUTES.ATTRIBUTEID=" + attributeID);
                if (consResult.next()) {
                   String attrDet[]=new String[6];
                   // getInt returns 0 for a SQL NULL type, so a missing type becomes "0".
                   attrDet[0]= "" + consResult.getInt("ATTRIBTYPE");
                        attrDet[1] = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
                        String unit =  consResult.getString("unit");
                        // The unit slot always starts with a space: " ms" when a unit exists, or
                        // just " " when the unit is null.
                        attrDet[2] = " ";
                        if (unit != null) {
                           attrDet[2]=" " + FormatUtil.getString(unit);
                        }
                        attrDet[3]=consResult.getString("ATTRIBUTENAME");
                        attrDet[4]=consResult.getString("ATB");
                        attrDet[5]=consResult.getString("RESOURCETYPE");
                    attributeConfigMap.put("" + attributeID, attrDet);
                }
            }
        } catch (Exception ee) {
            AMLog.debug("Exception when getting attribute details" + ee);
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(consResult);
        }
        String[] attribList =(String[]) attributeConfigMap.get("" + attributeID);
        if (attribList == null) {
            AMDiagnoseUtil.populateFailedAttributes(attributeID);
        }
            return attribList;
    }
    /**
     * Tokens are not trimmed. "1, 2" removes "1" and " 2", and " 2" never matches a key stored by
     * getAttributeDetails. StringTokenizer skips empty tokens.
     */
    public static void removeAttributeFromAttributeDetailsMap(String attributeIds){
        StringTokenizer token = new StringTokenizer(attributeIds, ",");
        while(token.hasMoreTokens()){
            String attrbId = token.nextToken();
            attributeConfigMap.remove(attrbId);
        }
    }
    /**
     * This is true as soon as any AM_MAILSETTINGS row exists, even if HOST is NULL.
     */
    public static boolean checkMailSettings() {
    boolean ismailset = false;
    String q1 = "select HOST from AM_MAILSETTINGS ";
    ResultSet rst = null;
    try {
        rst = AMConnectionPool.executeQueryStmt(q1);
        if (rst.next()) ismailset = true;
    } catch (Exception e) {
        e.printStackTrace();
    } finally{
        AMConnectionPool.closeStatement(rst);
    }
    return ismailset;
    }    
    
    /**
     * The value is cached in a static field after the first successful read and never re-read. If
     * the setting row is absent, "false" is cached. If the query throws or VALUE is NULL, the
     * field stays null and the next call queries again.
     */
    public String getGlobalConfigValueForMGAvailability() throws Exception{
        if(MonitorGroupCalculation == null) {
        String query="select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
        String retVal = "";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                MonitorGroupCalculation = rs.getString("VALUE");
            } else {
                MonitorGroupCalculation = "false";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        }
        return MonitorGroupCalculation;
    }
/**
 * TableNames is assigned before the query runs, so if the query fails, the empty or partial list
 * is cached and returned on every later call. All callers share this one list instance.
 */
public static ArrayList getAllArchiveTableNames() throws Exception {
        if(TableNames==null) {
            ResultSet set=null;
            try {
                TableNames=new ArrayList();
                set = AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME");
                while(set.next()){
                    TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
                AMConnectionPool.closeStatement(set); 
            }
        }
        return TableNames;
    }  

   /**
    * The map goes from RESOURCENAME to DISPLAYNAME for SYS-group monitors. A repeated resource
    * name keeps the last display name read.
    */
   public static HashMap getDisplayNameForDisk(){
       ResultSet set=null;
       HashMap display=new HashMap();
       try {
           String query = "SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";
           set = AMConnectionPool.executeQueryStmt(query);
           String displayname="";
           String resourcename="";
           while (set.next()) {
               displayname = set.getString("DISPLAYNAME");
               resourcename = set.getString("RESOURCENAME");
               display.put(resourcename,displayname);
           }
           AMConnectionPool.closeStatement(set); 
       } catch (Exception e) {
           e.printStackTrace();
       }
       return display;
   }

   /**
    * Vector.toString gives "[3, 7]", and stripping the brackets leaves "3, 7". So with column "ID"
    * the result is "ID in (3, 7)". Elements are inserted unquoted and must already be valid SQL
    * literals. A null or empty vector yields "ID in (-1) " so the SQL stays valid.
    */
   public static String getCondition(String column, Vector v){
       StringBuffer condition=new StringBuffer(column+" in (");
       if(v==null ) return column + " in (-1) ";
       if(v!=null && v.size()==0) return column+ " in (-1) ";
       String idStr = v.toString();
       idStr =idStr.substring(1, idStr.length()-1);
       condition.append(idStr);
       condition.append(")");
       return condition.toString(); 
   }
   

    public static Properties getRawValueDetails(){
                ResultSet set=null;
                Properties summary=new Properties();
                FileInputStream F1=null;
                try {
                        String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
                        set = AMConnectionPool.executeQueryStmt(q1);
                        if (set.next()) {
                            summary.setProperty("israw", set.getString("VALUE"));
                        }
                        String rawval="2";
                       String val=DBUtil.getServerConfigValue("am.rawdata.value");
                       if(val!=null){
                           try {
                       if(Integer.parseInt(val)<=7)
                            rawval=val;
                       else
                           rawval="7";
                           }
                             catch (Exception e) {
                    }
                        }
                AMConnectionPool.closeStatement(set); 
                } catch(Exception ex) {
                     ex.printStackTrace();
                     }
                     
                return summary;
       }
    /**
     * This counts resource types listed in AM_ManagedResourceType for each category, whether or
     * not any monitor of that type exists. It also counts monitor groups of holistic type 0 under
     * the key "HAI". The keys are the category codes.
     */
    public static Properties getRawValue(){
            ResultSet set=null;
            Properties summary=new Properties();
            try {
                String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
                set = AMConnectionPool.executeQueryStmt(q1);
                if (set.next()) {
                    summary.setProperty("israw", set.getString("VALUE"));
                }
                    // The default is 2, and values above 7 are capped. For example, "12" gives
                    // "7". A non-numeric value keeps 2, and values of 7 or below, including zero
                    // or negatives, pass through unchanged.
                    String rawval="2";
                    String val=DBUtil.getServerConfigValue("am.rawdata.value");
                    if(val!=null){
                        try {
                    if(Integer.parseInt(val)<=7){
                            rawval=val;
                    }else{
                            rawval="7";
                    }
                        }
                        catch (Exception e) {
                    }
                    }
                    summary.setProperty("rawvalue", rawval);
                    
              ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
              // HAI is not a resource group, so it is appended here and counted by its own query
              // instead of the generic one.
              allTypes.add("HAI");
              for(int i=0;i<allTypes.size();i++)
              {
                    String type=allTypes.get(i).toString();
                    String query="";
                    if("APP".equals(type)){
                        query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in " + Constants.resourceTypes + " and DISPLAYNAME NOT IN ('WebLogic Clusters') ";
                    }
                    else if("SYS".equals(type)){
                        query="SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','snmp-node') ";
                    }
                    else if("TM".equals(type)){
                        query="SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA') ";
                    }
                    else if("HAI".equals(type)){
                        query="select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE="+ 0;
                    }
                    else{
                        query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='" + type + "' and RESOURCETYPE in " + Constants.resourceTypes + " and SUBGROUP not in ('RMI') ";
                    }
                    AMConnectionPool.closeStatement(set);
                    
                    set = AMConnectionPool.executeQueryStmt(query);
                    if(set.next())
                    {
                        summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));
                    }
              }
              AMConnectionPool.closeStatement(set); 
             
            } catch(Exception ex) {
                ex.printStackTrace();
                    }
          return summary;
      }
    /**
     * Unlike getRawValue, this joins AM_ManagedObject, so a resource type is counted only if at
     * least one monitor of that type exists.
     */
    public static Properties getManagedResourceTypesCount(){
            ResultSet set=null;
            Properties summary=new Properties();
            FileInputStream F1=null;
            try {
                    String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
                    set = AMConnectionPool.executeQueryStmt(q1);
                    if (set.next()) {
                        summary.setProperty("israw", set.getString("VALUE"));
                    }
                    String rawval="2";
                   String val=DBUtil.getServerConfigValue("am.rawdata.value");
                   if(val!=null){
                       try {
                   if(Integer.parseInt(val)<=7)
                        rawval=val;
                   else
                       rawval="7";
                       }
                         catch (Exception e) {
                }
                    }
                    summary.setProperty("rawvalue", rawval);
                    
              ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
              allTypes.add("HAI");
              for(int i=0;i<allTypes.size();i++)
              {
                    String type=allTypes.get(i).toString();
                    String query="";
                    if("APP".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+ " and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";
                    }
                    else if("SYS".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes;
                    }
                    else if("TM".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA')";
                    }
                    else if("HAI".equals(type)){
                     query="select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
                    }
                    else{
                    query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='" + type + "' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in " + Constants.resourceTypes + " and SUBGROUP not in ('RMI')";
                    } 
                    set = AMConnectionPool.executeQueryStmt(query);
                    if(set.next())
                    {
                        summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));
                    }
              }
             
            } catch(Exception ex) {
                ex.printStackTrace();
                    }finally{
                      AMConnectionPool.closeStatement(set); 
                      if(F1!=null){try{F1.close();}catch(Exception e){}}
                    }
          return summary;
      }
    
    /**
     * Every column is read as a string, using 1-based JDBC indexes. If the query fails, the rows
     * read so far are returned, which may be an empty list. The query text is run exactly as
     * given.
     */
    public static ArrayList<ArrayList> getRows(String query) {
        ResultSet set=null;
        ArrayList<ArrayList> v = new ArrayList<ArrayList>();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata=set.getMetaData();
            int columncount=metadata.getColumnCount();
            while (set.next()) {
              ArrayList<String> row = new ArrayList<String>(columncount);
              for(int i=1;i<=columncount;i++){
                  String name=set.getString(i);
                  row.add(name);
              }
                v.add(row);
            }
        } catch (Exception exp) {
             exp.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
       return v;
        
    }
    
    /**
     * Only column 1 is read. On failure, the values collected so far are returned.
     */
    public static ArrayList<String> getRowsForSingleColumn(String query) {
        ResultSet set = null;
        ArrayList<String> valueList = new ArrayList<String>();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()) {
                String name = set.getString(1);
                valueList.add(name);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return valueList;
    }
   /**
    * This is true only when SITEINFO has more than one row. A failed query yields no rows and so
    * returns false.
    */
   public static boolean isSharedProbe(){
      String query="select SITENAME from SITEINFO";
      ArrayList firstrow=getRows(query);
      boolean toRet = false;
      if (firstrow.size() > 1){
          toRet = true;
      }
      return toRet;
   }
   /**
    * The query has no ORDER BY, so with several rows any one SITEID may come back. It returns null
    * when the table is empty.
    */
   public static String getSiteID(){
       String query="select SITEID from SITEINFO";
       ArrayList firstrow=getRows(query);
       String siteId = null;
       if (firstrow.size() > 0){
           ArrayList row1 = (ArrayList) firstrow.get(0);
           siteId = (String) row1.get(0);
       }
       return siteId;
   }
   /**
    * Parsing to long and formatting back means only a plain integer reaches the SQL text. For
    * example, " 042 " becomes "42". Null or non-numeric input returns null before any query runs.
    */
   public static String getFirstParentId(String childId){
       String id;
       try {
           id = String.valueOf(Long.parseLong(childId.trim()));
       } catch (Exception e) {
           return null;
       }
       String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='"+id+"'";
       // In this edition a parent counts only if it is a holistic application with APP_TYPE
       // 'SITE'. Other parents are ignored.
       if(EnterpriseUtil.isIt360MSPEdition){
          parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION_EXT where AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION_EXT.RESOURCEID and CHILDID='"+id+"' and APP_TYPE='SITE'";
       }
       ArrayList firstrow=getRows(parentQuery);
       String parentId = null;
       if (firstrow.size() > 0){
           ArrayList row1 = (ArrayList) firstrow.get(0);
           parentId = (String) row1.get(0);
       }
       return parentId;
   }
   /**
    * This is true when at least one parent exists. An invalid id gives false.
    */
   public static boolean isChildAlreadyAdded(String childId){
       boolean toRet = getFirstParentId(childId) == null ? false : true;
       return toRet;
   }

    

    public static String getSingleDataFromDB( String query) {

        String data = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
        	stmt = AMConnectionPool.getConnection().createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
            	data = rs.getString(1);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally
        {
            try
            {
            	if(stmt!=null)
            	{
            		stmt.close();
                    if(rs!=null)
                		rs.close();
            	}
            }
            catch(SQLException ex)
            {
                ex.printStackTrace();
            }                      
        }
    	return data;

    }




  public static boolean isSiteId(String amISiteId)
  {
    String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='SITE'";
    boolean toRet = false;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = AMConnectionPool.getConnection().prepareStatement(isSiteIdQuery);
      ps.setString(1, amISiteId);
      rs = ps.executeQuery();
      if(rs.next())
        toRet = true;
    }
    catch(SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      closeQuietly(rs, ps);
    }
    return toRet;
  }

  private static void closeQuietly(ResultSet rs, Statement stmt)
  {
    try { if(rs!=null) rs.close(); } catch(SQLException e) { e.printStackTrace(); }
    try { if(stmt!=null) stmt.close(); } catch(SQLException e) { e.printStackTrace(); }
  }

  private static String placeholders(int count)
  {
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < count; i++) {
      if(i > 0) sb.append(",");
      sb.append("?");
    }
    return sb.toString();
  }

  private static long[] parseIdList(String ids)
  {
    String[] parts = ids.split(",");
    long[] values = new long[parts.length];
    for(int i = 0; i < parts.length; i++) {
      values[i] = Long.parseLong(parts[i].trim());
    }
    return values;
  }

    public static Vector getAlertData ( String entityID, String resourceID){
        return getAlertData( entityID, resourceID,0);
    }

    public static Vector getAlertData( String entityID , String resourceID, int startIndex ) {
        new AMConnectionPool();
        Vector v = new Vector();
        HashMap history = new HashMap();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
    	String port = System.getProperty("webserver.port");
        try {
            String hotname=InetAddress.getLocalHost().getHostName();
            if(EnterpriseUtil.isAdminServer())
            {
            	int masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID));
                masId = masId*EnterpriseUtil.RANGE;
                query = "select HOST,PORT from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+masId;
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()){
                	hotname = rs.getString(1);
                	port = rs.getString(2);
                }
                AMConnectionPool.closeStatement(rs);
                rs = null;
            }
        query= "select ID,TTIME as TIME,DISPLAYNAME,SEVERITY,TEXT,ENTITY,CATEGORY,SOURCE," +
        		"URL,CONFVALUE,AM_MONITOR_DEBUG_INFO.TYPE,AM_MONITOR_DEBUG_INFO.COLLECTIONTIME " +
        		"from AM_ManagedObject  left join Event on Event.SOURCE=AM_ManagedObject.RESOURCEID " +
        		"left join AM_MONITOR_DEBUG_INFO on FLOOR(TTIME/(1*60*1000))=FLOOR(COLLECTIONTIME/(1*60*1000)) " +
        		"and  REFERENCEID=?  left join AM_CONFIGURATION_INFO on " +
        				"AM_CONFIGURATION_INFO.RESOURCEID=AM_MONITOR_DEBUG_INFO.RESOURCEID and " +
        				"AM_CONFIGURATION_INFO.ATTRIBUTEID=5104 and  AM_CONFIGURATION_INFO.LATEST=1   where ENTITY=?  " +
        		"order by AM_MONITOR_DEBUG_INFO.TYPE,SOURCE,TIME desc";
            if(startIndex>0){
              query=DBQueryUtil.addLimit(query, startIndex, 25, "AM_MONITOR_DEBUG_INFO.TYPE,SOURCE,TIME",false);
            }else{
              query = DBQueryUtil.getTopNValues(query, 25);
            }
        ps = AMConnectionPool.getConnection().prepareStatement(query);
        ps.setString(1, resourceID);
        ps.setString(2, entityID);
        rs = ps.executeQuery();
            while (rs.next()) {
            		StringBuffer tempurl = new StringBuffer ();
            		Properties props = new Properties();
            		String sev = rs.getString("SEVERITY");
                    String s1 = getSeverityForAlert(sev);
                    String str[] = s1.split("#");
                    props.setProperty("entity", rs.getString("ENTITY"));
                    props.setProperty("severity", str[0]);
                    props.setProperty("category", rs.getString("CATEGORY"));
                    props.setProperty("source", rs.getString("SOURCE"));
                    props.setProperty("time", FormatUtil.formatDT(rs.getString("TIME")));
                    props.setProperty("imgsrc", str[1]);
                    props.setProperty("milliseconds", rs.getString("TIME"));
                    Properties pp = (Properties)history.get(rs.getString("ID"));
    			    if(pp !=null)
    	            {
    		         String exText=EnterpriseUtil.decodeString((String)pp.get("text"));
					 tempurl.append(exText);

    	            }
    	            else
    	            {
                tempurl.append(EnterpriseUtil.decodeString(rs.getString("TEXT")));
    	            }


                    
            		if(rs.getString("TYPE") != null){
                    if(rs.getString("TYPE").equals("Thread Dump")){
        				Date logDate = new Date (rs.getLong("COLLECTIONTIME"));
        				tempurl.append("<a class=\"resourcename\" href=\"http://").append(hotname).append(":").append(port).append(rs.getString("URL"))
            			.append("\" target='_blank'>"+logDate+"</a><br>");
        			}else if(rs.getString("TYPE").equals("Heap Dump")){
        				tempurl.append("<span title='").append(rs.getString("CONFVALUE")).append("&#92;").append(rs.getString("URL")).append("'> ").append(rs.getString("URL")).append(" </span>").append("<br>");
        			}else if(rs.getString("TYPE").equals("Execute Query Action")){
        				Date logDate = new Date (rs.getLong("COLLECTIONTIME"));
        				tempurl.append("<a class=\"resourcename\" href=\"http://").append(hotname).append(":").append(port).append(rs.getString("URL"))
            			.append("\" target='_blank'>"+logDate+"</a><br>");
        			}
            		}
            		props.put("text",tempurl);
                    history.put(rs.getString("ID"), props);
            }
            Object [] key = history.keySet().toArray();
            Arrays.sort(key, Collections.reverseOrder());
            Properties tempprops = new Properties();
            for (int i = 0; i < key.length; i++) {
            	tempprops = (Properties) history.get(key[i]);
                v.add(tempprops);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
            closeQuietly(null, ps);
        }
        return v;
    }



    public static String getSeverityForAlert(String num){
        if("5".equals(num))
            return "Clear#/images/icon_health_clear.gif";
        else if("4".equals(num))
            return "Warning#/images/icon_health_warning.gif";
        else if("1".equals(num))
            return "Critical#/images/icon_health_critical.gif";
        else if("6".equals(num))
            return "Unknown#/images/icon_health_unknown.gif";
        return null;
    }

    
    public static void updatePwdKey()
    {
    	new AMConnectionPool();
        try
        {
            Properties p1 = new Properties();
            p1.setProperty("primary","AMUSERNAME,PROTOCOL");
            p1.setProperty("pass","PROXYPASSWORD");
            Properties p2 = new Properties();
            p2.setProperty("primary","RESOURCEID");
            p2.setProperty("pass","PASSWORD");
            Properties p3 = new Properties();
            p3.setProperty("primary","RESOURCEID");
            p3.setProperty("pass","COMMUNITYSTRING");
            Properties p4 = new Properties();
            p4.setProperty("primary","RESOURCENAME,COMPONENTNAME");
            p4.setProperty("pass","PASSWORD");
            Properties p5 = new Properties();
            p5.setProperty("primary","ID");
            p5.setProperty("pass","PASSWORD");
	        Properties p6 = new Properties();
	        p6.setProperty("primary","ID");
	        p6.setProperty("pass","PASSWORD");
	        Properties p7 = new Properties();
	        p7.setProperty("primary","ID");
	        p7.setProperty("pass","PASSWORD");
	        Properties p8 = new Properties();
	        p8.setProperty("primary","ID");
	        p8.setProperty("pass","PASSWORD");
	        Properties p9 = new Properties();
	        p9.setProperty("primary","ID");
	        p9.setProperty("pass","PASSWORD");
	        Properties p11 = new Properties();
	        p11.setProperty("primary","URLID");
	        p11.setProperty("pass","PASSWORD");
	        Properties p12 = new Properties();
	        p12.setProperty("primary","RESID");
	        p12.setProperty("pass","PASSWORD"); 
		    Properties p13 = new Properties();
		    p13.setProperty("primary","RESOURCENAME,COMPONENTNAME"); 
		    p13.setProperty("pass","PASSWORD"); 
		    HashMap tables = new HashMap();
		    tables.put("AM_ProxyServerConfig",p1);
		    tables.put("AM_RESOURCECONFIG",p2);
		    tables.put("AM_SNMP_EXT_INFO",p3);
	        tables.put("OracleCollectData",p4);
	        tables.put("AM_SMTPServerConfig",p5);
	        tables.put("AM_POPServerConfig",p6);
	        tables.put("AM_MAS_SERVER",p7);
	        tables.put("AM_SCRIPTHOSTDETAILS",p8);
	        tables.put("AM_MAILSETTINGS",p9);
	        tables.put("AM_URL",p11);
	        tables.put("AM_APACHE_CONFIG",p12);
	        tables.put("HostDetails",p13);
		    ResultSet rs = null;
	        Collection keys = tables.keySet();
	        Iterator itr = keys.iterator();
	        while (itr.hasNext())
	        {
		        String tablename = (String)itr.next();
		        Properties pvalues = (Properties)tables.get(tablename);
		        String primarykey = pvalues.getProperty("primary");
		        String passcolumn = pvalues.getProperty("pass");
		        // decode with the old key, re-encode below with the current one
		        String q1 = "select "+ primarykey +","+DBQueryUtil.decode("OLD_KEY_PLACEHOLDER",passcolumn)+" as PASSWORD from "+tablename+" where "+passcolumn+"!=null";
		        rs = AMConnectionPool.executeQueryStmt(q1);
		        while(rs.next())
		        {
		        	String pri1 = null;
		        	String pri2 = null;
		        	String que2 = null;
		        	String password = rs.getString("PASSWORD");
		        	if(tablename.equals("OracleCollectData") || tablename.equals("HostDetails"))
		            {
		        		pri1 = rs.getString("RESOURCENAME");
		        		pri2 = rs.getString("COMPONENTNAME");
		        		que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where RESOURCENAME='"+pri1+"' and COMPONENTNAME='"+pri2+"'";
		            }
		        	else if(tablename.equals("AM_ProxyServerConfig"))
		        	{
		        		pri1 = rs.getString("AMUSERNAME");
		        		pri2 = rs.getString("PROTOCOL");
		        		que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where AMUSERNAME='"+pri1+"' and PROTOCOL='"+pri2+"'";
		        	}
		        	else
		        	{
		        		pri1 = rs.getString(primarykey);
		        		que2 = "update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where "+primarykey+"='"+pri1+"'";
		        	}
				AMConnectionPool.executeUpdateStmt(que2);
		        }
		        AMConnectionPool.closeStatement(rs);
	        }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static String getDisplayName(int resid) {
        ResultSet set = null;
        String displayname="";
        try {
            String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("DISPLAYNAME");
				displayname = EnterpriseUtil.decodeString(displayname);
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayname;
    }
    
    public static String getTypeName(int resid) {
        ResultSet set = null;
        String displayname="";
        try {
            String query = "SELECT TYPE FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID="+resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("TYPE");
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayname;
    }

   /**
    * This method returns the Archiveing Table names
    * from the AM_ATTRIBUTES_EXT table for each of the passed resource types
    * @param resTypes
    * @return Map of resource type to its Archiveing Table names
    */
    public static Map<String, List<String>> getArchiveingTableNamesResIDCol(Set<String> resTypes) {
		Map<String, List<String>> resTypeVsArchTables = new HashMap<String, List<String>>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		
    	try {
    		StringBuilder builder = new StringBuilder("(");
    		boolean firstTime = true;
    		for (String resType : resTypes) {
    			if(!firstTime) {
    				builder.append(",");
    			}
    			builder.append("?");
    			firstTime = false;
    		}
    		builder.append(")").toString();
    		
        	String query =  new StringBuilder("select attrext.ARCHIVEDDATA_TABLENAME,attr.RESOURCETYPE from " +
    				"AM_ATTRIBUTES_EXT attrext join AM_ATTRIBUTES attr on " +
    				"attr.ATTRIBUTEID=attrext.ATTRIBUTEID " +
    				"where attr.RESOURCETYPE in ").append(builder).append(" group by attrext.ARCHIVEDDATA_TABLENAME ,attr.RESOURCETYPE").toString();
        	
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            int index = 1;
            for (String resType : resTypes) {
            	ps.setString(index++, resType);
            }
            rs = ps.executeQuery(); 
            while(rs.next()) {
            	String archivedTable = rs.getString("ARCHIVEDDATA_TABLENAME");
            	String resType = rs.getString("RESOURCETYPE");
            	
            	List<String> archTablesList = resTypeVsArchTables.get(resType);
            	if(archTablesList == null) {
            		archTablesList = new ArrayList<String>();
            		resTypeVsArchTables.put(resType, archTablesList);
            	}
            	archTablesList.add(archivedTable);
            }
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
    		AMConnectionPool.closeStatement(rs);
    		closeQuietly(null, ps);
    	}
    	return resTypeVsArchTables;
    }
   
   /**
    * This method returns all the Archiveing Table names
    * from the AM_ATTRIBUTES_EXT table  as a ArrayList for the passed resource
    * @param resourceId
    * @return ArrayList containing all the Archiveing Table names
    */
    public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId){
    	ArrayList<String> list=null;
        try
        {
        	ResultSet set = null;
        	String query =  "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID  AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID=?";
        	PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        	ps.setLong(1, Long.parseLong(resourceId.trim()));
            set = ps.executeQuery(); 
            list = new ArrayList<String>();
            while(set.next()){
                list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
            }
            // the default archive table is always included
            list.add("AM_MinMaxAvgData");
            set.close();
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

   /**
    * This method returns the Archiveing Table name
    * from the AM_ATTRIBUTES_EXT table for the passed attributeid
    * @param attributeids
    * @return Archiveing Table name
    */
    public static String getArchiveingTableName(String attributeids){
        ResultSet set = null;
    	String tablename = "AM_MinMaxAvgData";
        PreparedStatement ps = null;
        try
        {
            long[] ids = parseIdList(attributeids);
            String query =  "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid in ("+placeholders(ids.length)+")";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            for (int i = 0; i < ids.length; i++) {
                ps.setLong(i + 1, ids[i]);
            }
            set = ps.executeQuery();
            if(set.next()) {
            	tablename = set.getString("ARCHIVEDDATA_TABLENAME");
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(null, ps);
        }
        return tablename;
    }

    public static ArrayList getArchTableNameWithExpression(String attributeids){
        ResultSet set = null;
        ArrayList retList = new ArrayList();
        PreparedStatement ps = null;
        try
        {
            if(!attributeids.trim().equals("")) {
                long[] ids = parseIdList(attributeids);
                String query =  "select DISTINCT ARCHIVEDDATA_TABLENAME,EXPRESSION from AM_ATTRIBUTES_EXT where attributeid in ("+placeholders(ids.length)+")";
                ps = AMConnectionPool.getConnection().prepareStatement(query);
                for (int i = 0; i < ids.length; i++) {
                    ps.setLong(i + 1, ids[i]);
                }
                set = ps.executeQuery();
                if(set.next()) {
                    retList.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                    String expression = set.getString("EXPRESSION");
                    if(expression==null){
                        expression="";
                    }
                    retList.add(expression);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeStatement(set);
        	closeQuietly(null, ps);
        }
        return retList;
    }

    public static void getChildIDs(Vector toreturn ,String resourceid,boolean includeBSG1,boolean fromDTSchedule ){
         ParentChildRelationalUtil.getChildIDs(toreturn, resourceid, includeBSG1, fromDTSchedule);
    }

    public static void getAllChildsinTree(Vector<Integer> toreturn ,int groupid,String resourceType)
    {
    	try
    	{
    		ArrayList singlerow = null;
    		int childresourceid = -1;
    		String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join "
    		+"AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID="+groupid;
    		ArrayList templist = DBUtil.getRows(query);
    		for(int i=0;i<templist.size();i++)
    		{
    			singlerow = (ArrayList)templist.get(i);
    			String chResId = (String)singlerow.get(0);
				childresourceid = Integer.parseInt(chResId);
				String type = (String)singlerow.get(1);
				if(type.equals(resourceType))
				toreturn.add(childresourceid);
				if(type.equals("HAI") || Constants.resourceTypesEUM.contains(type))
				getAllChildsinTree(toreturn,childresourceid,resourceType);
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }

    public static Vector assignedBsg(String owner, String cond) {
        Vector v = new Vector();
        ResultSet s = null;
        PreparedStatement ps = null;
        int i = 0;
        try {
            String q1 ="select hao.HAID from AM_HOLISTICAPPLICATION_OWNERS hao, AM_UserPasswordTable pt where hao.OWNERID=pt.USERID and pt.USERNAME=? and "+cond;
            ps = AMConnectionPool.getConnection().prepareStatement(q1);
            ps.setString(1, owner);
            s = ps.executeQuery();
            while(s.next()) {
                v.add(s.getString(1));
            }
        } catch(Exception ex) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(s);
            closeQuietly(null, ps);
        }
        return v;
    }

    public static String getRequiredCondn(String column,Vector vec){
        String condition = "";
        if (vec == null || vec.size() == 0 ) {
            condition = column+" in (-1) ";
        }
        else {
            String parentList = vec.toString();
            parentList = parentList.substring(1, parentList.length()-1);
            condition = column+" in ( "+parentList+" )";
        }
        return " "+condition;
    }

    public static Vector getChildMonitors( Vector parentVec) {
        Vector childVec = new Vector();
        String column = "PARENTID";
        String condition = getRequiredCondn(column,parentVec);
        String childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER where "+ condition ;
        ResultSet rs = null;
        try {
           rs = AMConnectionPool.executeQueryStmt(childResIdQuery);
           while(rs.next()) {
               childVec.add(rs.getString(1));
           }
        }catch(SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return childVec;
    }

    public static Vector getChildMonitorsMatchingType( String parentId, String resourceType) {
        Vector childVec = new Vector();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject " +
                "WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND " +
                "AM_ManagedObject.TYPE=? AND " +
                "PARENTID=?";
        AMLog.debug("Query to determine the child list :" + childResIdQuery);
        try {
           ps = AMConnectionPool.getConnection().prepareStatement(childResIdQuery);
           ps.setString(1, resourceType);
           ps.setString(2, parentId);
           rs = ps.executeQuery();
           while(rs.next()) {
               childVec.add(rs.getString(1));
           }
        }catch(SQLException e) {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
            closeQuietly(null, ps);
        }
        return childVec;
    }

    public static String getImageStatus(String username,String userid){

        String home = new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
        String Dirpath = home+ File.separator+ "working" + File.separator + "users" + File.separator +username+ File.separator;
        String f1 = Dirpath+ userid +".jpg" ;
        if(new File(Dirpath).exists()){
        if(new File(f1).exists())
            return "../users/" + username + "/" + userid +".jpg";
        else
            return "../images/icon_user.gif";
        }
        else
            return "../images/icon_user.gif";
    }

  /**
   * This will load the username and userid mapping in the cache
   */
  public static void getUserIdForUserName() {
      HashMap toReturn = new HashMap();
      ResultSet set = null;
      String query = "select  username,userid from AM_UserPasswordTable ";
      
      try {
          set = AMConnectionPool.executeQueryStmt(query);
          while (set.next()) {
              toReturn.put(set.getString("username"), set.getString("userid")); //No I18N
          }

      } catch (Exception e) {
          e.printStackTrace();
      } finally {
    	  AMConnectionPool.closeStatement(set);
      }
      username_userid_mapping =  toReturn;
  }

  public static void updateUserMapping(String username,String userid)
  {
      try
      {
          if(!username_userid_mapping.containsKey(username))
          username_userid_mapping.put(username,userid);
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }
  }

    /**
     * Returns the given resourceType unchanged when no row exists or the query fails. If several
     * rows match, the last one wins.
     */
    public static String getDisplaynameForResourcetype(String resourceType) {
        String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, resourceType);
            rs = ps.executeQuery();
            while (rs.next()) {
                resourceType = rs.getString("DISPLAYNAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return resourceType;
    }

    /**
     * Each close is attempted separately, so a failure closing the result set still lets the
     * statement close. The pooled connection itself is left open.
     */
    private static void closeResources(ResultSet rs, PreparedStatement ps) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static String getDisplaynameforResourceID(String resid){
        return getDisplaynameforResourceID(resid,false);
    }

    public static String getDisplaynameforResourceID(String resid,boolean ismultiple){
        PreparedStatement ps = null;
        ResultSet rs = null;
        String displayname = "";
        try {
            // Builds one placeholder per comma-separated id, so "101, 102" becomes "?,?", bound to
            // 101 and 102. A non-numeric or empty id throws and yields "".
            String[] ids = resid.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                placeholders.append(i == 0 ? "?" : ",?");
            }
            String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID in (" + placeholders + ")";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            for (int i = 0; i < ids.length; i++) {
                ps.setLong(i + 1, Long.parseLong(ids[i].trim()));
            }
            rs = ps.executeQuery();
            // In multiple mode the names are joined with commas in result-set order, not input
            // order, and are not decoded. Single mode takes only the first row and decodes it.
            if(ismultiple) {
                StringBuilder dispnames =  new StringBuilder();
                while (rs.next()) {
                    dispnames.append(rs.getString(1)+",");
                }
                if(dispnames.length()>0) {
                    displayname = dispnames.substring(0,dispnames.length()-1);
                }
            } else {
                if (rs.next()) {
                    displayname = rs.getString("DISPLAYNAME");
                    displayname = EnterpriseUtil.decodeString(displayname);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return displayname;
    }

    public static boolean checkandExclude(String[] events) {
        String hostLogFile;
        String hostEventId;
        String hostSource;
        String hostCategory;
        String hostUser;
        String hostEventType;
        String hostEventLevel;
        String hostMessage;

        String checkEventId;
        String checkSource;
        String checkCategory;
        String checkUser;
        String checkEventType;
        String checkMessage;

        boolean excludeEvent = false;

        try {
                // Needs at least eight entries in this fixed order. A short array or a null field
                // throws, is caught, and the event is not excluded.
                hostLogFile = events[0];
                hostLogFile = hostLogFile.toLowerCase().trim();
                hostEventId = events[1].trim();
                hostSource = events[2].trim();
                hostCategory = events[3].trim();
                hostUser = events[4].trim();
                hostEventType = events[5].trim().toLowerCase();
                hostEventLevel = events[6].trim();
                hostMessage = events[7].trim().toLowerCase();

                Vector ExcludeVector = getExcludeVector();

                for (int i = 0; i < ExcludeVector.size(); i++) {
                    checkEventId = (String) ((Vector) ExcludeVector.get(i)).get(0);
                    checkSource = (String) ((Vector) ExcludeVector.get(i)).get(1);
                    checkCategory = (String) ((Vector) ExcludeVector.get(i)).get(2);
                    checkUser = (String) ((Vector) ExcludeVector.get(i)).get(3);
                    checkEventType = ((String) ((Vector) ExcludeVector.get(i)).get(4)).toLowerCase();
                    checkMessage = ((String) ((Vector) ExcludeVector.get(i)).get(5)).toLowerCase();
                    // Every field must match for exclusion, and "*" in a rule matches anything.
                    // Event id, source, category and user are compared whole, ignoring case. Event
                    // type and message only need to contain the rule text, and both sides are
                    // lowercased first. The first matching rule ends the scan.
                    if ((checkEventId.equals("*") || hostEventId.equalsIgnoreCase(checkEventId)) && (checkSource.equals("*") || hostSource.equalsIgnoreCase(checkSource)) && (checkCategory.equals("*") || hostCategory.equalsIgnoreCase(checkCategory)) && (checkUser.equals("*") || hostUser.equalsIgnoreCase(checkUser)) && (checkEventType.equals("*") || hostEventType.indexOf(checkEventType) != -1) && (checkMessage.equals("*") || hostMessage.indexOf(checkMessage) != -1)) {
                            excludeEvent = true;
                            return excludeEvent;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return excludeEvent;
    }
    public static boolean checkandExclude(Vector eventVector) {
        Vector ExcludeVector = getExcludeVector();
        boolean excludeEvent = false;
        // Returns before reading eventVector when there are no rules, so a short or null vector
        // only fails when rules exist.
        if (ExcludeVector == null || ExcludeVector.size() == 0) {
            return excludeEvent;
        }
        String[] events = new String[8];
        try {
            events[0] = (String) eventVector.get(0);
            events[1] = (String) eventVector.get(1);
            events[2] = (String) eventVector.get(2);
            events[3] = (String) eventVector.get(3);
            events[4] = (String) eventVector.get(4);
            events[5] = (String) eventVector.get(5);
            events[6] = (String) eventVector.get(6);
            events[7] = (String) eventVector.get(7);

            return checkandExclude(events);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
    }

    public static int isWMIVersionChanged(int version, String montype) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int preversion = -1;
        try {
              
            ps = AMConnectionPool.getConnection().prepareStatement("select VERSION from WMICONFIGDETAILS where MONTYPE=?");
            ps.setString(1, montype);
            rs = ps.executeQuery();

            if (rs.next()) {
                preversion = rs.getInt(1);
            }
            // Both paths return the stored version, or -1 when there is no row or the query fails.
            // Callers must compare it with version themselves. The early return still runs
            // finally.
            if (preversion != version) {
                return preversion;
            }	  
            if (rs != null) {
                rs.close();
            }	  
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }	
        return preversion;
    }

    public static Vector getAttrNames(String resType){
        Vector toReturn = new Vector();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String Query = "select ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(Query);
            ps.setString(1, resType);
            rs = ps.executeQuery();
            while(rs.next()){
                // On error, the names read so far are returned, or an empty Vector.
                toReturn.add(rs.getString("ATTRIBUTE"));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally{           
            closeResources(rs, ps);           
        }
        return toReturn;
    }
    
    public static String getAttrID(String deviceType, String attrName){
        PreparedStatement ps = null;
        ResultSet set = null;
        String attrId = "";
        try {
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, deviceType);
            ps.setString(2, attrName);
            set = ps.executeQuery();
            if (set.next()) {
                // Returns "" when no attribute matches or the query fails. Only the first row is
                // used.
                attrId = set.getString("ATTRIBUTEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(set, ps);
        }
        return attrId;
    }
    
    /**
     * Returns all the parent Monitor Groups for the passed sub groups in haids
     * @param haids Sub Group Ids as ArrayList
     * @return parent-child relationships for the given sub groups
     */
    public static Hashtable getParentMGsforChildMGs(ArrayList haids) {
        return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
    }

    /**
     * Returns all the parent Monitor Groups for the passed sub groups in haids
     * @param haids Sub Group Ids (comma separated) as String
     * @return parent-child relationships for the given sub groups
     */
    public static Hashtable getParentMGsforChildMGs(String haids) {
        return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
    }
    
    /**
     * The next id is MAX(RELATIONSHIPID) + 1, so a stored maximum of 120 gives 121. On an admin
     * server only ids below 50000000 are counted. An empty table yields SQL NULL, read as 0,
     * giving 1. If the query fails, the last cached value plus one is returned.
     */
    public static long getNextRelationshipid() {
        String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
        if(EnterpriseUtil.isAdminServer()){
            query = query+" where RELATIONSHIPID < "+50000000;
        }
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt(query);
            if (result.next()) {
                parentchildId = result.getLong(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return ++parentchildId;
    }
    
    /**
     * @param parentId
     * @param childId
     * @return RelationshipID
     */ 
	public static synchronized long insertParentChildMapper(int parentId, int childId) {
		long nextID = -1;
		try {
			if (parentId != childId) {
				nextID = getNextRelationshipid();
				stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
				stmt.setLong(1, nextID);
				stmt.setInt(2, parentId);
				stmt.setInt(3, childId);
				stmt.executeUpdate();
			}
		} catch (SQLException sql) {
			AMLog.fatal("AM_PARENTCHILDMAPPER insertion failed ", sql); // No I18N
			// The retry happens only when the driver message reports a closed statement. It reuses
			// the same nextID, and any other SQLException leaves the row unwritten.
			if (sql.getMessage() != null && sql.getMessage().indexOf("PreparedStatement object is closed") != -1) { // No I18N
				// The pooled statement is closed; recreate it on the current connection and retry
				try {
					stmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)"); // No I18N
					stmt.setLong(1, nextID);
					stmt.setInt(2, parentId);
					stmt.setInt(3, childId);
					stmt.executeUpdate();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
		return nextID;
	}
     /**
      * Insert the two related nodes under RELATIONSHIPID in AM_EUM_PARENTCHILD_MAPPING table
      * @param parentId
      * @param childId
      * @throws SQLException
      */
     public static void insertEUMParentChildTable(int parentId, int childId) throws SQLException {
         long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
         String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")";
         // The ids are numeric and are concatenated directly. Unlike the other helpers here, SQL
         // errors propagate to the caller.
         AMConnectionPool.executeUpdateStmt(insertQry);
     }

	public static ArrayList<String> getActionIDfromName(String name) {
		ArrayList<String> actionIDlist= new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String[] actionname = new String[1];
			StringBuilder commaSeparatedAction = new StringBuilder();
			// Names are not trimmed, so "a, b" looks up "a" and " b". A trailing comma adds no
			// extra name, because split drops trailing empty strings.
			if(name.contains(",")) {
				actionname = name.split(",");
			} else {
				actionname[0] = name;
			}
			for (int i = 0; i < actionname.length; i++) {
				commaSeparatedAction.append("?,");
			}
			// Removes the trailing comma, so two names give "?,?".
			commaSeparatedAction.deleteCharAt(commaSeparatedAction.length()-1);
			ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_ACTIONPROFILE where NAME in (" + commaSeparatedAction.toString() + ")");
			for (int i = 0; i < actionname.length; i++) {
				ps.setString(i + 1, actionname[i]);
			}
			rs = ps.executeQuery();
			while(rs.next()) {
				actionIDlist.add(rs.getString("ID"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{          
			closeResources(rs, ps);          
		}
		return actionIDlist;
	}
    
    public static ArrayList getActionDetails(String resourceId, String attributeId){
        ArrayList actionInfo = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT NAME FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER "+ " WHERE AM_ATTRIBUTEACTIONMAPPER.ID=?"+ " AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE=?" + "  AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");
            // Ids are trimmed before parsing. A non-numeric id throws and leaves the list empty.
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            ps.setLong(2, Long.parseLong(attributeId.trim()));
            rs = ps.executeQuery();
            while (rs.next()) {
                actionInfo.add(rs.getString("NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return actionInfo;
    }

    public static int checkMonitorType(String resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            rs = ps.executeQuery();
            if (rs.next()) {
                // The return inside try still runs finally, so the statement is closed. The result
                // is -1 when there is no row, the id is unparsable, or the query fails.
                return rs.getInt("TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return -1;
    }

    public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes) {
        return getResultInHashMap(query,key,excludes,false);
    }

    /**
     * With a null key, only the first row comes back, as a column-to-value map rather than keyed
     * by row. With no rows, the empty outer map is returned. A duplicate key makes the later row
     * overwrite the earlier one, unless disableMapUpdate keeps the first.
     */
    public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes,boolean disableMapUpdate) {
        HashMap<String, HashMap> toReturn = new HashMap<String, HashMap>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            while(rs.next()){
                if(key == null) {
                    return getHashMapfromResultSetRow(rs,excludes);
                }
                if(disableMapUpdate && toReturn.containsKey(rs.getString(key))) {
                    continue;
                } else {
                    toReturn.put(rs.getString(key), getHashMapfromResultSetRow(rs,excludes));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    public static HashMap getHashMapfromResultSetRow(ResultSet rs){
        return getHashMapfromResultSetRow(rs,new ArrayList<String>());
    }

    public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes){
        return getHashMapfromResultSetRow(rs,excludes,0);
    }

    public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue) {
        return getHashMapfromResultSetRow(rs, excludes, formatValue, new ArrayList());
    }

    /**
     * A column is dropped when its value in this row, not its name, equals an entry in excludes.
     * When formatValue is 1, numeric columns take precedence over attrNames and are formatted with
     * twoDecPer, while null values stay null. An exception part way through returns the columns
     * read so far.
     */
    public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue, ArrayList attrNames) {
        HashMap<String, String> toReturn = new HashMap<String, String>();
        if(excludes == null) {
            excludes = new ArrayList<String>();
        }
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            for(int i = 1;i<=columnCount;i++){
                // PostgreSQL folds unquoted names to lower case; callers read them as the queries write them, in upper case.
                String columnName = DBQueryUtil.isPgsql() ? metaData.getColumnName(i).toUpperCase() : metaData.getColumnName(i);
                if(!excludes.contains(rs.getString(i))) {
                    if(DBUtil.isNumericColumn(metaData.getColumnType(i)) && formatValue == 1){
						String value=rs.getString(i);
						if(value!=null) {
                        	toReturn.put(columnName, twoDecPer.format(Double.parseDouble(value)));
						}else{
                        	toReturn.put(columnName, value);
						}
                    } else if(!attrNames.isEmpty() && attrNames.contains(columnName)) {
                        toReturn.put(columnName, FormatUtil.getString(rs.getString(i)));
                    } else {
                        toReturn.put(columnName, rs.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    public static String getParentID(int resid, String type) {
        PreparedStatement ps = null;
        ResultSet rsForQuery = null;
        String parentID = "";
        // resid is an int, so it is concatenated directly, while type is bound. Only the first
        // matching parent is returned, and "" when there is none or on error.
        String parentIDQuery="select mo.RESOURCEID from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pmo where pmo.childid="+resid+" and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(parentIDQuery);
            ps.setString(1, type);
            rsForQuery = ps.executeQuery();
            if(rsForQuery.next()){
                parentID = rsForQuery.getString("RESOURCEID");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeResources(rsForQuery, ps);
        }
        return parentID;
    }


    public static HashMap getRuleInfo(String haid){
        HashMap ruleInfo = new HashMap();
        ArrayList critical = new ArrayList();
        ArrayList warning = new ArrayList();
        ArrayList down = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, ATTRIBUTE_AFFECTED, TARGET_SEVERITY,"
                    + "CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE AS RULE_MESSAGE,"
                    + "AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE "
                    + "FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE "
                    + "WHERE AM_HARULE.HAID=? AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID ORDER BY ATTRIBUTE_AFFECTED,TARGET_SEVERITY,CONDITION_ID");
            ps.setLong(1, Long.parseLong(haid.trim()));
            rs = ps.executeQuery();
            while(rs.next()){
                ArrayList excludes = new ArrayList();
                excludes.add("MONITORS_SELECTED");
                HashMap hash = getHashMapfromResultSetRow(rs,excludes);
                // Overwrites any MONITORS_SELECTED column with the list of selected monitor ids
                // for this condition. This runs one extra query per row.
                hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getString("CONDITION_ID")));
                // ATTRIBUTE_AFFECTED 1 with TARGET_SEVERITY 1 is down, and 2 with 1 is critical.
                // Every other combination falls into warning. Each list keeps the query's ORDER BY
                // order.
                if(rs.getInt("ATTRIBUTE_AFFECTED") == 1 && rs.getInt("TARGET_SEVERITY") == 1){
                    down.add(hash);
                } else if(rs.getInt("ATTRIBUTE_AFFECTED") == 2 && rs.getInt("TARGET_SEVERITY") == 1){
                    critical.add(hash);
                } else {
                    warning.add(hash);
                }
            }
            // The three keys are only added when the whole query succeeds. An unparsable haid or
            // an SQL error returns an empty map.
            ruleInfo.put("critical",critical);
            ruleInfo.put("warning",warning);
            ruleInfo.put("down",down);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return ruleInfo;
    }

    private static ArrayList getSelectedMonitors(String conditionId){
        ArrayList selectedMOInfo = new ArrayList();
        ResultSet result = null;
        try {
            // conditionId is concatenated into the SQL as given.
            result = AMConnectionPool.executeQueryStmt("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID="+conditionId);
            while (result.next()) {
             selectedMOInfo.add(result.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return selectedMOInfo;
    }
    
    public static String getInConditonQueryfromList(List<String> ids) {
        StringBuffer toReturn = new StringBuffer("(");
        if(ids != null && !ids.isEmpty()) {
            for(int i=0;i<ids.size();i++) {
                String id = ids.get(i);
                // Single quotes are doubled, so ["a","o'b"] gives ('a','o''b'). A null element
                // becomes the literal 'null'.
                toReturn.append("'"+(id == null ? null : id.replace("'", "''"))+"'").append(",");
            }
            return toReturn.substring(0,toReturn.length()-1).concat(")");
        } else {
            // A null or empty list still yields a syntactically valid IN list: ('-1').
            return toReturn.append("'-1')").toString();
        }
    }

	/**
	 * fetch the viewID from "AM_STANDALONE_VIEWDETAILS" tble using viewName.
	 * If no viewName is available in it returns "0" as viewID
	 * @param viewName
	 * @return int
	 */
	public static int getViewID(String viewName) {
		int viewID = 0;
		PreparedStatement ps = null;
		ResultSet viewIDSet = null;
		if (viewName == null || viewName.equals("")) {
			return viewID;
		}
		try {
			String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME=?";
			ps = AMConnectionPool.getConnection().prepareStatement(viewIDQuery);
			ps.setString(1, viewName);
			viewIDSet = ps.executeQuery();
			// The last matching row wins. The result is 0 for a null or empty name, no match, or
			// an SQL error.
			while (viewIDSet.next()) {
				viewID = viewIDSet.getInt("VIEWID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(viewIDSet, ps);
		}
		return viewID;
	}

    /**
     * Returns true - if the Business View IG Information is available.
     * Or else false
     * @param haid
     * @return
     */
    public static boolean isIGPresentForBS(String haid) {
        boolean isIGPresent = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        if(haid == null || haid.equals("")) {
            return isIGPresent;
        }
        try {
            String query = "select IG_ID from BS_Integ_Info where BS_ID=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setLong(1, Long.parseLong(haid.trim()));
            rs = ps.executeQuery();
            while(rs.next()) {
                String igId = rs.getString("IG_ID");
                // An IG_ID counts only if it is non-null, not the text "null" in any case, not
                // empty and not "0". One such row is enough.
                if(igId != null && !igId.equalsIgnoreCase("null") && !igId.equals("") && !igId.equals("0")) {
                    isIGPresent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);            
        }
        return isIGPresent;
    }

    private static HashMap loadVMGuestOSMapping() {
        HashMap retMap = new  HashMap();
        String query = "select * from AM_VM_GUESTOSMAPPING ";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                // Relies on select * column order: the first column is the key and the second is
                // the value. Duplicate keys keep the last row.
                retMap.put(rs.getString(1),rs.getString(2));
            }
        } catch (Exception ee){
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }
    
    private static HashMap loadEC2InstanceOSMapping() {
        HashMap retMap = new  HashMap();
        String query = "select * from AM_Amazon_EC2InstanceOSMAPPING ";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                retMap.put(rs.getString(1),rs.getString(2));
            }
        } catch (Exception ee){
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }
    
    public static void checkandinsertConfigurationDetails(HashMap type1Attributes, ArrayList unknownargs, HashMap confdetails, int resid, long coltime) {

        String ukey = null;
        String uvalue = null;
        String key = null;
        for (int i = 0; i < unknownargs.size(); i++) {
            Set set = type1Attributes.entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                ukey = (String) me.getKey();
                uvalue = (String) me.getValue();
                // The value is everything after the first ukey.length() characters, so argument
                // "cpu:4" with key "cpu:" stores "4" under the attribute mapped to "cpu:". A later
                // matching key overwrites an earlier one, and the debug line is logged once per
                // non-matching key.
                if (((String) unknownargs.get(i)).indexOf(ukey, 0) != -1) {
                    key = ((String) unknownargs.get(i)).substring(ukey.length());
                    confdetails.put(type1Attributes.get(ukey), key);
                } else {
                    AMLog.debug("Configurations not present in AM_Attributes table :" + unknownargs.get(i));
                }
            }
        }
        // Runs even when no argument matched, passing whatever confdetails already held.
        DBUtil.insertConfigurationDetails(confdetails, resid, coltime, false);
    }
    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime,boolean flag) {
        DBUtil.insertConfigurationDetails(confdetail,resid,coltime,flag,null);
    }

    /**
     * Stores polled configuration values for one resource, appending a new history row only for
     * attributes whose value differs from the cached copy. The cache is keyed by the resource id
     * as a string. The caller's confdetail map is changed: every attribute already in the cache is
     * removed from it. Keys must be numeric attribute ids.
     */
    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime, boolean flag, HashMap configAttsChangedVsActionMsg) {
        Statement toinsert = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        String tablename = null;
        String query = null;
        ArrayList attListToChangeDCComponent = new ArrayList();

        HashMap<String, String> inmemoryconfigMap = null;

        PreparedStatement ps = null;
        try {
            tablename = "AM_CONFIGURATION_INFO";
            ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tablename + " (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");

            toinsert = AMConnectionPool.getConnection().createStatement();

            if (configdetailsCache != null && configdetailsCache.containsKey(resid + "")) {
                String inmemoryValue = null, currentValue = null, key = null;
                inmemoryconfigMap = configdetailsCache.get(resid + "");

                Iterator<Map.Entry<String, String>> iterator = inmemoryconfigMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    key = iterator.next().getKey();

                    if (confdetail.containsKey(key)) {
                        firsttime = false;
                        currentValue = (confdetail.get(key) + "").trim();
                        inmemoryValue = inmemoryconfigMap.get(key);
                        inmemoryValue = (inmemoryValue == null) ? null : inmemoryValue.trim();
                        // Removing the key here leaves only attributes the cache has never seen
                        // for the second loop below.
                        confdetail.remove(key);

                        // Values are compared after trimming, so whitespace-only differences never
                        // produce a history row.
                        if (inmemoryValue != null && inmemoryValue.equals(currentValue)) {
                            continue;
                        } else {
                            // The cache is updated before the batch runs. If the batch later
                            // fails, the cache still holds the new value and the next identical
                            // poll is skipped.
                            inmemoryconfigMap.put(key, currentValue);
                        }

                        int attributeId = Integer.parseInt(key);
                        query = "update " + tablename + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + attributeId + " and LATEST=1";
                        toinsert.addBatch(query);
                        EnterpriseUtil.addUpdateQueryToFile(query);

                        ps.setInt(1, resid);
                        ps.setInt(2, attributeId);
                        ps.setString(3, currentValue);
                        ps.setInt(4, 1);
                        ps.setLong(5, coltime);
                        ps.addBatch();

                        DifferentialPollingUtil.checkToUpdateDCComponent(key, attListToChangeDCComponent, "ATTRIBUTE");

                        // The message carries the old value first and the new value second.
                        String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemoryValue, currentValue});

                        // This attribute gets its own message carrying only the new value.
                        if (key.equalsIgnoreCase("7617")) {
                            actionMessage = FormatUtil.getString("am.configatt.vm.boottime.action.message", new String[]{currentValue});
                        }

                        if (configAttsChangedVsActionMsg != null) {
                            configAttsChangedVsActionMsg.put(key, actionMessage);
                        }
                    }
                }
            }

            // This runs when no incoming key matched the cache (first poll for the resource) or
            // when new attributes remain. With an empty confdetail on a first poll, it only stores
            // an empty map in the cache.
            if (firsttime || confdetail.size() > 0) {
                Iterator it = confdetail.entrySet().iterator();
                // An existing cached map is reused, so new attributes are merged into it rather
                // than replacing it.
                HashMap<String, String> confMap = ((configdetailsCache != null && configdetailsCache.containsKey(resid + ""))) ? configdetailsCache.get(resid + "") : new HashMap<String, String>();

                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    // String.valueOf turns a null value into the text "null", which is stored and
                    // cached as is.
                    confvalue = String.valueOf(pairs.getValue());
                    confMap.put(confkey, confvalue);

                    int confAttributeId = Integer.parseInt(confkey);
                    query = "update " + tablename + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + confAttributeId + " and LATEST=1";
                    toinsert.addBatch(query);

                    ps.setInt(1, resid);
                    ps.setInt(2, confAttributeId);
                    ps.setString(3, confvalue);
                    ps.setInt(4, 1);
                    ps.setLong(5, coltime);
                    ps.addBatch();

                    if (configAttsChangedVsActionMsg != null) {
                        // A null message marks an attribute that had no earlier value to compare
                        // against.
                        configAttsChangedVsActionMsg.put(confkey, null);
                    }
                    DifferentialPollingUtil.checkToUpdateDCComponent(confkey, attListToChangeDCComponent, "ATTRIBUTE");
                }
                configdetailsCache.put(resid + "", confMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Batches are executed even after an exception, so the rows queued before a failure
            // (for example a non-numeric key hitting parseInt) are still written.
            try {
                // The LATEST=0 updates run before the inserts on purpose. Their WHERE clause
                // matches any LATEST=1 row, so running the inserts first would also clear the flag
                // on the rows just added. This order leaves exactly the new row as latest.
                toinsert.executeBatch();
                toinsert.clearBatch();
                toinsert.close();

                if (ps != null) {
                    ps.executeBatch();
                    ps.clearBatch();
                    ps.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        // Runs after the batches, so data-collection components are updated only once the rows
        // have been attempted.
        if (!attListToChangeDCComponent.isEmpty()) {
            DifferentialPollingUtil.updateDCComponentForResID(resid + "", attListToChangeDCComponent, "ATTRIBUTE");
        }
    }

    /**
     * After removal, the next call to insertConfigurationDetails for this resource treats every
     * attribute as new. It inserts all of them with null action messages.
     */
    public static void removeConfigDataForResIdFromCache(String resourceId) {
        try {
            if (configdetailsCache.containsKey(resourceId)) {
                configdetailsCache.remove(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a single row for attribute 10008 per resource by deleting before inserting. The two
     * steps are separate statements, so a failed insert leaves the resource with no uptime row.
     */
    public static void insertServerUptimeVal(int resourceId, String uptime, long dcTime) {
        try {
            //DELETING THE OLD VALUE
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=").append(resourceId).append(" AND ATTRIBUTEID=10008");
            AMConnectionPool.executeUpdateStmt(queryBuff.toString());

            //INSERTING THE NEW VALUE
            PreparedStatement insertPs = null;
            try {
                insertPs = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) VALUES(?,?,?,?,?)");
                insertPs.setInt(1, resourceId);
                insertPs.setInt(2, 10008);
                insertPs.setString(3, uptime);
                insertPs.setInt(4, 1);
                insertPs.setLong(5, dcTime);
                insertPs.executeUpdate();
            } finally {
                if (insertPs != null) {
                    try {
                        insertPs.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static HashMap getUnmanaged_nodes() {
        return unmanaged_nodes;
    }

    public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
        unmanaged_nodes = aUnmanaged_nodes;
    }

    public static HashMap getManaged_nodes() {
        return managed_nodes;
    }

    public static void setManaged_nodes(HashMap aManaged_nodes) {
        managed_nodes = aManaged_nodes;
    }

    /**
     * Requires setUnmanaged_nodes to have been called first. Keys are resource ids as strings.
     */
    public static boolean isUnManaged(String resId) {
        return (unmanaged_nodes.containsKey(resId)) ? true : false;
    }

    /**
     * Returns null when no managed object has this id or the query fails.
     */
    public static String getResourceType(String id) {
        ResultSet set = null;
        PreparedStatement ps = null;
        String query = null;
        String restype = null;
        try {
            query = "SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, id);
            set = ps.executeQuery();
            if (set.next()) {
                restype = set.getString("TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return restype;
    }

    /**
     * Gets the Name and ID of all the business hours available in the database.
     *
     * @return the list containing the business hour name and ID
     */
    public static ArrayList getBusinessHourNameAndID() {
        // The prepared statement belongs to AMPreparedStatementHandler and is looked up by its
        // handle. It is not closed here. Each entry is a Properties object with "name" from column
        // 1 and "id" from column 2. An error yields the rows read so far.
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try {
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForGetBusinessHourNameAndID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Properties prop = new Properties();
                prop.setProperty("name", rs.getString(1));
                prop.setProperty("id", rs.getString(2));
                list.add(prop);
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the business hour details", e);
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the first mapped business hour id only, or null when the action has no mapping.
     */
    public static String getBusinessHourIDForActionID(String actionID) {
        String toReturn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
            ps.setString(1, actionID);
            rs = ps.executeQuery();
            if (rs.next()) {
                toReturn = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;
    }

    /**
     * True when at least one mapping row exists for the action.
     */
    public static boolean isBusinessHourAssociatedAction(String actionID) {
        boolean toReturn = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
            ps.setString(1, actionID);
            rs = ps.executeQuery();
            if (rs.next()) {
                toReturn = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;
    }

    /**
     * Uses the shared handler statement. Parameters are bound in the order action, business hour,
     * executeDuringBH. Returns false only on SQLException.
     */
    public static boolean insertBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
        java.sql.PreparedStatement stmt;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertTimeForAction);
            stmt.setInt(1, actionID);
            stmt.setInt(2, businessID);
            stmt.setInt(3, executeDuringBH);
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Removes every action mapping for the business hour. A non-numeric id throws
     * NumberFormatException to the caller, because only SQLException is caught.
     */
    public static boolean deleteTimeFromActionTimeMapper(String businessID) {
        java.sql.PreparedStatement stmt = null;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTime);
            stmt.setInt(1, Integer.parseInt(businessID));
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:" + businessID + "from ActionTimeMapper table \n Error Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * The action id binds before the business hour id. A non-numeric id throws
     * NumberFormatException to the caller.
     */
    public static boolean deleteActionAssociatedBusinessHour(String businessID, String actionID) {
        java.sql.PreparedStatement stmt = null;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTimeBasedOnAction);
            stmt.setInt(1, Integer.parseInt(actionID));
            stmt.setInt(2, Integer.parseInt(businessID));
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:" + businessID + "from ActionTimeMapper table \n Error Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Removes all mappings for the action. A non-numeric id throws NumberFormatException to the
     * caller.
     */
    public static boolean deleteActionFromActionTimeMapper(String actionID) {
        java.sql.PreparedStatement stmt = null;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteAction);
            stmt.setInt(1, Integer.parseInt(actionID));
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:" + actionID + "from ActionTimeMapper table \n Error Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Unlike the insert, this binds the business hour and executeDuringBH first and the action id
     * last. This matches the placeholder order of the shared update statement.
     */
    public static boolean updateBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
        java.sql.PreparedStatement stmt;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateTimeForAction);
            stmt.setInt(1, businessID);
            stmt.setInt(2, executeDuringBH);
            stmt.setInt(3, actionID);
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Returns -1 when no business hour has this name or the lookup fails.
     */
    public static int getBusinessHourID(String name) {
        int businessid = -1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "select ID from AM_BUSINESSHOURSDETAILS where name = ?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next()) {
                businessid = rs.getInt("ID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeResultSet(rs);
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return businessid;
    }

    /**
     * When isBusinessHour is true, the parameter is a business hour id rather than an action id,
     * and the mapping table is not joined. Returns null when no row matches or on error. STATUS
     * (column 3) is selected but not copied into the result.
     */
    public static JSONObject getBusinessHoursDetail(String actionID, boolean isBusinessHour) {
        String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=?";
        if (isBusinessHour) {
            businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_BUSINESSHOURSDETAILS where ID=?";
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        JSONObject list = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(businessHourMappingQuery);
            ps.setString(1, actionID);
            rs = ps.executeQuery();
            if (rs.next()) {
                list = new JSONObject();
                list.put("ID", rs.getString(1));
                list.put("name", rs.getString(2));
                list.put("description", rs.getString(4));
                list.put("sundayStartHour", rs.getString(5));
                list.put("sundayEndHour", rs.getString(6));
                list.put("mondayStartHour", rs.getString(7));
                list.put("mondayEndHour", rs.getString(8));
                list.put("tuesdayStartHour", rs.getString(9));
                list.put("tuesdayEndHour", rs.getString(10));
                list.put("wednesdayStartHour", rs.getString(11));
                list.put("wednesdayEndHour", rs.getString(12));
                list.put("thursdayStartHour", rs.getString(13));
                list.put("thursdayEndHour", rs.getString(14));
                list.put("fridayStartHour", rs.getString(15));
                list.put("fridayEndHour", rs.getString(16));
                list.put("saturdayStartHour", rs.getString(17));
                list.put("saturdayEndHour", rs.getString(18));
                list.put("sundayStartMinute", rs.getString(19));
                list.put("sundayEndMinute", rs.getString(20));
                list.put("mondayStartMinute", rs.getString(21));
                list.put("mondayEndMinute", rs.getString(22));
                list.put("tuesdayStartMinute", rs.getString(23));
                list.put("tuesdayEndMinute", rs.getString(24));
                list.put("wednesdayStartMinute", rs.getString(25));
                list.put("wednesdayEndMinute", rs.getString(26));
                list.put("thursdayStartMinute", rs.getString(27));
                list.put("thursdayEndMinute", rs.getString(28));
                list.put("fridayStartMinute", rs.getString(29));
                list.put("fridayEndMinute", rs.getString(30));
                list.put("saturdayStartMinute", rs.getString(31));
                list.put("saturdayEndMinute", rs.getString(32));
                list.put("selectedDays", rs.getString(33));
                // Column 34 (TYPE) exists only in the mapping query, so reading it for the
                // business hour query would fail.
                if (!isBusinessHour) {
                    list.put("type", rs.getString(34));
                }
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the businesshour details for the actionID" + actionID + "\n Error Message:" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public static JSONObject getBusinessHoursDetail(String actionID) {
        return getBusinessHoursDetail(actionID, false);
    }

    /**
     * Defaults to 1 when no status row exists or the query fails, so callers see a first trigger.
     */
    public static int getActionCountForEntity(int resourceID, int attributeID, int severity) {
        String query = "SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='" + resourceID + "' and ATTRIBUTEID='" + attributeID + "' and SEVERITY='" + severity + "'";
        ResultSet rs = null;
        int toRet = 1;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                toRet = rs.getInt(1);
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the count for the action to be executed for the attributeID:" + attributeID + " and resourceID:" + resourceID + " and severity:" + severity + "\n Error Message:" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }

    /**
     * With resetCount true, the count is set for every severity of the attribute, regardless of
     * the actions.enabled setting. Otherwise, only the given severity is updated, and only while
     * actions.enabled is true.
     */
    public static void updateActionCount(int resourceID, int attributeID, int severity, int count, boolean resetCount) {
        boolean isUpdate = true;

        String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='" + count + "' " + "WHERE " + "RESOURCEID='" + resourceID + "' and ATTRIBUTEID='" + attributeID + "'";

        if (!resetCount) {
            isUpdate = getGlobalConfigValueasBoolean("actions.enabled");
            // The previous fragment ends in a quote, so the result reads ...ATTRIBUTEID='5'AND
            // SEVERITY='2'.
            query = query + "AND SEVERITY='" + severity + "'";
        }

        try {
            if (isUpdate) {
                AMConnectionPool.executeUpdateStmt(query);
            } else {
                AMLog.debug("Update Action Count ByePassed : resourceID=" + resourceID + " ,attributeID=" + attributeID + "and severity=" + severity);
            }
        } catch (Exception e) {
            AMLog.debug("Error while updating the count for the resourceID=" + resourceID + " ,attributeID=" + attributeID + "and severity=" + severity);
        }
    }
  public static void updateActionCountForChangeInRepeatAction() {
    // Only rows with SEVERITY 1 or 4 get their triggered count reset to 0. Rows with other
    // severities keep their counts.
    String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='0' WHERE SEVERITY='1' OR SEVERITY='4'";
    try {
      AMConnectionPool.executeUpdateStmt(query);
    } catch (Exception exc) {
      AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"
          + exc.getMessage());
    }
  }
  public static void insertValuesForAttributeActionStatus(int resourceID,
		  int attributeID, int severity,int count) {

	    try {
	      PreparedStatement stmt = AMPreparedStatementHandler.getInstance()
	          .getPreparedStatement(preparedStmtForInsertAttributeActionStatus);
	      // Bind order must match the parameter order of the statement registered under
	      // preparedStmtForInsertAttributeActionStatus.
	      stmt.setInt(1, resourceID);
	      stmt.setInt(2,attributeID);
	      stmt.setInt(3, severity);
	      stmt.setInt(4, count);
	      stmt.executeUpdate();
	    } catch (SQLException exc) {
	      AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"
	          + resourceID + "\n Error Message:" + exc.getMessage());
	    }
	  }
    public static String getImagePath(String restype)
    {
    	// Stays "" when the resource type has no row. A NULL IMAGEPATH comes back as null.
    	String imagePath = "";
    	ResultSet rs=null;
    	PreparedStatement ps=null;
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE=?");
    		ps.setString(1, restype);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			imagePath = rs.getString("IMAGEPATH");
    		}
    	}
    	catch(Exception rep)
    	{
    		rep.printStackTrace();
    	} finally {
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return imagePath;
    }
    public static boolean isOperatorRole(String userName){
    	String userRole = DBUtil.getUserRole(userName);
    	return userRole.equals("OPERATOR");
    }
    public static boolean isDelegatedAdmin(String userName) {  
      String userRole = DBUtil.getUserRole(userName);
      return userRole.equals("DELEGATEDADMIN");
    }
    public static boolean isDelegatedAdminCredential(String userName,int credentialID)
    {
    	String userRole = DBUtil.getUserRole(userName);
    	if(!userRole.equals("DELEGATEDADMIN"))
    		return false;
    	long userID = Integer.parseInt(DBUtil.getUserInfo(userName).getProperty("USERID"));
    	PreparedStatement ps =null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("select * from AM_CONFIGTOUSER_MAPPING where USERID =?  and CONFIGID =?");
    		ps.setLong(1,userID);
    		ps.setInt(2, credentialID);
    		rs=ps.executeQuery();
    		// The result is inverted. A delegated admin gets true only when no
    		// AM_CONFIGTOUSER_MAPPING row links the user to this credential, and false when such a
    		// row exists. Any non-delegated role gets false.
    		if(!rs.next())
    		{ return true; }
    		return false;
    	}
    	catch (Exception e){
    		e.printStackTrace();
    	}
    	finally{
    		AMConnectionPool.closeStatement(rs);
    	}
    	return false;
    }
    public static boolean isDelegatedAdminEnabled()
    {
    	// Delegated admin is on unless the global flag disableRestrictedAdmin is true.
    	return (!(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")));
    }
    public static String getUserRole(String userName) {
	    	Properties userProps=getUserInfo(userName);
	    	String userRole = "USERS";
    	try {
    	  // An unknown user has no properties and is treated as the plain "USERS" role.
    	  if(userProps == null){
    	    return userRole;
    	  }
	      // A clone is logged, so whatever temporaryProperties does to its argument leaves
	      // userProps untouched.
	      AMLog.info("DBUtil :: User Props :" + EnterpriseUtil.temporaryProperties((Properties)userProps.clone()));
    	  // Role lookup falls back from ROLE to role to GROUPNAME and finally to "USERS", because
    	  // getUserInfo keys each value by whatever name the driver reports for the column.
    	  userRole = userProps.getProperty("ROLE", userProps.getProperty("role", userProps.getProperty("GROUPNAME", "USERS")));
    	  // When restricted admin is disabled globally, the stored role is returned without any
    	  // delegated-admin mapping.
    	  if(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")){
    	    return userRole;
    	  }
    	  // A missing RESTRICTEDADMIN counts as "1", which keeps the role unchanged. Any other
    	  // value turns ADMIN or ENTERPRISEADMIN into DELEGATEDADMIN and leaves every other role
    	  // as it is.
    	  String userRoleAccess = userProps.getProperty("RESTRICTEDADMIN", "1");
    	  if(!userRoleAccess.equals("1")){
    	    userRole =(!(userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN")))?userRole:("DELEGATEDADMIN");
    	  }
    	  return userRole;
    	 }
       catch(Exception ee) {    
         ee.printStackTrace();
       }
    	return userRole;
    }
    public static String getUserName(int userid) {
      ResultSet rs = null;
    	try{
    	  String query = "select USERNAME from AM_UserPasswordTable where USERID = "+userid;
    	  rs = AMConnectionPool.executeQueryStmt(query);
    	  if(rs.next()) {
    		  return rs.getString("USERNAME");		   
    	  }
    	}catch(Exception ex) {
    	  ex.printStackTrace();
    	}finally {
    	  AMConnectionPool.closeStatement(rs);
    	}
    	// Returns "" when the user ID is unknown or the query fails.
    	return "";
    }
    public static Properties getUserInfo(String userName)
    {
    	Properties toReturn=null ;
            ResultSet rs = null;
            PreparedStatement ps = null;
    	try
    	{ 
            String query = "select AM_UserPasswordTable.USERNAME,GROUPNAME as ROLE,USERID,EMAILID,DESCRIPTION,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,RESTRICTEDADMIN" +
            		" from AM_UserGroupTable,AM_UserPasswordTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserPasswordTable.USERNAME=? order by GROUPNAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, userName);
            rs = ps.executeQuery();
            ResultSetMetaData metadata = rs.getMetaData();
            // The query orders by GROUPNAME and only the first row is read, so a user in several
            // groups gets the alphabetically first group as ROLE. Returns null when the user has
            // no row.
            if(rs.next()) 
            {
                toReturn = new Properties();
                for (int i = 1; i <= metadata.getColumnCount(); i++) {
                	// NULL columns are stored as "", because Properties cannot hold null values.
                	toReturn.setProperty(metadata.getColumnName(i), (rs.getString(i)!=null)?rs.getString(i):"");
                }
            }
        }
    	catch (SQLException e)
    	{
            e.printStackTrace();
    	} finally {
    	  AMConnectionPool.closeStatement(rs);
    	  AMConnectionPool.closePreparedStatement(ps);
    	}
    	return toReturn;
    }
    public static boolean isNewAlertQuery(String alertId){
	  ResultSet rs = null;
	  PreparedStatement ps = null;
	  try{
		ps = AMConnectionPool.getPreparedStatement("select ID from Alert where ID=?");
		ps.setString(1, alertId);
		rs = ps.executeQuery();
		// Returns true when an Alert row with this ID already exists, and false when none exists
		// or the query fails.
		if(rs.next()){
		  return true;
		}
	  }catch (Exception e){
		  e.printStackTrace();
	  }finally{
		AMConnectionPool.closeStatement(rs);
		AMConnectionPool.closePreparedStatement(ps);
	  }
	  return false;
  }
    public static List getActionIDList(String resourceID,int attributeID, int severity){
    	List actionIDList= new ArrayList();
    	ResultSet rs=null;
    	PreparedStatement ps=null;
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=? AND ATTRIBUTE="+attributeID+" AND SEVERITY="+severity);
    		ps.setString(1, resourceID);
    		rs = ps.executeQuery();
    		// Only the first matching ACTIONID is added, so the list holds at most one element.
    		if(rs.next())
    			actionIDList.add(rs.getInt("ACTIONID"));
    	}
    	catch(Exception ec){ec.printStackTrace();}
    	finally
    	{
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return actionIDList;
    }

    public static int getActionId(String profileName,int type)
    {
            ResultSet rs=null;
            PreparedStatement ps=null;
            try{
    			ps=AMConnectionPool.getPreparedStatement("select ID from AM_ACTIONPROFILE where NAME=? and TYPE="+type);
    			ps.setString(1, profileName);
    			rs=ps.executeQuery();
    			if(rs.next()){
    				return rs.getInt(1);
    			}
    		}catch(Exception ex){
    			ex.printStackTrace();
    		} finally {
    			AMConnectionPool.closeStatement(rs);
    			AMConnectionPool.closePreparedStatement(ps);
    		}

            // Returns -1 when no profile of this name and type exists.
            return -1;
    }//end of method

    public static ArrayList<ArrayList> getActionDetails(int actionid,int type)
    {
    	ArrayList<ArrayList> actionDetails = new ArrayList<ArrayList>();
    	try {
    		String query = null;
    		// Only type 1 builds a query. For other types the query stays null and is passed to
    		// getRows as is.
    		if(type ==1){
    			// The outer join keeps email actions without a business-hour mapping, with
    			// BUSINESSHOURID and the mapper TYPE coming back as NULL.
    			query = "select AM_ACTIONPROFILE.NAME,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,SMTPSERVER,SMTPPORT,APPENDMESSAGE,BUSINESSHOURID,AM_ACTION_BUSINESSHOURMAPPER.TYPE from AM_ACTIONPROFILE,AM_EMAILACTION  LEFT OUTER JOIN AM_ACTION_BUSINESSHOURMAPPER on AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=AM_EMAILACTION.ID WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.ID="+actionid+" and AM_ACTIONPROFILE.TYPE = "+type;
    		}
    		actionDetails = DBUtil.getRows(query);
		} 
		catch (Exception ex) {
				ex.printStackTrace();
			}
		return actionDetails;
    }//end of method
    public static Properties getticketReqDetails(String actionID)
    {
    	Properties props = null;
    	ResultSet rs = null;    	
    	PreparedStatement ps = null;
    	try
    	{
    		ps=AMConnectionPool.getPreparedStatement("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID=?");
    		ps.setString(1, actionID);
    		rs=ps.executeQuery();
    		if (rs.next()){
    			props = new Properties();
    			// account and site are set only when non-null, because Properties rejects null
    			// values. A NULL REQUESTER throws here, and the catch returns the empty Properties
    			// already created. Returns null when no mapping row exists.
    			props.setProperty("requester", rs.getString("REQUESTER"));
    			if(rs.getString("ACCOUNT") != null){
    				props.setProperty("account", rs.getString("ACCOUNT"));
    			}
    			if(rs.getString("SITE") != null){
    				props.setProperty("site", rs.getString("SITE"));
    			}
    		}
    	}
    	catch(Exception ec){
    		ec.printStackTrace();
    		return props;
    	}
    	finally
    	{
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return props;
    }

    public static boolean isTicketReqMapExists(int actionID)
    {
        ResultSet rs = null;
        try{
    	    rs=AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID="+actionID);
    	    if (rs.next())
            return true;
        }catch(Exception ec){
    	    ec.printStackTrace();
        }finally{
    	AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    public Map getNumericThreshold(){
    	return getThresholdConfig(true);
	}
  
    public static int getThresholdID(String name){
        ResultSet rs=null;
        PreparedStatement ps=null;
        // Stays -1 when no threshold has this name.
        int id=-1;
	try{
	    ps=AMConnectionPool.getPreparedStatement("select ID from AM_THRESHOLDCONFIG where NAME=?");
	    ps.setString(1, name);
	    rs=ps.executeQuery();
	    if (rs.next()) {
		id=rs.getInt("ID");		
	    }
	}catch(Exception exc){
	    exc.printStackTrace();
	}finally{
	    if(rs!=null)
		AMConnectionPool.closeResultSet(rs);
	    AMConnectionPool.closePreparedStatement(ps);
	}
        return id;
    }

    public static HashMap getThresholdConfig(boolean isNumeric)
	{
		ResultSet thresholdset = null;
		HashMap thresholdmap = new HashMap();
		// IDs 1 and 2 and the listed built-in names are always excluded. The numeric variant also
		// drops TYPE 3. Keys are the autoboxed Integer IDs.
		String thresholdquery="select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
		if(isNumeric){
			thresholdquery+= " and TYPE != 3";
		}
		try
		{   
			thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
			while(thresholdset.next())
			{   
				int thresholdid = thresholdset.getInt(1);
				String thresholdname = thresholdset.getString(2);
				thresholdmap.put(thresholdid,thresholdname);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}finally{
		    AMConnectionPool.closeStatement(thresholdset);
		}
		return thresholdmap;
	}

    public static void insertLocalAgentinDB(){
    	try{
    		String localId = EnterpriseUtil.getDistributedStartResourceId();
    		String selectquery = "select AGENTID from AM_RBMAGENTDATA where AGENTID="+localId;
    		ResultSet set = null;
    		PreparedStatement stmt = null;
    		boolean isInserted = false;
    		try{
    			set = AMConnectionPool.executeQueryStmt(selectquery);
    			// The agent row is inserted only when no row with the local ID exists, so repeated
    			// calls add it once.
    			if(set.next())
    				isInserted = true;
    			if(!isInserted){
    				String insertQuery = "insert into AM_RBMAGENTDATA(AGENTID,AGENTNAME,AGENTIP,STATUS,DISPLAYNAME) values(?,?,?,?,?)";
    				stmt = AMConnectionPool.getConnection().prepareStatement(insertQuery);
    				try{
    					// A non-numeric localId throws here, and the inner catch skips the insert.
    					stmt.setInt(1,Integer.parseInt(localId));
    					String name = InetAddress.getLocalHost().getHostName();
    					// The host name with "(Local)" appended is used both as AGENTNAME and as
    					// DISPLAYNAME. STATUS starts at 0.
    					name = name+"(Local)";
    					stmt.setString(2, name);
    					String ip = InetAddress.getLocalHost().getHostAddress();
    					stmt.setString(3,ip);
    					stmt.setInt(4,0);
    					stmt.setString(5,name);
    					stmt.executeUpdate();
    				}catch(Exception e){e.printStackTrace();}
    				finally {
    					try{
    						if(stmt != null)stmt.close();
    					}catch(Exception e){e.printStackTrace();}
    				}
    				
    			}
    		}
    		catch(Exception e){e.printStackTrace();}
    		finally{
    			AMConnectionPool.closeStatement(set);
    		}
    	}
    	catch(Exception e){e.printStackTrace();}
    }

    public static long getActualPollInterval(int resourceId, long currDataCollTime)
	{
        long prevDataCollTime = getLastDataCollectionTime(resourceId);
        AMLog.debug("HOST ACTUAL POLL INTERVAL: resourceId: " + resourceId + "  Last DC Time: " + prevDataCollTime);
        // A previous time of zero or less means no earlier collection exists, so -1 marks the
        // first sample. Otherwise the result is the plain difference, for example 301000 - 1000 =
        // 300000, in the same unit as COLLECTIONTIME.
        if (prevDataCollTime <= 0)
        {
            return -1;// this check is for taking first time data
        }
        long pollInterval = currDataCollTime - prevDataCollTime;
        return pollInterval;
    }
    public static long getLastDataCollectionTime(int resourceId)
	{
		// Stays -1 when no row has LATEST=1 for this resource.
		long dc_time = -1;
		ResultSet rs = null;
		String query = "SELECT COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID="+resourceId+" AND ATTRIBUTEID=10008 AND LATEST=1";
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				dc_time =  rs.getLong(1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return dc_time;
    }
    
    public static long getMonitorLastDataCollectionTime(int resourceId)
	{
    	long dc_time = -1;
    	ResultSet rs = null;
    	// max() over zero rows still yields one row holding NULL, and getLong reads that as 0. A
    	// monitor with no data therefore returns 0, not -1. The -1 is kept only when the query
    	// fails.
    	String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+resourceId;
    	try{
    		rs = AMConnectionPool.executeQueryStmt(query);
    		if(rs.next()){
    			dc_time =  rs.getLong(1);
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(rs);
    	}
    	return dc_time;
    }
    public static String getUserID(String username){
    	// Returns the string "-1" when the user is not found.
    	String userid = "-1";
    	PreparedStatement ps =null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where USERNAME=?");
    		ps.setString(1,username);
    		rs=ps.executeQuery();
    		if(rs.next()){ userid = rs.getString("USERID");}
    		return userid;
    	}catch (Exception e){			
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(rs);
      		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return userid;
    }
    public static String getUserIDForAPIKey(String apiKey){
    	String userid = "-1";
    	PreparedStatement ps =null;
    	// The stored APIKEY is decoded in SQL and compared to the plain key given.
    	String query = "select USERID from AM_UserPasswordTable where "+DBQueryUtil.decodeToString("APIKEY")+" = ?";
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setString(1, apiKey);
    		rs= ps.executeQuery();
    		if(rs.next()){ userid = rs.getString("USERID");}
    		return userid;
    	}catch (Exception e){			
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return userid;
    }
    public static void insertServerStartTime(long startTime){

    	try {
    	    PreparedStatement stmt = AMPreparedStatementHandler
					.getInstance().getPreparedStatement(preparedStmtForInsertServerStartUp);

    	    stmt.setLong(1, startTime);
    	    stmt.executeUpdate();
    	} catch (SQLException exc) {
    		AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"
    				+ startTime + "\n Error Message:" + exc.getMessage());
    	}
     }    
    public static Vector getResIdsOfGivenResTypes(String monitorLevelResType){
    	Vector resourceids= new Vector();
    	List<String> resTypes = new ArrayList<String>();
    	// Input without a comma is used verbatim, quotes included. A comma-separated list is
    	// split, trimmed and unquoted per item. For example, "'Linux', 'SUN'" becomes [Linux,
    	// SUN], while a lone "'Linux'" is matched with its quotes.
    	if(monitorLevelResType.indexOf(",") == -1) {
    		resTypes.add(monitorLevelResType);
    	} else {
    		for(String resType : monitorLevelResType.split(",")) {
    			resTypes.add(unquoteResType(resType.trim()));
    		}
    	}
        StringBuilder queryTofilterResIds = new StringBuilder("select RESOURCEID from AM_ManagedObject where TYPE in (");
        // One placeholder is added per type, so "in (?,?)" is built for two types and the bind
        // loop below must stay in step with it.
        for(int i = 0; i < resTypes.size(); i++) {
        	queryTofilterResIds.append(i == 0 ? "?" : ",?");
        }
        queryTofilterResIds.append(")");
        ResultSet filteredIds = null;
        PreparedStatement ps = null;
        try{
        	ps = AMConnectionPool.getPreparedStatement(queryTofilterResIds.toString());
        	for(int i = 0; i < resTypes.size(); i++) {
        		ps.setString(i + 1, resTypes.get(i));
        	}
        	filteredIds = ps.executeQuery();
        	while(filteredIds.next()){
        		resourceids.add(filteredIds.getString(1));
        	}
        }catch(SQLException e){
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(filteredIds);
        	AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceids;
    }
    /**
     * Strips one pair of outer single quotes and undoes SQL quote doubling, for example
     * "'O''Brien'" becomes "O'Brien". The length check keeps a lone "'" from being stripped.
     */
    private static String unquoteResType(String resType) {
    	if(resType.length() >= 2 && resType.startsWith("'") && resType.endsWith("'")) {
    		return resType.substring(1, resType.length() - 1).replace("''", "'");
    	}
    	return resType;
    }
    public static void updateServerStartUpInfo(long startTime, long endTime,int type, String message){
    	try {
			PreparedStatement stmt = AMPreparedStatementHandler
					.getInstance().getPreparedStatement(preparedStmtForUpdateServerStartUp);

			// Bind order is endTime, type, message and then startTime, and it must match the
			// statement registered under preparedStmtForUpdateServerStartUp. startTime is the last
			// parameter.
			stmt.setLong(1, endTime);
			stmt.setInt(2, type);
			stmt.setString(3, message);
			stmt.setLong(4, startTime);
			stmt.executeUpdate();
		} catch (SQLException exc) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"
					+ startTime + "\n Error Message:" + exc.getMessage());
		}
    }    	
    public static boolean isMonitorLevelResource(String resourceType) {
      // A null type is never monitor-level.
      if(resourceType == null) {
    	return false;
      }
      // "windows" and "novell" match case-insensitively anywhere in the type, and windows types
      // ending in _ROW are excluded. All other names must match exactly.
      if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") ||
            resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || 
            resourceType.equals("PHP") || resourceType.equals("IIS-server") || resourceType.equals("Script Monitor") ||
            resourceType.equals("QENGINE") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") ||
            resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") ||
            resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") ||
            ((resourceType.toLowerCase().indexOf("windows") != -1 && !(resourceType.endsWith("_ROW"))) ||
                    resourceType.equals("SUN") || resourceType.toLowerCase().indexOf("novell") != -1 || resourceType.equals("Linux") ||
                    resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") ||
                    resourceType.equals("TELNET") || resourceType.equals("Custom-Application") || resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq") || 
                    resourceType.equals("UrlEle")) || resourceType.equals("AIX") || resourceType.equals("AS400/iSeries") || resourceType.equals("HP-UX")||
                    resourceType.equals("HP-TRU64") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || 
                    resourceType.equals("Exchange-server") || resourceType.equals("WTA") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") ||
                    resourceType.equals("Web Service") || resourceType.equals("Generic WMI") || resourceType.equals("Node") || resourceType.equals("JDK1.5") ||
                    resourceType.equals("WEBLOGIC-Integration") || resourceType.equals("file") || resourceType.equals("directory") ||
                    resourceType.equals("Files/Directories") || resourceType.equals("Ping Monitor") || resourceType.equals("SAP")|| resourceType.equals("SAP-CCMS")
                    || resourceType.equals("RBM") || "APM-Insight-Instance".equals(resourceType))
      {
    		return true;
      }
            else
            {
            	try
            	{
            		// Types not in the fixed list are checked first against the conf-supported
            		// types and then against AM_MONITOR_TYPES. Any exception yields false.
            		List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
            		if(confTypesList != null && confTypesList.size() > 0 && confTypesList.contains(resourceType))
            		{
            			return true;
            		}
            		else
            		{
            			boolean isPresent = false;
            			String qry = "select TYPENAME from AM_MONITOR_TYPES";
            			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
            			while(rs.next())
            			{
            				if (resourceType.equals(rs.getString(1)))
                                    {
                                        isPresent = true;
                                        break;
                                    }
            			}
            			AMConnectionPool.closeStatement(rs);
            			return isPresent;
            		}
            	}
            	catch(Exception exc)
            	{
            		exc.printStackTrace();
            	}
            	return false;
            }
    }
    
    public static String getBaseId(String type) {
        ResultSet set = null;
        PreparedStatement ps = null;
        // "-1" is returned when the type has no row or the lookup fails.
        String baseid = "-1";
        try{
            final String query="select TYPEID from AM_MONITOR_TYPES  where TYPENAME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type);
            set = ps.executeQuery();
            if(set.next()){
                baseid = set.getString("TYPEID");
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return baseid;
    }

    /**
     * A failed close is logged, not thrown, so the finally blocks that call this still go on to
     * close the statement.
     */
    private static void closeResultSet(ResultSet rs) {
        if(rs != null){
            try{
                rs.close();
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
    
    public static void reloadOrderedTabIdList(String username, String userid){
      
          ResultSet res=null;
          PreparedStatement ps=null;
          String taborderquery=null;
          try{
          // The LEFT JOIN keeps mappings that have no AM_TABS row, which get a null name and link.
          // Ordering by TABORDER gives each user's tabs in display order.
          taborderquery="select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE,taborder.USERID from AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=? order by  taborder.USERID,TABORDER";
          ps=AMConnectionPool.getPreparedStatement(taborderquery);
          // userid must parse as a long after trimming, or nothing is queried and the cached list
          // is left unchanged.
          ps.setLong(1, Long.parseLong(userid.trim()));
          res=ps.executeQuery();
          ArrayList alllst=new ArrayList();
          ArrayList sub =null;
          String userId="0";
          while(res.next()){
             sub=new ArrayList();
             // Each entry holds, in this order, the tab name, tab id, link, tab type, view type
             // and user id; readers of taborderList index into it by these positions.
             sub.add(res.getString(1));
            sub.add(res.getString(2));
              sub.add(res.getString(3));
              sub.add(res.getString(4));
              sub.add(res.getString(5));
              sub.add(res.getString(6));
                userId=res.getString(6);
                alllst.add(sub);
            }
          // The key is the lower-cased username, an underscore and the USERID of the last row.
          // With no rows the key ends in "_0" and maps to an empty list. taborderList has to be
          // assigned before this runs, or the put fails inside the try and nothing is stored.
          taborderList.put(username.toLowerCase()+"_"+userId, alllst);
          }catch(Exception e){
          e.printStackTrace();
          }finally{
              closeResultSet(res);
              AMConnectionPool.closePreparedStatement(ps);
          }
    }
    
    public static Hashtable<String, JSONArray> getMonitorsInAdminMG( String haid, String masRange ) {
		
		String masConditionQuery = "";
		if ( masRange != null ) {
			// The upper bound is masRange plus EnterpriseUtil.RANGE, added as numbers.
			masConditionQuery = " AND CHILDID < " + (Long.parseLong(masRange.trim()) + EnterpriseUtil.RANGE);
		}
		else {
			// With no masRange only the lower bound applies, so every CHILDID above RANGE is
			// returned.
			masRange = EnterpriseUtil.RANGE+"";
		}
		Hashtable<String, JSONArray> table = new Hashtable<String, JSONArray>();
		// The lower bound is masRange itself when one was given, and RANGE otherwise.
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID>"+masRange+masConditionQuery;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(haid.trim()));
			rs = ps.executeQuery(); 
				while( rs.next() ){
					String resourceID = rs.getString(1) ;
					// Rows are grouped under the managed server index as a string key, each group
					// in database row order. A CHILDID that does not fit in an int throws here,
					// which ends the loop and returns only the groups built so far.
					String masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID))+"";
					JSONArray jsArr = table.get(masId );
					if ( jsArr != null ) {
						jsArr.put( resourceID );
					}
					else {
						jsArr = new JSONArray();
						jsArr.put( resourceID );
						table.put( masId, jsArr );
					}
				}
			}catch(SQLException e){
				AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors associated to the monitor group with id:"+haid+" \nError Message:"+ e.getMessage());
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					if ( rs != null ) {
						rs.close(); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AMConnectionPool.closePreparedStatement(ps);
			}
		return table;
	}
    
    public static void addMonitorsAssociatedToAdminMGForDependency(String mgResourceID, JSONArray resourceList, boolean checkDependency){
		int checkDependencyVal = (checkDependency?1:0);
		int resLen = (resourceList != null) ? resourceList.length() : 0;
		if(resourceList == null || resLen <=0) {
			return ;
		}
		String query = "insert into AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS(RESOURCEID,MG_RESOURCEID,CHECKDEPENDENCY) values (?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for(int i = 0; i < resLen; i++){
				try {
						// An entry that fails to parse is logged and skipped, and the remaining
						// entries still go into the batch.
						ps.setLong(1, Long.parseLong(resourceList.getString(i)));
						ps.setLong(2, Long.parseLong(mgResourceID));
						ps.setInt(3, checkDependencyVal);
						ps.addBatch();
					}catch (Exception e) {
						AMLog.debug("[addMonitorsAssociatedToAdminMGForDependency]Error while creating an insert statement for values : "+resourceList.getString(i)+","+mgResourceID);
						e.printStackTrace();
					}
			}
			ps.executeBatch();
			ps.clearBatch();
		} catch (SQLException sqe) {
			// A batch that fails with a "Duplicate key" message is ignored, so adding an existing
			// pairing again stays silent. The check relies on the driver's message text.
			if(sqe instanceof BatchUpdateException && sqe.getMessage().indexOf("Duplicate key") != -1)
			{
				;
			}else{
				sqe.printStackTrace();
			}
		}catch (JSONException jsex){
			jsex.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
    /**
     * Removes the given resources from every admin monitor group in one statement, with one
     * placeholder per id; three ids give "IN (?,?,?)". An id that does not parse aborts the whole
     * delete.
     */
    public static void deleteMonitorsAssociatedToAdminMGForDependency(JSONArray resourceList) {
		String query = "DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID IN (";
		StringBuffer buff = new StringBuffer();
		int resLen = (resourceList != null) ? resourceList.length() : 0;
		if(resourceList == null || resLen <=0) {
			return;
		}
		PreparedStatement ps = null;
		try{
			buff.append(query);
			int i = 0;
			for(i = 0; i < resLen; i++){
				buff.append("?");
				if(i >= 0 && i != resLen-1){
					buff.append(",");
				}
			}
			if(resLen == i){
				buff.append(")");
			}
			ps = AMConnectionPool.getPreparedStatement(buff.toString());
			for(i = 0; i < resLen; i++){
				ps.setLong(i + 1, Long.parseLong(resourceList.getString(i).trim()));
			}
			ps.executeUpdate();
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		}catch (JSONException jsex){
			jsex.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Removes only the pairings between mgResourceID and the given resources, as one batched
	 * delete per resource. Any failing entry skips the whole batch, since the loop and
	 * executeBatch share one try.
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(String mgResourceID, JSONArray resourceList) {
		int resLen =0;
		if(resourceList == null || (resLen = resourceList.length()) <=0) {
			return;
		}
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE MG_RESOURCEID=? AND RESOURCEID=?");
			try {
            	for(int i = 0; i < resLen; i++){
					ps.setLong(1, Long.parseLong(mgResourceID));
					ps.setLong(2, Long.parseLong(resourceList.getString(i)));
					ps.addBatch();
            	}
				ps.executeBatch();
				ps.clearBatch();
				}catch (Exception e) {
					AMLog.debug("[deleteMonitorsAssociatedToAdminMGForDependency]Error while creating the delete statement for values : "+resourceList.toString()+","+mgResourceID);
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}

	}
	
	
	/**
	 * Only the first matching row is read, so when a resource sits in several admin groups the
	 * result depends on which row the database returns first. No row, or any error, gives false.
	 */
	public static boolean isMonitorAssociatedInAdminDependentConfiguredMG(String resourceid){
		String query = "SELECT CHECKDEPENDENCY FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID=?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean dependencyExists = false;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = ps.executeQuery();
			if(rs.next()){
				// CHECKDEPENDENCY holds the 1 or 0 written by
				// addMonitorsAssociatedToAdminMGForDependency, read here as true or false.
				dependencyExists = rs.getBoolean(1);
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return dependencyExists;
	}
	
	 /**
     * This method will return an hashtable whose key is monitor group resource id (Not the admin mg <i>resource ids</i>) and
     * value is an hashtable with key as the <i>managed server index</i> and <i>JSONArray</i> comprising of all resources
     * associated to the <i>monitor group</i> through the subgroup association.<br>
     * <b>Sample Hashtable</b><br>
     * <pre>
     *      {
			26=
				{
					0=
						[
							1000000000000043,
							1000000000000042
						],
					3=
					[
						30000000000009873,
						30000000000009872
					],
					2=
					[
						20000000000009873,
						20000000000009872,
						20000000000009871,
						20000000000009870
					],
					1=
					[
						10000000000009873,
						10000000000009872,
						10000000000009871,
						10000000000009870
					]
				}
			}
		</pre>
     * If the <i>onlyFromAdminServer</i> input is <code>true</code> then in above hashtable down the first level i.e, <i>first level keys</i> are monitor group
     * <i>resource ids</i> the second level keys which is the <i>managed server index</i> will always be <i>zero</i> as all the resources are 
     * monitors of Administration.
     * @param monitorGroupID The monitor group resource id (Not the admin mg <i>resource ids</i>).
     * @param onlyFromAdminServer whether only the resources of the admin server are included
     * @return <i>Hashtable</i> Refer above method description.
     */
	public static Hashtable<String,Hashtable<String,JSONArray>> getAllMonitorsUnderSubGroupForMonitorGroup(String monitorGroupID, boolean onlyFromAdminServer)
	{
		// This reaches two levels only. The inner select picks the direct children of
		// monitorGroupID and the outer one returns their own children, so members of deeper sub
		// groups are not reached.
		String query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT CHILDID AS SUBGROUP FROM AM_PARENTCHILDMAPPER WHERE  PARENTID=?";
		if(onlyFromAdminServer){
			// This bound filters the sub group ids chosen by the inner select; the monitors under
			// those sub groups are not range-checked here.
			query += " AND CHILDID < 10000000";
		}
		query += ")";
		ResultSet rs = null;
		PreparedStatement ps = null;
		Hashtable<String,Hashtable<String,JSONArray>> toRet = new Hashtable<String,Hashtable<String,JSONArray>>();
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(monitorGroupID.trim()));
			rs = ps.executeQuery();
			while(rs.next()){
				String parentID = rs.getString(1);
				String childID =  rs.getString(2);
				String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(childID))+"";
				// The outer key is the sub group id, the PARENTID of the returned row, not
				// monitorGroupID. The puts below are needed because both tables are created on
				// first use.
				Hashtable<String,JSONArray> table = toRet.get(parentID);
				if(table == null){
					table = new Hashtable<String,JSONArray>();	
				}
				JSONArray jsArr = table.get(masID);
				if(jsArr == null){
					jsArr = new JSONArray();
				}
				jsArr.put(childID);
				table.put(masID,jsArr);
				toRet.put(parentID,table);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toRet;		
	}
	
    public static String getResourceidForIP(String ipaddress,String port, String resourceType) {
        String resourceId = null;
        String query=null;
        ResultSet rs =null;
        PreparedStatement ps = null;
        try{
            // Any null argument returns null without touching the database, and port must parse as
            // an int.
            if(ipaddress!=null && port!=null && resourceType!=null){
                query = "select RESOURCEID from AM_ManagedObject,CollectData where TARGETADDRESS=? and APPLNDISCPORT=? and TYPE=? and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, ipaddress);
                ps.setInt(2, Integer.parseInt(port.trim()));
                ps.setString(3, resourceType);
                rs = ps.executeQuery();
                if(rs.next()){
                    resourceId = rs.getString("RESOURCEID");
                }
            }
        }catch(Exception ez){
            ez.getMessage();
        } finally {
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        } 
       
        return resourceId;
    }

    /**
     * get all child IDs for the parent 
     * @param parentId the parent id
     * @return childIds
     * @throws Exception
     */
    public static ArrayList getChildIdsFromParentChildMapper(int parentId) throws Exception {
        ResultSet rs = null;
        ArrayList childIds = new ArrayList();
        try{
            // parentId is an int, so only a number can reach the SQL. Failures are logged and give
            // an empty list despite the throws clause.
            String query = "SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                Integer childId= rs.getInt(1);
                childIds.add(childId.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return childIds;
    }

    public static boolean isChildType(String attribId){
        boolean toreturn = false;
        try{
        	int attType=0;
            String parentAttId=attribId;
            try{
            	String attributeDetails[]  = DBUtil.getAttributeDetails(attribId);
            	attType = Integer.parseInt(attributeDetails[0])  ;
            } catch(Exception ex){
            	ex.printStackTrace();
            }
            // Only attribute type 2 is checked as given. For any other type, including the 0 left
            // when the details lookup failed, the parent attribute id is checked instead.
            if(attType !=2){
            	parentAttId = ReportDataUtilities.getParentAttributeID(attribId);
            }
            ResultSet rs = null;
            PreparedStatement ps = null;
            try{
                ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ManagedResourceType,AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and PARENTID=ATTRIBUTEID and CHILDID=?");
                ps.setLong(1, Long.parseLong(parentAttId.trim()));
                rs = ps.executeQuery();
                if(rs.next()){
                    toreturn = true;
                }
            }finally{
                closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return toreturn;
    }
    
    /***
     * Get all resids for similar restypes
     */
     public static String getResIdsForSimilarResType(String resType){
         String toreturn = null;
         StringBuffer childResId = new StringBuffer();
         ResultSet rs = null;
         PreparedStatement ps = null;
         try{
             ps = AMConnectionPool.getPreparedStatement("SELECT distinct AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=?");
             ps.setString(1, resType);
             rs = ps.executeQuery();
             ArrayList<String> resList = new ArrayList<String>();
             while(rs.next()){
                 resList.add(rs.getString(1));
             }
             // The result is an IN list such as "(5,7)" built from the ids, or an empty string
             // when no row matched.
             int rowSize = resList.size();
             if(rowSize>0){
                 childResId.append("(");
             }
             for(int i=0;i<rowSize;i++){
                 childResId.append(resList.get(i));
                 if(i!=rowSize-1){
                     childResId.append(",");
                 }else{
                     childResId.append(")");
                 }
             }
         }catch(Exception ex){
             ex.printStackTrace();
         }finally{
             closeResultSet(rs);
             AMConnectionPool.closePreparedStatement(ps);
         }
         try{
           toreturn = childResId.toString();
         }catch(Exception e){
         }        
         return toreturn;
     }
     
    /**
     * get the attributeId for the given attribute name and resource type
     * @param resourceType resource type
     * @param attributeName attribute name
     * @return attributeId attribute id
     * @throws Exception exception
     */
    public static int getAttributeId(String resourceType, String attributeName) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        // The result is -1 when no row matches or the lookup fails.
        int attributeId = -1;
        try{
            String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTE=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceType);
            ps.setString(2, attributeName);
            rs = ps.executeQuery();
            if(rs.next()){
                attributeId = rs.getInt(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return attributeId;
    }
    
    /**
     * Return the Attribute names array for the given attributeIds
     * @param resourceType
     * @param attributeids
     * @return attribute names ArrayList
     * @throws Exception
     */
    public static ArrayList getAttNamesForAttids(String resourceType ,String attributeids[]) throws Exception{
        return DBUtil.getAttNamesForAttids( resourceType, attributeids, false );
    }
    
	/**
     * Return the Attribute names array for the given attributeIds
     * @param resourceType
     * @param attributeids
     * @param isToUppercase
     * @return attribute names ArrayList
     * @throws Exception
     */
	public static ArrayList getAttNamesForAttids(String resourceType ,String attributeids[], boolean isToUppercase) throws Exception{
    	ArrayList attnames = new ArrayList();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            StringBuffer query = new StringBuffer("SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?");
            query.append(" AND ATTRIBUTEID IN (");
            for(String column:attributeids){
                query.append("?");
                query.append(",");
            }
            // This drops the trailing comma, so two ids give "IN (?,?)". With an empty array it
            // removes the opening parenthesis instead, the statement fails and an empty list comes
            // back.
            query.delete(query.length() - 1, query.length());
            query.append(")");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 1;
            ps.setString(index++, resourceType);
            for(String column:attributeids){
                ps.setLong(index++, Long.parseLong(column.trim()));
            }
            rs = ps.executeQuery();
            // Names come back in database order, not in the order of attributeids, and ids with no
            // row are simply absent.
            while(rs.next()){
            	 
            	if(isToUppercase){
            		 
            		attnames.add(rs.getString("ATTRIBUTE").toUpperCase());
            	}else{
            		
            		 attnames.add(rs.getString("ATTRIBUTE"));
            	}
            	
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return attnames;
        
    }
    
    /**
     * Return the AttributeId for the given attributeNames and resourceType
     * @param resourceType resourcetype
     * @param attributeNames attributenames
     * @return attnameid attribute name and id hashmap
     * @throws Exception exception
     */
    public static HashMap getAttidsForAttnames(String resourceType ,String attributeNames[]) throws Exception{
        HashMap<String,Integer> attnameid = new HashMap<String,Integer>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            StringBuffer query = new StringBuffer("SELECT ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?");
            query.append(" AND ATTRIBUTE IN (");
            for(String column:attributeNames){
                query.append("?");
                query.append(",");
            }
            query.delete(query.length() - 1, query.length());
            query.append(")");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 1;
            ps.setString(index++, resourceType);
            for(String column:attributeNames){
                ps.setString(index++, column);
            }
            rs = ps.executeQuery();
            // Keys are the names as stored in the table; names with no row are absent from the
            // map.
            while(rs.next()){
                attnameid.put(rs.getString("ATTRIBUTE"),rs.getInt("ATTRIBUTEID"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return attnameid;
    }
    
    /**
     * Gets the resourceIds for the given resource types
     * @param resourceTypes
     * @return Long array of resource id
     * @throws SQLException
     */
    public static Long[] getResourceIdForType(String[] resourceTypes) throws SQLException{
        return getResourceIdForType(resourceTypes, null);
    }
    /**
     * get the resource id for the given resource types
     * @param resourceTypes
     * @param resIds comma separated resource ids to restrict the result to, ignored when null or empty
     * @return Long array of resource id
     * @throws SQLException exception
     */
    public static Long[] getResourceIdForType(String[] resourceTypes, String resIds) throws SQLException{
        ResultSet rs = null;
        PreparedStatement ps = null;
        Long[] resourceIds = null;
        try{
        	List<String> types = new ArrayList<String>();
        	if(resourceTypes != null){
        		for(String type: resourceTypes){
        			if(type != null){
        				types.add(type);
        			}
        		}
        	}
        	// With no non-null types the clause reads "in ()", the statement fails and null is
        	// returned.
        	StringBuilder query = new StringBuilder("SELECT RESOURCEID FROM AM_ManagedObject WHERE type in (");
        	for(int i = 0; i < types.size(); i++){
        		query.append(i == 0 ? "?" : ",?");
        	}
        	query.append(")");
            List<Long> ids = new ArrayList<Long>();
            // Each comma separated piece must parse as a long. "4, 7" works, but "4,,7" fails and
            // the method returns null.
            if(resIds != null && !resIds.trim().equals("")){
                for(String id: resIds.split(",")){
                    ids.add(Long.parseLong(id.trim()));
                }
                query.append(" and RESOURCEID IN (");
                for(int i = 0; i < ids.size(); i++){
                    query.append(i == 0 ? "?" : ",?");
                }
                query.append(")");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 1;
            for(String type: types){
                ps.setString(index++, type);
            }
            for(Long id: ids){
                ps.setLong(index++, id);
            }
            rs = ps.executeQuery();
            List<Long> found = new ArrayList<Long>();
            while(rs.next()){
                found.add(rs.getLong(1));
            }
            // No matching rows give an empty array; null means the lookup failed.
            resourceIds = found.toArray(new Long[found.size()]);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceIds;
    }
    
    /**
     * get the given objects as comma seperated values, skipping null entries
     * @param objects object array
     * @param quote with quote
     * @return string comma seperated string
     */
    public static String getAsCSV(Object[] objects, boolean quote)
    {
      // For example, {1, null, 2} with quote gives "'1','2'"; each value is written as its
      // toString.
      if(objects == null || objects.length == 0) {
        return "";
      }
      StringBuilder sb = new StringBuilder();
      for(Object o: objects) {
        if(o != null) {
          if(quote) {
            sb.append('\'').append(o.toString()).append('\'');
          } else {
            sb.append(o.toString());
          }
          sb.append(',');
        }
      }
      if(sb.charAt(sb.length()- 1) == ',') {
        sb.deleteCharAt(sb.length()-1);
      }

      return sb.toString();
    }

    /**
     * Get all managed objects based on the resource type
     * @param resourceType
     * @return
     */
    public static List<HashMap> getAllMOs(String resourceType){
        String query = "select RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME from AM_ManagedObject where TYPE=?";
        ResultSet resultSet = null;
        PreparedStatement ps = null;
        List<HashMap> allMOsList = new ArrayList<HashMap>();
        try{
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceType);
            resultSet = ps.executeQuery();
            while(resultSet.next()){
                allMOsList.add(getHashMapfromResultSetRow(resultSet));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeResultSet(resultSet);
            AMConnectionPool.closePreparedStatement(ps);
        }
       return allMOsList;
    }
    
    /**
     * Runs the given text as it stands and returns the first column of the first row, or 0 when
     * there is no row or the query fails.
     */
    public static int getCount(String query){
        int count = 0;
        Statement stmt = null;
        ResultSet rs = null;
        try{            
            stmt = AMConnectionPool.getConnection().createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()){
                count = rs.getInt(1);
            }
            AMConnectionPool.closeStatement(rs);
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            if(stmt != null){
                try{
                    stmt.close();
                }catch(SQLException e){
                    e.printStackTrace();
                }
            }
            AMConnectionPool.closeStatement(rs);
        }
        return count;
    }
    
    
	/**
	 * This method returns a HashMap with the holistic application ID as key and value as vector of process and service resource id.
	 * @return HashMap
	 */
	public static HashMap<String, Vector<String>> getAllProcessAndServiceAssociatedToMG(){
		// Only direct children of type Process or Service are collected, grouped by HAID.
		String query = "SELECT HAID,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.TYPE IN ('Process','Service') AND  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  AND AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID";
		ResultSet rs = null;
		HashMap<String,Vector<String>> toRet = new HashMap<String,Vector<String>>();
		try {
			rs =  AMConnectionPool.executeQueryStmt(query); 
			while(rs.next()){
				String haid = rs.getString(1);
				String resId = rs.getString(2);
				Vector<String> vec = toRet.get(haid);
				if(vec == null){
					vec = new Vector<String>();
					toRet.put(haid, vec);
				}
				vec.add(resId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/*
     * Builds a count(*) query from the given query, dropping its order by and group by clauses.
     */
	public static String getCountQuery(String query) {
	   if(query == null) {
		   return null;
	   }
	   String cloneQuery = query;
       cloneQuery = cloneQuery.toLowerCase();
       String countQuery = "";
       // Matching runs on a lower-cased copy but the cut is taken from the original, so the kept
       // text keeps its case. The first "from" anywhere is used, including one inside a name or in
       // a sub select in the column list. The query must contain "from".
       int fromIndex = cloneQuery.indexOf("from");
       int orderIndex = cloneQuery.indexOf("order by");
       int lastIndex = (orderIndex != -1) ? orderIndex : query.length();
       query = query.substring( fromIndex, lastIndex );
       cloneQuery = query;
       cloneQuery = cloneQuery.toLowerCase();
       // With group by removed, the result counts rows, not groups.
       int groupIndex = cloneQuery.indexOf("group by");
       lastIndex = (groupIndex != -1) ? groupIndex : query.length();
       query = query.substring( 0, lastIndex );
        
       countQuery = "select count(*) " + query;
       return countQuery; 
   }
    
	/**
	 * Delegates with includeBSG false.
	 */
	public static void getChildIDs(Vector toreturn, String resourceid) {
        getChildIDs(toreturn, resourceid, false);
    }

    /**
     * Delegates with the last flag false.
     */
    public static void getChildIDs(Vector toreturn, String resourceid,boolean includeBSG) {
        getChildIDs(toreturn, resourceid, includeBSG, false);
    }

	public static ArrayList getResourceidanddspNameForIP(HashMap<String, String> setupIp) {
        ArrayList<String> details = new ArrayList<String>();
        ResultSet rs = null;
        String query = null;
        String conPort = "";
        String inetPort = "";
        String serverCond = "";
		try {
			String montype = setupIp.get("type");
            String os = setupIp.get("os");
			String host = setupIp.get("host");
			String port = setupIp.get("port");
			String type = "";
			host = InetAddress.getByName(host).getHostAddress();
			 List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();			

            if (montype.equalsIgnoreCase("Service Monitoring")) {
                montype = "Port-Test";
            }
            if (montype != null) {
                if (montype.equalsIgnoreCase("Java Runtime")) {
                    type = "JDK1.5";
                } else if (montype.equalsIgnoreCase("mysql")) {
                    type = "MYSQL";
                } else if (montype.equalsIgnoreCase("servers") && "Linux".equals(setupIp.get("os"))) {
                    type = "HOST";
                    serverCond = " and TYPE='Linux'";
                } else {
                    if (!confTypesList.contains(montype) && !montype.equalsIgnoreCase("UrlMonitor")) {
                        return details;
                    }

            	    String resName = setupIp.get("host");
            	
            	    if (montype.equalsIgnoreCase("UrlMonitor")) {
                		resName = setupIp.get("url");
                	}
                	 query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where TYPE=? and RESOURCENAME=?";
                    PreparedStatement moPs = AMConnectionPool.getConnection().prepareStatement(query);
                    try {
                        moPs.setString(1, montype);
                        moPs.setString(2, resName);
                        rs = moPs.executeQuery();
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                    } finally {
                        AMConnectionPool.closeStatement(rs);
                        rs = null;
                        moPs.close();
                    }
                    if(!EnterpriseUtil.isAdminServer() && setupIp.get("port")!=null && (montype.equalsIgnoreCase("Ingres") || montype.equalsIgnoreCase("PostgreSQL") || montype.equalsIgnoreCase("Memcached") || montype.equalsIgnoreCase("MongoDB") || montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("Port-Test"))){
            	    	String typeId=Constants.getTypeId(montype);		
    					String confHost;
            	    	try {
            	    		confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
    						if(!montype.equalsIgnoreCase("Redis") && !montype.equalsIgnoreCase("Cassandra") && !montype.equalsIgnoreCase("MongoDB")){
    	        		    	if(montype.equalsIgnoreCase("Port-Test")){
    	        		    		query = "select * from AM_ARGS_"+typeId+" where "+"PORT"+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    	        		    	}else{
    	        		    		query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    	        		    	}
    	        		    }else{
    	        		    		query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    	        		    }
    						PreparedStatement argsPs = AMConnectionPool.getConnection().prepareStatement(query);
    						try {
    							argsPs.setString(1, setupIp.get("port"));
    							argsPs.setString(2, setupIp.get("host"));
    							rs = argsPs.executeQuery();
    	        		    	if(rs.next()){
    	        		    		details.remove(0);
    	        		    		details.add(0, rs.getString(1));

    	        		    	}else{
    	        		    		details = new ArrayList<String>();
    	        		    	}
    						} finally {
    							AMConnectionPool.closeStatement(rs);
    							rs = null;
    							argsPs.close();
    						}
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
            		    
            	    }
            	    return details;
                }
            	if (montype.equalsIgnoreCase("Java Runtime") || montype.equalsIgnoreCase("mysql")) {
            		conPort = " and APPLNDISCPORT=" + Integer.parseInt(port.trim());
                    inetPort = " and PORTNO=" + Integer.parseInt(port.trim());
				}

                query = "select RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, CollectData where TARGETADDRESS='" + host + "'  and COMPONENTNAME='" + type + "'" + " and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME" +conPort+ serverCond;
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    details.add(rs.getString(1));
                    details.add(rs.getString(2));
                }

                AMConnectionPool.closeStatement(rs);

                if (details.isEmpty()) {
                    try {
                        if (montype.equalsIgnoreCase("mysql")) {
                            type = "MYSQL-DB-server";
                        } else if (montype.equalsIgnoreCase("Service Monitoring")) {
                            type = "Port-Test";
                        }

                        query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject ,InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and  InetService.TARGETADDRESS='" + host + "' and AM_ManagedObject.RESOURCENAME=InetService.NAME and TYPE='" + type + "'" +inetPort;
                        rs = AMConnectionPool.executeQueryStmt(query);
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                        AMConnectionPool.closeStatement(rs);
    				} catch (Exception ie) {
    					ie.printStackTrace();
    				}
                }
            }
            return details;
        } catch (Exception e) {
            e.getMessage();
            return details;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
	
	public static ArrayList getconfResourceidanddspNameForIP(String host,String port,String type){
		ArrayList<String> details = new ArrayList<String>();
		ResultSet rs = null;
        String query = null;
		String typeId=null;
		try{
			query="select TYPEID from AM_MONITOR_TYPES where TYPENAME='"+type+"'";
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next())typeId=rs.getString("TYPEID");
			AMConnectionPool.closeStatement(rs);
			query="select arg.RESOURCEID,arg."+DBQueryUtil.getSpecialCharToAppend()+"HostName"+DBQueryUtil.getSpecialCharToAppend()+",arg."+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+",mo.DISPLAYNAME from AM_ARGS_"+typeId+" arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				if(((InetAddress.getByName(rs.getString("HostName")).getHostAddress()).equals(host)) && ((rs.getString("Port")).equals(port))){
					details.add(rs.getString("RESOURCEID"));
	                details.add(rs.getString("DISPLAYNAME"));
				}
			}
		} catch (Exception e) {
            e.getMessage();
            return details;
        } finally {
            AMConnectionPool.closeStatement(rs);
		}
		return details;
	}
	
    /*
     * Returns the HAID of the monitor group with the given name, or "1" if none is found.
     * For subgroup deletion URIs groups of type 1 are looked up, otherwise groups of type 0.
     */
    public static String getHaid(String name, String uri) {
        ResultSet rs = null;
        String haid = "1";
        String type = "0";
        PreparedStatement ps= null;
        try {
        	if (uri.contains("subgroup/delete")) {
				type="1";
			}
			ps = AMConnectionPool.getConnection().prepareStatement("select HAID from AM_HOLISTICAPPLICATION Ha,AM_ManagedObject Mo where Ha.HAID=Mo.RESOURCEID and Ha.TYPE="+type+" and Mo.RESOURCENAME=?  order by HAID asc");
			ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next()) {
                haid = rs.getString("HAID");
            }
			AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				AMConnectionPool.closeStatement(rs);
				if(ps!=null){
				ps.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        return haid;
    }
	public static Properties getAttributeDetailsForResourceType(String resourceType, int type, boolean isAllAttribute) {
        Properties toRet = new Properties();
        String query = "SELECT ATTRIBUTEID, ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE='" + resourceType + "'";
        if (isAllAttribute != true) {
            query = query + " AND TYPE='" + type + "'";
        }
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next() == true) {
                String attributeID = rs.getString(1);
                String attributeName = rs.getString(2);
                toRet.setProperty(attributeID, attributeName);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toRet;
    }

	public static void enableProxySettings() {
		Hashtable<String, String> prop = getProxyProperties(null);
		if (prop.containsKey("http.proxyHost")) {
			System.setProperty("http.proxyHost", prop.get("http.proxyHost"));
			System.setProperty("http.proxyPort", prop.get("http.proxyPort"));
			System.setProperty("http.proxyUser", prop.get("http.proxyUser"));
			System.setProperty("http.proxyPassword", prop.get("http.proxyPassword"));
			System.setProperty("http.proxyDomain", prop.get("http.proxyDomain"));
		}
	}

	public static Hashtable<String, String> getProxyProperties(String user) {
		Hashtable<String, String> toRet = new Hashtable<>();
		String query = "select PROXYHOST, PROXYPORT,PROXYUSERNAME," + DBQueryUtil.decode(Constants.ENCODEKEY, "PROXYPASSWORD") + " from AM_ProxyServerConfig";
		if (user != null && !user.equals("")) {
			query = query + " WHERE AMUSERNAME='" + DBQueryUtil.addEscapeSequence(user) + "'";
		}
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);

			if (rs.next()) {
				String host = rs.getString(1);
				String port = rs.getString(2);
				String userNameWithDomainName = rs.getString(3);
				if (userNameWithDomainName == null) {
					userNameWithDomainName = "";
				}
				
				int length=userNameWithDomainName.length();
				String userName = userNameWithDomainName;
				String domainName = "";
				int index = -1;
				// The stored user name has the form DOMAIN\\user
				if ((index = userNameWithDomainName.indexOf("\\")) != -1) {
					domainName = userNameWithDomainName.substring(0, index);
					userName = userNameWithDomainName.substring(index + 1, length);
				}
				String password = rs.getString(4);
				

				toRet.put("http.proxyHost", host);
				toRet.put("http.proxyPort", port);
				toRet.put("http.proxyUser", userName);
				toRet.put("http.proxyPassword", password);
				toRet.put("http.proxyDomain", domainName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}
	
	public static String getResourceIdForResourceName(String resourceName) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME='"+DBQueryUtil.addEscapeSequence(resourceName)+"'";
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next() == true) {
                toRet = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toRet;

    }
	
	public static String getResourceIdForResourceName(String resourceName, boolean isCaseSensitive) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME='"+DBQueryUtil.addEscapeSequence(resourceName)+"'";
        if (isCaseSensitive == true) {
            query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE LOWER(RESOURCENAME)=LOWER('"+DBQueryUtil.addEscapeSequence(resourceName)+"')";
        }
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next() == true) {
                toRet = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toRet;

    }
	
	public static Hashtable getResourceNamesAndType(Hashtable<String, ArrayList<String>> parentChildResourceEntry) {
        Hashtable toRet = new Hashtable();
        Properties nameVsIDMapper = new Properties();
        ArrayList<String> grpList = new ArrayList<String>();
        ResultSet rs = null;
        if (parentChildResourceEntry.isEmpty()) {
            return toRet;
        }
        HashMap<String, HashMap<String, String>> resourceMap = new HashMap<String, HashMap<String, String>>();
        ArrayList<String> resourceList = new ArrayList<String>();
        Enumeration<String> enu = parentChildResourceEntry.keys();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement();
            if (resourceList.contains(key) == false) {
                resourceList.add(key);
            }
            ArrayList<String> list = parentChildResourceEntry.get(key);
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i);
                if (resourceList.contains(id) == false) {
                    resourceList.add(id);
                }
            }
        }
        String resourceIds = convertArrayToString(resourceList);
        resourceList = null;

        if (resourceIds != null) {
            String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (" + resourceIds + ")";

            try {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt(query);

                HashMap<String, String> map = null;
                ArrayList<HashMap<String, String>> list = null;

                while (rs.next() == true) {
                    String resourceID = rs.getString(1);
                    String resourceName = rs.getString(2);
                    String type = rs.getString(3);
                    if (resourceMap.containsKey(resourceID) == false) {
                        map = new HashMap<String, String>();
                        map.put("Name", resourceName);
                        map.put("Type", type);
                        resourceMap.put(resourceID, map);
                    }
                    if (nameVsIDMapper.contains(resourceName) == false) {
                        nameVsIDMapper.setProperty(resourceName, resourceID);
                    }
                    if (grpList.contains(resourceName) == false && type.equals("HAI")) {
                        grpList.add(resourceName);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
        }
        Enumeration<String> enu1 = parentChildResourceEntry.keys();
        while (enu1.hasMoreElements()) {
            String key = enu1.nextElement();
            ArrayList<String> resList = parentChildResourceEntry.get(key);
            String resourceName = resourceMap.get(key).get("Name");
            ArrayList<HashMap<String, String>> list = null;
            for (int i = 0; i < resList.size(); i++) {
                String resId = resList.get(i);
                list = (ArrayList<HashMap<String, String>>) toRet.get(resourceName);
                if (list == null) {
                    list = new ArrayList<HashMap<String, String>>();
                    toRet.put(resourceName, list);
                }
                list.add(resourceMap.get(resId));
            }

        }
        toRet.put("NameVsResourceID", nameVsIDMapper);
        toRet.put("MonitorGrpAndSubGroupList", grpList);
        AMLog.debug("toRet =============== " + toRet);
        return toRet;
    }

	public static String convertArrayToString(ArrayList<String> resourceList) {
        String toRet = null;

        Iterator<String> iter = resourceList.iterator();
        while (iter.hasNext() == true) {
            String resource = iter.next();
            if (toRet == null) {
                toRet = resource;
            } else {
                toRet = toRet + "," + resource;
            }
        }

        return toRet;
    }
	
	
	public static String getMongoDBFlashViewID(String resourceid) {
        String bvresID = null;

        String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='MongoDB'";
        int resTypeId = -1;
        AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {
            rs1 = AMConnectionPool.executeQueryStmt(q1);
            if (rs1.next() == true) {
                resTypeId = rs1.getInt(1);
            }

            if (resTypeId != -1) {
                String q2 = "select bvresourceid from AM_ARGS_" + resTypeId + " where RESOURCEID = " + resourceid;
                AMLog.debug("query 2 = " + q2);
                rs2 = AMConnectionPool.executeQueryStmt(q2);
                if (rs2.next() == true) {
                    bvresID = rs2.getString(1);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AMLog.debug("bvresid = " + bvresID);
        return bvresID;
    }
	
	   public static String getResourceId(String host,String port,String type){
	        String resId=null;		
			ResultSet rs = null;
	        String query = null;
			String typeId=null;
	        try{
				query="select TYPEID from AM_MONITOR_TYPES where TYPENAME='"+type+"'";
				rs=AMConnectionPool.executeQueryStmt(query);
				if(rs.next())typeId=rs.getString("TYPEID");
				AMConnectionPool.closeStatement(rs);
				query="select arg.RESOURCEID,arg.hostname,arg.port from AM_ARGS_"+typeId+" arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
				rs=AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					if(((rs.getString("hostname")).equals(host)) && ((rs.getString("port")).equals(port))){
	                    resId = rs.getString("RESOURCEID");
		            }
				}

			} catch (Exception e) {
	            e.getMessage();
	            return resId;
	        } finally {
				AMConnectionPool.closeStatement(rs);
			}
			
			return resId;
			
	    }
	   
	   public static boolean checkIfRowExists(String tableName, String columnName, Long resourceID) {
	        boolean result = false;
	        ResultSet rs = null;
	        String query = "SELECT " + DBQueryUtil.escapeDBColumn(columnName) + " FROM " + tableName + " WHERE " + DBQueryUtil.escapeDBColumn(columnName) + "=" + resourceID + "";
	        query = DBQueryUtil.getTopNValues(query, 1);
	        try {
	            rs = AMConnectionPool.executeQueryStmt(query);
	            if (rs.next()) {
	                result = true;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            AMConnectionPool.closeStatement(rs);
	        }
	        return result;
	    }
	   
		public static boolean isParentChildMapped(int parentid,int childid){
			String q1 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID = "+parentid+" and CHILDID = "+childid;
		    AMConnectionPool.getInstance();
		    ResultSet rs1 = null;
		    try {
		    	rs1 = AMConnectionPool.executeQueryStmt(q1);
		        if (rs1.next() == true) {
		            return true;
		        }
		    } catch (Exception ee) {
		        ee.printStackTrace();
		    } finally {
		    	
		    	try {
					if (rs1 != null) {
						rs1.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
	        return false;
		}

    /**
     * Binds the values in order to JDBC's one-based positions through setObject, so the SQL type
     * follows the value's Java type.
     */
    private static ResultSet executeQuery(String query, Object... params) throws Exception {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    // Function to get the site24x7 link for monitors
    public static String getSite24x7ReportURL(String resourceID) {
        // Returned when there is no row, the stored link is null, or the query fails.
        String reportURL = "http://www.site24x7.com/";
        ResultSet rs = null;
        try {
            if (resourceID != null && resNamemapping.containsKey(resourceID)) {
                reportURL = resNamemapping.get(resourceID);
                return reportURL;
            } else {
                String Query = "select REPORTLINK from AM_AssociatedExternalMonitors where RESID=?";
                rs = executeQuery(Query, resourceID);
                if (rs.next()) {
                    String link = rs.getString("REPORTLINK");
                    if (link != null) {
                        return link;
                    } else {
                        return reportURL;
                    }
                } else {
                    return reportURL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return reportURL;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * <p>Method getsite24x7MonitorsLink
     * params String
     */
    // Function to get the site24x7 monitors urls of a monitor group
    public static HashMap getsite24x7MonitorsLink(String haid) {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            String sql = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExternalMonitors.REPORTLINK from AM_PARENTCHILDMAPPER,AM_AssociatedExternalMonitors,AM_ManagedObject where " + "AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExternalMonitors.RESID and " + "AM_AssociatedExternalMonitors.RESID=AM_ManagedObject.RESOURCEID";
            rs = executeQuery(sql, haid);
            while (rs.next()) {
                // Builds an internal action path from the resource id, not from the stored
                // REPORTLINK. For example, resource 10000012 gives
                // "/extDeviceAction.do?method=site24x7Reports&resourceid=10000012".
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid=" + rs.getString("RESOURCEID");
                map.put(rs.getString("RESOURCEID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    /**
     * <p>Method getAllsite24x7MonitorsLink
     */
    // Function to get all the site24x7 monitors urls
    public static HashMap getAllsite24x7MonitorsLink() {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            String sql = "select RESID,REPORTLINK from  AM_AssociatedExternalMonitors";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid=" + rs.getString("RESID");
                map.put(rs.getString("RESID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    /**
     * <p>Method isSite24x7Monitor
     * params String
     */
    //Function for checking the resource id is site24x7 monitor or not
    public static boolean isSite24x7Monitor(String resId) {
        // A cache hit counts as a site24x7 monitor without querying. A miss falls back to the
        // table.
        if (resNamemapping.containsKey(resId)) {
            return true;
        } else {
            boolean site24X7Monitor = false;
            ResultSet rs = null;
            try {
                String Query = "select RESID from AM_AssociatedExternalMonitors where RESID=?";
                rs = executeQuery(Query, resId);
                if (rs.next()) {
                    return true;
                } else {
                    return site24X7Monitor;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return site24X7Monitor;
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * <p>Method loadassoExternalMonitors
     */
    // Function to load the associated external monitors and their report links
    public static void loadassoExternalMonitors() {
        // Fills both static maps from AM_AssociatedExternalMonitors. Entries are only added, and a
        // duplicate resource name within one product keeps the last RESID.
        ResultSet rs = null;
        String Query = "select RESID,RESOURCENAME,PRODUCTID,REPORTLINK from AM_AssociatedExternalMonitors";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> mdetail = new HashMap<String, String>();
                // Reuses the product's existing inner map so that all monitors of one product
                // collect under it.
                if (assoExternalMonitors.containsKey(rs.getString("PRODUCTID"))) {
                    mdetail = assoExternalMonitors.get(rs.getString("PRODUCTID"));
                }
                mdetail.put(rs.getString("RESOURCENAME"), rs.getString("RESID"));  // Holds the monitor name and resourceid
                resNamemapping.put(rs.getString("RESID"), rs.getString("REPORTLINK"));
                assoExternalMonitors.put(rs.getString("PRODUCTID"), mdetail); // Holds the product id and the corresponding resource names and their resourceids
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static HashMap monitorGroupList(boolean toLowerCase) {
        return monitorGroupList(toLowerCase, null);
    }

    public static HashMap monitorGroupList(boolean toLowerCase, HttpServletRequest request) {
        HashMap<String, String> mgList = new HashMap<String, String>();
        ResultSet rs = null;
        String Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo  where mo.resourceid=ha.haid and ha.type=0";
        // Only a privileged user on a given request is limited to the groups whose owner is the
        // remote user. A null request lists every group.
        boolean ownerOnly = request != null && Constants.isPrivilegedUser(request);
        if (ownerOnly) {
            Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo ,AM_HOLISTICAPPLICATION_OWNERS as own, AM_UserPasswordTable as pass where mo.resourceid=ha.haid and ha.haid=own.HAID and own.OWNERID=pass.USERID AND pass.USERNAME=? and ha.type=0";
        }
        try {
            if (ownerOnly) {
                rs = executeQuery(Query, request.getRemoteUser());
            } else {
                rs = AMConnectionPool.executeQueryStmt(Query);
            }
            while (rs.next()) {
                // With lower-casing, names that differ only by case collapse into one key and the
                // last row wins. A null DISPLAYNAME ends the loop through the catch, returning the
                // rows read so far.
                String dispName = toLowerCase ? rs.getString("DISPLAYNAME").toLowerCase() : rs.getString("DISPLAYNAME");
                mgList.put(dispName, rs.getString("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return mgList;
    }

    /**
     * <p>Method urlmonitorGroupList
     */
    public static HashMap urlmonitorGroupList() {
        HashMap<String, HashMap> urlmgList = new HashMap<String, HashMap>();
        ResultSet rs = null;
        // Column 2 is the URL monitor's direct parent group, and column 3 is that group's parent.
        // Column 3 comes from outer joins and can be null.
        String Query = "select Mo.DISPLAYNAME, Mp.PARENTID as MGID,Mp1.PARENTID as MGID1 from AM_ManagedObject Mo join AM_PARENTCHILDMAPPER  Mp on Mo.RESOURCEID=Mp.CHILDID and Mo.TYPE in ('UrlMonitor','UrlSeq') join AM_ManagedObject  M1 on M1.RESOURCEID = PARENTID left outer join AM_PARENTCHILDMAPPER  Mp1 on Mp1.CHILDID=Mp.PARENTID left outer join AM_HOLISTICAPPLICATION HA  on Mp1.PARENTID=HA.HAID and HA.type=0 left outer join AM_ManagedObject  M2 on  M2.RESOURCEID=Mp1.PARENTID";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> list = new HashMap<String, String>();
                // MAINGROUP is absent rather than null when the subgroup has no parent.
                if (rs.getString(3) != null) {
                    list.put("MAINGROUP", rs.getString(3));
                }
                list.put("SUBGROUP", rs.getString(2));
                // Keyed by lower-cased display name, so a monitor in several groups keeps only the
                // last row.
                urlmgList.put(rs.getString(1).toLowerCase(), list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return urlmgList;
    }

    /**
     * <p>Method parseResponseTime
     * params String
     */
    //	Returns -1 when the response time cannot be parsed.
    public static int parseResponseTime(String resTime) {
        int responseTime = -1;
        try {
            // Takes the text before the last "ms" and trims it, so "125 ms" gives 125. A missing
            // "ms", a null argument or "12.5ms" all throw and end in -1.
            resTime = resTime.substring(0, resTime.lastIndexOf("ms"));
            responseTime = Integer.parseInt(resTime.trim());
        } catch (NumberFormatException e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        } catch (Exception e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        }
        return responseTime;
    }

    /**
     * <p>Method isAlreadyPresent
     * params String
     */
    public static boolean isAlreadyPresent(String monitorname) {
        // Starts true, so a failed query reports the type as present. LIKE treats % and _ in the
        // name as wildcards.
        boolean present = true;
        AMConnectionPool.getInstance();

        ResultSet rs = null;
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        try {
            rs = executeQuery(qry, monitorname);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();

        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return present;
    }
    
    public static HashMap<String, String> getAmcreatedMap() {
        HashMap<String, String> amcreatedMap = new HashMap<String, String>();
        String amcreatedQuery = "SELECT TYPENAME,AMCREATED FROM AM_MONITOR_TYPES ";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(amcreatedQuery);
            while (rs.next()) {
                amcreatedMap.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            AMLog.debug(e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                AMLog.debug(e.getMessage());
            }
        }
        return amcreatedMap;
    }

    public static Properties getCommonAttributes(String resourcetype) {
        Properties essentialProps = new Properties();
        String availId = AMAttributesCache.getAvailabilityId(resourcetype);
        String healthId = AMAttributesCache.getHealthId(resourcetype);
        String resTimeId = AMAttributesCache.getResponseTimeId(resourcetype);
        // Properties rejects null values, so the type must have availability and health ids. The
        // response time id is optional.
        essentialProps.setProperty("Availability", availId);
        essentialProps.setProperty("Health", healthId);
        if (resTimeId != null) {
            essentialProps.setProperty("ResponseTime", resTimeId);
        }
        return essentialProps;
    }

    public static boolean isCustomMonitor(String monitorType) {
        String query = "SELECT AMCREATED FROM AM_MONITOR_TYPES where TYPENAME=?";
        ResultSet result = null;
        try {
            result = executeQuery(query, monitorType);
            // True only when the type exists and AMCREATED is "no" in any case. Unknown types and
            // errors give false.
            if (result.next() && "no".equalsIgnoreCase(result.getString("AMCREATED"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return false;
    }

    /**
     * <p>Method isCustomMonitor
     * params String, boolean
     */
    public static boolean isCustomMonitor(String resourceid, boolean isChildResource) {
        // A child resource is resolved to its parent id first. A non-numeric resourceid throws
        // here, outside the try, to the caller.
        String resId = isChildResource ? String.valueOf(getParentIdForChildMo(Integer.parseInt(resourceid))) : resourceid;
        // Unlike the one-argument overload, the 'NO' match is made by the database, so its case
        // rules apply.
        String query = "SELECT * FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid=? and TYPE=TYPENAME AND BASETYPE='Script Monitor' and AMCREATED = 'NO'";
        ResultSet result = null;
        try {
            result = executeQuery(query, resId);
            if (result.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (result != null) {
                AMConnectionPool.closeStatement(result);
            }
        }
        return false;
    }

    /**
     * Checks whether the given id belongs to a customer
     * @param amICustId
     */
    public static boolean isCustId(String amICustId) {
        String isCustIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='CUSTOMER'";
        boolean toRet = false;
        ResultSet rs = null;
        try {
            rs = executeQuery(isCustIdQuery, amICustId);
            // False when no customer row matches or the query fails.
            toRet = rs.next();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }

    /**
     * <p>Method isConfMonitorPresent
     * params String
     */
    public static boolean isConfMonitorPresent(String monitorname) {
        // Starts true, so a failed query reports the monitor as present. % and _ in the name match
        // as LIKE wildcards.
        boolean present = true;
        ResultSet rs = null;
        String qry = "select * from AM_MONITOR_TYPES where TYPENAME like ?";
        try {
            rs = executeQuery(qry, monitorname);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return present;
    }

    public static boolean toRefresh(String method) {
        boolean value = true;
        if (method != null) {
            // Only the exact method "viewMaintenanceTask" turns refresh off. A null method
            // refreshes.
            if (method.equals("viewMaintenanceTask")) {
                value = false;
            }
        }
        return value;
    }

    public static int getDCStarted(int resourceid) {
        AMConnectionPool.getInstance();
        String moQuery = "select DCSTARTED from AM_ManagedObject where RESOURCEID=" + resourceid;
        ResultSet rs = null;
        // Stays 0 when no row matches or the query fails, which cannot be told apart from a stored
        // 0.
        int dcStarted = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(moQuery);
            if (rs.next()) {
                dcStarted = rs.getInt("DCSTARTED");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return dcStarted;
    }

    /**
     * <p>Method uniqueTimeString
     */
    public static String uniqueTimeString() {
        String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        Calendar rightNow = Calendar.getInstance();
        // MONTH is zero-based and indexes Months, and the fields are not zero-padded. Month index
        // 2, day 5, 9:07:03 gives "Mar_5_<year>_9_7_3". Two calls within the same second return
        // equal strings.
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DATE) + "_" + rightNow.get(Calendar.YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_" + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
        return uniqueTimeStr;
    }

    /**
     * <p>Method getConfMonitorDetails
     * params int
     */
    public static Properties getConfMonitorDetails(int resourceid) {
        Properties monitorProps = new Properties();
        ResultSet set = null;
        try {
            // Returns empty Properties when no row matches. A null column throws in setProperty,
            // which leaves only the keys set before it.
            String query = "select mo.RESOURCENAME,mo.TYPE,mo.DISPLAYNAME,mt.TYPEID from AM_ManagedObject mo, AM_MONITOR_TYPES mt where mo.TYPE=mt.TYPENAME and " + " mo.RESOURCEID=" + resourceid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                monitorProps.setProperty("RESOURCENAME", set.getString("RESOURCENAME"));
                monitorProps.setProperty("TYPE", set.getString("TYPE"));
                monitorProps.setProperty("TYPEID", set.getString("TYPEID"));
                monitorProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return monitorProps;
    }

    /**
     * <p>Method getUniqueName
     * params String
     */
    public static String getUniqueName(String objectName) {
        String uniqueName = "";
        try {
            ObjectName obj = new ObjectName(objectName);
            uniqueName = obj.getKeyProperty("name");
            // A missing key property throws inside this block, and the plain "name" value is kept.
            try {
                if (obj.getDomain().equals("jboss.management.local") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    // Appends "_/" and the web module without its last extension. For example,
                    // name=Hello with WebModule=app.war gives "Hello_/app".
                    uniqueName = uniqueName + "_" + "/" + webmodule.substring(0, webmodule.lastIndexOf("."));
                } else if (obj.getDomain().equals("jboss.web") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    // Appends "_" and the web module from its last "/" onward. For example,
                    // WebModule=//localhost/app gives "Hello_/app".
                    uniqueName = uniqueName + "_" + webmodule.substring(webmodule.lastIndexOf("/"));
                } else if (obj.getDomain().equals("jboss.j2ee") && obj.getKeyProperty("service").equalsIgnoreCase("ejb3")) {
                    String webmodule = obj.getKeyProperty("jar");
                    uniqueName = uniqueName + "_" + webmodule;
                }
            } catch (Exception e) {
                AMLog.debug("Can't get another identifier to add with keyproperty name." + objectName + " Error " + e.getMessage());
            }

            AMLog.info("Got unique name for the objectname " + uniqueName + " " + objectName);

        } catch (Exception e) {
            // A malformed or null object name gives null instead of a name.
            uniqueName = null;
            e.printStackTrace();
        }
        return uniqueName;
    }

    public static HashMap getResourceInfoForMonitorType(String monitorName) {

        // LIKE matching can return several rows. Only the first column of the last row is kept as
        // "baseid", and the map is empty when nothing matches or on error.
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        HashMap<String, String> moresourceProps = new HashMap<String, String>();
        ResultSet rs = null;

        try {
            rs = executeQuery(qry, monitorName);
            while (rs.next()) {
                moresourceProps.put("baseid", rs.getInt(1) + "");
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil ::Problem with fetching resource information from AM_ManagedResourceType");
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return moresourceProps;
    }

    /**
     * Keys are resource ids as strings, and values must be HashMaps. A key that does not parse as
     * an int throws here and stops the remaining resources.
     */
    public static void insertHostConfigurationDetails(Map confdetails, long coltime) {
        Set set = confdetails.keySet();
        Iterator i = set.iterator();
        int l = 0;
        while (i.hasNext()) {
            String strResId = (String) i.next();
            Map h = (HashMap) confdetails.get(strResId);
            insertHostConfigurationDetails(h, Integer.parseInt(strResId), coltime, true);
        }
    }

    /**
     * With flag true, incoming keys are translated through type3Attributes to attribute ids, and
     * keys it does not know are dropped. With flag false, the keys must already be attribute ids
     * and the map must be a HashMap.
     */
    public static void insertHostConfigurationDetails(Map confdetails, int resid, long coltime, boolean flag) {
        Map confdetail = new HashMap();
        ResultSet rs = null;
        Statement toinsert = null;
        PreparedStatement insertStmt = null;
        String query;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;

        try {
            if (flag) {
                Set set = confdetails.entrySet();
                Iterator i = set.iterator();
                int l = 0;
                while (i.hasNext()) {
                    Map.Entry me = (Map.Entry) i.next();
                    String confkeys = (String) me.getKey();
                    if (type3Attributes.containsKey(confkeys)) {
                        confdetail.put((String) type3Attributes.get(confkeys),
                                (String) confdetails.get(confkeys));
                        l++;
                    }
                }
            } else {
                // A shallow clone, so the removals below do not change the caller's map.
                confdetail = (HashMap) ((HashMap) confdetails).clone();
            }
            toinsert = AMConnectionPool.getConnection().createStatement();
            insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,1,?)");

            query = "select * from AM_HOST_CONFIG_INFO where LATEST=1 and RESOURCEID=" + resid;
            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next()) {
                firsttime = false;
                // A failure on one row is logged, and the remaining rows are still compared.
                try {
                    // An attribute whose value is unchanged (case-insensitive) is dropped from the
                    // pending map, so no new history row is written for it.
                    if (rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID")) && String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE"))) {
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                        continue;
                    }
                    // A changed value demotes the current row and queues an insert of the new
                    // value as the latest one.
                    if (rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))) {
                        query = "update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + rs.getString("ATTRIBUTEID") + " and LATEST=1";
                        toinsert.addBatch(query);
                        EnterpriseUtil.addUpdateQueryToFile(query);

                        // String.valueOf turns a null value into the text "null", and that text is
                        // what gets stored.
                        confvalue = String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
                        confkey = rs.getString("ATTRIBUTEID");

                        insertStmt.setInt(1, resid);
                        insertStmt.setString(2, confkey);
                        insertStmt.setString(3, confvalue);
                        insertStmt.setLong(4, coltime);
                        insertStmt.addBatch();

                        // Removed so the loop for new attributes below does not insert the same
                        // attribute a second time.
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Whatever is still pending has no LATEST=1 row for this resource, so it is inserted
            // as a first latest value.
            if (firsttime || confdetail.size() > 0) {
                Iterator it = confdetail.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    insertStmt.setInt(1, resid);
                    insertStmt.setString(2, confkey);
                    insertStmt.setString(3, confvalue);
                    insertStmt.setLong(4, coltime);
                    insertStmt.addBatch();
                }
            }
        } catch (Exception exec) {
            exec.printStackTrace();
        } finally {
            // The batches run here, so rows queued before an exception in the try are still
            // written. The demoting updates run before the inserts, so older rows are set to
            // LATEST=0 before the new latest rows are added. If statement creation failed, the
            // first call throws and is logged, and neither batch runs.
            try {
                toinsert.executeBatch();
                toinsert.clearBatch();
                toinsert.close();
                if (insertStmt != null) {
                    insertStmt.executeBatch();
                    insertStmt.clearBatch();
                    insertStmt.close();
                }
                AMConnectionPool.closeStatement(rs);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    public static List<String> getAPMTablesFromSchema() {
        ResultSet rs = null;

        String s1 = null;
        List<String> aListTables = null;

        try {
            String dataBaseName = getDatabaseName();
            if (dataBaseName == null || dataBaseName.length() == 0) {
                return aListTables;
            }
            aListTables = new ArrayList<String>();
            String allTablesQuery = "SELECT table_name FROM information_schema.tables";

            if (DBQueryUtil.isPgsql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables " +
                        "where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMysql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables " +
                        "where lower(TABLE_SCHEMA)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMssql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables " +
                        "where lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            }

            rs = AMConnectionPool.executeQueryStmt(allTablesQuery);

            while (rs.next()) {
                s1 = rs.getString(1).trim().toLowerCase();
                aListTables.add(s1);
            }
        } catch (Exception ex) {
            AMLog.debug("DBUti:Error while getting the APM tables from information schema  " + ex.toString());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return aListTables;
    }

    public static void updateType(String monitorType, String tableName, Integer[] resourceIDs) {

        String updateMOQuery = null;
        PreparedStatement updateMO = null;
        String resType = monitorType + "_" + tableName + "_ROW";

        try {
            updateMOQuery = "UPDATE AM_ManagedObject set TYPE=? WHERE RESOURCEID=?";
            updateMO = AMConnectionPool.getConnection().prepareStatement(updateMOQuery);

            for (int resId : resourceIDs) {
                updateMO.setString(1, resType);
                updateMO.setInt(2, resId);
                updateMO.addBatch();
            }
            updateMO.executeBatch();
            updateMO.clearBatch();
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ManagedObject");
        } finally {
            try {
                updateMO.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isTableExists(String tableName) {
        boolean isExist = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "SELECT TABLE_NAME from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME)=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, tableName.trim().toLowerCase());
            rs = ps.executeQuery();
            if (rs.next()) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception e) {
            isExist = true;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return isExist;
    }

    private static long parseId(String id) {
        return Long.parseLong(String.valueOf(id).trim());
    }

    private static void closePreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getDatabaseName() {
        String dataBaseName = null;
        try {
            dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[0]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return dataBaseName;
    }

    public static Properties getCredentialColumnsForConf(ArrayList<String> args) {
        Properties returnProps = new Properties();
        try {
            for (String eachArg : args) {
                if (eachArg.equalsIgnoreCase("username")) {
                    returnProps.setProperty("USERNAME", eachArg);
                } else if (eachArg.equalsIgnoreCase("password")) {
                    returnProps.setProperty("PASSWORD", eachArg);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return returnProps;
    }

    public static Properties getAMHostInfo(String resourceid) {
        Properties hostProps = new Properties();
        String mode = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String detailsquery = "SELECT *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") + " AS PRIVPASSWORDSTRING FROM AM_HOSTINFO WHERE RESOURCEID=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(detailsquery);
            ps.setLong(1, parseId(resourceid));
            rs = ps.executeQuery();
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
                        if (rs.getBytes("AUTHPASSWORDSTRING") != null) {
                            hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORDSTRING")));
                        }
                        if (rs.getBytes("PRIVPASSWORDSTRING") != null) {
                            hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORDSTRING")));
                        }
                    } else {
                        hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORDSTRING"));
                        hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORDSTRING"));
                    }
                } else {//set as v2 by default.
                    hostProps.setProperty("SNMPVERSION", "v2");
                    hostProps.setProperty("SNMPCOMMUNITY", rs.getString("SNMPCOMMUNITYSTRING"));
                }
                hostProps.setProperty("TELNETPORT", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("port", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("TIMEOUT", rs.getString("TIMEOUT"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            closePreparedStatement(ps);
        }
        return hostProps;
    }

    public static Properties getXenResourcePoolDetailsForHaid(String resourceId) {
        Properties poolProps = null;
        String query;
        ResultSet rs = null;
        PreparedStatement ps = null;
        query = "SELECT RESOURCENAME, DISPLAYNAME, DESCRIPTION, DCSTARTED, GROUPTYPE FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=? AND GROUPTYPE='1013'";

        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setLong(1, parseId(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                poolProps = new Properties();
                poolProps.setProperty("RESOURCENAME", rs.getString(1));
                poolProps.setProperty("DISPLAYNAME", rs.getString(2));
                String description = rs.getString(3);
                poolProps.setProperty("DESCRIPTION", description != null && !description.equals("null") ? description : "");
                poolProps.setProperty("DCSTARTED", rs.getString(4));
                poolProps.setProperty("GROUPTYPE", rs.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            closePreparedStatement(ps);
        }
        return poolProps;
    }

    public static ArrayList getPropertiesList(String query) {
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            String columnNames[] = new String[columncount];
            int columnTypes[] = new int[columncount];
            for (int i = 1; i <= columnNames.length; i++) {
                columnNames[i - 1] = metadata.getColumnName(i);
                columnTypes[i - 1] = metadata.getColumnType(i);
            }

            while (set.next()) {
                Properties row = new Properties();
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    if (name == null) {
                        name = "null";
                    }

                    row.setProperty(columnNames[i - 1], name);

                }

                v.add(row);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                set.close();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return v;
    }

    public static ArrayList<String> getReportEnabledAttributes(ArrayList attributeIds) {
        ArrayList<String> reportsEnabledIds = new ArrayList();
        try {
            Vector ids = new Vector<String>(attributeIds);
            reportsEnabledIds = getRowsForSingleColumn("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where " +
                    getCondition("ATTRIBUTEID", ids) + " and REPORTS_ENABLED=1 and ISARCHIVEING=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportsEnabledIds;
    }

    public static Properties getAnyConditionValueForAttributes(ArrayList attributeIds) {
        Properties props = new Properties();
        try {
            Vector ids = new Vector<String>(attributeIds);
            ArrayList<ArrayList> configuredIds = getRows("select RESOURCEID,ANYCONDITIONVALUE from AM_RCARULESMAPPER where " +
                    getCondition("ATTRIBUTE", ids) + " and ANYCONDITIONVALUE <> 1");
            for (ArrayList<String> configuredId : configuredIds) {
                props.setProperty(configuredId.get(0), configuredId.get(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    public static void updateAnyConditionValueForAttributes(Properties props) {
        try {
            List<String> toUpdate = new ArrayList<String>();
            for (Enumeration enumKeys = props.keys(); enumKeys.hasMoreElements(); ) {
                String key = (String) enumKeys.nextElement();
                toUpdate.add("update AM_RCARULESMAPPER set ANYCONDITIONVALUE = " + props.getProperty(key) + " where RESOURCEID = " + key);
            }
            if (!toUpdate.isEmpty()) {
                AMBatchStmtExecutor.executeBatch(toUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList getAttributesWithActions(Vector configAttributes, int resourceId) {
        ResultSet rs = null;
        ArrayList attWithActions = new ArrayList();
        try {
            String condition = getCondition("ATTRIBUTE", configAttributes);
            String query = "select ACTIONID,ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID=" + resourceId + " and " + condition;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String attributeId = rs.getString("ATTRIBUTE");
                attWithActions.add(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return attWithActions;
    }

    public static Properties getConfArgumentsValuesForID(String resourceType, String resourceId, ArrayList argsList) {
        String query = "";
        Properties argsValues = new Properties();
        String baseid = Constants.getTypeId(resourceType);
        if (baseid == null || baseid.equals("-1") || baseid.trim().equals("") || argsList == null) {
            return argsValues;
        }
        Iterator columns = argsList.iterator();
        String charToAppend = DBQueryUtil.getSpecialCharToAppend();
        StringBuffer qryColumns = new StringBuffer();
        while (columns.hasNext()) {
            if (qryColumns.length() > 0) {
                qryColumns.append(",");
            }
            qryColumns.append(charToAppend + (String) columns.next() + charToAppend);
        }
        query = "select " + qryColumns.toString() + " from AM_ARGS_" + baseid + " where RESOURCEID=?";

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setLong(1, parseId(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                columns = argsList.iterator();
                while (columns.hasNext()) {
                    String columnName = (String) columns.next();
                    argsValues.setProperty(columnName, rs.getString(columnName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            closePreparedStatement(ps);
        }

        return argsValues;
    }

    public static void updateAttributesExt(String residCol, Integer[] attributeIDs) {

        String updateAttributeQuery = null;
        int attId;
        PreparedStatement updateAttributesExt = null;

        try {
            updateAttributeQuery = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=? WHERE ATTRIBUTEID=?";
            updateAttributesExt = AMConnectionPool.getConnection().prepareStatement(updateAttributeQuery);

            for (int integer : attributeIDs) {
                attId = integer;
                updateAttributesExt.setString(1, residCol);
                updateAttributesExt.setInt(2, attId);
                updateAttributesExt.addBatch();
            }
            updateAttributesExt.executeBatch();
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ATTRIBUTES_EXT table");
        } finally {
            try {
                updateAttributesExt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to get the resource name and resourceid for matching Type from AM_ManagedObject table
     *
     * @param resourcetype the monitor type to match
     * @return ResourceId vs ResourceName
     */
    public static Properties getResourceNameAndIdForType(String resourcetype) {
        Properties resourceIdVsName = new Properties();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where type=?");
            ps.setString(1, resourcetype);
            rs = ps.executeQuery();
            while (rs.next()) {
                resourceIdVsName.setProperty(rs.getString("RESOURCEID"), rs.getString("RESOURCENAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return resourceIdVsName;
    }

    public static String getResourceNameFromId(String resourceId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?");
            ps.setLong(1, parseId(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString("RESOURCENAME");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return null;
    }

    public static boolean isColumnExists(String tableName, String columnName) {
        boolean checkColumnExists = false;
        String dataBaseName = getDatabaseName();
        if (dataBaseName == null || dataBaseName.length() == 0) {
            return checkColumnExists;
        }

        ResultSet rs = null;
        try {
            String query = null;
            if (DBQueryUtil.isPgsql()) {
                query = "SELECT COLUMN_NAME FROM information_schema.columns " +
                        "WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
            } else if (DBQueryUtil.isMysql()) {
                query = "SELECT COLUMN_NAME FROM information_schema.columns " +
                        "WHERE lower(TABLE_SCHEMA )='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
            } else if (DBQueryUtil.isMssql()) {
                query = "SELECT COLUMN_NAME FROM information_schema.columns " +
                        "WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String col = rs.getString("COLUMN_NAME");
                if (col.equalsIgnoreCase(columnName)) {
                    checkColumnExists = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("DBUtil.isColumnExists():Error occurred while checking the column " + columnName + "  in table " + tableName);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return checkColumnExists;
    }

    public static boolean isNumericColumn(int columntype) {
        boolean numericColumn = false;
        numericColumn = (columntype == Types.BIGINT || columntype == Types.DOUBLE || columntype == Types.FLOAT
                || columntype == Types.NUMERIC || columntype == Types.TINYINT || columntype == Types.INTEGER || columntype == Types.SMALLINT);
        return numericColumn;
    }

    public static void addEntriesInRCAMapper(Vector moList, ArrayList attributeList, int healthId) {
        Iterator iterator = attributeList.iterator();
        PreparedStatement updateAttribute = null;
        try {
            updateAttribute = AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
            while (iterator.hasNext()) {
                Object attr = iterator.next();
                int attributeId = (attr instanceof String) ? Integer.parseInt((String) attr) : ((Integer) attr).intValue();
                Iterator ora = moList.iterator();
                while (ora.hasNext()) {
                    int resourceId = Integer.parseInt((String) ora.next());
                    updateAttribute.setInt(1, resourceId);
                    updateAttribute.setInt(2, healthId);
                    updateAttribute.setInt(3, resourceId);
                    updateAttribute.setInt(4, attributeId);
                    updateAttribute.addBatch();
                }
            }
            updateAttribute.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                updateAttribute.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, true);
    }

    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, checkColumnExist, false);
    }

    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist, boolean escapeColumnName) {
        if (checkColumnExist) {
    		boolean exist = DBUtil.isColumnExists(tableName, columnName);
        	if(exist) {
        		AMLog.debug("AMServicePackFixes11: Column "+columnName+" in "+tableName+" is created already");
                return;
        	}
        }
        StringBuilder queryBuilder = new StringBuilder();
        if (DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()) {
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(columnName).append(" ").append(columnType);
            }
        } else if (DBQueryUtil.isMssql()) {						//text is mapped to varchar(max)
            if ("text".equalsIgnoreCase(columnType)) {
                columnType = "varchar";
                columnSize = "max";
            }
            if (escapeColumnName) {
	            queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
	        } else {
	            queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(columnName).append(" ").append(columnType);
	        }
        }
        if (columnSize != null && columnSize.length() > 0) {
            queryBuilder.append(" ").append("(").append(columnSize).append(")");
        }
        if (columnDefaultCondn != null && columnDefaultCondn.length() > 0) {
            queryBuilder.append(" ").append(columnDefaultCondn);
        }
        AMLog.debug("DBUtil.addColumn(): Query to add column " + queryBuilder);
        try {
            AMConnectionPool.executeUpdateStmt(queryBuilder.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Event getLatestEvent() {
        Event event = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT ENTITY,TTIME,TEXT,CATEGORY,SOURCE,SEVERITY,GROUPNAME FROM Event WHERE ID=(SELECT MAX(ID) FROM Event)";
        try {
            AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
            lastEventId = statementHandler.getPSId(query);
            stmt = statementHandler.getPreparedStatement(lastEventId);
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                event = new Event();
                event.setEntity(rs.getString(1));
                event.setTime(rs.getLong(2));
                event.setText(rs.getString(3));
                event.setCategory(rs.getString(4));
                event.setSource(rs.getString(5));
                event.setSeverity(rs.getInt(6));
                event.setGroupName(rs.getString(7));
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the latest event. \nError Message :" + e.getMessage());
            AMLog.fatal("Error while getting the latest event.", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
                AMLog.debug("[ClassName:FaultUtil,MethodName:getLatestEvent()]Error while closing the ResultSet and PreparedStatement when getting the LatestEvent.\n Error Message :" + e.getMessage());
            }
        }
        return event;
    }

    public static String getTypeIdInAdminGivenMASTypeId(String typeIdInMAS) {
        String typeIdInAAM = typeIdInMAS;
        String query = "select TYPEID from AM_MONITOR_TYPES where typename=(select REPLACE(RESOURCENAME,'-TEMPLATE','') from AM_ManagedObject where resourceid=?)";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, typeIdInMAS);
            rs = ps.executeQuery();
            if (rs.next()) {
                String typeid = rs.getString(1);
                if (typeid != null) {
                    typeIdInAAM = typeid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return typeIdInAAM;
    }

    public static void updateDCStarted(int dcStarted, ArrayList<String> resIDList) {
        Vector resids = new Vector(resIDList);
        updateDCStarted(dcStarted, resids);
    }

    public static void updateDCStarted(int dcStarted, Vector resIDList) {
        try {
            String condition = getRequiredCondn("RESOURCEID", resIDList);
            String query = "UPDATE AM_ManagedObject SET DCSTARTED='" + dcStarted + "' WHERE " + condition;
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getResourceName(String ipaddress) {
        String resourceName = null;
        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (ipaddress != null) {
                query = "select RESOURCENAME from CollectData where COMPONENTNAME='HOST' and TARGETADDRESS=?";
                ps = AMConnectionPool.getConnection().prepareStatement(query);
                ps.setString(1, ipaddress);
                rs = ps.executeQuery();
                if (rs.next()) {
                    resourceName = rs.getString("RESOURCENAME");
                }
                AMConnectionPool.closeStatement(rs);
            }
        } catch (Exception ez) {
            ez.getMessage();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resourceName;
    }

    public static void deleteBussinessViewCache() {
        try {
            businessViewDetails = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addBusinessCache(String key, JSONObject parentJsonObject) {
        try {
            if (businessViewDetails == null) {
                businessViewDetails = new JSONObject();
            }
            JSONObject cacheDetailsOfAView = new JSONObject();
            cacheDetailsOfAView.put("all", parentJsonObject);
            businessViewDetails.put(key, cacheDetailsOfAView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean doesKeyPresentInBusinessCache(String key) {
        try {
            if (businessViewDetails != null && businessViewDetails.has(key)) {
               return true;
            } else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static HashMap<String, String> getConsecutivePollsCountValue() {
        ResultSet rs = null;
        HashMap<String, String> toreturn = new HashMap<String, String>();
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT NAME,VALUE FROM AM_GLOBALCONFIG WHERE NAME IN ('meam.critical.polls.count','meam.min_critical.polls.count','meam.warning.polls.count','meam.min_warning.polls.count','meam.clear.polls.count','meam.min_clear.polls.count')");
            while (rs.next()) {
                String name = rs.getString(1);
                String value = rs.getString(2);
                toreturn.put(name, value);
            }
            return toreturn;
        } catch (Exception set) {
            set.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }
    
    public static HashMap getUnManagedNodes() {
        return (getUnManagedNodes(null, false));
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request) {
        return (getUnManagedNodes(request, true));
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
        HashMap unmanaged = new HashMap();
        String resFilterCondn = "";
        if(request != null && EnterpriseUtil.isIt360MSPEdition()){
            Vector resVector = EnterpriseUtil.filterResourceIds(request, true);
            resFilterCondn = " and "+EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
        } 
        String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedObject.TYPE as RESOURCETYPE from AM_ManagedObject,AM_ManagedResourceType,AM_UnManagedNodes where  AM_ManagedObject.type in ( " + "AM_ManagedResourceType.RESOURCETYPE" + ", 'APM-Insight-Application',"+ChildMOHandler.getAllChildTypes()+") and AM_UnManagedNodes.resid=AM_ManagedObject.resourceid "+resFilterCondn+" order by AM_ManagedObject.TYPE";
        try {
            ArrayList unmanagedList = getRows(query);
            AMLog.info("5.1 In getUnmanagedNodes() rows::" + unmanagedList.size());
            for (int i = 0; i < unmanagedList.size(); i++) {
                ArrayList eachROW = (ArrayList) unmanagedList.get(i);
                unmanaged.put((String) eachROW.get(0), (String) eachROW.get(1));
                ResultSet selQry = null;
                try {
                    if(isInsert) {
                        selQry = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + (String) eachROW.get(0) + " and UPTIME = 0 and TYPE = 2");
                        if (selQry.next()) {
                            AMLog.debug("Already Inserted in AM_MO_DowntimeData for RESID=" + (String) eachROW.get(0));
                        } else {
                            insertAM_MO_DowntimeData((String) eachROW.get(0), System.currentTimeMillis());
                        }
                    }
                } catch (Exception exx) {
                    exx.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(selQry);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return unmanaged;
    }

    public static String getsslstatus(int resID) {
        String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID=" + resID;
        String toreturn = "false";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next() && rs.getString("sslenabled").equals("true")) {
                toreturn = "true";
            }
        } catch (Exception sqlexc) {
            sqlexc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }

    public static void insertAM_MO_DowntimeData(String resid, long down) {
        String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE , REASONID) values('" + (resid == null ? null : resid.replace("'", "''")) + "', '" + down + "', 0, 2, -1)";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE , REASONID) values(?, ?, 0, 2, -1)");
            ps.setString(1, resid);
            ps.setLong(2, down);
            ps.executeUpdate();
            EnterpriseUtil.addUpdateQueryToFile(insertQuery);
            AMLog.debug("STARTING UNMANAGED TIME: For the Monitor : " + resid + " started @ " + FormatUtil.formatDT("" + down));
        } catch (Exception exx) {
            exx.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isEUMParent(String resid) {
        String query = "select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, resid);
            rs = ps.executeQuery();
            if (rs.next()) {
                AMLog.debug("[ Resourceid : " + resid + " - is EUM Parent Monitoring ] ");
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Map loadAllServerConfigsToCache() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_SERVERCONFIG");
            while (rs.next()) {
                serverConfigMap.put(rs.getString("NAME"), rs.getString("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return serverConfigMap;
    }

    public static String getServerConfigValue(String key) {
        if (serverConfigMap.containsKey(key)) {
            return (String) serverConfigMap.get(key);
        }
        String retVal = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select VALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = ps.executeQuery();
            if (rs.next()) {
                retVal = rs.getString("VALUE");
                serverConfigMap.put(key, retVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

    public static void setServerConfigValue(String key, String value) {
        serverConfigMap.put(key, value);
    }

    public static boolean getServerConfigValueasBoolean(String key) {
        boolean value = false;
        try {
            if (DBUtil.getServerConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasServerConfigValue(String key) {
        if (serverConfigMap.get(key) != null) {
            return true;
        }
        boolean toreturn = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select VALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = ps.executeQuery();
            if (rs.next()) {
                serverConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            } else {
                toreturn = false;
            }
        } catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return toreturn;
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type) {
        insertOrUpdateServerConfigValue(key, value, type, false, -1, false, "ALL");
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type, boolean showkeyinUI, boolean keyrequireRestart, String servertype) {
        insertOrUpdateServerConfigValue(key, value, type, showkeyinUI, -1, keyrequireRestart, servertype);
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type, boolean showkeyinUI, int keyorder, boolean keyrequireRestart, String servertype) {
        if (hasServerConfigValue(key) == true) {
            updateServerConfigValue(key, value);
        } else {
            insertIntoServerConfig(key, value, type, showkeyinUI, keyorder, keyrequireRestart, servertype);
        }
    }

    public static void updateServerConfigValue(String key, String value) {
        PreparedStatement ps = null;
        try {
            String insertQry = "update AM_SERVERCONFIG set VALUE =? where NAME=?";
            ps = AMConnectionPool.getConnection().prepareStatement(insertQry);
            ps.setString(1, value);
            ps.setString(2, key);
            ps.executeUpdate();
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteServerConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            String delQry = "delete from AM_SERVERCONFIG where NAME=?";
            ps = AMConnectionPool.getConnection().prepareStatement(delQry);
            ps.setString(1, key);
            ps.executeUpdate();
            if (serverConfigMap.containsKey(key)) {
                serverConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void insertIntoServerConfig(String key, String value, int type) {
        insertIntoServerConfig(key, value, type, false, -1, false, "ALL");
    }

    public static void insertIntoServerConfig(String key, String value, int type, boolean showkeyinUI, boolean keyrequireRestart, String servertype) {
        insertIntoServerConfig(key, value, type, showkeyinUI, -1, keyrequireRestart, servertype);
    }

    public static void insertIntoServerConfig(String key, String value, int type, boolean showkeyinUI, int keyorder, boolean keyrequireRestart, String servertype) {
        PreparedStatement psExec = null;
        try {
            psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_SERVERCONFIG(NAME,VALUE,TYPE,SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE) VALUES (?,?,?,?,?,?,?)");
            psExec.setString(1, key);
            psExec.setString(2, value);
            psExec.setInt(3, type);
            psExec.setBoolean(4, showkeyinUI);
            if (keyorder == -1) {
                psExec.setInt(5, DBQueryUtil.getIncrementedID("KEYORDERINUI", "AM_SERVERCONFIG"));
            } else {
                psExec.setInt(5, keyorder);
            }
            psExec.setBoolean(6, keyrequireRestart);
            psExec.setString(7, servertype);
            psExec.execute();
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            if (e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")) {
                try {
                    DBUtil.updateServerConfigValue(key, value);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        }
    }
    
    public static int getMASIdtoAddServiceMonitor(HashMap <String, String>map) {
        int masId = -1;
        int hostMonitorResId = -1;
        String hostIP = null;
        String qualHostName = null;
        String montype = map.get("type");
        String os = map.get("os"); // host os
        String host = map.get("host"); // host to add monitor
        String port = map.get("port");
        PreparedStatement ps = null;
        ResultSet rs = null;
        if(host == null || host.trim().length() == 0) {
            return masId;
        }
        if(os != null && Constants.serverTypes.indexOf(os) != -1) {
            return masId;
        }
        try {
            InetAddress inetAddr = InetAddress.getByName(host);
            hostIP = inetAddr.getHostAddress();
            qualHostName = inetAddr.getCanonicalHostName();
         } catch(Exception ex) {
            AMLog.debug("AAM-AddMonitor: could not resolve host " + host + " while adding a monitor");
         }
        try {
            ArrayList<String> hostNames = new ArrayList<String>();
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT RESOURCEID,amo.RESOURCENAME FROM CollectData cd,AM_ManagedObject amo WHERE amo.RESOURCENAME=cd.RESOURCENAME AND COMPONENTNAME='HOST' AND (");
            queryBuff.append("cd.RESOURCENAME=").append("?");
            hostNames.add(host);
            if(qualHostName != null && qualHostName.length() > 0) {
                queryBuff.append(" OR ");
                queryBuff.append("cd.RESOURCENAME=").append("?");
                hostNames.add(qualHostName);
            }
            if(hostIP != null && hostIP.length() > 0) {
                queryBuff.append(" OR ");
                queryBuff.append("cd.RESOURCENAME=").append("?");
                hostNames.add(hostIP);
            }
            queryBuff.append(")");
            AMLog.debug("AAM-AddMonitor: query that to be executed to find the host " + queryBuff);
            ps = AMConnectionPool.getConnection().prepareStatement(queryBuff.toString());
            for (int i = 0; i < hostNames.size(); i++) {
                ps.setString(i + 1, hostNames.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                hostMonitorResId = rs.getInt(1);
                String resourceName = rs.getString(2);
                AMLog.debug("AAM-AddMonitor: host monitor resourceid "+ hostMonitorResId + "  resourcename " +resourceName );
                break;
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(hostMonitorResId != -1) {
                masId = EnterpriseUtil.getManagedServerIndex(hostMonitorResId);
                AMLog.debug("AAM-AddMonitor: selected managed server id is "+ masId);
            } 
        }
        return masId;
    }
    public static int getParentIdForChildMo(int resourceid){
        int parentResId = -1;
        ResultSet rs=null;
        try{
            rs = AMConnectionPool.executeQueryStmt("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="+resourceid)    ;
            if(rs.next()){
                parentResId = rs.getInt("PARENTID");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return parentResId;
    }

	public static String getMonitorTypeforResourceID(int id) {
		if (id == -1) {
			return null;
		}
		ResultSet rs = null;
		String restype = null;
		String query = "SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID="
				+ id;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				restype = rs.getString("TYPE");
				return restype;
			}
			int parentid = getParentIdForChildMo(id);
			if (parentid != -1) {
				restype = getMonitorTypeforResourceID(parentid);
				return restype;
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getMonitorTypeforResourceID :: Exception occured while executing Query :: " + query
					+ " Exception :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return restype;
	}

	public static Vector getChildResourceIDsForOperator(String resourceid, String userName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Vector toReturn = new Vector();
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION_OWNERS,AM_HOLISTICAPPLICATION,AM_UserPasswordTable WHERE AM_UserPasswordTable.USERNAME=?"
				+ " AND AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID AND (AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.PARENTID OR AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.CHILDID) AND AM_PARENTCHILDMAPPER.PARENTID=?";
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, userName);
			ps.setString(2, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				toReturn.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return toReturn;

	}

	public static Map getEmailActionDetails(String actionid) {
		ResultSet set = null;
		PreparedStatement ps = null;
		Map<String, String> actiondetails = new HashMap<String, String>();
		String query = "select FROMADDRESS, TOADDRESS from AM_EMAILACTION where AM_EMAILACTION.ID =?";
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, actionid);
			set = AMConnectionPool.executeQuery(ps);
			while (set.next()) {
				String fromaddr = set.getString(1);
				String toaddr = set.getString(2);
				actiondetails.put("fromaddr", fromaddr);
				actiondetails.put("toaddr", toaddr);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return actiondetails;
	}

	public static int getESXTypeId() {
		int baseID = -1;
		ResultSet rs = null;
		try {
			String query = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='VMWare ESX/ESXi'";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				baseID = Integer.parseInt(rs.getString("RESOURCETYPEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return baseID;
	}

	public static int getAddVMsValueForESX(int typeId, int esxResId) {
		int addVMsValue = -1;
		ResultSet rs = null;
		try {
			String query = "select " + DBQueryUtil.escapeDBColumn("AddVMS") + " from AM_ARGS_" + typeId
					+ " where RESOURCEID=" + esxResId;
			AMLog.debug("Getting AddVMS value for Esx Host query:" + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				addVMsValue = Integer.parseInt(rs.getString("AddVMS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return addVMsValue;
	}

	public static void loadDisableDBIds() {
		ResultSet rs = null;
		String Query = "select resourceid from AM_ManagedObject where type in ('DataBase','MSSQL-Backup')  and DCSTARTED=2";
		try {
			rs = AMConnectionPool.executeQueryStmt(Query);
			while (rs.next()) {
				disableDBIds.add(rs.getString("resourceid"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public static void loadDisableJobIds() {
		ResultSet rs = null;
		String Query = "select resourceid from AM_ManagedObject where type='MSSQL-Jobs' and DCSTARTED=2";
		try {
			rs = AMConnectionPool.executeQueryStmt(Query);
			while (rs.next()) {
				disableJobIds.add(rs.getString("resourceid"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public static boolean checkIfAlreadyExist(String hostname, String port, int resTypeId) {
		String q1 = "";
		ResultSet rs1 = null;
		try {
			if (resTypeId != -1) {
				q1 = "select RESOURCEID, " + DBQueryUtil.escapeDBColumn("HostName") + ","
						+ DBQueryUtil.escapeDBColumn("Port") + " from AM_ARGS_" + resTypeId;
				rs1 = AMConnectionPool.executeQueryStmt(q1);
				while (rs1.next()) {
					String hname = rs1.getString(2);
					String p = rs1.getString(3);
					if ((hname.equals(hostname)) && (p.equals(port))) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			EUMLog.log("APIDatacollectorUtil: checkIfAlreadyExist() query=" + q1 + " : Exception :" + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs1);
		}
		return false;
	}

	public static ArrayList getAllValues(String query, String columnName) throws Exception {
		ResultSet resultSet = null;
		ArrayList<String> idList = new ArrayList<String>();
		try {

			resultSet = AMConnectionPool.executeQueryStmt(query);
			while (resultSet.next()) {
				idList.add(resultSet.getString(columnName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(resultSet);
		}
		return idList;
	}

	public static String getServerIdFromMasExt(Long serverId) {
		String id = null;
		ResultSet rs = null;
		String serverDownMessage = null;
		try {
			String queryMasDetails = "select (ALLOTED_GLOBAL_RANGE/" + EnterpriseUtil.RANGE
					+ ") as RANGE from AM_MAS_SERVER where ID=" + serverId;
			rs = AMConnectionPool.executeQueryStmt(queryMasDetails);
			while (rs.next()) {
				id = rs.getString("RANGE");
			}
		} catch (Exception ex) {
			AMLog.debug("DBUtil :: getServerIdFromMasExt :: Exception occured while executing Query : serverId : "
					+ serverId + " Exception :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return id;
	}

	public static String getDownMessageForMAS(String serverIndex) {
		ResultSet result = null;
		PreparedStatement ps = null;
		String downMessage = "";
		try {
			ps = AMConnectionPool.getPreparedStatement("select SERVERDOWNMESSAGE from AM_MAS_SERVER_EXT where SERVERID=?");
			ps.setString(1, serverIndex);
			result = ps.executeQuery();
			while (result.next()) {
				downMessage = result.getString("SERVERDOWNMESSAGE");
			}
		} catch (SQLException e) {
			AMLog.debug(
					"DBUtil :: getDownMessageForMAS :: Exception occured while executing Query : serverIndex" + serverIndex
							+ " : " + "Exception :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return downMessage;
	}

	public static Map<String, String> getAllSSHKeyBasedhost() {
		ResultSet rs = null;
		Map toReturn = new HashMap();
		String query = "SELECT hd.RESOURCENAME,hd.USERNAME FROM HostDetails hd, AM_HOSTINFO hi, AM_ManagedObject mo where hd.RESOURCENAME=mo.RESOURCENAME and hi.RESOURCEID =mo.RESOURCEID and SNMPCOMMUNITY='keyBasedAuth'";
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				toReturn.put(rs.getString(1).toLowerCase(), rs.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil: Error while getAllSSHKeyBasedhost : toReturn : " + toReturn.toString()
					+ " Error Msg " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return toReturn;
	}

	public static int getTypeIdForPreConfMonitor(String type) {
		int baseId = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = "SELECT RESOURCEID FROM AM_ManagedObject where TYPE=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				baseId = rs.getInt("RESOURCEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return baseId;
	}

	public static void validateResourceID(String resIDs, List<String> validIds, List<String> invalidIds) {
		String[] resIdArr = resIDs.split("\\s*,[,\\s]*");
		ResultSet rs = null;
		StringBuffer trimResId = new StringBuffer();
		String resId = "";
		for (String s : resIdArr) {
			try {
				Long.parseLong(s);
				invalidIds.add(s);
				trimResId.append(s).append(",");
			} catch (Exception e) {
				invalidIds.add(s);
			}

		}
		if (trimResId.length() > 0) {
			resId = trimResId.substring(0, trimResId.length() - 1);
			String query = "Select RESOURCEID from AM_ManagedObject where TYPE not like '%TEMPLATE%' and RESOURCEID>10 and TYPE not like 'DUMMY' and RESOURCEID in ("
					+ resId + ")";
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					validIds.add(rs.getString(1));
					invalidIds.remove(rs.getString(1));
				}
			} catch (SQLException e) {
				e.printStackTrace();	
				AMLog.debug("DBUtil: Error while validateResourceID : Error Msg "
						+ e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}

		}
	}

	public static boolean isValidThresholdID(long thresholdId) {
		String query = "Select ID from AM_THRESHOLDCONFIG where ID=" + thresholdId;
		boolean toReturn = false;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				toReturn = true;
			} else
				toReturn = false;

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception in isValidThresholdID:" + e.getMessage());
			toReturn = false;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return toReturn;
	}

	public static boolean dropColumn(String tableName, String columnName) {
		if (isColumnExists(tableName, columnName)) {
			try {
				if (DBQueryUtil.isMssql()) {
					String constraintName = null;
					constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
					if (constraintName != null && !"".equals(constraintName)) {
						AMConnectionPool
								.executeUpdateStmt("ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName.trim());
						AMLog.debug("DBUtil.dropColumn() | Droped " + constraintName + " constraint" + " for the "
								+ columnName + " column of " + tableName + " table " + "successfully");
					}
				}

				AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " DROP COLUMN " + columnName);
				AMLog.debug("DBUtil.dropColumn() | Droped " + columnName + " column from " + tableName
						+ " table " + "successfully");
				return true;
			} catch (Exception e) {
				AMLog.debug(
						"DBUtil.dropColumn() | Droping " + columnName + " column from " + tableName + " table. Exception occured : " + e.getMessage());
				e.printStackTrace();
			}
			return false;
		} else {
			AMLog.debug("DBUtil.dropColumn() | " + columnName + " column is not found in " + tableName
					+ " table. So skipping the drop column " + "snippet and returning simply true");
		}
		return true;
	}

	public static String getDefaultConstraint_MSSQL(String columnName, String tableName) {
		ResultSet rs = null;
		String constraintName = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select name from sys.default_constraints where parent_object_id"
					+ " = OBJECT_ID('" + tableName + "') AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID)='" + columnName
					+ "'");
			if (rs.next()) {
				constraintName = rs.getString("name");
			}

		} catch (Exception e) {
			AMLog.debug("DBUtil.getDefaultConstraint() | Getting default constraint for " + columnName
					+ " column. Exception occured : " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return constraintName;
	}

	public static boolean validateBusinessId(long id) {
		ResultSet rs = null;
		boolean toReturn = false;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_BUSINESSHOURSDETAILS WHERE ID=" + id);
			if (rs.next()) {
				toReturn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public static void filterResourceIdsByGroup(List<String> resIds, List<String> filteredIds, String resourceGroup) {
		if (!resIds.isEmpty()) {
			String resourceIds = resIds.toString();
			resourceIds = resourceIds.substring(1, resourceIds.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCEGROUP = ? AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID IN ("
						+ resourceIds + ")";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, resourceGroup);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					filteredIds.add(rs.getString("RESOURCEID"));
				}
			} catch (Exception e) {
				AMLog.debug("Exception in filterResourceIdsByGroup method : " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	public static String getResourceGroup(long resId) {
		ResultSet rs = null;
		String toReturn = "";
		try {
			String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType,AM_ManagedObject WHERE AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = "
					+ resId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				toReturn = rs.getString("RESOURCEGROUP");
			}
		} catch (Exception e) {
			AMLog.debug("Exception in getResourceGroup method : " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public static int getTotalEUMAgentCount() {
        ResultSet rs = null;
        int rbmagentcount = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_RBMAGENTDATA where AGENTID>" + EnterpriseUtil.getDistributedStartResourceId());
            if (rs.next()) {
                rbmagentcount = rs.getInt(1);
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil.getTotalEUMAgentCount | Exception while fetching the count of EUMAgents. Exception=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return rbmagentcount;
    }

	public static void updateARGSColumnValue(String monitorType, String columnToBeUpdated, String valueToBeUpdated, String globalKey) {
		if (getGlobalConfigValueasBoolean(globalKey)) {
			return;
		}
		AMLog.debug("Inside updateARGSColumnValue()::Key=" + globalKey + ";;" + "valueToBeUpdated=" + valueToBeUpdated + ";;"
				+ "monitorType=" + monitorType + ";;column=" + columnToBeUpdated);
		String updateQuery = null;
		try {
			List<HashMap> listOfExistingMOs = getAllMOs(monitorType);
			if (!(listOfExistingMOs != null && !listOfExistingMOs.isEmpty())) {
				AMLog.debug("Inside updateARGSColumnValue():: No existing MOs for Monitor type=" + monitorType);
				insertIntoGlobalConfig(globalKey, "true");
				return;
			}
			AMLog.debug("Inside updateARGSColumnValue():: MOs are present for Monitor type=" + monitorType);
			int typeID = Integer.parseInt(Constants.getTypeId(monitorType));
			if (typeID != -1) {
				updateQuery = "UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = concat("
						+ DBQueryUtil.escapeDBColumn(columnToBeUpdated) + ", '," + valueToBeUpdated + "')";
				AMConnectionPool.executeUpdateStmt(updateQuery);
				insertIntoGlobalConfig(globalKey, "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil::updateARGSColumnValue()::Exception occurred=" + e.getMessage() + "UpdateQuery="
					+ updateQuery + "::Key=" + globalKey);
		}
	}

	public static String getChildMonitorHealthId(String parentMonitorType) {
		StringBuffer childHealthId = new StringBuffer();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool
					.getConnection()
					.prepareStatement(
							"select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_MONITOR_TYPES where "
							+ "AM_ATTRIBUTES.resourcetype=AM_MONITOR_TYPES.TYPENAME and AM_MONITOR_TYPES.PARENTTYPE=? AND AM_ATTRIBUTES.ATTRIBUTE='Health'");
			ps.setString(1, parentMonitorType);
			rs = ps.executeQuery();
			int count = 1;
			while (rs.next()) {
				if (count > 1) {
					childHealthId.append(",");
				}
				childHealthId.append(rs.getString(1));
				count++;
			}
			if (count == 1) {
				childHealthId.append("0");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return childHealthId.toString();
	}
	
		public static String returnThresholdName(long thresholdID) {
		String name = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_THRESHOLDCONFIG WHERE ID=?");
			ps.setLong(1, thresholdID);
			rs = ps.executeQuery();
			if (rs.next()) {
				name = rs.getString("NAME");
			}
		} catch (Exception e) {
			AMLog.debug("AdminActions : returnThresholdName => Exception occurred while getting threshold name for ID =>"
							+ thresholdID);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return name;
	}
		
		public static String returnAnomalyName(long anomalyID) {
        String name = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ANOMALYDETECTIONDETAILS WHERE ID=?");
            ps.setLong(1, anomalyID);
            rs = ps.executeQuery();
            if (rs.next()) {
                name = rs.getString("NAME");
            }
        } catch (Exception e) {
            AMLog.debug("AdminActions : returnAnomalyName => Exception occurred while getting threshold name for ID =>"
                            + anomalyID);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return name;
    }
}
