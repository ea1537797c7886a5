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

public final class DBUtil {
    private static Map ExcludeMap = new HashMap();
    private static Map globalConfigMap = new HashMap();
    private static Map serverConfigMap = new HashMap();
    public static boolean ExcludeEvents = true;
    private static Map attributeConfigMap = new HashMap();
    private static Map attributeExtInfo = new HashMap();
    public static String MonitorGroupCalculation = null;
    public static ArrayList TableNames = null;
    public static boolean isInsertQueriesInserted = false;
    private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##");
    private static int insertStmtId;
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
    private static PreparedStatement stmt = null;
    private static PreparedStatementWrapper psw = null;
    private static int lastEventId;
    public static List windowsAttributeList = null;
    public static List querymonitorAttributeList = null;
    public static List disableDBIds = new ArrayList();
    public static List disableJobIds = new ArrayList();
    public static HashMap type1Attributes = null;
    public static HashMap type2Attributes = null;
    public static HashMap type3Attributes = null;
    public static HashMap type4Attributes = null;
    public static HashMap vmOSMapping = null;
    public static HashMap ec2InstanceOSMapping = null;
    private static HashMap unmanaged_nodes = new HashMap();
    private static HashMap managed_nodes = new HashMap();
    public static ArrayList disabledMOs = new ArrayList();
    public static int subGroupLevels = 6;
    public static HashMap username_userid_mapping = new HashMap();
    public static HashMap minTimeinDBMGs = new HashMap();
    public static HashMap<String, ArrayList> taborderList = new HashMap<>();
    public static HashMap<String, String> searchLinks = new HashMap<>();
    public static HashMap<String, Map> resourceTypeList = new HashMap<>();
    public static HashMap<String, HashMap> site24x7monList = new HashMap<>();
    public static Map<String, String> site24x7monListMapping = new HashMap();
    public static Map<String, HashMap> assoExternalMonitors = new HashMap();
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

}
