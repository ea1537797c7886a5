/*
 * Static helpers that decide whether monitors are in scheduled maintenance, record maintenance and
 * unmanaged spans in AM_MO_DowntimeData, switch monitors between managed and unmanaged, and delete
 * monitors along with their table rows and caches. The static block loads the polling interval,
 * seeds the managed and unmanaged node caches, fills maintenanceTable, and marks tasks with open
 * maintenance rows as active. underMaintenance and underMaintenanceTaskCheck wait on islocked and
 * return early when maintenanceTable is empty. They write window details into messageTable and
 * resunderMaintenance, which checkMaintenance and the message getters read. Manage and unmanage
 * calls cascade to child and EUM parent monitors, then refresh the node caches.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.Site24X7Util;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.joor.Reflect;
import org.json.JSONArray;

/**
 * All members are static, so every caller in the process shares the fields declared below, and the
 * static initializer runs once on first use of the class.
 */
public class DataCollectionControllerUtil {
    
    /**
     * Per-resource iteration counter used by isFullDataCollection, keyed by the resource id string
     * and holding an Integer that grows by one on each call after the first.
     */
    private static Hashtable dcCount = new Hashtable();
    /**
     * Number of collection cycles between full collections; stays 1 unless AM_GLOBALCONFIG holds a
     * non-zero POLLING_COUNT, and it is used as a modulus divisor, so it must not be 0.
     */
    private static int polling = 1; //NO I18N
    /**
     * Task ids, as strings, whose maintenance window underMaintenanceTaskCheck last found covering
     * the current time; the check removes the id on entry and adds it back only when it returns
     * "4".
     */
    public static Set<String> activeTasks = new HashSet<String>();
    /**
     * Resource ids that appear in AM_TASKIDRESOURCEIDMAPPER. updateMaintenanceTable swaps in a
     * freshly built list rather than editing this one, and volatile lets readers see the new
     * reference; an empty list makes both maintenance checks return at once.
     */
    private static volatile ArrayList<String> maintenanceTable = new ArrayList<String>();
    
    static {
        ResultSet rs = null;
        try{
            // Reads the configured polling count before anything else in the class can call
            // isFullDataCollection.
            rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'"); //NO I18N
            // A stored "0" is skipped so polling keeps its default of 1; accepting it would make
            // the modulus in isFullDataCollection throw ArithmeticException. A non-numeric value
            // throws NumberFormatException, which the catch below logs, leaving polling at 1.
            if(rs.next() && !rs.getString(1).trim().equals("0")){
                polling = Integer.parseInt(rs.getString(1));
            }
        }catch(Exception exc){
            AMLog.debug("PROBLEM IN GETTING THE POLL COUNT");
            exc.printStackTrace();
        }finally{
            // Runs even when the query or parse fails, so the result set opened above is released
            // before rs is reused for the task query.
            AMConnectionPool.closeResultSet(rs);
        }
        try{
            // Seeds the DBUtil managed and unmanaged node caches once at class load; later changes
            // refresh them through setMan_UnMan and the manage, unmanage and delete paths.
            DBUtil.setUnmanaged_nodes(getUnManagedNodes());
            DBUtil.setManaged_nodes(getManagedNodes());
        }catch(Exception exc1){
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
            exc1.printStackTrace();
        }
        List<String> tasks = new ArrayList<String>();
        try{
            // Collects tasks mapped to any resource that still has an open type-3 row (UPTIME=0),
            // that is, a maintenance span recorded before startup that was never closed.
            rs = AMConnectionPool.executeQueryStmt("select distinct(TASKID) from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID in (select RESID from AM_MO_DowntimeData where TYPE=3 and UPTIME=0)"); //NO I18N
            while(rs.next()){
                tasks.add(String.valueOf(rs.getInt("TASKID")));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        try{
            // maintenanceTable must be loaded before underMaintenanceTaskCheck runs, because that
            // check returns "1" at once when the table is empty and no task would be marked
            // active.
            updateMaintenanceTable();
            for(int i=0;i<tasks.size();i++){
                // "4" is the status the check returns when a task's window covers now; the check
                // already adds the id to activeTasks in that case, so this add repeats it.
                if("4".equalsIgnoreCase(underMaintenanceTaskCheck(tasks.get(i),0,0L))){
                    activeTasks.add(tasks.get(i));
                }
            }
        }catch(Exception e){
            // Only a message is logged here, without the stack trace, and the class still finishes
            // loading with whatever activeTasks holds so far.
            AMLog.debug("[DataCollectionControllerUtil][static block] Issue while initializing active tasks list on start up");
        }
    }
    
    /**
     * Resource id to a Hashtable with StartTime and EndTime (Long millis), TaskName and TimeZone
     * for the window currently matched by underMaintenance; getMaintenanceStartAndEndTime and the
     * message getters read it, and checkMaintenance removes an entry when it is passed this table
     * and the window closes.
     */
    private static Hashtable messageTable = new Hashtable();
    /**
     * Set by updateMaintenanceTable while it rebuilds maintenanceTable; the maintenance checks
     * poll it every 200 ms and do not start their work until it is false.
     */
    private static volatile boolean islocked = false;
    private static String amHome = System.getProperty("webnms.rootdir"); //NO I18N
    /**
     * Resolves to conf/AMServer.properties in the directory one level above the webnms.rootdir
     * system property.
     */
    private static String confFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties"; //NO I18N
    public static Properties props = null;
    /**
     * Holds the same window entries as messageTable; underMaintenance passes it to
     * checkMaintenance with value false so the open type-3 row is closed and the entry dropped
     * once no window matches.
     */
    public static Hashtable resunderMaintenance = new Hashtable();
    
    /**
     * Rebuilds both node caches from the database; a failure is logged and leaves whatever the
     * setters managed to store.
     */
    public static void setMan_UnMan(){
        try{
            DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
            DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
        } catch(Exception exc1){
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
            exc1.printStackTrace();
        }
    }
    
    /**
     * Returns true on every polling-th call for a resource. With polling 3: first call stores 1
     * and tests 1%3 (false, stores 2), then 2%3 (false, stores 3), then 3%3 (true, stores 4), so
     * calls 3, 6, 9 return true. With polling 1 the first call returns true before counting and
     * every later call passes n%1==0.
     */
    public static boolean isFullDataCollection( String resid ){
        //to decide the number of Attributes the DC should collect in each itration. 
        //Full attributes are collected once in every 'polling' iterations of the resource
        if (!dcCount.containsKey(resid)){
            // The first call for a resource seeds the counter at 1; when polling is not 1 it falls
            // through, so this same call is also counted below.
            dcCount.put(resid,new Integer(1));
            if (polling == 1) 
                return true;
            
        }
        int resid_value=((Integer)dcCount.get(resid)).intValue();
        boolean to_return = false;
        if (resid_value % polling == 0) to_return = true;
        resid_value++;
        dcCount.put(resid,new Integer(resid_value));
        return to_return;
    }
    
    /**
     * Delegates to DBUtil, so the answer comes from whatever DBUtil keeps for unmanaged nodes
     * rather than from a fresh query here.
     */
    public static boolean isUnManaged(String resId){
       return DBUtil.isUnManaged(resId);
    }
    
    public static HashMap getManagedNodes(){
        // A null request skips the MSP customer filter, so every managed resource of the listed
        // types is returned.
        return getManagedNodes(null);
    }
    
    /**
     * Method to get the Map of all MOs that are managed for the user
     * @param request
     * @return
     */
    public static HashMap getManagedNodes(HttpServletRequest request) {
		HashMap managed = new HashMap();
		String resFilterCondn = "";
		// Only in the MSP edition with a request does the list shrink to the resources the
		// request's user may access, via an extra IN condition built from the filtered ids.
		if(request != null && EnterpriseUtil.isIt360MSPEdition()){
			Vector resVector = EnterpriseUtil.filterResourceIds(request, true);	// To add filtering condition for resources based on customer access 
			resFilterCondn = " and "+EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector); //NO I18N
		}
		
		// The left join on AM_UnManagedNodes with "resid is null" keeps only resources not marked
		// unmanaged, and HAI rows are excluded. The map holds resource id to display name, falling
		// back to RESOURCENAME; the type column only orders the rows.
		String query="select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedResourceType.RESOURCETYPE "+ //NO I18N
		"from AM_ManagedObject "+ //NO I18N
		"left outer join AM_ManagedResourceType on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE "+ //NO I18N
		"left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.resourceid "+ //NO I18N
		"where type in "+Constants.resourceTypes+" and AM_ManagedResourceType.RESOURCETYPE!='HAI'"+ //NO I18N
		" and  AM_UnManagedNodes.resid is null "+resFilterCondn+" order by AM_ManagedResourceType.RESOURCETYPE"; //NO I18N
		ResultSet rs = null;
		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
				managed.put(rs.getString(1),rs.getString(2));
		}catch(Exception exc){
                    exc.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return managed;
    }
    
    /**
     * Method to get the details of all unmanaged MOs, for display
     */
    public static HashMap getUnManagedNodes(){
        // isInsert false selects the display form of the unmanaged node details.
        return getUnManagedNodes(null,false);
    }
    
    /**
     * Method to get the details of all unmanaged MOs for the user, for insert query
     * 
     * @param request the user's request
     */
    public static HashMap getUnManagedNodes(HttpServletRequest request){
        return getUnManagedNodes(request,true);
    }
    
    /**
     * Method to get the details of all unmanaged MOs for the user
     * 
     * @param request the user's request, may be null
     * @param isInsert true if the details are for insert query, false if for display
     */
    public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
        // The query and the shape of the map are decided in DBUtil; these overloads differ only in
        // the request and isInsert values they pass.
        return DBUtil.getUnManagedNodes(request, isInsert);
    }
    //this function will return the list of maintenance tasks
    public static ArrayList getDowntimeList(){
        
        // An empty search term turns each LIKE into '%%', so every task with a non-null name is
        // listed, without a delegated task filter.
        return getDowntimeList("");
    }
    
    /**
     * Lists maintenance tasks as rows of TASKID, TIMEZONE, TASKNAME, TYPE (Only Once, Weekly or
     * Daily), STATUS and formatted start and end, by a UNION over the custom, weekly and daily
     * schedule tables with SQL written for MSSQL, PostgreSQL or the default dialect.
     */
    public static ArrayList getDowntimeList(String searchQ, Vector<String> taskIds){
        
        if(searchQ != null){
            // Doubles each single quote so the search term stays inside the quoted LIKE pattern; a
            // null term is left as is and concatenates as the text null.
            searchQ = searchQ.replace("'", "''"); //NO I18N
        }
        String checkquery="";
        String delegated_check = " ";
        if(taskIds!=null){
            // Vector.toString gives "[3, 8]", and trimming the brackets yields "IN (3, 8)". An
            // empty vector gives "IN (-1)", which keeps the task filter in force rather than
            // dropping it, and a null vector adds no task filter at all.
            delegated_check =  taskIds.size()>0 ? " AND AM_MAINTENANCECONFIG.TASKID IN ("+taskIds.toString().substring(1, taskIds.toString().length()-1)+") ":" AND AM_MAINTENANCECONFIG.TASKID IN (-1) ";
        }
        // The MSSQL branch builds strings such as day, month name, year, weekday and HH:MM from
        // DATEPART, DATENAME and CONVERT style 108; unlike the other two branches it adds no ORDER
        // BY.
        if(DBQueryUtil.isMssql()){
         checkquery= "(SELECT AM_MAINTENANCECONFIG.TASKID,"+
                 "AM_MAINTENANCECONFIG.TIMEZONE,"+
                 "AM_MAINTENANCECONFIG.TASKNAME,"+
                 "'Only Once' as TYPE,"+
                 "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,"+
                 " cast(DATEPART(day,STARTTIME) as char)+' '+cast(DATENAME(month,STARTTIME) as varchar)+' '+cast(DATEPART(year, STARTTIME) as varchar)+','+cast(DATENAME (dw,STARTTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,"+
                 "(cast(DATEPART(day,ENDTIME)as varchar)+' '+cast(DATENAME (month,ENDTIME)as varchar)+' '+ cast(DATEPART(year, ENDTIME)as varchar)+','+cast(DATENAME (dw,ENDTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)) as ENDTIME "+ //NO I18N
                 " FROM  AM_MAINTENANCECONFIG,AM_CUSTOMMAINTENANCE "+
                 "WHERE	 AM_CUSTOMMAINTENANCE.TASKID  = AM_MAINTENANCECONFIG.TASKID  and "+
                 "TASKNAME like '%"+searchQ+"%'"+delegated_check+" )  union (select AM_MAINTENANCECONFIG.TASKID, AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, AM_WEEKLYMAINTENANCE.STARTDAY+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,AM_WEEKLYMAINTENANCE.ENDDAY+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME from AM_MAINTENANCECONFIG, "+
                 "AM_WEEKLYMAINTENANCE where "+
                 "AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and "+
                 "TASKNAME like '%"+searchQ+"%'"+delegated_check+" ) union (select AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)  as ENDTIME  from AM_MAINTENANCECONFIG, "+
                 "AM_DAILYMAINTENANCE  where "+
                 "AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and "+
                 "TASKNAME like '%"+searchQ+"%'"+delegated_check+")";
        }
     else if(DBQueryUtil.isPgsql())
     {
        // The PostgreSQL branch formats with to_char and joins weekly day names with ||; the whole
        // UNION is ordered by TASKID.
        checkquery ="(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, "+
                     "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, "+
                     "to_char(AM_CUSTOMMAINTENANCE.STARTTIME, 'dd Month YYYY, Day HH24:MI') as STARTTIME, "+
                     "to_char(AM_CUSTOMMAINTENANCE.ENDTIME, 'dd Month YYYY, Day HH24:MI') as ENDTIME "+ //NO I18N
                     "from AM_MAINTENANCECONFIG, "+
                     "AM_CUSTOMMAINTENANCE where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  "+
                     "and TASKNAME like '%"+searchQ+"%'"+delegated_check+") "+ //NO I18N
                     "union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,"+
                     " AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, "+
                     "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, "+
                     "(AM_WEEKLYMAINTENANCE.STARTDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.STARTTIME,'HH24:MI'))"+ //NO I18N
                     " as STARTTIME, (AM_WEEKLYMAINTENANCE.ENDDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.ENDTIME,'HH24:MI')) as ENDTIME from "+ //NO I18N
                     "AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  "+
                     "and TASKNAME like '%"+searchQ+"%'"+delegated_check+")"+ //NO I18N
                     " union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, "+
                     "AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, "+
                     "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, "+
                     "to_char(AM_DAILYMAINTENANCE.STARTTIME,'HH24:MI') as STARTTIME, to_char(AM_DAILYMAINTENANCE.ENDTIME,'HH24:MI') as ENDTIME "+ //NO I18N
                     "from AM_MAINTENANCECONFIG, "+
                     "AM_DAILYMAINTENANCE  where "+
                     "AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and "+
                     "TASKNAME like '%"+searchQ+"%'"+delegated_check+") order by TASKID"; //NO I18N
    }
        else{
         // The default branch uses DATE_FORMAT, TIME_FORMAT, IF and CONCAT; TIME_FORMAT patterns
         // here begin with a space, so those times carry a leading blank.
         checkquery= "(select AM_MAINTENANCECONFIG.TASKID as TASKID, AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled')  as STATUS, "+
         "DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%D %M %Y,%W %H:%i') as STARTTIME, DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%D %M %Y, %W %H:%i') as ENDTIME "+ //NO I18N
         "from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE "+
         "where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  "+
         "and TASKNAME like '%"+searchQ+"%'"+delegated_check+")"+ //NO I18N
         " union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, CONCAT(AM_WEEKLYMAINTENANCE.STARTDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.STARTTIME,' %H:%i')) as STARTTIME, CONCAT(AM_WEEKLYMAINTENANCE.ENDDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.ENDTIME,' %H:%i')) as ENDTIME from AM_MAINTENANCECONFIG, "+ //NO I18N
         "AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and "+
         "TASKNAME like '%"+searchQ+"%'"+delegated_check+") union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, "+ //NO I18N
         "TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,' %H:%i') as STARTTIME, TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,' %H:%i') as ENDTIME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  "+ //NO I18N
         "where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and "+ //NO I18N
         "TASKNAME like '%"+searchQ+"%'"+delegated_check+") order by TASKID"; //NO I18N
        }
        DataCollectionDBUtil DCD = new DataCollectionDBUtil();
        // The returned rows are whatever DataCollectionDBUtil.getPropertiesList builds from the
        // query's result.
        ArrayList list = DCD.getPropertiesList(checkquery);
        return list;
    }

    
    public static ArrayList getDowntimeList(String searchQ){
        return getDowntimeList(searchQ, null);
    }
    
    /**
     * -1 from either count means no limit, so the answer is true. Otherwise current plus toadd
     * must not exceed the permitted count: with 8 current and 10 permitted, toadd 2 gives 10 <= 10
     * (true) and toadd 3 gives 11 (false). Any exception also yields true.
     */
    public static boolean isallowed(int toadd){
        try{
            if(Constants.getNoofMonitors_withoutnatives()==-1){
                return true;
            }
            if(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()==-1){
                return true;
            }
            if((Constants.getNoofMonitors_withoutnatives()+toadd) <= FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted())
                return true;
            else
                return false;
        }catch(Exception e){
            return true;
        }
    }
    
    /**
     * Same limits as isallowed(int) with room for exactly one more: 9 current and 10 permitted
     * gives true, 10 current gives false. Any exception returns true.
     */
    public static boolean isallowed(){
        try{
            if(Constants.getNoofMonitors_withoutnatives()==-1){
                return true;
            }
            if(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()==-1){
                return true;
            }
            if(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > Constants.getNoofMonitors_withoutnatives())
                return true;
            else
                return false;
        }catch(Exception e){
            return true;
        }
    }

    /**
     * True when the SAP count is unknown (-1), the permitted SAP count is unlimited (-1), or the
     * permitted count still exceeds the current count; any exception is printed and also yields
     * true.
     */
    public static boolean isSAPAllowed(){
        try{
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            if( Constants.getNoOfSAPMonitors()==-1 || fed.getNumberOfSAPMonitorsPermitted() > Constants.getNoOfSAPMonitors() || fed.getNumberOfSAPMonitorsPermitted() ==-1 )
                return true;
            else
                return false;
        }catch(Exception e){
            e.printStackTrace();
            return true;
        }
    }

    
    /**
     * Builds an unquoted IN clause: column SOURCE with [5, 7] gives "SOURCE in (5,7)". A null or
     * empty vector gives "SOURCE in (-10)", so the clause stays valid SQL instead of "in ()".
     */
    public static String getCondition(String column, Vector v){
        
        StringBuffer sb = new StringBuffer(column+" in ("); //NO I18N
        if(v!=null && v.size()>0){
            for (int i=0;i<v.size();i++){
                if(i+1==v.size())
                    sb.append(v.get(i)+")"); //NO I18N
                else
                    sb.append(v.get(i)+","); //NO I18N
                
            }
        }
        else{
            sb.append("-10)"); //NO I18N
        }
        return sb.toString();
    }
    
    /**
     * Quoted variant that doubles embedded quotes: ["a'b", "c"] gives "col in ('a''b','c')". A
     * null or empty vector gives "col in (' ')", a one-space literal.
     */
    public static String getConditionWithQuotes(String column, Vector v){
        
        StringBuffer sb = new StringBuffer(column+" in ('"); //NO I18N
        if(v!=null && v.size()>0){
            for (int i=0;i<v.size();i++){
                if(i+1==v.size())
                    sb.append(String.valueOf(v.get(i)).replaceAll("'","''") +"')"); //NO I18N
                else
                    sb.append(String.valueOf(v.get(i)).replaceAll("'","''")+"','"); //NO I18N
                
            }
        }
        else{
            sb.append(" ')"); //NO I18N
        }
        return sb.toString();
    }
    
    /**
     * Looks the type up in the fixed map first; an unlisted type falls back to AM_ARGS_ plus the
     * id from Constants.getTypeId, and the result is null or empty when neither source knows the
     * type.
     */
    public static String getAuthenticationTableName(String typeName){
        Hashtable h1 = getAuthenticationTables();
        String tableName = (String) h1.get(typeName);
        
        if( tableName == null || tableName.length() == 0 ){
            //dynamic arg table will be the AM_ARGS_ + typeId
            String typeId = Constants.getTypeId(typeName );
            
            if( typeId !=null && typeId.length()>0 ){
                tableName = "AM_ARGS_" + typeId; //NO I18N
            }
        }
        
        return tableName;
    }
    
    /**
     * Built fresh on every call; server and database types map to AM_RESOURCECONFIG and operating
     * system or node types map to HostDetails.
     */
    private static Hashtable getAuthenticationTables(){
        Hashtable to_return = new Hashtable();
        to_return.put("JDK1.5", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("WEBLOGIC-server", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("MSSQL-DB-server", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("SYBASE-DB-server", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("MYSQL-DB-server", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("DB2-server", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("WindowsNT", "HostDetails"); //NO I18N
        to_return.put("SUN", "HostDetails"); //NO I18N
        to_return.put("AIX", "HostDetails"); //NO I18N
        to_return.put("FreeBSD", "HostDetails"); //NO I18N
        to_return.put("Linux", "HostDetails"); //NO I18N
        to_return.put("Mac OS", "HostDetails"); //NO I18N
        to_return.put("Windows 2000", "HostDetails"); //NO I18N
        to_return.put("Windows 2003", "HostDetails"); //NO I18N
        to_return.put("Windows 2008", "HostDetails"); //NO I18N
        to_return.put("Windows XP", "HostDetails"); //NO I18N
        to_return.put("Windows Vista", "HostDetails"); //NO I18N
        to_return.put("Windows 7", "HostDetails"); //NO I18N
        to_return.put("Windows 8", "HostDetails"); //NO I18N
        to_return.put("Windows 10", "HostDetails"); //NO I18N
        to_return.put("Windows 2012", "HostDetails"); //NO I18N
        to_return.put("Windows 2016", "HostDetails"); //NO I18N
        to_return.put("Windows 2019", "HostDetails"); //NO I18N
        to_return.put("Windows95", "HostDetails"); //NO I18N
        to_return.put("Windows", "HostDetails"); //NO I18N
        to_return.put("WindowsNT_Server", "HostDetails"); //NO I18N
        to_return.put("SUN PC", "HostDetails"); //NO I18N
        to_return.put("Sun Solaris", "HostDetails"); //NO I18N
        to_return.put("HP-UX", "HostDetails"); //NO I18N
        to_return.put(".Net", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("WLS-Cluster", "AM_RESOURCECONFIG"); //NO I18N
        to_return.put("snmp-node", "HostDetails"); //NO I18N
        to_return.put("Node", "HostDetails"); //NO I18N
        return to_return;
    }
    
    /**
     *  Method for deleting Child ResourceId
     */    
    public static boolean deleteChild( String...resourceid ){
        Vector childid=new Vector();
        for(int i=0;i<resourceid.length;i++)
            childid.add(resourceid[i]);
        return deleteMO("000",childid,true); //NO I18N
    }
    
    
    /**
     * Deletes monitors in stages: alerts and events run as their own batch, then RCA is reapplied
     * to parents and tickets are closed. Deletes for every mapped table are queued on one
     * Statement and run together after cache cleanup. Each failing stage sets the result to false
     * but later stages still run.
     */
    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts){
        boolean toReturn = true;
        Statement s=null;
        // Clears the business view cache before any row is removed.
        DBUtil.deleteBussinessViewCache();
        try{
            // One Statement carries both the alert batch and the later table batch; if it cannot
            // be created the method returns false before anything is deleted or cleared.
            s=AMConnectionPool.getConnection().createStatement();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        // A null parent is derived from resIds: [12, 15] prints as "[12, 15]" and becomes "12,
        // 15", later split on commas into "12" and " 15". With no ids the method returns false
        // without closing the Statement opened above.
        if(parentResId == null ){
            if(resIds==null || resIds.size() <= 0){
                return false;
            }
            String temp = resIds.toString();
            parentResId = temp.substring(1,temp.length()-1);
        }
        List<String> parentResourceIdsList = Arrays.asList(parentResId.split(","));
        // Resource names are read now because AM_ManagedObject rows are among those deleted by the
        // batch further down.
        Vector<String> resNames = getResourceNameforResourceIDs(resIds);
        try{
            if (deleteAlerts){
                // Alerts and events are deleted and executed immediately, separately from the main
                // batch, and clearBatch empties the Statement before the table deletes are queued
                // on it.
                s.addBatch("delete from Alert where "+getCondition("SOURCE",resIds)); //NO I18N
                s.addBatch("delete from Event where "+getCondition("SOURCE",resIds)); //NO I18N
                s.executeBatch();
                s.clearBatch();
                // Cache removal queries AM_ManagedObject and AM_ATTRIBUTES, so it must run before
                // the batch that deletes the AM_ManagedObject rows.
                deleteFromCache(resIds);
                for( String res : parentResourceIdsList ){
                    
                    // The condition reduces to: on an admin server, skip ids at or above
                    // EnterpriseUtil.RANGE. On any other server no id is skipped. trim removes the
                    // space left by the list split above.
                    if(EnterpriseUtil.isAdminServer() && (!EnterpriseUtil.isAdminServer() || Integer.parseInt(res.trim())>=EnterpriseUtil.RANGE)){
                        continue;
                    }
                    // Finds every other resource that is an RCA parent of this one, with the
                    // attribute mapper id through which the link exists.
                    String parentsquery = "select PARENTRESOURCEID , PARENT_RESOURCEATTRIBUTEMAPPERID from  AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+res+" and AM_RCAMAPPER.PARENTRESOURCEID !="+res+""; //NO I18N
                    ArrayList rcaMapperDet = DBUtil.getRows(parentsquery);
                    for(int i = 0; i < rcaMapperDet.size(); i++){
                        ArrayList ids = (ArrayList)rcaMapperDet.get(i);
                        // Re-runs RCA for each parent at the current time so the parent's state no
                        // longer depends on the monitor being removed; the remaining arguments are
                        // passed unchanged from this call.
                        new AMRCAnalyser().applyRCA(Integer.parseInt((String) ids.get(0)),Integer.parseInt((String) ids.get(1)),System.currentTimeMillis(),true,false,2);
                    }
                }
                // Closes service desk tickets raised for the deleted resources, using a localized
                // closing message that embeds the monitor-deleted text.
                ExecuteSDPTicketAction.closeTicketUsingRestApi(new ArrayList<String>(resIds),FormatUtil.getString("am.webclient.action.ticket.closed.msg", new String[]{FormatUtil.getString("am.webclient.fault.mondelete.txt")}) ,true);
            }
        }catch(Exception e){
            toReturn = false;
            e.printStackTrace();
        }
        
        if(resIds!=null && resIds.size()>0){
            // Host-resource cleanup is reached through reflection by class name, so the call
            // compiles without a direct dependency on HostUtil; it runs only when there are ids.
            Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("deleteResourceIds",new Object[] {resIds});
        }
        
        List<DeleteTable> delteTablesList = new ArrayList<DeleteTable>();
        
         // Parent-keyed tables get deletes whose IN list is the parent id string, which is either
         // the caller's value or the text derived from resIds.
         Map<String,String> parResDelTableMap = getParResDelTablemapForResIdCriteria();
        if (parentResId != null && !"".equalsIgnoreCase(parentResId) && parResDelTableMap!=null && parResDelTableMap.size()>0 ) {
            delteTablesList.addAll(getDeleteTableList(parResDelTableMap, parentResId));
        }
        
        // The map collapses duplicate keys, so AM_RCAMAPPER keeps only CHILDRESOURCEID,
        // AM_PARENTCHILDMAPPER only CHILDID and AM_HOST_DRIVETYPE only DRIVEID; the three explicit
        // entries below add the lost columns.
        Map<String,String> resDelTableMapForResIdCri = getResDeltableMapForResIdCriteria(deleteAlerts);
        if (resIds != null && resIds.size()>0  && resDelTableMapForResIdCri!=null && resDelTableMapForResIdCri.size()>0) {
            String temp = resIds.toString();
            temp = temp.substring(1,temp.length()-1);
            delteTablesList.addAll(getDeleteTableList(resDelTableMapForResIdCri, temp));
            delteTablesList.add(new DeleteTable("AM_RCAMAPPER","PARENTRESOURCEID",temp)); //NO I18N
            delteTablesList.add(new DeleteTable("AM_PARENTCHILDMAPPER","PARENTID",temp)); //NO I18N
            delteTablesList.add(new DeleteTable("AM_HOST_DRIVETYPE","HOSTID",temp)); //NO I18N
        }
        
        // Name-keyed tables use names already wrapped in single quotes by
        // getResourceNameforResourceIDs, so the joined text is a valid IN list of string literals.
        Map<String,String> resDelTableMapForResNameCri = getResDeltableMapForResNameCriteria();
        if ( resNames != null && resNames.size()>0  && resDelTableMapForResNameCri!=null && resDelTableMapForResNameCri.size()>0){
            String temp = resNames.toString();
            temp = temp.substring(1,temp.length()-1);
            AMLog.info("DataCollectionControllerUtil.deleteMO() v2 vals : " + temp);
            delteTablesList.addAll(getDeleteTableList(resDelTableMapForResNameCri, temp));
            
        }
        
        if (delteTablesList != null && !delteTablesList.isEmpty()) {
            // Queries are only queued here; a failure to queue one table sets false but the others
            // are still added.
            for ( DeleteTable delTable : delteTablesList ){
                try{
                    s.addBatch(delTable.getDeleteQuery());
                }catch(Exception e){
                    toReturn = false;
                    e.printStackTrace();
                }
            }
        }        
        
        // Drops cached threshold configuration for each deleted resource id.
        for(Object resourceId : resIds) {
            AMCacheHandler.removeThresholdConfigurationForResourceId(String.valueOf(resourceId));
        }

        // Per-parent cleanup of dependent devices, data collection components, Site24x7 cached
        // data and cached config data; each step has its own catch so one failure does not skip
        // the rest.
        for( String res : parentResourceIdsList ){
            try {
                DependentDeviceUtil.getInstance().removeDependentDeviceOnMODeletion(res);
            } catch (Exception e) {
                toReturn = false;
                e.printStackTrace();
            }
            try {
                DataCollectionComponent.removeComponent(res);
            } catch (Exception exc) {
                 toReturn = false;
                 exc.printStackTrace();
            }
            try {
                Site24X7Util.removeDataFromCache(res);
            } catch (Exception exc) {
                 toReturn = false;
                 exc.printStackTrace();
            }
            try {
                DBUtil.removeConfigDataForResIdFromCache(res);
            } catch(Exception exc) {
                 toReturn = false;
                 exc.printStackTrace();
            }
        }
            
        try{
            // Runs every queued delete in one batch. Deletion handling on the admin server is
            // triggered only when this is a managed server and only if the batch did not throw.
            s.executeBatch();
            if(EnterpriseUtil.isManagedServer())
            {
            // toArray(new String[...]) requires every element of resIds to be a String, otherwise
            // ArrayStoreException is thrown and not caught here.
            EnterpriseUtil.handleDeletionInAAM((String[]) resIds.toArray(new String[resIds.size()]));
            }
        }catch(SQLException e){
            toReturn = false;
            e.printStackTrace();
        } finally{
            if(s!=null){
                try{
                    s.close();
                }catch(SQLException e){
                    e.printStackTrace();
                }
            }
        }
        try{
            // Refreshes both node caches so deleted resources no longer appear as managed or
            // unmanaged.
            DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
            DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
        }catch(Exception exc1){
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED NODES");
            exc1.printStackTrace();
        }
            
        return toReturn;
    }
    
    /**
     * For each resource, every attribute of its type forms an entity key resource_attribute, for
     * example "10001_700", that is removed from the event and alert caches. Resources no longer
     * present in AM_ManagedObject produce no keys.
     */
    public static void deleteFromCache(Vector<String> v){
        AMLog.debug("Modified HashMap before Deletion----->" + AMCacheHandler.events.size());
        for (String resourceId : v) {
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,ATTRIBUTEID FROM AM_ManagedObject,AM_ATTRIBUTES " +
                        "WHERE AM_ManagedObject.RESOURCEID="+resourceId+" AND AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
                while (rs.next()) {
                    String entity = rs.getString("RESOURCEID")+"_"+rs.getString("ATTRIBUTEID");  //NO I18N
                    FaultUtil.deleteEventFromCache(entity);
                    AMEventRelationHandler.removeAlertCache(entity);
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        AMLog.debug("Modified HashMap after Deletion----->" + AMCacheHandler.events.size());
    }
    
    /**
     * Mirrors the availability.up.under.maintenance global setting; underMaintenance reloads it on
     * every call and then decides whether to apply a threshold while in maintenance.
     */
    private static boolean availabilityUnderMaintenance = false;       // to check whether export the availability up to the clients
    
    /**
     * Mirrors health.clear.under.maintenance; when true and a monitor is in maintenance,
     * underMaintenance clears its health alert.
     */
    private static boolean healthUnderMaintenance = false;
    
    public static void changeAvailabilityUpUnderMaintenance(boolean b){
        availabilityUnderMaintenance = b;
    }
    
    public static boolean getAvailabilityUnderMaintenance(){
        return availabilityUnderMaintenance;
    }
    
    public static boolean getHealthUnderMaintenance(){
        return healthUnderMaintenance;
    }
    
    public static void changeHealthClearUnderMaintenance( boolean b ){
        healthUnderMaintenance = b;
    }
    
    /**
     * Method for checking, to whether do or neglect clearing the alert when user set to Maintenance 
     */
    public static boolean underMaintenance(int resid){
        // Attribute id 0 and collection time 0 mean no threshold is applied at the end of the
        // check, although downtime rows and caches are still updated.
        return underMaintenance(resid+"",0,0);
    }
    /**
     * Returns the text "true" when any child of the given group, among the monitored resource
     * types, is under maintenance, stopping at the first hit. Each underMaintenance call also
     * writes downtime rows and cache entries for that child.
     */
    public static String getMGUnderMaintenance(String haid){
        AMConnectionPool.getInstance();
        ResultSet rs1=null;
        PreparedStatement ps1=null;
        String rs1Query="select CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject "
        + "where AM_PARENTCHILDMAPPER.PARENTID=? and "
        + "AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in "+Constants.resourceTypes;
        String maintenanceStr = "false"; //NO I18N
        try{
        ps1=AMConnectionPool.getConnection().prepareStatement(rs1Query);
        ps1.setString(1, haid);
        rs1=ps1.executeQuery();
        while(rs1.next()){
          if (DataCollectionControllerUtil.underMaintenance(rs1.getString("CHILDID"))){
              maintenanceStr="true"; //NO I18N
              break;
          }
        }
        }catch(Exception e){
          e.printStackTrace();
        }finally{
          AMConnectionPool.closeResultSet(rs1);
          AMConnectionPool.closePreparedStatement(ps1);
        }
        return maintenanceStr;
    }
    
    /**
     * Method for checking, to whether do or neglect clearing the alert
     * and to whether apply the up clear and availability up to the clients
     * 
     * when user sets the solution status Maintenance
     */
    public static boolean underMaintenance(int resid,int attributeid,long collectiontime){
        // Converts the id to text and delegates, keeping the attribute and collection time for
        // threshold application.
        return underMaintenance(resid+"",attributeid,collectiontime); // NOI18N
        
        
    }
    
    /**
     * Reads the flag from AM_GLOBALCONFIG; with several matching rows the last one wins, and with
     * none the previous value stays.
     */
    public static void updateAvailabilityStatusUnderMaintenance(){
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try{
          rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME='availability.up.under.maintenance'");  //NO I18N
          while(rs.next()){
              availabilityUnderMaintenance = rs.getBoolean("VALUE");
          }
         
        }catch(Exception e){
            rs = null;
            e.printStackTrace();
         
        }finally{
         AMConnectionPool.closeStatement( rs );
      }
    }
    /**
     * Same pattern as the availability flag, for the health clear setting.
     */
    public static void updateHealthUnderMaintenance(){
      ResultSet rs = null;
      AMConnectionPool.getInstance();
      try{
          rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME='health.clear.under.maintenance'");  //NO I18N
          while(rs.next()){
              healthUnderMaintenance = rs.getBoolean("VALUE");
          }
        
      }catch(Exception e){
          rs = null;
          e.printStackTrace();
      
      }finally{
       AMConnectionPool.closeStatement( rs );
    }
  }
    
    
    public static boolean underMaintenance(String resourceid){
        // Passes 0 for both attribute and time, so no threshold is applied and only the
        // maintenance state is evaluated and recorded.
        return underMaintenance(resourceid,0,0);
    } 
    
    /**
     * Decides whether a resource is in an enabled maintenance window now, checking tasks mapped to
     * it or its groups. A match records the window in the two tables, opens a type-3 downtime row
     * through checkMaintenance, and may apply a threshold or clear health. No match closes open
     * maintenance spans.
     */
    public static boolean underMaintenance(String resourceid,int attributeid,long collectiontime){
        // The id must be numeric: parseInt is outside any try, so a bad id throws to the caller.
        // Site24x7 monitor types are reported as not in maintenance before any waiting or database
        // work.
        String resType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resourceid));
		if(resType != null && resType.contains("Site24x7")) {
			return false;
		}
        // Spins in 200 ms sleeps while updateMaintenanceTable is rebuilding, so the emptiness test
        // below does not see a half-built state.
        while(islocked){
            try{
                Thread.sleep(200);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        try{
            // No resource has any task, so the resource is dropped from underMaintenanceList and
            // false is returned without touching downtime rows, messageTable or the global flags.
            if(maintenanceTable.isEmpty()){
                if (AMCacheHandler.underMaintenanceList != null) {
                    AMCacheHandler.underMaintenanceList.remove(resourceid);
			    }
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        boolean undermaintenance=false;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String attributeid_health = null;
        String timezone = null;
        try{
            long creationtime=0;
            // One row per health-type attribute (TYPE=2) or attribute 731 of the resource's type,
            // joined with its parent mappings; creation time and the health attribute id end up as
            // the last row's values.
            String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE "+ //NO I18N
            "from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID "+ //NO I18N
            "where AM_ManagedObject.RESOURCEID="+resourceid+" and "+ //NO I18N
            "AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)"; //NO I18N
            Vector gruoparray = new Vector();
            rs = AMConnectionPool.executeQueryStmt(querysubgroup);
            while(rs.next()){
                /** 
                 * getting the resource id from the parentchildmapper if the resource is subgroup of any group 
                 * then checking the resid or corrsponding id should be present in the table.
                 */
                creationtime = rs.getLong("CREATIONTIME");
                attributeid_health=rs.getString("ATTRIBUTEID");
                // When the resource has a parent: for Process and Service types the resource
                // itself is added to the id list, and attributeid becomes 731 or the health
                // attribute id minus one. For other types the parent id is added, so tasks set on
                // a group also apply.
                if(rs.getString("PARENTID") != null && !rs.getString("PARENTID").trim().equalsIgnoreCase("null") ){ //NO I18N
                    if(rs.getString("RESOURCETYPE").equals("Process") || rs.getString("RESOURCETYPE").equals("Service")){ //NO I18N
                        gruoparray.addElement(rs.getString("RESOURCEID"));
                        if(rs.getString("ATTRIBUTEID").equals("731")){
                            attributeid=Integer.parseInt(rs.getString("ATTRIBUTEID"));
                            }else{
                        attributeid=Integer.parseInt(attributeid_health)-1;
                    }
                    }else{
                        gruoparray.addElement(rs.getString("PARENTID"));
                    }
                }
                // A caller-supplied 2200 is replaced by the health attribute id minus one, for
                // example health 7001 gives 7000.
                if(attributeid == 2200){
                    attributeid=Integer.parseInt(attributeid_health)-1;
                    AMLog.debug("under maintenance method has been called for resid : "+resourceid+ "attributeid "+attributeid);
                }
            }
            AMConnectionPool.closeStatement(rs);
            String groupidstring= ""; //NO I18N
            if(!gruoparray.isEmpty()){
                // With gruoparray [5, 9] this gives "or AM_TASKIDRESOURCEIDMAPPER.RESOURCEID in
                // (5,9)", widening the task lookup to the parents.
                groupidstring="or "+DataCollectionControllerUtil.getCondition("AM_TASKIDRESOURCEIDMAPPER.RESOURCEID",gruoparray); //NO I18N
            }
            // Enabled tasks (STATUS=1) mapped to the resource or its parents, with the daily,
            // weekly and custom schedule columns left-joined; TYPE 1 reads the daily columns, 2
            // the weekly ones, anything else the custom ones.
            String query="select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID as RESID, "
            + "AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TYPE, AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, "
            + "AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, "
            + "AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, "
            + "AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME "
            + "from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG "
            + "left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
            + "left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
            + "left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
            + "where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 "
            + "and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_TASKIDRESOURCEIDMAPPER.TASKID";   //NO I18N
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                Calendar calendar = Calendar.getInstance();
                timezone = rs.getString("TIMEZONE");
                // When the task has a zone other than the server's, now is formatted in that zone
                // and parsed back as server-local. At 12:00 UTC with Asia/Kolkata the calendar
                // reads 17:30, so it can be compared with the task's stored wall-clock times.
                if(timezone != null && !timezone.trim().equalsIgnoreCase("null") && !timezone.equalsIgnoreCase(Calendar.getInstance().getTimeZone().getID()) ){    //NO I18N
                    String strdate = null;
                    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); //NO I18N
                    DateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); //NO I18N
                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                    strdate = formatter.format(calendar.getTime());
                    Date current_date = formatter1.parse(strdate);
                    calendar.setTime(current_date);
                }
                String resid = rs.getString("RESID");
                if(rs.getInt("TYPE")==1 ){ 
                    try{
                        Hashtable h = new Hashtable();
                        // A daily task counts only after its effective-from time; a null timestamp
                        // throws here and the catch below skips the row.
                        if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar.getTimeInMillis()){
                            Calendar calendar1 = Calendar.getInstance();
                            Calendar calendar2 = Calendar.getInstance();
                            Time starttime = rs.getTime("DAILY_STARTTIME");
                            Time endtime = rs.getTime("DAILY_ENDTIME");
                            // Start candidate is today at the start hour and minute, seconds
                            // zeroed by this form of set.
                            calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), starttime.getHours(), starttime.getMinutes(), 0);
                            // Overnight window such as 22:00 to 06:00. At 03:00 the end hour 6 is
                            // past now's hour, so the window is yesterday 22:00 to today 06:00. At
                            // 23:00 it is today 22:00 to tomorrow 06:00, and at 12:00 that same
                            // range starts later, so it does not match.
                            if(starttime.getHours() > endtime.getHours()){
                                if( (endtime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) ) || ((endtime.getHours() == calendar.get(calendar.HOUR_OF_DAY)) && (endtime.getMinutes()>=calendar.get(calendar.MINUTE)))  ){
                                    calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1, starttime.getHours(), starttime.getMinutes(), 0);
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                }
                                else{
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1, endtime.getHours(), endtime.getMinutes(), 0);
                                }
                            }
                            else if(starttime.getHours() == endtime.getHours()){
                                if( starttime.getMinutes() > endtime.getMinutes() ) {
                                    if( (starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) ) || ((starttime.getHours() == calendar.get(calendar.HOUR_OF_DAY)) && (starttime.getMinutes()>calendar.get(calendar.MINUTE)))  ){
                                        calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1, starttime.getHours(), starttime.getMinutes(), 0);
                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                    }
                                    else{
                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1, endtime.getHours(), endtime.getMinutes(), 0);
                                    }
                                }
                                else{
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                }
                            }
                            else{
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                            }
                            // Clears milliseconds inherited from getInstance so the inclusive
                            // bounds test compares whole seconds.
                            calendar1.set(Calendar.MILLISECOND, 0);
                            calendar2.set(Calendar.MILLISECOND, 0);
                            // Both bounds are inclusive, so a check exactly at the start or end
                            // time counts as in maintenance.
                            if( calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()){
                                undermaintenance = true;
				       AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTimeInMillis());
				       try{
					   String temp = "";
 					if(messageTable.containsKey(resourceid)){
					                    messageTable.remove(resourceid);
							}
								// StartTime is the latest of the window start, the effective-from
								// time and the resource creation time, so the recorded span never
								// starts before the task took effect or the monitor existed.
								if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() <  calendar1.getTimeInMillis()){
									if(creationtime <  calendar1.getTimeInMillis()){										
										h.put("StartTime",new Long(calendar1.getTimeInMillis()));
									}else{
										h.put("StartTime",creationtime);
									}
								}else{
									if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime){
										h.put("StartTime",creationtime);
									}else{
										h.put("StartTime",rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
									}
								}

								h.put("EndTime",new Long(calendar2.getTimeInMillis()));
								h.put("TaskName",rs.getString("TASKNAME"));
								h.put("TimeZone",timezone);
								// The same entry is stored under the task's mapped id, which may
								// be a parent group, and under the queried resource, and
								// checkMaintenance is run for both so each gets its type-3 row.
								messageTable.put(resid,h);
								messageTable.put(resourceid,h);
								resunderMaintenance.put(resid,h);
								resunderMaintenance.put(resourceid,h);
								checkMaintenance(resourceid,messageTable,undermaintenance);
                                checkMaintenance(resid,messageTable,undermaintenance);
                            }catch(Exception e){
								e.printStackTrace();
							}
							// The first matching task ends the loop; later tasks for this resource
							// are not examined.
							break;
                        }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if(rs.getInt("TYPE")==2 ){    //NO I18N
                    try{
                        Hashtable h = new Hashtable();
                        // Day names map to Calendar.DAY_OF_WEEK values, Sunday 1 to Saturday 7; an
                        // unknown name makes parseInt(null) throw, and the catch below skips the
                        // row.
                        h.put("Sunday","1");  //NO I18N
                        h.put("Monday","2");   //NO I18N
                        h.put("Tuesday","3");  //NO I18N
                        h.put("Wednesday","4");  //NO I18N
                        h.put("Thursday","5");   //NO I18N
                        h.put("Friday","6");  //NO I18N
                        h.put("Saturday","7");   //NO I18N
                        Calendar calendar1 = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();
                        Calendar calendar3 = Calendar.getInstance();
                        Calendar calendar4 = Calendar.getInstance();
                        Time starttime = rs.getTime("WEEKLY_STARTTIME");
                        Time endtime = rs.getTime("WEEKLY_ENDTIME");
                        String startday = rs.getString("WEEKLY_STARTDAY");
                        String endday = rs.getString("WEEKLY_ENDDAY");
                        int startday_int = Integer.parseInt((String)h.get(startday));
                        int endday_int = Integer.parseInt((String)h.get(endday));
                        // The weekly bounds start from the server's current time, not the
                        // zone-shifted calendar, and setting DAY_OF_WEEK moves each within the
                        // current week.
                        calendar1.set(Calendar.DAY_OF_WEEK, startday_int);
                        calendar1.set(calendar1.HOUR_OF_DAY,starttime.getHours());
                        calendar1.set(calendar1.MINUTE,starttime.getMinutes());
                        calendar1.set(calendar1.SECOND,starttime.getSeconds());
                        calendar1.set(Calendar.MILLISECOND, 0);
                        calendar2.set(calendar2.DAY_OF_WEEK, endday_int);
                        calendar2.set(calendar2.HOUR_OF_DAY,endtime.getHours());
                        calendar2.set(calendar2.MINUTE,endtime.getMinutes());
                        calendar2.set(calendar2.SECOND,endtime.getSeconds());
                        calendar2.set(Calendar.MILLISECOND, 0);
                        // An end day earlier in the week than the start day means the window
                        // crosses the week end, so the end moves seven days later; Saturday 22:00
                        // to Monday 06:00 ends next Monday.
                        if(calendar1.getTimeInMillis() > calendar2.getTimeInMillis()){
                            calendar2.add(calendar2.DATE,7); 
                            //Scenario when the end day of the maintenance falls in the next week
                        }
                        // Copies shifted back seven days catch a window that began last week and
                        // is still open. At Monday 03:00, this week's Saturday 22:00 window is
                        // ahead, but last Saturday 22:00 to this Monday 06:00 contains now.
                        calendar3=(Calendar)calendar1.clone();
                        calendar4=(Calendar)calendar2.clone();
                        calendar3.add(calendar3.DATE,-7);
                        calendar4.add(calendar4.DATE,-7);
                        boolean thisweek = true;
                        if( calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis() ){
                            undermaintenance = true;
                            AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTimeInMillis());
                        }else if( calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis() ){
                            undermaintenance = true;
                            AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTimeInMillis());
                            thisweek = false;
                        }
                        if(undermaintenance){
                            try{
				Hashtable table = new Hashtable();
				 if(messageTable.containsKey(resourceid)){
					messageTable.remove(resourceid);
				}
				// StartTime is the later of the matched window start and the resource creation
				// time; EndTime is the matched window end.
				if(thisweek){
					if(calendar1.getTimeInMillis() < creationtime){
						table.put("StartTime",creationtime);
					}else{
						table.put("StartTime",new Long(calendar1.getTimeInMillis()));
					}
					table.put("EndTime",new Long(calendar2.getTimeInMillis()));
				}else{
					if(calendar3.getTimeInMillis() < creationtime){
						table.put("StartTime",creationtime);
					}else{
						table.put("StartTime",new Long(calendar3.getTimeInMillis()));
					}
					table.put("EndTime",new Long(calendar4.getTimeInMillis()));
				}
				table.put("TaskName",rs.getString("TASKNAME"));
				table.put("TimeZone",timezone);
				messageTable.put(resourceid,table);
				messageTable.put(resid,table);
				resunderMaintenance.put(resourceid,table);
				resunderMaintenance.put(resid,table);
				checkMaintenance(resourceid,messageTable,undermaintenance);
                checkMaintenance(resid,messageTable,undermaintenance);
                            }catch(Exception e){
                                e.printStackTrace();
                                // A failure while recording moves on to the next task row instead
                                // of ending the loop.
                                continue;
                            }
                            break;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    try{
                        // A one-time task matches when now lies within its custom start and end,
                        // both inclusive; StartTime is the later of the custom start and the
                        // creation time.
                        if(rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis() && rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis() ){
                            undermaintenance = true;
                            AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+rs.getTimestamp("CUSTOM_ENDTIME").getTime());
                            try{
				Hashtable h = new Hashtable();
				if(messageTable.containsKey(resourceid)){
					 messageTable.remove(resourceid);
				}
				if(rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime){
					h.put("StartTime",new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
				}else{
					h.put("StartTime",creationtime);
				}
				h.put("EndTime",new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
				h.put("TaskName",rs.getString("TASKNAME"));
				h.put("TimeZone",timezone);
				messageTable.put(resourceid,h);
				messageTable.put(resid,h);
				resunderMaintenance.put(resourceid,h);
				resunderMaintenance.put(resid,h);
				checkMaintenance(resourceid,messageTable,undermaintenance);
                checkMaintenance(resid,messageTable,undermaintenance);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
					break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // With no window matched, open maintenance spans are closed for each parent in the list
        // and then for the resource itself.
        if(!undermaintenance){
        	if(!gruoparray.isEmpty()){
            		for(int i=0;i<gruoparray.size();i++){
				checkMaintenanceUpTime((String)gruoparray.get(i));
			}	
        	}
	        checkMaintenanceUpTime(resourceid);
    	    }
		// A resource still listed from an earlier window is passed with value false, so
		// checkMaintenance closes its open type-3 row and drops it from resunderMaintenance.
		if(!undermaintenance && resunderMaintenance.containsKey(resourceid)){
			checkMaintenance(resourceid,resunderMaintenance,undermaintenance);
		}
                AMConnectionPool.closeStatement(rs);
        }catch(Exception e){
            e.printStackTrace();
        }  finally{
            if(rs!=null){
                try{
                    AMConnectionPool.closeStatement(rs);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        // Global flags are reread on every call, so a change in AM_GLOBALCONFIG takes effect on
        // the next check.
        updateAvailabilityStatusUnderMaintenance();
        updateHealthUnderMaintenance();
        // attributeid may have been replaced inside the loop; a non-zero id with the availability
        // flag on and a match gets a threshold applied with value 1 at the given collection time.
        if(attributeid != 0){
            if(getAvailabilityUnderMaintenance() && undermaintenance == true){
                AMThresholdApplier apply = new AMThresholdApplier();
                apply.applyThreshold(Integer.parseInt(resourceid),attributeid,1L,collectiontime) ;
            }
        }
        if(attributeid_health != null){
            if(getHealthUnderMaintenance() && undermaintenance == true){
                // Clears the alert keyed by resource and health attribute when the health flag is
                // on and the resource is in maintenance.
                FaultUtil.clearAlert(resourceid+"_"+attributeid_health, false); 
            }
        }
        try{
            // Keeps AMCacheHandler.underMaintenanceList in step with the answer: added once when
            // in maintenance and removed otherwise.
            if (undermaintenance && !AMCacheHandler.underMaintenanceList.contains(resourceid)){
				AMCacheHandler.underMaintenanceList.add(resourceid);
            }else if (!undermaintenance) {
				AMCacheHandler.underMaintenanceList.remove(resourceid);
		    }
		}catch(Exception ee){
         ee.printStackTrace();    
		}
        return undermaintenance;
    }
    
    /**
     * Sets islocked first so the maintenance checks wait, builds a new list of mapped resource
     * ids, swaps it in, and clears the lock in finally even on failure. A failed query leaves the
     * previous list in place.
     */
    public static void updateMaintenanceTable(){
        islocked = true;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try{
            rs = AMConnectionPool.executeQueryStmt("select distinct(RESOURCEID) from AM_TASKIDRESOURCEIDMAPPER"); //NO I18N
            ArrayList<String> table = new ArrayList<String>();
            while(rs.next()){
                table.add(rs.getString(1));
            }
            maintenanceTable = table;
        }catch(Exception e){
            rs = null;
            e.printStackTrace();
        }   finally{
            islocked = false;
            AMConnectionPool.closeStatement(rs);
        }
    }
    public static String getMaintenanceMessageForMG(String resourceid){
		
        String message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.msg");
	    try{
			// Only resources with an entry in messageTable get the detailed message; otherwise the
			// generic group tooltip text is returned.
			if(resourceid!=null &&  messageTable.containsKey(resourceid)){
				String temp = getMaintenanceStartAndEndTime(resourceid);
				// The helper returns "start;end", so index 0 and 1 are the two formatted times.
				String[] time = temp.split(";"); //NO I18N
				message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.txt",new String[]{time[0],time[1]});
			
			}
    	}catch(Exception e){
			    e.printStackTrace();
		}
		return message;
	    }
    /**
     * The caller must ensure an entry exists, since a missing one makes h null and the unboxing
     * throws. Both times use the default locale's MEDIUM date and SHORT time, and a known zone is
     * appended after a comma, giving "start,zone;end,zone".
     */
    public static String getMaintenanceStartAndEndTime(String resourceid){	
	
	Hashtable h = new Hashtable();
	h = (Hashtable)messageTable.get(resourceid);
	String starttime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("StartTime")).longValue()));
	String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("EndTime")).longValue()));
    String timezone = (String)h.get("TimeZone"); //NO I18N
	if(timezone != null && ! timezone.equalsIgnoreCase("null") ){//NO I18N
	starttime = starttime.concat(",").concat(timezone);
	endtime = endtime.concat(",").concat(timezone);
	}
	return starttime.concat(";").concat(endtime);	
	}
    /**
     * Same as the group version but with the details-page message keys.
     */
    public static String getMaintenanceMessage(String resourceid){
        
        String message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagetxt");
        try{
            if(resourceid!=null && messageTable.containsKey(resourceid)){
                String temp = getMaintenanceStartAndEndTime(resourceid);
		String[] time = temp.split(";"); //NO I18N
                message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagemsg",new String[]{time[0],time[1]});

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return message;
    }
    
    /**
     * Evaluates a maintenance task, whose id arrives in the resourceid parameter and is used as
     * TASKID. It returns "4" if any enabled schedule row covers now, "2" if the task maps to no
     * resource or to a group with no children, and "3" if a one-time task has ended. Otherwise
     * "1".
     */
    public static String underMaintenanceTaskCheck(String resourceid,int attributeid,long collectiontime) {
        String underMaintenanceStatus = "1"; //NO I18N
        // Removed first so the set holds the id afterwards only when this call returns "4".
        activeTasks.remove(resourceid);
        while(islocked){
            try{
                Thread.sleep(200);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        try{
            if(maintenanceTable.isEmpty()){
                return "1";  //NO I18N
            }
        }catch(Exception e){
            e.printStackTrace();
            return "1";  //NO I18N
        }
        boolean undermaintenance=false;
        String type = "";
        ResultSet rs1 = null;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            // Only the first mapped resource's type is examined; an HAI type marks the task as a
            // group task.
            rs1 = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER where AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_TASKIDRESOURCEIDMAPPER.TASKID="+resourceid);
            if (rs1.next()) {
                type = "HAI".equals(rs1.getString("TYPE")) ? "group" : "";  //NO I18N
                if (type.equals("group")){
					ResultSet rs2 = null;
					try{
	                    // A group task continues only when the group has at least one child mapped
	                    // in AM_PARENTCHILDMAPPER; otherwise "2" is returned.
	                    rs2 = AMConnectionPool.executeQueryStmt("select AM_TASKIDRESOURCEIDMAPPER.TASKID,AM_ManagedObject.RESOURCEID,AM_PARENTCHILDMAPPER.CHILDID from AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_TASKIDRESOURCEIDMAPPER.TASKID="+resourceid);
					if(rs2.next()) {
	                    underMaintenanceStatus="1"; //NO I18N
					}
					else {
						underMaintenanceStatus = "2";  //NO I18N
						activeTasks.remove(resourceid);
						return underMaintenanceStatus;
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs2);
				}
            }
        }
            else {
                underMaintenanceStatus = "2";  //NO I18N
                activeTasks.remove(resourceid);
                return underMaintenanceStatus;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs1);
        }
        try{
            long creationtime=0;
            // Same schedule query as underMaintenance but keyed by the task id instead of resource
            // ids.
            String query="select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID, "
            + "AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TYPE,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, "
            + "AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, "
            + "AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, "
            + "AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME "
            + "from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG "
            + "left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
            + "left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
            + "left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
            + "where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 "
            + "and AM_TASKIDRESOURCEIDMAPPER.TASKID="+resourceid+" order by AM_TASKIDRESOURCEIDMAPPER.TASKID"; //NO I18N
            String timezone = null;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                Calendar calendar = Calendar.getInstance();
                timezone = rs.getString("TIMEZONE");    //NO I18N
                if(timezone != null && !timezone.trim().equalsIgnoreCase("null") && !timezone.equalsIgnoreCase(Calendar.getInstance().getTimeZone().getID()) ){    //NO I18N
                    String strdate = null;
                    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); //NO I18N
                    DateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); //NO I18N
                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                    strdate = formatter.format(calendar.getTime());
                    Date current_date = formatter1.parse(strdate);
                    calendar.setTime(current_date);
                }
                if(rs.getInt("TYPE")==1 ){ //NO I18N
                    
                    try{
                        Hashtable h = new Hashtable();
                        if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar.getTimeInMillis()){
                            Calendar calendar1 = Calendar.getInstance();
                            Calendar calendar2 = Calendar.getInstance();
                            Time starttime = rs.getTime("DAILY_STARTTIME");
                            Time endtime = rs.getTime("DAILY_ENDTIME");
                            calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), starttime.getHours(), starttime.getMinutes(), 0);
                            if(starttime.getHours() > endtime.getHours()){
                                if( (endtime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) ) || ((endtime.getHours() == calendar.get(calendar.HOUR_OF_DAY)) && (endtime.getMinutes()>=calendar.get(calendar.MINUTE)))  ){
                                    calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1, starttime.getHours(), starttime.getMinutes(), 0);
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                }
                                else{
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1, endtime.getHours(), endtime.getMinutes(), 0);
                                }
                            }
                            else if(starttime.getHours() == endtime.getHours()){
                                if( starttime.getMinutes() > endtime.getMinutes() ) {
                                    if( (starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) ) || ((starttime.getHours() == calendar.get(calendar.HOUR_OF_DAY)) && (starttime.getMinutes()>calendar.get(calendar.MINUTE)))  ){
                                        calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1, starttime.getHours(), starttime.getMinutes(), 0);
                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                    }
                                    else{
                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1, endtime.getHours(), endtime.getMinutes(), 0);
                                    }
                                }
                                else{
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                }
                            }
                            else{
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                            }
                            
                            // Same day-boundary rules as underMaintenance; a match returns "4" at
                            // once and records the task as active.
                            if( calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis() ){
                                undermaintenance = true;
				        AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTimeInMillis());
                                underMaintenanceStatus = "4";
                                activeTasks.add(resourceid);
				        return underMaintenanceStatus;
                            }
                            
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if(rs.getInt("TYPE")==2){ //NO I18N
                    try{
                        Hashtable h = new Hashtable();
                        h.put("Sunday","1");  //NO I18N
                        h.put("Monday","2");   //NO I18N
                        h.put("Tuesday","3");  //NO I18N
                        h.put("Wednesday","4");  //NO I18N
                        h.put("Thursday","5");   //NO I18N
                        h.put("Friday","6");  //NO I18N
                        h.put("Saturday","7");   //NO I18N
                        Calendar calendar1 = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();
                        Calendar calendar3 = Calendar.getInstance();
                        Calendar calendar4 = Calendar.getInstance();
                        Time starttime = rs.getTime("WEEKLY_STARTTIME");
                        Time endtime = rs.getTime("WEEKLY_ENDTIME");
                        String startday = rs.getString("WEEKLY_STARTDAY");
                        String endday = rs.getString("WEEKLY_ENDDAY");
                        int startday_int = Integer.parseInt((String)h.get(startday));
                        int endday_int = Integer.parseInt((String)h.get(endday));
                        calendar1.set(Calendar.DAY_OF_WEEK, startday_int);
                        calendar1.set(calendar1.HOUR_OF_DAY,starttime.getHours());
                        calendar1.set(calendar1.MINUTE,starttime.getMinutes());
                        calendar1.set(calendar1.SECOND,starttime.getSeconds());
                        calendar2.set(calendar2.DAY_OF_WEEK, endday_int);
                        calendar2.set(calendar2.HOUR_OF_DAY,endtime.getHours());
                        calendar2.set(calendar2.MINUTE,endtime.getMinutes());
                        calendar2.set(calendar2.SECOND,endtime.getSeconds());
                        if(calendar1.getTimeInMillis() > calendar2.getTimeInMillis()){
                            calendar2.add(calendar2.DATE,7);
                        }
                        calendar3=(Calendar)calendar1.clone();
                        calendar4=(Calendar)calendar2.clone();
                        calendar3.add(calendar3.DATE,-7);
                        calendar4.add(calendar4.DATE,-7);
                        boolean thisweek = true;
                        if( calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis() ){
                            undermaintenance = true;
				        AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTimeInMillis());
                            underMaintenanceStatus = "4";
                            activeTasks.add(resourceid);
                        }else if( calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis() ){
                            undermaintenance = true;
				        AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTimeInMillis());
                            underMaintenanceStatus = "4";
                            activeTasks.add(resourceid);
                            thisweek = false;
                        }
                        // Either the current or the previous week's weekly window matching returns
                        // "4".
                        if(undermaintenance){
                            return underMaintenanceStatus;
                        }
                        
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    try{
                        // An ended one-time task sets "3" but the loop continues, so a later row
                        // can still return "4", and the last value assigned is returned.
                        if(rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis()){
                            underMaintenanceStatus = "3";  //NO I18N
                        }
                        if(rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis() && rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis() ){
                            undermaintenance = true;
				        AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+rs.getTimestamp("CUSTOM_ENDTIME").getTime());
                            underMaintenanceStatus = "4";
                            activeTasks.add(resourceid);
                            return underMaintenanceStatus;
                        }
                        
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return underMaintenanceStatus;
    }
    
        /**
         * Returns the formatted end time of the recorded window, or an empty string when the
         * resource has none.
         */
        public static String getMaintenanceEndTime(String resourceid){
    String message = "";
    try{
        if(resourceid!=null && messageTable.containsKey(resourceid)){
            Hashtable h = new Hashtable();
            h = (Hashtable)messageTable.get(resourceid);
            String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("EndTime")).longValue()));
            message = endtime;
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        return message;
        
    }
    /**
     * Replaces a script monitor's collector: the old instance is deactivated and removed from the
     * KeyValue_Monitor scheduler, and a new one is scheduled to run now and registered in
     * resid_instance, so only one collector stays active per resource.
     */
    public static void rescheduleScriptDataCollection(int resourceid,String resourcetype) {
        
        ResultSet rs1=null;
        try{
            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
            if (amkv != null) {
                amkv.setActive(false);
                Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
            }
            AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
            String resourcename="";
            AMConnectionPool.getInstance();
            rs1 = AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid);
            if (rs1.next()) {
                resourcename = rs1.getString("RESOURCENAME"); //NO I18N
            }
            amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype);
            Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
            AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
        } catch (Exception exc) {
            AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs1);
        }
        
    }
    /**
     * Like the script variant, but the scheduler is chosen by type: QueryMonitor, MQSeries for
     * WebsphereMQ, otherwise KeyValue_Monitor. The old instance is removed from the same scheduler
     * that the new one joins.
     */
    public static void rescheduleCustomDataCollection(int resourceid,String resourcetype,int baseid,String basetype) {
        
        ResultSet rs1=null;
        try{
            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
             Properties p = getAttributeProps(resourcetype);
                
            if (amkv != null) {
                amkv.setActive(false);
                if(resourcetype != null && resourcetype.equals("QueryMonitor")){ //NO I18N
                    Scheduler.getScheduler("QueryMonitor").removeTask(amkv);//NO I18N
                }else if(resourcetype != null && resourcetype.equals("WebsphereMQ")){ //NO I18N
                    Scheduler.getScheduler("MQSeries").removeTask(amkv);//NO I18N
                }else {
                    Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
                }
            }
            AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
            String resourcename="";
             String amcreated = "NO"; //NO I18N
             String dcclass = "";   //NO I18N
             String dctype = "";    //NO I18N
             int dcstarted=1;
            AMConnectionPool.getInstance();
            // Reads creation details only for Script Monitor base types; with no row, amcreated
            // stays NO and the shorter constructor is used.
            rs1 = AMConnectionPool.executeQueryStmt("select RESOURCEID,RESOURCENAME,AMCREATED,DCCLASS,DCTYPE,DCSTARTED from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME and RESOURCEID="+resourceid);
            if (rs1.next()){
                resourcename = rs1.getString("RESOURCENAME"); //NO I18N
                amcreated = rs1.getString("AMCREATED"); //NO I18N
                dcclass = rs1.getString("DCCLASS"); //NO I18N
                dctype = rs1.getString("DCTYPE"); //NO I18N
                dcstarted = rs1.getInt("DCSTARTED"); //NO I18N
            }
             // AMCREATED YES selects the constructor that also takes the data collection class,
             // type and started flag from the row.
             if (amcreated!= null && amcreated.equals("YES")){ //NO I18N
                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p,amcreated,dcclass,dctype,dcstarted);    //NO I18N
             }else{
                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p); //NO I18N
             }
             if(resourcetype != null && resourcetype.equals("QueryMonitor")){ //NO I18N
                Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv, System.currentTimeMillis()); //NO I18N
             }else if(resourcetype != null && resourcetype.equals("WebsphereMQ")){ //NO I18N
                Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis());//NO I18N
             }else {
                Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
             }
            AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
        } catch (Exception exc) {
            AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs1);
        }
        
    }
     /**
      * Maps attribute name to attribute id for the given type, keeping Health, Availability, and
      * ResponseTime only when it is stored in AM_ManagedObjectData and archived to one of the two
      * response time min/max/avg tables.
      */
     public static Properties getAttributeProps(String type){
        Properties p = new Properties();
        String qry2 ="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DATATABLE, ARCHIVEDDATA_TABLENAME "+  //NO I18N
        " from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT  where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID "+  //NO I18N
        "and RESOURCETYPE ='"+type+"'" ; //NO I18N
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(qry2);
            while (rs.next()) {
                if (rs.getString(2).equals("Health")|| rs.getString(2).equals("Availability")){ //NO I18N
                    p.setProperty(rs.getString(2),rs.getString(1));
                }
                if(rs.getString(2).equals("ResponseTime") && rs.getString("DATATABLE").equals("AM_ManagedObjectData") && (rs.getString("ARCHIVEDDATA_TABLENAME").equals("AM_RESPONSETIME_MinMaxAvgData")||rs.getString("ARCHIVEDDATA_TABLENAME").equals("AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData"))){ //NO I18N
                    p.setProperty(rs.getString(2),rs.getString(1));
                }    
            }
        }catch (Exception exc){
            exc.printStackTrace();
        }
        finally{
         AMConnectionPool.closeStatement(rs);
        
       }
        AMLog.debug("The gAP  to be returned====>"+p);
        return p;
    }
     
            public static int getPolling() {
        return polling;
    }

    /**
     * Must be positive, since isFullDataCollection divides by it and 0 throws ArithmeticException
     * there.
     */
    public static void setPolling(int aPolling) {
        polling = aPolling;
    }

    public static Hashtable getDcCount() {
        return dcCount;
    }

    /**
     * Replaces the counter map wholesale, so every resource's iteration count restarts from the
     * new map's contents.
     */
    public static void setDcCount(Hashtable aDcCount) {
        dcCount = aDcCount;
    }

    /**
     * The node caches are held in DBUtil; these accessors only forward to it.
     */
    public static HashMap getUnmanaged_nodes() {
        return DBUtil.getUnmanaged_nodes();
    }

    public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
        DBUtil.setUnmanaged_nodes(aUnmanaged_nodes);
    }

    public static HashMap getManaged_nodes() {
        return DBUtil.getManaged_nodes();
    }

    public static void setManaged_nodes(HashMap aManaged_nodes) {
        DBUtil.setManaged_nodes(aManaged_nodes);
    }
    /**
     * Records a maintenance span in AM_MO_DowntimeData from the newest row for the resource. With
     * value true it closes or drops an open down or unmanaged row and opens a type-3 row. With
     * value false it closes the open type-3 row at the window end or now. The schTable entry must
     * exist, since it is read outside the try.
     */
    public static void checkMaintenance(String resid,Hashtable schTable,boolean value){
        
        Hashtable h = (Hashtable)schTable.get(resid);
        long startMain = ((Long)h.get("StartTime")).longValue(); //NO I18N
        long endMain = ((Long)h.get("EndTime")).longValue(); //NO I18N
        long downtime = 0;
        long uptime = 0;
        int type = 0;
        AMConnectionPool.getInstance();
        ResultSet select = null;
        // Only the newest row by DOWNTIME is read, with getTopNValues supplying the database's
        // row-limit syntax.
        String selectQuery = DBQueryUtil.getTopNValues("select DOWNTIME, UPTIME, TYPE from AM_MO_DowntimeData where RESID = "+resid+ " order by DOWNTIME desc", "1");  //NO I18N
        try{
            select = AMConnectionPool.executeQueryStmt(selectQuery);
            if(select.next()){
                downtime = select.getLong("DOWNTIME"); //NO I18N
                uptime = select.getLong("UPTIME"); //NO I18N
                type = select.getInt("TYPE");  //NO I18N
                AMLog.debug("The Query OUTPUT is ===> : DOWNTIME is : "+downtime+"UPTIME is :  "+uptime+"TYPE is :  "+type);
                if(uptime == 0){
                    if(value){
                        // An open type 1 or 2 row is closed at the window start, or deleted if it
                        // began after the start. Down at 10:15 with the window at 10:00 means the
                        // row is deleted and the type-3 row from 10:00 covers it.
                        if(type == 1 || type == 2){
                            String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+startMain+" where RESID = "+resid+" and DOWNTIME = "+downtime; //NO I18N
                            if(downtime > startMain){
                                updateQuery = "delete from AM_MO_DowntimeData where RESID = "+resid+" and DOWNTIME = "+downtime; //NO I18N
                            }
                            try{
                                //Close the open row at startMain, or drop it when it began after startMain
                                AMConnectionPool.executeUpdateStmt(updateQuery);
                                // Each executed statement is also handed to
                                // EnterpriseUtil.addUpdateQueryToFile.
                                EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                                AMLog.debug("BEFORE SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(""+downtime)+" and completed @ "+FormatUtil.formatDT(""+startMain)+" and took "+(startMain-downtime)+" ms");
                            }catch(Exception ex1){
                                ex1.printStackTrace();
                            }
                            String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+startMain+"', 0, 3)"; //NO I18N
                            try{
                                //Insert Row with Type = 3 i.e Under Maintenance with DOWNTIME = startMain and UPTIME = 0.
                                AMConnectionPool.executeUpdateStmt(insertQuery);
                            }catch(Exception ex2){
                                ex2.printStackTrace();
                            }
                             EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                        }else{
                            AMLog.debug("ALREADY INSERTED WITH TYPE = 3 so SKIP ");
                        }
                    }
                    //For Scheduled Maintenance, If UPTIME is 0 of type 3 during end of Maintenance, we update the UPTIME with endtime of maintenance
                    if(!value){
                        // UNDER MAINTENANCE UPDATE THE AM_MO_DowntimeData table 
                        if(endMain <= System.currentTimeMillis()){
                            // A window already past closes at its scheduled end; otherwise the
                            // current time is used.
                            String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+endMain+" where RESID = "+resid+" and TYPE = 3 and DOWNTIME = "+downtime; //NO I18N
                            try{
                                AMConnectionPool.executeUpdateStmt(updateQuery);
                                EnterpriseUtil.addUpdateQueryToFile(updateQuery);
				    	schTable.remove(resid);
                                // Reopens a type-1 down row from the close time when the latest
                                // availability event still has severity 1.
                                updateDowntime(resid,endMain);
                                AMLog.debug("COMPLETED SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(""+downtime)+" and completed @ "+FormatUtil.formatDT(""+endMain)+" and took "+(endMain-downtime)+" ms");
                            }catch(Exception ex3){
                                ex3.printStackTrace();
                            }
                        }
                        else{
                            //If Maintenance end time is greater than current time, we need to update the UPTIME with current time
                            String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+System.currentTimeMillis() +" where RESID = "+resid+" and TYPE = 3 and DOWNTIME = "+downtime; //NO I18N
                            try{
                                AMConnectionPool.executeUpdateStmt(updateQuery);
                                EnterpriseUtil.addUpdateQueryToFile(updateQuery);
				    	schTable.remove(resid);
                                updateDowntime(resid,System.currentTimeMillis());
                                AMLog.debug("COMPLETED SCHEDULED MAINTENANCE BY UPDATING CURRENTTIME : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(""+downtime)+" and completed @ "+FormatUtil.formatDT(""+System.currentTimeMillis())+" and took "+(System.currentTimeMillis()-downtime)+" ms");
                                
                            }catch(Exception ex4){
                                ex4.printStackTrace();
                            }
                        }
                    }
                }
                else if(uptime != 0 && value)
                {
			String insertQuery = null;
                        // The newest row is closed but a window is running: if that row closed
                        // within the window, the new span starts now. Otherwise it starts at the
                        // window start. Window 10:00-12:00 at 11:00: closed 10:30 starts 11:00,
                        // closed 09:00 starts 10:00.
                        if(System.currentTimeMillis() >= startMain && System.currentTimeMillis() < endMain){
			    	if(startMain <= uptime && uptime <= System.currentTimeMillis()){
					insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+System.currentTimeMillis()+"', 0, 3)"; //NO I18N
					try{
						//Insert Row with Type = 3 i.e Under Maintenance with DOWNTIME = System.currentTime and UPTIME = 0.
						AMConnectionPool.executeUpdateStmt(insertQuery);
					}catch(Exception ex5){
						ex5.printStackTrace();
					}
				    }else{
					insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+startMain+"', 0, 3)"; //NO I18N
					try{
						//Insert Row with Type = 3 i.e Under Maintenance with DOWNTIME = startMain and UPTIME = 0.
						AMConnectionPool.executeUpdateStmt(insertQuery);
					}catch(Exception ex6){
						ex6.printStackTrace();
					}
				    }
			    }
			    if(insertQuery != null){
                            	EnterpriseUtil.addUpdateQueryToFile(insertQuery);
			    }
                }
            }
            else{
                // No downtime history at all: the maintenance span starts at the window start.
                if(value)
                {
                    String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+startMain+"', 0, 3)"; //NO I18N
                    try{
                        //Insert Row with Type = 3 i.e Under Maintenance with DOWNTIME = startMain and UPTIME = 0.
                        AMConnectionPool.executeUpdateStmt(insertQuery);
                    }catch(Exception ex6){
                        ex6.printStackTrace();
                    }
		    EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                }
            }
            
        }catch(Exception exx){
            exx.printStackTrace();
        }finally{
            if(select!=null){
                try{
                    AMConnectionPool.closeStatement(select);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    
    /**
     * When the latest availability event for the resource has severity 1 and no open type-1 row
     * exists, inserts one starting at the given time with REASONID -1; otherwise nothing changes.
     */
    public static void updateDowntime(String resourceid,long downtime){
        AMConnectionPool.getInstance();
        ResultSet select = null;
        
        String availId = String.valueOf(Constants.getAvailIDforResourceID(resourceid));
        // The entity key is the resource id and its availability attribute id joined by an
        // underscore; getLatestEvent is called again below to read SEVERITY.
        if(FaultUtil.getLatestEvent(resourceid+"_"+availId) != null ){       //NO I18N
            int severity = Integer.parseInt(FaultUtil.getLatestEvent(resourceid+"_"+availId).get("SEVERITY")); //NO I18N
            if(severity == 1){
                try{
                    
                    select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resourceid+" and UPTIME = 0 and TYPE = 1"); //NO I18N
                    if(select.next()){
                        AMLog.debug("Already Inserted");
                    }else{
                        String query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) values ('"+resourceid+"','"+downtime+"', 0, 1, -1)"; //NO I18N
                        AMConnectionPool.executeUpdateStmt(query);
                        EnterpriseUtil.addUpdateQueryToFile(query);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                finally{
                    if(select!=null){
                        try{
                            AMConnectionPool.closeStatement(select);
                        }catch(Exception e){
                            
                        }
                    }
                }
            }
            
        }
    }
    
    /**
     * Sets the UPTIME of the unmanaged (type = 2) row of AM_MO_DowntimeData that started at the given downtime.
     */
    public static void updateAM_MO_DowntimeData(String resid, long down, long up){
        AMConnectionPool.getInstance();
        String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+resid+" and TYPE = 2 and DOWNTIME = "+down; //NO I18N
        try{
            AMConnectionPool.executeUpdateStmt(updateQuery);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);
            // After closing the unmanaged span, a type-1 down row may be reopened from the same
            // time if availability is still at severity 1.
            updateDowntime(resid,up);
            AMLog.debug("COMPLETED UNMANAGED TIME: For the Monitor : "+resid+" started @ "+FormatUtil.formatDT(""+down)+" and completed @ "+FormatUtil.formatDT(""+up)+" and took "+(up-down)+" ms");
        }catch(Exception e){
            e.printStackTrace();
            
        }
    }
    
    /**
     * Closes the open non-unmanaged row of AM_MO_DowntimeData and inserts an unmanaged row,
     * unless the monitor is under maintenance or already has an open unmanaged row.
     */
    public static void updateAM_MO_DowntimeDataOld(int resid){
        updateAM_MO_DowntimeDataOld(String.valueOf(resid));
    }
    /**
     * A resource in maintenance is left untouched, and that check also writes its own downtime and
     * cache state. The first open non-unmanaged row is closed now and a new row is inserted
     * through DBUtil. Without one, a row is inserted unless an unmanaged row is already open.
     */
    public static void updateAM_MO_DowntimeDataOld(String resid){
        if(underMaintenance(resid)){
            return;
        }
        AMConnectionPool.getInstance();
        ResultSet sel = null;
        ResultSet selUnmg = null;
        try{
            sel = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and UPTIME = 0 and TYPE != 2");
            long curTime = System.currentTimeMillis();
            if(sel.next()){
                AMConnectionPool.executeUpdateStmt("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+resid+" and DOWNTIME = "+sel.getLong("DOWNTIME")); //NO I18N
                EnterpriseUtil.addUpdateQueryToFile("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+resid+" and DOWNTIME = "+sel.getLong("DOWNTIME")); //NO I18N
                insertAM_MO_DowntimeData(resid,curTime);
            }else{
                selUnmg = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and TYPE = 2 and UPTIME = 0");
                if(selUnmg.next()){
                    AMLog.debug("Already the Row is inserted in AM_MO_DowntimeData");
                }else{
                    insertAM_MO_DowntimeData(resid,curTime);
                }
            }
        }catch(Exception exx){
            exx.printStackTrace();
        }
        finally{
            if(sel!=null){
                try{
                    AMConnectionPool.closeStatement(sel);
                }catch(Exception e){
                    
                }
            }
            if(selUnmg!=null){
                try{
                    AMConnectionPool.closeStatement(selUnmg);
                }catch(Exception e){
                    
                }
            }
        }
    }
    
    public static void insertAM_MO_DowntimeData(String resid, long down){
        DBUtil.insertAM_MO_DowntimeData(resid, down);
    }
    /**
     * Marks monitors unmanaged: the single resid path or the array path queues AM_UnManagedNodes
     * inserts for each id, its children and qualifying EUM parents, updating downtime rows as it
     * goes. The queued inserts then run in one batch, and the node caches are refreshed.
     */
    public static void updateUnManageMonitors(String[] resourceid,String resid) throws Exception{
        AMConnectionPool.getInstance();
        Statement stmt = AMConnectionPool.getConnection().createStatement();
        AMConnectionPool.getInstance();
        int count=0;
        String unManage = null;
        ArrayList<String> unmanageNodes = new ArrayList<String>();
        if(resid!=null && !resid.trim().equals("")){
            unmanageChildNode(resid,unmanageNodes);
            unmanageEUMParenNode(resid,unmanageNodes);
            // The single-id path adds its own insert without a duplicate check, after the children
            // and EUM parent have been handled.
            unmanageNodes.add("insert into AM_UnManagedNodes values("+resid+")"); //NO I18N
            updateAM_MO_DowntimeDataOld(resid);
            EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+resid+")");
            String monType = DBUtil.getTypeName(Integer.valueOf(resid));
            // Monitor types whose configuration sets IS-CONNECTION-POOL-ENABLED to YES get their
            // pooled connection closed.
            if (ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED") != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")) { //NO I18N
                NewMonitorUtil.closePooledConnection(resid, monType);
            }
            // Updates the parent's server filter list for an unmanaged child of a WebSphere or
            // JBoss parent.
            updateArgsTableFilterList(Integer.parseInt(resid),false);
            
        }
        else if(resourceid!=null ){
            for(int i=0;i<resourceid.length;i++){
                // Ids already unmanaged are skipped, so nothing is queued or updated for them.
                if(resourceid[i]!=null && !isUnManaged(resourceid[i])){
					unmanageChildNode(resourceid[i],unmanageNodes);
					unManage = "insert into AM_UnManagedNodes values("+resourceid[i]+")"; //NO I18N
                   // The check avoids a second insert for an id already queued as a child of an
                   // earlier entry in the array.
                   if(resourceid[i]!=null && !resourceid[i].trim().equals("") && !unmanageNodes.contains(unManage)){
        				unmanageNodes.add("insert into AM_UnManagedNodes values("+resourceid[i]+")");
                   }
                   unmanageEUMParenNode(resourceid[i],unmanageNodes);
                   updateAM_MO_DowntimeDataOld(resourceid[i]);
                   EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+resourceid[i]+")"); //NO I18N
                   try {
                       String monType = DBUtil.getTypeName(Integer.valueOf(resourceid[i])); //NO I18N
                       if (ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED") != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")) { //NO I18N
                           NewMonitorUtil.closePooledConnection(resourceid[i], monType);
                       }
                       updateArgsTableFilterList(Integer.parseInt(resourceid[i]),false);
                   } catch(Exception e){
                       e.printStackTrace();
                   }
                }
            }
        }
        try{
            AMBatchStmtExecutor.executeBatch(unmanageNodes);
	}catch(Exception e){
            AMLog.debug("SOME PROBLEM IN UPDATING THE UNMANAGED NODES");
            e.printStackTrace();
        } finally{
            stmt.close();
        }
        try{
            setUnmanaged_nodes(getUnManagedNodes());
            setManaged_nodes(getManagedNodes());
                }catch(Exception exc){
                        AMLog.debug("Some problem in updating the memory for UNManaged Nodes");
			exc.printStackTrace();
                }
        // Real-time attribute values are dropped only for the array path; each id must parse as an
        // int.
        if (resourceid != null){
            for (String currResId : resourceid) {
                AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
            }
        }
    }

    /**
     * Reverses unmanaging: each id, its children and qualifying EUM parents get AM_UnManagedNodes
     * deletes and error-status updates queued on one Statement. Open unmanaged downtime spans are
     * closed immediately, and the filter lists and unmanaged-child tracking are updated before the
     * batch runs.
     */
    public static void updateManageMonitors(String[] resourceid, String resid) throws Exception{
        AMConnectionPool.getInstance();
        Statement stmt = AMConnectionPool.getConnection().createStatement();
        AMConnectionPool.getInstance();
        ResultSet select = null;
        ResultSet selectUnmg = null;
        int count=0;
        Constants.getNoofMonitors_withoutnatives();
        if(resid!=null && !resid.trim().equals("")){
            int a=0;
            HashMap al = getManaged_nodes();
			if(al != null && al.size() > 0){				
                // Both branches queue the same statements; when the id is not in the managed
                // cache, the downtime lookup drops the TYPE=2 filter, though
                // updateAM_MO_DowntimeData still updates only type-2 rows.
                if(al.containsKey(resid)){
                    manageChildNode(resid,stmt);
                    manageEUMParentNode(resid,stmt);
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='"+resid+"'");//NO I18N
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID="+resid);
                    select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and TYPE = 2 and UPTIME = 0");
                    if(select.next())
                    {
                        updateAM_MO_DowntimeData(resid,select.getLong("DOWNTIME"),System.currentTimeMillis());
                    }
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='"+resid+"'"); //NO I18N
                }
				else
				{
					a=1;
				}
            }
            else
            {
				a=1;
            }
			if(a==1){
				manageChildNode(resid,stmt);
				manageEUMParentNode(resid,stmt);

				stmt.addBatch("delete from AM_UnManagedNodes where resid='"+resid+"'");//NO I18N
				stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID="+resid);
				select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and UPTIME = 0");
				if(select.next())
				{
					updateAM_MO_DowntimeData(resid, select.getLong("DOWNTIME"),System.currentTimeMillis());
				}

				EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='"+resid+"'"); //NO I18N
			}

			updateArgsTableFilterList(Integer.parseInt(resid),true);
            ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resid);
        }
        else if(resourceid!=null){
            HashMap al = getManaged_nodes();
			if(al != null && al.size() > 0){				
                for(int i=0;i<resourceid.length;i++){
                    if(al.containsKey(resourceid[i])){
                        count++;
                    }
                }
            }
            for(int i=0;i<resourceid.length;i++){
                // Only ids currently unmanaged get deletes queued, but the filter list and
                // removeUnmanagedChild run for every non-failing id in the array.
                if(resourceid[i]!=null && isUnManaged(resourceid[i])){
                        manageChildNode(resourceid[i],stmt);
						manageEUMParentNode(resourceid[i],stmt);

                        stmt.addBatch("delete from AM_UnManagedNodes where resid='"+resourceid[i]+"'");//NO I18N
                        stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID="+resourceid[i]);
                        select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resourceid[i]+" and UPTIME = 0");
                        if(select.next())
                        {
                            updateAM_MO_DowntimeData(resourceid[i],select.getLong("DOWNTIME"),System.currentTimeMillis());
                        }   
                        AMConnectionPool.closeStatement(select);
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='"+resourceid[i]+"'"); //NO I18N
                }	
				updateArgsTableFilterList(Integer.parseInt(resourceid[i]),true);
                ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resourceid[i]);	
            }
        }
        try{
            // A BatchUpdateException is caught without logging, and the cache refresh below still
            // runs.
            stmt.executeBatch();
	    stmt.clearBatch();
            stmt.close();
        }catch(BatchUpdateException e)
        {
            
        }catch(Exception e){
            AMLog.debug("SOME PROBLEM IN UPDATING THE MANAGED NODES");
            e.printStackTrace();
        } finally{
            stmt.close();
            if(select!=null){
                select.close();
            }
            if(selectUnmg!=null){
                selectUnmg.close();
            }
        }
        // Outside any try, so a failure in the refresh propagates to the caller through the throws
        // clause.
        setUnmanaged_nodes(getUnManagedNodes());
        setManaged_nodes(getManagedNodes());
    }
    
    /**
     * Method to manage filter list for monitors
     */
    public static void updateArgsTableFilterList(int resid,boolean isManage){
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            String query = null;
            int parentID = -1;
            String argsTableName = null;
            String monType = null;
            try{
                query = "select PM.PARENTID, MT.TYPENAME, MT.TYPEID from AM_ManagedObject MO, AM_PARENTCHILDMAPPER PM, AM_MONITOR_TYPES MT where MO.RESOURCEID=PM.PARENTID and MO.TYPE in ('WebSphere-server','JBOSS-server') "+ //NO I18N
                       " and MO.TYPE not like 'HAI' and MT.TYPENAME=MO.TYPE and "+ //NO I18N
                       " PM.CHILDID="+resid; //NO I18N
                rs = AMConnectionPool.executeQueryStmt(query);
                // No WebSphere or JBoss parent means no filter to update.
                if(!rs.next()){
                    return;
                }
                monType = rs.getString("TYPENAME"); //NO I18N
                parentID = rs.getInt("PARENTID"); //NO I18N
                argsTableName = "AM_ARGS_"+rs.getInt("TYPEID"); //NO I18N
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
                if (rs != null)
                    AMConnectionPool.closeStatement(rs);
            }
            query = "select args."+DBQueryUtil.escapeDBColumn("filterEnabled")+",args."+DBQueryUtil.escapeDBColumn("filterCondition")+",args."+DBQueryUtil.escapeDBColumn("AppServers")+" FROM " //NO I18N
                                  +argsTableName+" args where args."+DBQueryUtil.escapeDBColumn("resourceid")+"="+parentID; //NO I18N
            AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the filter conditions : "+query);
            rs = AMConnectionPool.executeQueryStmt( query );
            if(rs.next()){
                if(rs.getString("filterEnabled").equalsIgnoreCase("true")){  //NO I18N
                   
                    String node = "nodeName"; //NO I18N
                    String server = "serverName"; //NO I18N
                    // JBoss args tables name the node and server columns HostController and
                    // ServerName.
                    if(monType.equalsIgnoreCase("JBOSS-server")){ //NO I18N
                       node ="HostController"; //NO I18N
                       server = "ServerName"; //NO I18N
                    }
                    query = "select args."+DBQueryUtil.escapeDBColumn(node)+",args."+DBQueryUtil.escapeDBColumn(server)+" FROM " //NO I18N
                                  +argsTableName+" args where args."+DBQueryUtil.escapeDBColumn("resourceid")+"="+resid; //NO I18N
                    
                    AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the child Node and server details : "+query);    
                    try{
            
                        rs1 = AMConnectionPool.executeQueryStmt(query);
                        // AppServers is a list such as "n1:s1,s2;n2:s3;", node names followed by
                        // comma-separated servers, entries ending in semicolons.
                        StringBuffer appServerList = new StringBuffer(rs.getString("AppServers")); //NO I18N
                        boolean update = false;
                        if(rs1.next()){
                            StringBuffer tempList = new StringBuffer(rs.getString("AppServers").toLowerCase()); //NO I18N
                            if((rs.getString("filterCondition").equalsIgnoreCase("include") && isManage) //NO I18N
                                    || (rs.getString("filterCondition").equalsIgnoreCase("exclude")&& !isManage)) //NO I18N
                            {
                                AMLog.info("Going to add node "+rs1.getString(node)+" with servers : "+rs1.getString(server)+"into the filter");
                                // Matching is a case-insensitive substring search. A known node
                                // missing the server gets it appended to its entry. If neither
                                // appears, or the list is under two characters, "node:server;" is
                                // appended, with a ';' added first when needed. "n1:s1;" plus
                                // n2/s2 gives "n1:s1;n2:s2;".
                                if((appServerList != null && appServerList.length()>2) && tempList.indexOf(rs1.getString(node).toLowerCase()) != -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) == -1){
                                      appServerList = processFilterCondition(appServerList,rs1.getString(node),rs1.getString(server),true);
                                }else if(( appServerList != null &&appServerList.length()>2) && (tempList.indexOf(rs1.getString(node).toLowerCase()) == -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) == -1) || appServerList.length()<2){
                                      if(appServerList.lastIndexOf(";")==appServerList.length()-1){ //NO I18N
                                            appServerList = appServerList.append(rs1.getString(node)+":"+rs1.getString(server)+";"); //NO I18N
                                      }else{
                                            appServerList = appServerList.append(";"+rs1.getString(node)+":"+rs1.getString(server)+";"); //NO I18N
                                      }
                                } 
                                 update = true;
                                
                            }
                                
                            
                           if((rs.getString("filterCondition").equalsIgnoreCase("include") && !isManage) //NO I18N
                                    || (rs.getString("filterCondition").equalsIgnoreCase("exclude")&& isManage)) //NO I18N
                           {      AMLog.info("Going to reomve node "+rs1.getString(node)+" with servers"+rs1.getString(server)+"into the filter");
                                  // Removal happens only when both the node and the server text
                                  // appear in the list.
                                  if((appServerList != null &&appServerList.length()>2 ) && tempList.indexOf(rs1.getString(node).toLowerCase()) != -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) != -1){
                                      appServerList = processFilterCondition(appServerList,rs1.getString(node),rs1.getString(server),false);
                                      update = true;
                                  }
                                  
                           }
                           // update is set after any add attempt even if the list was left
                           // unchanged, so the same value may be written back.
                           if(update){
                               if(appServerList.length()<=0){
                                    query = "update "+argsTableName+" set "+DBQueryUtil.escapeDBColumn("AppServers")+"='' where resourceid="+parentID; //NO I18N
                               }else{
                                    query = "update "+argsTableName+" set "+DBQueryUtil.escapeDBColumn("AppServers")+"='"+appServerList.toString()+"' where resourceid="+parentID; //NO I18N
                               }
                               AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to update args table is : "+query);
                               AMConnectionPool.executeUpdateStmt(query);
                           }                          
                         
                        }
                    
                    }catch(Exception ex){
                        AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : "+ resid +" Error is : "+ex.getMessage());
                        ex.printStackTrace();
                    }  
                    
                }
                return;
            }else{
                AMLog.debug("The selected monitor is not having the Parent monitor"+resid);
                return;
            }
        }catch(Exception ex){
                AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : "+ resid +" Error is : "+ex.getMessage());
                ex.printStackTrace();
        }finally{
            if (rs1 != null)
               AMConnectionPool.closeStatement(rs1);
            if (rs != null)
               AMConnectionPool.closeStatement(rs);
        }    
    }
    
    /**
     * Method to return the server list after adding or removing
     * the given server of the given node
     * @return StringBuffer 
     */
    private static StringBuffer processFilterCondition(StringBuffer appServerList,String nodeName,String serverName,boolean isAddServer){
        StringBuffer temp = new StringBuffer(); //NO I18N
        AMLog.info("DataCollectionControllerUtil : processFilterCondition : Child Node Name : "+nodeName+" Server Name : "+serverName);
        try{
            for(String nodesAndServer:appServerList.toString().split(";")){ //NO I18N
                if(nodesAndServer.indexOf(":") != -1){
                String node = nodesAndServer.trim().split(":")[0]; //NO I18N
                String serverList = nodesAndServer.trim().split(":")[1]; //NO I18N
                if(!node.equalsIgnoreCase(nodeName)){
                    temp = temp.append(node).append(":").append(serverList).append(";"); //NO I18N
                }
                else{
                    StringBuffer remainingServers = new StringBuffer(); //NO I18N
                    if(!isAddServer){
                    for(String server:serverList.trim().split(",")){ //NO I18N
                        AMLog.info("Server  Name  inside for is : "+server);
                        if(!server.equalsIgnoreCase(serverName)){
                            remainingServers = remainingServers.append(server).append(","); //NO I18N
                        }
                    }
                     AMLog.info("Remaining Server Name after removing Servers form List : "+remainingServers);
                     // The node is written back only if more than one character of servers
                     // remains, so removing its last server drops the whole node entry.
                     if(!remainingServers.equals("")&&remainingServers.length()>1){ //NO I18N
                         temp = temp.append(node).append(":"); //NO I18N
                         temp = temp.append(remainingServers.substring(0, remainingServers.length()-1)).append(";");      //NO I18N
                     }                
                    }else{
                        temp = temp.append(node).append(":");
                        // Adding checks a case-sensitive substring, so a server already present by
                        // that spelling is not repeated.
                        if(serverList.indexOf(serverName)==-1){
                            temp = temp.append(serverList).append(",").append(serverName).append(";"); //NO I18N
                        }else{
                            temp = temp.append(serverList).append(";");
                        }
                    }      
                  }
                }
            }       
        }catch(Exception ex){
            AMLog.debug("DataCollectionController : processFilterCondition : Exception occur in updating the AppServer List "+ex.getMessage());
        }
        return temp;                
    }
    
     /**
      * Reads the ESX host's add-VMs setting via DBUtil using the ESX type id.
      */
     private static int getADDVMsValueForESXHost(int esxResId) {
        
        int typeId = DBUtil.getESXTypeId();

        int addVMsValue = DBUtil.getAddVMsValueForESX(typeId, esxResId);
        
        return addVMsValue;
    }
    
    /**
     * Only types with a child type, agent-enabled types and RBM cascade to children. Each child of
     * the listed resource types has its unmanaged row delete and error-status update queued on the
     * caller's Statement, and its open unmanaged span is closed at once.
     */
    private static void manageChildNode(String parentid,Statement stmt){
        String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if(conf.getTypeDescription(montypename)!=null){
        	isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        }
        if((conf.getChildType(montypename) != null)
               || isAgentEnabled.equalsIgnoreCase("YES")
               || (montypename!=null && montypename.equalsIgnoreCase("RBM"))){ //NO I18N
            
            // ESX hosts with VirtualMachine children return without re-managing them when the
            // vCenter's DISCOVERVM value is 0 or 1. The host's add-VMs value decides instead when
            // there is no vCenter or DISCOVERVM is -1.
            if("VMWare ESX/ESXi".equalsIgnoreCase(montypename) && "VirtualMachine".equalsIgnoreCase(conf.getChildType(montypename))){
                int vcenterid = ParentChildRelationalUtil.getVcenterResIDForESX(parentid);
                if(vcenterid != -1){
                    int discoverVM = ParentChildRelationalUtil.getDiscoverVMValue(vcenterid);
                    AMLog.debug("DISCOVERVM value for vcenterID::"+vcenterid+" =====>"+discoverVM); //NO I18N
                    if(discoverVM == -1){
                        int addVMsValue = getADDVMsValueForESXHost(Integer.parseInt(parentid));
                        if(addVMsValue == 0 || addVMsValue == 1){
                            return;
                        }
                    }else{
                        if(discoverVM == 0 || discoverVM == 1){
                            return;
                        }
                    }
                }else{
                    int addVMsValue = getADDVMsValueForESXHost(Integer.parseInt(parentid));
                    if(addVMsValue == 0 || addVMsValue == 1){
                        return;
                    }
                }
            }
            
            String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in "+Constants.resourceTypes+" and PARENTID="+parentid; //NO I18N
            ResultSet childset =null; 
            ResultSet childdowntime=null;
            try{
                childset = AMConnectionPool.executeQueryStmt(childmonquery);                
                while(childset.next()){
                    int childid = childset.getInt("CHILDID"); //NO I18N
                    //Skip EUM monitors whose agent is disabled
                    if(getIsEUMId(String.valueOf(childid)) && isAgentDisabled(childid) ) {
                        continue;
                    }
                    stmt.addBatch("delete from AM_UnManagedNodes where resid="+childid+"");//NO I18N
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID="+childid);
                    childdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+childid+" and TYPE = 2 and UPTIME = 0");
                    if(childdowntime.next())
                    {
                        updateAM_MO_DowntimeData(String.valueOf(childid),childdowntime.getLong("DOWNTIME"),System.currentTimeMillis());
                    }

                    AMConnectionPool.closeStatement(childdowntime);
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='"+childid+"'"); //NO I18N
                }
                
            }catch(Exception exc){
                exc.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeStatement(childset);
		AMConnectionPool.closeStatement(childdowntime);
            }
        }
    }
    /**
     * Re-manages the EUM parent of a child when every other child of that parent is managed, or
     * when this child is the only one. parentId comes from the last mapping row read.
     */
    private static void manageEUMParentNode(String childid,Statement stmt){

		ResultSet parentdowntime = null;
		boolean manage = false;
		String montypename = DBUtil.getTypeName(Integer.parseInt(childid));
                ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
                String isAgentEnabled = "NO";
                if(conf.getTypeDescription(montypename)!=null){
        	     isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
                }
                try{
                    if((conf.getChildType(montypename) != null)
                        || isAgentEnabled.equalsIgnoreCase("YES")
                            || (montypename!=null && montypename.equalsIgnoreCase("RBM"))){ //NO I18N
			
			ArrayList list = DBUtil.getRows("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+childid+")");
			
			int parentId=-1;
			Vector childIds = new Vector();
			for(int i=0;i<list.size();i++){
				ArrayList row = (ArrayList)list.get(i);
				parentId = Integer.parseInt(row.get(0)+"");
				int cId = Integer.parseInt(row.get(1)+"");
				childIds.addElement(cId+"");
			}
					
			if(childIds.size() > 1){
				
				int managedCnt=0;
				int unManagedCnt=0;
				
				for(int i=0;i<childIds.size();i++){
					String cid = ""+childIds.get(i);
					if(!cid.equals(childid)){
						if(isUnManaged(""+childIds.get(i))){
							unManagedCnt++;
						}else{
							managedCnt++;
						}
					}					
				}
				// Example: parent P with children A, B, C; managing A while B is unmanaged leaves
				// P unmanaged, and it is re-managed once B and C are both managed.
				if(unManagedCnt==0){
					manage= true;
				}
			}else if(childIds.size() == 1){							
					manage = true;						
			}
			if(manage && parentId!=-1 && isUnManaged(""+parentId)){
				stmt.addBatch("delete from AM_UnManagedNodes where resid="+parentId+"");//NO I18N
				stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID="+parentId);
				parentdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+parentId+" and TYPE = 2 and UPTIME = 0");
				if(parentdowntime.next())
				{
					updateAM_MO_DowntimeData(String.valueOf(parentId),parentdowntime.getLong("DOWNTIME"),System.currentTimeMillis());
				}

				EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='"+parentId+"'"); //NO I18N
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(parentdowntime);
		}
	}

	/**
	 * Inverse of manageEUMParentNode without the type gate: the parent is unmanaged when no other
	 * child is managed or the child is the only one, and its downtime row is updated immediately
	 * while the insert waits in the caller's list.
	 */
	public static void unmanageEUMParenNode(String childid, ArrayList unmanageNodes){
		ResultSet rst = null;
		boolean unmanage = false;
		try{
			rst = AMConnectionPool.executeQueryStmt("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+childid+")");
			int parentId=-1;
			Vector childIds = new Vector();
			while(rst.next()){
				parentId = rst.getInt("PARENTID"); //NO I18N
				int cId = rst.getInt("CHILDID");//NO I18N
				childIds.addElement(cId+"");
			}
					
			if(childIds.size() > 1){
				
				int managedCnt=0;
				int unManagedCnt=0;
				
				for(int i=0;i<childIds.size();i++){
					String cid = ""+childIds.get(i);
					if(!cid.equals(childid)){
						if(isUnManaged(""+childIds.get(i))){
							unManagedCnt++;
						}else{
							managedCnt++;
						}
					}					
				}
				if(managedCnt==0){
					unmanage= true;
				}
			}else if(childIds.size() == 1){							
				unmanage = true;						
			}
			if(unmanage && parentId!=-1 && !isUnManaged(""+parentId)){
				unmanageNodes.add("insert into AM_UnManagedNodes values("+parentId+")");
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+parentId+")"); //NO I18N
				updateAM_MO_DowntimeDataOld(parentId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement( rst );
		}
	}

    /**
     * For gated types, queues an AM_UnManagedNodes insert for each child not already in the list
     * and updates its downtime rows at once, before the caller's batch runs.
     */
    public static void unmanageChildNode(String parentid,ArrayList<String> unmanageNodes){
	String unManage = null;
        String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if(conf.getTypeDescription(montypename)!=null){
        	isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        }
        if((conf.getChildType(montypename) != null)
                || isAgentEnabled.equalsIgnoreCase("YES")
                || (montypename!=null && montypename.equalsIgnoreCase("RBM"))){ //NO I18N
            String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in "+Constants.resourceTypes+" and PARENTID="+parentid; //NO I18N
            ResultSet childset =null; 
            
                try{
                    childset = AMConnectionPool.executeQueryStmt(childmonquery);                
                    while(childset.next()){
                        int childid = childset.getInt("CHILDID"); //NO I18N
			unManage = "insert into AM_UnManagedNodes values("+childid+")";
                        if(!unmanageNodes.contains(unManage)){
				unmanageNodes.add("insert into AM_UnManagedNodes values("+childid+")");
                        }
                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+childid+")"); //NO I18N
						updateAM_MO_DowntimeDataOld(childid);
            }
            
        }catch(Exception exc){
            exc.printStackTrace();
        }
        finally
            {
                AMConnectionPool.closeStatement(childset);
            }
          
        }
        
    }
    /**
     * Closes every open maintenance span of a resource at the current time. An unmanaged resource
     * then gets an unmanaged span, or is re-managed when unmanage.monitor.after.maintenance is
     * off. A new down span starts if availability severity is 1.
     */
    public static void checkMaintenanceUpTime(String resid){
        ResultSet select = null;
        String selectQuery = "select AM_MO_DowntimeData.RESID,AM_MO_DowntimeData.DOWNTIME, AM_MO_DowntimeData.UPTIME, AM_MO_DowntimeData.TYPE as moType,AM_ManagedObject.TYPE as resType "+ //NO I18N
	       "from AM_MO_DowntimeData,AM_ManagedObject where AM_MO_DowntimeData.RESID= "+resid+ " "+ //NO I18N
               "and AM_MO_DowntimeData.UPTIME ='0' and AM_ManagedObject.RESOURCEID=AM_MO_DowntimeData.RESID "+ //NO I18N
	       "and AM_MO_DowntimeData.TYPE='3' ";  //NO I18N
        
        try{
            
            select = AMConnectionPool.executeQueryStmt(selectQuery); 
            long curTime  = System.currentTimeMillis();
            while(select.next()){
                String type = select.getString("moType");
                // The query filters on TYPE '3', so every row returned passes this test.
                if(type.equals("3"))
                {
                        String updateQuery = "update AM_MO_DowntimeData set UPTIME="+curTime+" where RESID = "+resid+ " "+  //NO I18N
							"and UPTIME ='0' and TYPE= '3' and DOWNTIME="+select.getString("DOWNTIME"); //NO I18N
                        AMConnectionPool.executeUpdateStmt(updateQuery);
                        EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                        String query = "select * from AM_UnManagedNodes where  resid='"+resid+"'";//NO I18N
			ResultSet r = null;
			try{
			r = AMConnectionPool.executeQueryStmt(query);
			if(r.next()){

				   // With the setting on, the resource stays unmanaged and a type-2 span starts
				   // now; otherwise updateManageMonitors removes it from AM_UnManagedNodes.
				   if(DBUtil.getGlobalConfigValueasBoolean("unmanage.monitor.after.maintenance")){
							updateQuery = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('"+resid+"','"+curTime+"','0','2','-1')";
							try{

									AMConnectionPool.executeUpdateStmt(updateQuery);
									EnterpriseUtil.addUpdateQueryToFile(updateQuery);
								}catch(Exception e){
									e.printStackTrace();
								}
					}else{
					 updateManageMonitors(null,resid);
					 getUnmanaged_nodes();
					}

			}
		}catch(Exception e){
				e.printStackTrace();
		}finally
		{
			if(r!=null)
			{
				AMConnectionPool.closeResultSet(r);
			}
		}
                }
                //insert a type 1 downtime row from curTime when the availability severity is 1
                String resType = select.getString("resType");
                // The availability entity key is the resource id plus the availability attribute
                // id of its type.
                String availid = resid+"_"+AMAttributesCache.getAvailabilityId(resType);
                HashMap availEntitys = FaultUtil.getLatestEvent(availid);
                String availstatusStr = (String)availEntitys.get("SEVERITY");   //NO I18N
                if(availstatusStr.equals("1")){
                        String query = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('"+resid+"','"+curTime+"','0','1','-1')";
                        AMConnectionPool.executeUpdateStmt(query);
                        EnterpriseUtil.addUpdateQueryToFile(query);
                }

            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
                AMConnectionPool.closeStatement(select);
        }

    }
   public static Vector deleteMonitorsForType(String type){
        return deleteMonitorsForType(type, false);
   }

    /**
     * Gets all resource ids of the type, hands them to the admin server deletion handler on a
     * managed server, and deletes them with "000" as parent. The id list is returned even if
     * deletion failed.
     */
    public static Vector deleteMonitorsForType(String type, boolean deletealerts){
        Vector<String> deleteMoList = DBUtil.getResIdsOfGivenResTypes(type);
        if(!deleteMoList.isEmpty()){
                try{
                    if(EnterpriseUtil.isManagedServer())
                   {
                    EnterpriseUtil.handleDeletionInAAM(new ArrayList(deleteMoList));
                   }
                    DataCollectionControllerUtil.deleteMO("000",deleteMoList,deletealerts); //NO I18N
                }catch(Exception e){
                    e.printStackTrace();
                }
        }
        return deleteMoList;
    }

    
    /**
     * Collects RESOURCENAME for server-type monitors, other than URL types, as quoted literals for
     * the name-keyed deletes. Types are matched as case-insensitive substrings of
     * Constants.serverTypes, and on PostgreSQL embedded quotes are doubled.
     */
    private static Vector<String> getResourceNameforResourceIDs(Vector v ){
        ResultSet rs = null;
        Vector<String> v2 = new Vector<String>(); 
        try{
            String moResourceNameQuery = "SELECT RESOURCENAME,TYPE from AM_ManagedObject where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v); //NO I18N
            rs = AMConnectionPool.executeQueryStmt(moResourceNameQuery);
            while(rs.next()){
                String type = rs.getString("TYPE"); //NO I18N
                //Server type monitors require resource name (RESOURCENAME) for deletion 
                if(!type.equals("UrlMonitor") && !type.equals("UrlSeq") && !type.equals("UrlEle") && Constants.serverTypes.toLowerCase().indexOf( type.toLowerCase().trim() ) != -1){
                String resName = rs.getString("RESOURCENAME");  //NO I18N
                if(DBQueryUtil.isPgsql()){
                    resName = resName.replaceAll("'","''"); //NO I18N
                }
                v2.add(new StringBuilder("'").append(resName).append("'").toString()); //NO I18N
            }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return v2;
    }
    
   /**** Map<TableName,"ReferenceColum of resourceId" ****/
    
    private static Map<String,String> getParResDelTablemapForResIdCriteria() {
        Map<String,String> toReturn = new HashMap<String,String>();
        toReturn.put("AM_UnManagedNodes","resid"); //NO I18N
        toReturn.put("AM_MYFIELDS_SYSTEMDATA","RESOURCEID"); //NO I18N
        toReturn.put("AM_MYFIELDS_USERDATA","RESOURCEID"); //NO I18N
        toReturn.put("AM_MYFIELDS_ENTITYDATA","RESOURCEID"); //NO I18N
        toReturn.put("AM_MYFIELDS_LABELDATA","RESOURCEID"); //NO I18N
        toReturn.put("AM_DEPENDENTMONITOR","CHILDID"); //NO I18N
        toReturn.put("AM_CONFIGURATION_INFO","RESOURCEID"); //NO I18N
        return toReturn;
    }
    
    /**** Map<TableName,"ReferenceColum of resourceNames" ****/
    private static Map<String,String> getResDeltableMapForResNameCriteria() {
        
        Map<String,String> toReturn = new HashMap<String,String>();
        toReturn.put("CollectData","RESOURCENAME"); //NO I18N
        toReturn.put("HostDetails","RESOURCENAME"); //NO I18N
        toReturn.put("ManagedObject","NAME"); //NO I18N
        toReturn.put("Node","NAME"); //NO I18N
        toReturn.put("TopoObject","NAME"); //NO I18N
        return toReturn;
    }
    
     /**** Map<TableName,"ReferenceColum of resourceId" ****/
    private static Map<String,String> getResDeltableMapForResIdCriteria(boolean deleteAlerts) {
        
        Map<String,String> toReturn = new HashMap<String,String>();
        toReturn.put("AM_ATTRIBUTETHRESHOLDMAPPER", "ID");  //No I18N
        toReturn.put("AM_ATTRIBUTEACTIONMAPPER", "ID");     //No I18N
        toReturn.put("AM_RCAMAPPER", "PARENTRESOURCEID");   //No I18N
        toReturn.put("AM_RCAMAPPER", "CHILDRESOURCEID");    //No I18N
        toReturn.put("AM_RCARULESMAPPER","RESOURCEID");	    //No I18N
        toReturn.put("AM_ManagedObjectDataCollectionInfo", "RESOURCEID");   //No I18N
        toReturn.put("AM_ManagedObject","RESOURCEID");                      //NO I18N
        toReturn.put("AM_ManagedObjectData","RESID");                       //NO I18N
        toReturn.put("AM_ManagedObjectHistoryData","RESID");                //NO I18N
	    toReturn.put("AM_MinMaxAvgData", "RESID");  //NO I18N
        toReturn.put("AM_MO_DowntimeData","RESID"); //NO I18N
        toReturn.put("AM_PARENTCHILDMAPPER", "PARENTID");                   //NO I18N
        toReturn.put("AM_PARENTCHILDMAPPER", "CHILDID");                    //NO I18N
        toReturn.put("AM_NETWORKINTERFACE","RESID");                        //NO I18N
        toReturn.put("AM_MONITOR_ERRORS","RESOURCEID");                     //NO I18N
        toReturn.put("AM_AssociatedExtDevices","RESID");                     //NO I18N
        toReturn.put("AM_ATTRIBUTEACTIONSTATUS","RESOURCEID");     //No I18N
        toReturn.put("AM_HEALTH_ALERTDATA", "RESID"); //NO I18N
	    toReturn.put("AM_DataCollectionConfig","COMPONENTID"); //NO I18N
	    toReturn.put("AM_HOST_DRIVETYPE","HOSTID"); //NO I18N
	    toReturn.put("AM_HOST_DRIVETYPE","DRIVEID"); //NO I18N
        toReturn.put("AM_RESOURCEPOOL_ARGS","RESOURCEID");  //NO I18N
        toReturn.put("AM_VM_GUESTOSMAPPING","RESID");  //NO I18N
        toReturn.put("AM_AssociatedExternalMonitors","RESID");  //NO I18N
        toReturn.put("AM_HOSTINFO","RESOURCEID");  //NO I18N
        toReturn.put("AM_RESOURCECONFIG","RESOURCEID");  //NO I18N
        //Event log configuration related
        toReturn.put("AM_HOSTEVENTLOGSTATUS","RESOURCEID"); //No I18N
        toReturn.put("AM_EVENTLOGRESOURCESTATUS","RESOURCEID"); //No I18N
        if(EnterpriseUtil.isAdminServer){
            toReturn.put("ExternalDeviceDetails","RID"); 
            toReturn.put("ExternalDeviceInterfaceDetails","RID"); 
            toReturn.put("AM_FLASHVIEW_COORDINATES","PARENTID");
	    toReturn.put("AM_MONITORGROUP_FLASHVIEWCONFIG","HAID");
            toReturn.put("AM_FLASHVIEW_FILTER","HAID");
            toReturn.put("AM_TASKIDRESOURCEIDMAPPER","RESOURCEID");
        }
        return toReturn;
    }
    
    /**
     * One DeleteTable per map entry, all sharing the same comma-separated IN criteria text.
     */
    private static List<DeleteTable> getDeleteTableList (Map<String,String> tableMap,String inCriteria) {
        List<DeleteTable> toReturn = new ArrayList<DeleteTable>();
        for(Map.Entry<String, String> mapEntry : tableMap.entrySet()){
            String tableName = mapEntry.getKey();
            String columnName = mapEntry.getValue();
            DeleteTable deleteTable = new DeleteTable(tableName,columnName,inCriteria);
            toReturn.add(deleteTable);
        }
        return toReturn;
    }
    /**
     * True when the resource's mapped agent has status 3 or -1; no mapping row or an error gives
     * false.
     */
    public static boolean isAgentDisabled(long resid){
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resid+""); //No I18N
            if(rs.next()) {
                long agentid = rs.getLong(1); //No I18N
                if(AgentUtil.getAgentStatus(agentid) == 3 || AgentUtil.getAgentStatus(agentid) == -1){
                    return true;
                }else{
                    return false;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } 
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }
    /**
     * True when the resource exists with a type from Constants.resourceTypesEUM.
     */
    public static boolean getIsEUMId(String resId){
        ResultSet rs = null;
        String eumTypes = Constants.resourceTypesEUM;
        boolean toreturn = false;
        try{
            String qry = "select RESOURCEID from AM_ManagedObject where RESOURCEID="+resId+" and TYPE in "+eumTypes; //No I18N
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next()){
                toreturn = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return toreturn;
    }
    /**
     * Deletes monitors requested by a user, limited to the delegated admin's resources when that
     * mode is on. It validates ids and clears caches, then deletes selected RBM agents and hosted
     * file, directory and script monitors before the monitors and their dependencies. The request
     * must not be null.
     */
    public static boolean deleteMonitor( String[] resourceid, HttpServletRequest request ) throws Exception{
		String selectedsqlresourceid="";
        if(resourceid !=null ){
            List<String> resList = new ArrayList<String>(Arrays.asList(resourceid));
            int userId = DelegatedUserRoleUtil.getLoginUserid(request);
            if (DBUtil.isDelegatedAdminEnabled() && DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(userId))) {
                Vector<String> resources = DelegatedUserRoleUtil.getResIDsForUser(request);
                // retainAll drops ids outside the delegated admin's scope before any cache is
                // touched.
                resList.retainAll(resources);
                resourceid = resList.toArray(new String[0]);
            }
            for (String currResId : resourceid) {
                try {
                    Long.parseLong(currResId);
                }catch(Exception e){
                    e.printStackTrace();
                    // A non-numeric id returns false when it is the last one left, otherwise it is
                    // removed; for ["a", "b"], "a" is removed and "b" then returns false.
                    if(resList.size() ==1 ){
                        return false;
                    }else{
                        resList.remove(currResId); 
                        continue;
                    }
                }
                AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
                AMAttributesCache.clearExchangeRateRawValuesCache(currResId);
                AMAttributesCache.removeFromProcessMaintenanceCache(currResId);
                AMAttributesCache.removeFromProcessUnManagedCache(currResId);
                String monType = DBUtil.getTypeName(Integer.valueOf(currResId));
                if ("WebSphere-server".equalsIgnoreCase(monType)){ //NO I18N
                    removeWASConnectionCache(Integer.parseInt(currResId));
                }
                // SNMP monitors have their USM entry cleared using the host and port from
                // InetService.
                if ("SNMP".equalsIgnoreCase(monType)) {
                    ResultSet rs = null;
                    try {
                        String host = null;
                        String port = null;
                        String query = "select TARGETADDRESS, PORTNO  from InetService,  AM_ManagedObject where AM_ManagedObject.RESOURCENAME = InetService.NAME and AM_ManagedObject.RESOURCEID="+Integer.parseInt(currResId);
                        rs = AMConnectionPool.executeQueryStmt(query);
                        if (rs.next()) {
                            host = rs.getString(1);  //NO I18N
                            port = rs.getString(2);  //NO I18N
                        }
                        if (host != null && port != null) {
                            new DiagnosticsUtil();
                            DiagnosticsUtil.clearUSMEntry(host, Integer.parseInt(port));
                        }
                    } catch (Exception ex) {
                        AMLog.debug("Exception wjile clearing usm entries");
                        ex.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }    
            }
            // The array is rebuilt from the filtered list so later steps skip removed ids.
            resourceid = resList.toArray(new String[0]);
        }
        //delete the selected RBM agents
		  String[] rbmAgents=request.getParameterValues("selectagent");
            Properties p = new Properties();     
            String group = request.getParameter("group");
			if(rbmAgents!=null && rbmAgents.length>0){
				for(int i=0;i<rbmAgents.length;i++){
                                        try {
                                            Long.parseLong(rbmAgents[i]);
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                            if(rbmAgents.length==1) {
                                                return false;
                                            } else {
                                                continue;
                                            }
                                        }
					AgentUtil.deleteAgent(""+rbmAgents[i]);
				}
			}
        try{
            try{
                if(resourceid!=null && !Constants.sqlManager) 
		{
			// Outside SQL Manager mode the id array is replaced by what ApmInsightMOManager
			// returns.
			resourceid = (String[])ApmInsightMOManager.updateApmInsightMOState(resourceid,ResponseCode.DELETE_AGENT );
		}
            }catch(Exception exc1){
                exc1.printStackTrace();
                AMLog.debug("DataCollectionController : deleteMO : ERROR Thrown when updateApmInsightMOState CALLED :"+exc1.getMessage());
            }
			String fdresourceid [] = new String [0]; 
			ResultSet rs1 = null ;
			StringBuilder hostid = new StringBuilder();
			if (resourceid != null ){
				for (int i=0; i < resourceid.length;i++){
					hostid.append(resourceid[i]).append(",");
				}
			}
			// The host list "12,15," is trimmed to "12,15" for the child lookup; an empty list
			// skips it.
			if(hostid.length() > 1){
                            //select File/Directory monitors
                            ArrayList fdresids = new ArrayList();
                            String qry = "select pcm.CHILDID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo,AM_SCRIPTHOST_MAPPER smap  "+ //NO I18N
                                            "where pcm.PARENTID in("+hostid.substring(0, hostid.length()-1)+")"+ //NO I18N 
                                            " and pcm.CHILDID=smap.SCRIPTID and smap.SCRIPTID=mo.RESOURCEID "+ //NO I18N 
                                            "and (mo.TYPE='file' OR mo.TYPE='directory' OR mo.TYPE='Script Monitor')"; //NO I18N 
                            try{
                                rs1 = AMConnectionPool.executeQueryStmt(qry);
                                while(rs1.next()){
                                    fdresids.add(rs1.getString(1));
                                }
                            }catch (Exception e){
                                     e.printStackTrace();
                            }finally{
                                    AMConnectionPool.closeStatement(rs1);
                            }
                            if(fdresids.size() > 0){
                                fdresourceid = (String[])fdresids.toArray(new String[0]);
                            }
                            if((fdresourceid.length > 0)){
                                    DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"File System Monitor");//NO I18N 
                                    DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"Script Monitor");//NO I18N
                            }
               }
               // Without a group parameter the type parameter names the kind passed to
               // deleteMonitor; with one, the group value is passed instead.
               if(group==null && resourceid != null && resourceid.length > 0){
                DataCollectionDBUtil.deleteMonitor(resourceid,p, request.getParameter( "type") );//NO I18N
               }else if(resourceid != null && resourceid.length > 0) {
                DataCollectionDBUtil.deleteMonitor(resourceid,p,group);//NO I18N
               }
	       // Only the first id's VMware event rows are removed.
	       if("VMWare ESX/ESXi".equalsIgnoreCase(request.getParameter( "type") )){
		       deleteEntriesOfLatestEvents(Long.valueOf(resourceid[0]));
	       }
               // Delete the dependency entries of the deleted monitors
               if(resourceid != null) {
                int resourceLength = resourceid.length;
                if (resourceid != null && resourceLength > 0) {
                    JSONArray jsArr = new JSONArray();
                    for (int i = 0; i < resourceLength; i++) {
                        jsArr.put(resourceid[i]);
          }
                    DBUtil.deleteMonitorsAssociatedToAdminMGForDependency(jsArr);
                }
               }
               StartUtil.printStr("Finished the deletion.....");
            }catch(Throwable e){
                e.printStackTrace();
            }
            return true;
    }

    /**
     * Removes the resource's rows from both VMware event tables with two prepared statements, each
     * closed in finally.
     */
    public static void deleteEntriesOfLatestEvents(long resourceId) {
	    PreparedStatement ps1 = null, ps2 = null;
	    try{
		    ps1 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_VMWARE_EVENTS WHERE RESOURCEID= ? ");
		    ps2 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_CONFIGURED_EVENTS WHERE RESOURCEID= ? ");
		    ps1.setLong(1, resourceId);
		    ps2.setLong(1, resourceId);
            ps1.executeUpdate();
            ps2.executeUpdate();
	    }
	    catch (Exception e){
		    AMLog.debug("Error while deleting Latest Event entries for resourceId ==> "+resourceId);
		    e.printStackTrace();
	    }
	    finally{
		    AMConnectionPool.closePreparedStatement(ps1);
		    AMConnectionPool.closePreparedStatement(ps2);
	    }
    }
    
    /**
     * Looks up WASDataCollector by name and invokes its static removeWASConnectionCache; the four
     * listed reflection failures are only logged.
     */
    public static void removeWASConnectionCache(int resourceid){
        try{
            Class	 cls = Class.forName("com.me.apm.server.websphere.datacollection.WASDataCollector"); //NO I18N
            Class []	argTypes = new Class [] {int.class};
            Method removeWASConnectionCache = cls.getDeclaredMethod( "removeWASConnectionCache", argTypes);
            Object [] mainArgs = new Object [] {resourceid};
            removeWASConnectionCache.invoke( null , mainArgs);
           }catch(ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex){
                AMLog.debug("Error while invoking WASDataCollector.removeWASConnectionCache()");
           }
    }
}
