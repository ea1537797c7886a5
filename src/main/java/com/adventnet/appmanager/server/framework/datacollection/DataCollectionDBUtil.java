/*
 * Records data-collection runs, reads the latest collected values for monitors and groups, and
 * removes monitors along with every table row that refers to them, all through the shared
 * connection pool. deleteMonitor is the central path: it hands ids beyond the enterprise range to
 * their managed servers, resolves each remaining id's concrete type, loads a per-type AMDCInf
 * deletion class by reflection, recurses into child monitors, and then clears mapping, error and
 * side tables in bulk from a comma-joined id list. generateLatestCollectionTimesTable and
 * deleteLatestCollectionTimesTable must be called as a pair around a join, because each call's
 * snapshot rows are tagged with that call's key. The remaining helpers compute counter rates,
 * generate API keys, create or link parent group resources from replica-set maps, read a remote
 * JVM's java.home over JMX, and look up cluster names in per-type argument tables.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.extprod.IT360IntegUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPAssetManagementHandler;
import com.adventnet.appmanager.server.framework.websiteDefacement.WebpageDefacementUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.me.apm.cmdb.APMHelpDeskUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.http.HttpServletRequest;

/**
 * Most members are static, but calculateRate, calculateRateInLong, calculateDiff,
 * getPropertiesList, getRows and getWMIInput are instance methods, so callers of those must create
 * an instance.
 */
public final class DataCollectionDBUtil
{

    /**
     * Pool instance fetched once when the class loads and shared by the static query helpers;
     * other methods call the static AMConnectionPool methods directly.
     */
    private static AMConnectionPool cp =AMConnectionPool.getInstance();

   
    /**
     * Appends one run record and returns true, or logs the failure and returns false; the
     * statement is closed in the finally block on both paths. The five placeholders are bound by
     * position, so their order must match the table's column order after ID.
     */
    public static boolean insertDataCollectionInfo(int resourceID,long startTime, long endTime, int sucessState,String message)
    {
            // The ID is computed while the query text is built, outside the try, so an exception
            // from getIncrementedID propagates to the caller instead of producing a false return.
            String insertQ = "insert into AM_ManagedObjectDataCollectionInfo Values(" + DBQueryUtil.getIncrementedID("ID","AM_ManagedObjectDataCollectionInfo")
            
                    + ",?,?,?,?,?)";

        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(insertQ);
            ps.setInt(1, resourceID);
            ps.setLong(2, startTime);
            ps.setLong(3, endTime);
            ps.setInt(4, sucessState);
            ps.setString(5, message);
            ps.executeUpdate();
        }
        catch (Exception e)
        {

            AMLog.fatal("Datacollection : Error occured trying to execute sql query " + insertQ,e);
            return false;
        }
        finally
        {
            closePrepared(ps);
        }
        return true;

    }
    /**
     * Snapshots each resource's latest COLLECTIONTIME into AM_TEMP_LATESTDATACOLLECTIONTIMES under
     * a key built from the thread name, the thread hash and the current millis, then returns that
     * key. The caller owns the snapshot and must pass the key to deleteLatestCollectionTimesTable
     * when it is finished, preferably from a finally block.
     */
    public static String generateLatestCollectionTimesTable() throws Exception
    {
        String uniqueKeyToBeTruncated = Thread.currentThread().getName() + "#" + Thread.currentThread().hashCode()  + "#" + System.currentTimeMillis();
        int lastIndex = uniqueKeyToBeTruncated.length();
        String uniqueKey = null;
        // Only the last 50 characters are kept, so the millis suffix, which varies between calls,
        // survives the cut. For example, a 62-character key is cut to substring(12, 62), dropping
        // the start of the thread name.
        if (lastIndex > 50)
        {
           uniqueKey = uniqueKeyToBeTruncated.substring(lastIndex - 50, lastIndex); 
        }
        else
        {
            uniqueKey = uniqueKeyToBeTruncated;
        }
        System.out.println("uniquekey======"+uniqueKey);
        // Each inserted row holds the key, a RESID and that resource's maximum COLLECTIONTIME, one
        // row per RESID because of the GROUP BY.
        String dumpEventsQuery = "insert into AM_TEMP_LATESTDATACOLLECTIONTIMES select '" + uniqueKey + "', RESID , max(COLLECTIONTIME) " +" from AM_ManagedObjectData group by RESID";
        long startTime = System.currentTimeMillis();
        try
        {
            DataCollectionDBUtil.cp.executeUpdateStmt(dumpEventsQuery);
        }
        catch(Exception e)
        {
            AMLog.fatal("MAPS :  Error occured trying to execute sql query " + dumpEventsQuery, e);
            // The error is rethrown after logging, so a caller never receives a key when the
            // snapshot insert failed.
            throw e;
        }
        AMLog.debug("MAPS :  Time taken to dump generateLatestCollectionTimesTable ... " + (System.currentTimeMillis() - startTime));
        return uniqueKey;
    }

    /**
     * Removes only the rows tagged with this key, so snapshots taken by other threads at the same
     * moment are left in place.
     */
    public static void deleteLatestCollectionTimesTable(String uniqueKey) throws Exception
    {
        String deleteDumpedEvents = "delete from AM_TEMP_LATESTDATACOLLECTIONTIMES where ID='" + uniqueKey + "'";
        long startTime = System.currentTimeMillis();
        DataCollectionDBUtil.cp.executeUpdateStmt(deleteDumpedEvents);
        AMLog.debug("MAPS :  Time taken to delete in deleteLatestCollectionTimesTable ... " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Thin delegate to DBUtil, kept so that data-collection code reads global settings through
     * this class.
     */
    public static String getGlobalConfigValue(String key) throws Exception
    {
        return DBUtil.getGlobalConfigValue(key);
    }

    /**
     * Thin delegate to DBUtil for writing a global setting.
     */
    public static void updateGlobalConfigValue(String key, String value) throws Exception
    {
    	DBUtil.updateGlobalConfigValue(key, value);
    }

    /**
     * Returns child resource id mapped to response time for every direct child of the group haid,
     * using only each child's newest data row. It does this by joining the children with the
     * snapshot of latest collection times, so a child with no data rows does not appear in the
     * map.
     */
    public static Map getMonitorsInfoForBA(String haid) throws Exception
    {
        Map retMap = new HashMap();
    	long startTime = System.currentTimeMillis();
        // First Dump for the latest times.
        String uniqueKey = generateLatestCollectionTimesTable(); 
        try
        {
            // The snapshot join keeps only the AM_ManagedObjectData row whose COLLECTIONTIME
            // equals the child's maximum. If two rows share that time, both match and the later
            // put wins.
            String sql = "select AM_ManagedObjectData.RESID RESOURCEID,"+
                         " AM_ManagedObjectData.AVAILABILITY AVAILABILITY , "+
                         " AM_ManagedObjectData.HEALTH HEALTH,"+
                         " AM_ManagedObjectData.COLLECTIONTIME COLLECTIONTIME, "+
                         " AM_ManagedObjectData.RESPONSETIME RESPONSETIME "+
                         " from AM_PARENTCHILDMAPPER, AM_ManagedObjectData, AM_TEMP_LATESTDATACOLLECTIONTIMES where "+
                         " AM_PARENTCHILDMAPPER.PARENTID ="+haid+
                         " AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObjectData.RESID AND "+
                         " AM_TEMP_LATESTDATACOLLECTIONTIMES.ID ='"+uniqueKey+"' AND "+
                         " AM_ManagedObjectData.RESID = AM_TEMP_LATESTDATACOLLECTIONTIMES.RESOURCEID "+
                         " AND AM_TEMP_LATESTDATACOLLECTIONTIMES.COLLECTIONTIME = AM_ManagedObjectData.COLLECTIONTIME";
            ResultSet rs = DataCollectionDBUtil.cp.executeQueryStmt(sql);
            
            while(rs.next())
            {
              // Although availability, health and collection time are selected, only RESPONSETIME
              // is kept, keyed by the resource id as a string.
              retMap.put(rs.getString("RESOURCEID"),rs.getString("RESPONSETIME"));
            }
            rs.close();
            
        }
        finally
        {
            // Dumped Latest times need to be removed.
            deleteLatestCollectionTimesTable(uniqueKey);   
        }
        return retMap; 
    }

    /**
     * Works in two steps: it finds the newest tuning COLLECTIONTIME for resid, then joins the
     * performance, tuning and configuration tables at exactly that time. With no tuning rows,
     * max() yields SQL NULL, the time comparison matches nothing, and an empty map is returned.
     */
    public static Map getAMMySQLDetails(String resid) throws Exception
    {
        String maxtime ="";
        String maxtimequery="select max(COLLECTIONTIME) COLLECTIONTIME from AM_MYSQLSERVERTUNING where RESOURCEID="+resid;
        AMConnectionPool connectionPool= AMConnectionPool.getInstance();
        ResultSet rs = DataCollectionDBUtil.cp.executeQueryStmt(maxtimequery);
        if(rs.next())
        {
        maxtime=rs.getString("COLLECTIONTIME");
        }
        rs.close();
    	String selectQ = "Select CONFVALUE ,OPENCONNECTIONS , " + 
        " ABORTEDCONNECTIONS , "+
        " ABORTEDCLIENTS , "+
        " THREADSUSED , "+
        " THREADSINCACHE , CONNECTIONTIME,REQUESTRATE,BYTESRECEIVEDRATE,BYTESSENDRATE " +
        " from AM_MYSQLPERFORMANCE  , AM_MYSQLSERVERTUNING, AM_MYSQL_CONFIGURATION_INFO  where "+
        "AM_MYSQLPERFORMANCE.RESOURCEID = "+resid+" AND AM_MYSQLPERFORMANCE.COLLECTIONTIME="+maxtime+" AND  AM_MYSQLPERFORMANCE.RESOURCEID = "+
        "AM_MYSQLSERVERTUNING.RESOURCEID AND AM_MYSQLPERFORMANCE.RESOURCEID = AM_MYSQL_CONFIGURATION_INFO.RESOURCEID  AND ATTRIBUTEID=5264 and LATEST=1 AND AM_MYSQLSERVERTUNING.COLLECTIONTIME="+maxtime;
        rs = DataCollectionDBUtil.cp.executeQueryStmt(selectQ);
        Map retMap = new HashMap();
        // Only the first joined row is read; its CONFVALUE is exposed under the key
        // THREADCACHESIZE, and the other columns keep their own names as keys.
        if(rs.next())
        {
            retMap.put("THREADCACHESIZE",rs.getString("CONFVALUE"));
            retMap.put("OPENCONNECTIONS",rs.getString("OPENCONNECTIONS"));
            retMap.put("ABORTEDCONNECTIONS",rs.getString("ABORTEDCONNECTIONS"));
            retMap.put("ABORTEDCLIENTS",rs.getString("ABORTEDCLIENTS"));
            retMap.put("THREADSUSED",rs.getString("THREADSUSED"));
            retMap.put("THREADSINCACHE",rs.getString("THREADSINCACHE"));
            retMap.put("CONNECTIONTIME",rs.getString("CONNECTIONTIME"));
            retMap.put("REQUESTRATE",rs.getString("REQUESTRATE"));
            retMap.put("BYTESRECEIVEDRATE",rs.getString("BYTESRECEIVEDRATE"));
            retMap.put("BYTESSENDRATE",rs.getString("BYTESSENDRATE"));
        }
        rs.close();
        return retMap;
    }
    

    /**
     * Without a request, no customer-site filtering is applied.
     */
    public static Map getMonitorGroupsInfo() throws Exception
    {
        return getMonitorGroupsInfo(null);
    }

    /**
     * Builds a map from group resource id to a row with RESOURCEID, TOTALCHILDCOUNT and
     * CHILDRENINERROR. A first query lists every HAI group with its child count and the
     * placeholder "None"; a second query overwrites that placeholder with a count of children
     * raising alerts. The same site and EUM filters are appended to both queries so that their
     * sets of groups line up.
     */
    public static Map getMonitorGroupsInfo(HttpServletRequest request) throws Exception
    {
        Map retMap = new HashMap();
        // Children listed by Constants.getEUMChildString are left out of the counts, except when
        // Constants.isIt360 is set, where the condition is emptied.
        String eumChildListCond = " AND CHILDID NOT IN ("+Constants.getEUMChildString()+")";
        if(Constants.isIt360) eumChildListCond = "";
        String siteFilterCondn = "";
        // The site filter applies only when a request is present and
        // EnterpriseUtil.isIt360MSPEdition() is true; it restricts RESOURCEID to the group ids
        // that the request may see.
        if(request !=null && EnterpriseUtil.isIt360MSPEdition()){
        	Vector resourceids = EnterpriseUtil.filterCustSpecificHAIds(request);
        	siteFilterCondn = " AND "+ EnterpriseUtil.getCondition("RESOURCEID", resourceids);
        }
        String qry = "select RESOURCEID, "+
                        " count(CHILDID) TOTALCHILDCOUNT "+
                        " from AM_PARENTCHILDMAPPER " +
                        " RIGHT outer join AM_ManagedObject " +
                        " on AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "+
                        " where AM_ManagedObject.TYPE = 'HAI' "+siteFilterCondn+
                        eumChildListCond+
                        " GROUP BY AM_ManagedObject.RESOURCEID";
        ResultSet rs = DataCollectionDBUtil.cp.executeQueryStmt(qry);
        Map row = null;
        String tmpRESID = ""; 
        while(rs.next())
        {
            row = new HashMap();
            tmpRESID = rs.getString("RESOURCEID");
            row.put("RESOURCEID",tmpRESID);
            row.put("TOTALCHILDCOUNT", rs.getString("TOTALCHILDCOUNT"));
            row.put("CHILDRENINERROR","None");
            retMap.put(tmpRESID,row);
        }
        rs.close();
        // Rows are grouped by parent and severity with severity descending, so a group with
        // several severities produces several rows and the last one written, the lowest severity
        // value, wins. For example, rows (severity 4, count 2) then (severity 1, count 3) leave
        // CHILDRENINERROR as "3".
        qry = "select PARENTID PARENTID, count(CHILDID) CHILDRENINERROR "+
                        "from AM_ManagedObject, AM_PARENTCHILDMAPPER, Alert " +
                        "where AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE= 'HAI' AND "+
                        " Alert.SOURCE =  AM_PARENTCHILDMAPPER.CHILDID AND  Alert.GROUPNAME = 'AppManager' AND SEVERITY != 5 "+siteFilterCondn+eumChildListCond+
                        " GROUP BY PARENTID, SEVERITY " +
                        " order by PARENTID,SEVERITY desc ";
        rs = DataCollectionDBUtil.cp.executeQueryStmt(qry);
        while(rs.next())
        {
            tmpRESID = rs.getString("PARENTID");
            // The lookup expects every PARENTID here to be a HAI group already added by the first
            // query, since both queries filter on TYPE 'HAI' with the same conditions.
            row = (Map)retMap.get(tmpRESID);
            row.put("CHILDRENINERROR",rs.getString("CHILDRENINERROR"));
        }
        rs.close();
        return retMap;
    }

    /**
     * Returns one Properties per resource of templatetype that has a config row, holding username,
     * password and instance only where those columns are non-null. Any failure returns null rather
     * than an empty list, so callers must tell the two apart.
     */
    public static ArrayList getAMResourceConfigDetails(Properties props,int resourceid,String templatetype)
    {
        String query="select * from AM_RESOURCECONFIG , AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
        ArrayList toreturn=new ArrayList();
        AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, templatetype);
            ResultSet rs = ps.executeQuery();
            while(rs.next())
            {
                Properties p=new Properties();
                if(rs.getString("USERNAME")!=null){
                p.setProperty("username",rs.getString("USERNAME"));
                }
                if(rs.getString("PASSWORD")!=null){
                p.setProperty("password",rs.getString("PASSWORD"));
                }
                if(rs.getString("DATABASENAME")!=null){
                p.setProperty("instance",rs.getString("DATABASENAME"));
                }
                toreturn.add(p);
            }
            rs.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            closePrepared(ps);
        }
        return toreturn;
    }
    
     /**
      * True when at least one managed object has exactly this name. A query failure is printed and
      * reported as false, the same as not found.
      */
     public static boolean isMOExists(String resourceName)
     {
         String query="SELECT RESOURCENAME FROM AM_ManagedObject where RESOURCENAME=?";
         ArrayList toreturn=new ArrayList();
         AMConnectionPool.getInstance();
         boolean exists=false;
         PreparedStatement ps = null;
         try
         {
              ps = AMConnectionPool.getPreparedStatement(query);
              ps.setString(1, resourceName);
              ResultSet rs = ps.executeQuery();
              exists = rs.next();
              rs.close();
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
         finally
         {
             closePrepared(ps);
         }
         return exists;
     }

    /**
     * Method to check if the type of the given monitor is based on
     * Script Monitor.
     * @param id - Resource ID of the monitor
     * @return boolean - Denotes whether custom monitor
     */
    private static boolean isCustomMonitor(String id)
    {
        AMConnectionPool.getInstance();
        boolean customMon = false;
        try
        {
            // True when the monitor's TYPE matches a registered type whose BASETYPE is 'Script
            // Monitor'. Any failure is printed and treated as not a script monitor.
            String qry = "SELECT TYPEID FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid="+
                            id+" and TYPE=TYPENAME AND BASETYPE='Script Monitor'";
            ResultSet rs = cp.executeQueryStmt(qry);
            if(rs.next())
            {
                customMon = true;
            }
            rs.close();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        return customMon;
    }
    
    
    
    /**
     * Deletes each monitor in resourceid, then removes its rows from the shared tables. typegroup
     * may be a category such as APP, DBS, SYS, SER, URL, CAM or All, which triggers a lookup of
     * each id's real subgroup, or it may be a concrete type that is used as given. p is filled
     * with RESOURCETYPE and RESOURCENAME and handed to the deletion class; it is shared across
     * ids, so each lookup overwrites the previous id's values. Failures are printed or logged per
     * step, and deletion moves on.
     */
    public static void deleteMonitor(String resourceid[],Properties p,String typegroup)
    {
    	AMLog.debug("DataCollectionDBUtil : deleteMonitor called for "+Arrays.asList(resourceid)+", typegroup : "+typegroup );
    	// On the admin server, ids above EnterpriseUtil.RANGE belong to managed servers. Each one
    	// is queued as a sync task to server id / RANGE and dropped from the local list; for
    	// example, with RANGE = R, id 3R+5 goes to server 3.
    	if ( EnterpriseUtil.isAdminServer() ) 
    	{   
    	    ArrayList<String> resids = new ArrayList(Arrays.asList(resourceid));
    	    for ( int i = 0; i < resids.size(); i++ ) {
    	        if(Integer.parseInt(resids.get(i)) > EnterpriseUtil.RANGE){
    	            MASSyncUtil.addTasktoSync("{\"resourceid\":\"" + resids.get(i) + "\"}", "/AppManager/xml/DeleteMonitor", String.valueOf(Integer.parseInt(resids.get(i))/EnterpriseUtil.RANGE), "POST", 9, 1);
    	            // After a removal, the next element shifts down into index i, so i is
    	            // decremented to avoid skipping it.
    	            resids.remove(i);
    	            i--;
    	        }
    	    }
    	    resourceid = resids.toArray(new String[0]);
    	}
        try{
            // Configuration items are removed for the locally handled ids first; a failure is only
            // printed and does not stop the deletion.
            APMHelpDeskUtil.deleteCIs(Arrays.asList(resourceid));
        }catch(Exception e){
            e.printStackTrace();
        }
        	
        StringBuffer resourceids = new StringBuffer( "" );
        // External device names are resolved once for the whole array and are used after the loop
        // to delete external device rows by name.
        boolean isExtDevIdsSelected = ExtProdUtil.isExtDevIdsSelected(resourceid);
        AMLog.debug("isExtDevIdsSelected"+isExtDevIdsSelected);
        String [] extDevNames = null;
        HashMap toNotifier = null;
        // The business view cache is cleared once per call, not once per id.
        DBUtil.deleteBussinessViewCache();
        if(isExtDevIdsSelected){
        	extDevNames = ExtProdUtil.getSelectedExtDevNames(resourceid);
        }
        if (EnterpriseUtil.isManagedServer()) {
            EnterpriseUtil.handleDeletionInAAM(resourceid);
        }
        for ( int i = 0 ; i < resourceid.length ; i++ )
        {
            // type restarts from typegroup for each id, so a subgroup resolved for one id does not
            // carry over to the next.
            String type = typegroup;
            String id = resourceid[i];
            String deleteclass = null;
            String baseType = "";
            // The base-type check lets types derived from Script Monitor reach the script deletion
            // branch even when their own type name is not listed there.
            if(isCustomMonitor(id))
            {
                baseType = "Script Monitor";
            }
            
            AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(id, "CAM");
            // A notifier event is built for each id only when this is not a managed server;
            // otherwise toNotifier stays null and no event is sent. In the MSP edition, customer
            // and site names are added when the lookup returns them.
            if(!EnterpriseUtil.isManagedServer){
            	
				toNotifier = new HashMap();
				toNotifier.put("AMMObjectName", ExtProdUtil.getResName(id));
				toNotifier.put("EventType", "Deleted");
				
				if(EnterpriseUtil.isIt360MSPEdition){
					Properties accSiteInfo = IT360IntegUtil.getCustomerSiteInfo(Integer.parseInt(id));
					if(accSiteInfo != null){
						toNotifier.put("AMMObjectCustomerName", accSiteInfo.getProperty("CUSTOMERNAME"));
						toNotifier.put("AMMObjectSiteName", accSiteInfo.getProperty("SITENAME"));
					}
			    }
            }
            
            try{
                    FaultUtil.deleteMBeanOperationActionForResourceID(id);
            }catch(Exception e){
                System.out.println("FAULT : Unable to delete MBean Operation actions for " +id);
            }
            // Ids are joined as they are visited, with a comma after every id but the last, such
            // as "12,15,20"; the bulk deletes after the loop use this text. An id is appended
            // before the existence check, so even an id that is skipped below stays in the list.
            resourceids.append( id );
            if ( i != resourceid.length-1 )
            {
                resourceids.append( "," );
            }
            String query = "select AM_ManagedResourceType.SUBGROUP,AM_ManagedObject.RESOURCENAME from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.RESOURCEID=?";
            // Only category groups trigger the subgroup lookup; a concrete type skips it.
            if (type.equals("APP") || type.equals("DBS") || type.equals("SYS")  || type.equals("SER") || type.equals("URL") || type.equals("CAM") || type.equals("All"))
            {

                ResultSet set = null;
                PreparedStatement ps = null;
                try
                {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, id);
                    set = ps.executeQuery();
                    if(set.next()){
                        // When the type row is found, type becomes the SUBGROUP value, which
                        // selects the deletion class below.
                        type = set.getString("SUBGROUP");
                        p.put("RESOURCETYPE", type);
                        p.put("RESOURCENAME", set.getString("RESOURCENAME"));
                    } else {
                        // With no type row, the code checks whether the resource exists at all. If
                        // it is gone, continue skips the rest of this id, though the enclosing
                        // finally blocks still close both statements. If it exists, the category
                        // value stays in type and normally falls through to the generic deleteMO
                        // branch.
                        String query1 = "select RESOURCEID from AM_ManagedObject where RESOURCEID=?";
                        ResultSet res = null;
                        PreparedStatement ps1 = null;
                        try{
                            
                            ps1 = AMConnectionPool.getPreparedStatement(query1);
                            ps1.setString(1, id);
                            res = ps1.executeQuery();
                            if(!res.next()){
                                // the monitor no longer exists, nothing more to delete for it
                                continue;
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        } 
                        finally
                        {
                            try{
                                if(res != null){
                                    res.close();
                                }
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            closePrepared(ps1);

                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if(set != null)
                        {
                            cp.closeResultSet(set);
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    closePrepared(ps);
                }
            }
            
            // This combined label is shortened so that it matches the host-OS branch below.
            if (type.equals("FreeBSD / OpenBSD"))
            {
                type = "FreeBSD";
            }
             // WUE monitors also have their remote counterpart handled through deleteS247Monitors
             // for this single id.
             if (type.equals("WUE") && resourceids.length() > 0) {
                deleteS247Monitors(id);
            }
            // Host operating-system types share one deletion class; any type containing "novell",
            // in any case, matches as well.
            if ( type.equals( "Windows" ) || type.equals("Unknown" ) || type.equals("Linux") || type.equals("Sun Solaris") || type.equals("AIX") || type.equals("HP-UX") || type.equals("FreeBSD") || type.equals("HP-UX / Tru64") || type.equals("Mac OS") || type.toLowerCase().indexOf("novell") != -1 )
            {
                deleteclass = "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
            }
            else if ( type.equals("WEBLOGIC-server") || type.equals("WEBLOGIC-Integration") )
            {
                deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";
            }
            else if ( type.equals("Script Monitor") || type.equals("QENGINE") || type.equals("Generic WMI") || type.equals("File System Monitor") || type.equals("file") || type.equals("directory") || type.equals("Ping Monitor") || baseType.equals("Script Monitor"))
            {
                // Script-family monitors may own child monitors. Children are looked up when the
                // type's configuration names a child type or marks the type agent-enabled; an
                // agent-enabled type uses its own type as the child type. Children are deleted
                // recursively before the parent's own deletion class runs, and each recursive call
                // also performs its own bulk table cleanup.
                deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection";
                ResultSet childmonitorset = null;
                try{
                    ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
                    String isAgentEnabled = "NO";
                    if(conf.getTypeDescription(type) != null) {
                        isAgentEnabled = conf.getTypeDescription( type).getProperty("IS-AGENT-ENABLED");
                    }
                    if((conf.getChildType(type) != null) || isAgentEnabled.equalsIgnoreCase("YES")){
                        String childType=conf.getChildType(type);
                        if(isAgentEnabled.equalsIgnoreCase("YES")){
                            childType=type;
                        }
                        // Children come from AM_PARENTCHILDMAPPER, limited to the types in
                        // Constants.resourceTypes; the parent id is appended into the SQL text.
                        String childvmquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and  TYPE in "+ Constants.resourceTypes +"  and PARENTID=" + id;
                        childmonitorset = cp.executeQueryStmt(childvmquery);
                        ArrayList<String> childlist = new ArrayList<String>();
                        while ( childmonitorset.next() )
                        {
                            String childresourceid = childmonitorset.getString("CHILDID");
                            childlist.add(childresourceid);
                        }
                        if(!childlist.isEmpty()){
                        String[] resourceidarray =childlist.toArray(new String[childlist.size()]);
                        // A fresh Properties is passed so that children's type and name do not
                        // overwrite this call's p.
                        deleteMonitor(resourceidarray,new Properties(),childType);
                        }
                    }
                }
                catch(Exception exc){
                    System.err.println("Unable to delete child monitors for "+id+" of type "+type);
                    exc.printStackTrace();
                }
                finally {
                    cp.closeStatement(childmonitorset);
                }
            }
            else if ( type.equals("WEB-server") || type.equals("MAIL-server") )
            {
                deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebAndMailDataCollection";
            }
            else if ( type.equals("Apache-server") )
            {
                deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection";
            }
            else if ( type.equals("Tomcat-server") )
            {
                deleteclass = "com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection";
            }
            else if ( type.equals("IIS-server") )
            {
                deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleIISDataCollection";
            }
            else if ( type.equals("PHP") )
            {
                deleteclass = "com.adventnet.appmanager.server.framework.datacollection.SchedulePhpDataCollection";
            }
            else if ( type.equals("DB2-server") )
            {
                deleteclass = "com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection";
            }
            else if ( type.equals("MSSQL-DB-server")) 
            {
                deleteclass = "com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection"; 
            }
            else if ( type.equals("SYBASE-DB-server"))
            {
                deleteclass = "com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection";
            }
            else if(type.equals("MYSQL-DB-server"))
            {
               deleteclass = "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection";
            }
            else if ( type.trim().equals("ORACLE-APP-server") )
            {
                deleteclass = "com.adventnet.appmanager.server.oracleas.datacollection.ScheduleOracleASDataCollection";
            }
            else if ( type.equals("SNMP") || type.equals("RMI") || type.equals("Custom-Application") || type.equals("JMX1.2-MX4J-RMI"))
            {
                deleteclass = "com.adventnet.appmanager.cam.CAMDataCollectionController";
            }
            else if ( type.equals("UrlMonitor") || type.equals("UrlSeq") || type.equals("UrlEle"))
            {
                deleteclass = "com.adventnet.appmanager.server.urlmonitor.UrlDataCollectionController";
            }
            else if( type.equals("RBM") || type.equals("RBMURL") )
            {
                deleteclass = "com.adventnet.appmanager.server.rbmmonitor.RBMDataCollectionController";
            }
             else if ( type.equals("Port-Test"))
            {
                 deleteclass = "com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";
             }
              else if ( type.trim().equals("TELNET"))
            {
                 deleteclass = "com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";
             }else if ( type.trim().equals("Exchange-server"))
             {
                 deleteclass = "com.adventnet.appmanager.server.exchange.datacollection.ScheduleExchangeDataCollection";
             }
             else if ( type.trim().equals(".Net"))
            {
                 deleteclass = "com.adventnet.appmanager.server.dotnet.datacollection.ScheduleDotNetDataCollection";
            }
            else if ( type.trim().equals("WTA"))
            {
                 deleteclass = "com.adventnet.appmanager.server.wta.datacollection.ScheduleWTADataCollection";
            }
            else if ( type.trim().equals("Web Service"))
            {
                deleteclass = "com.adventnet.appmanager.server.wsm.datacollection.DeleteWSMMonitor";
            }
            else if ( type.trim().equals("JDK1.5"))
            {
            	 deleteclass = "com.adventnet.appmanager.server.jdk15.datacollection.ScheduleJDK15DataCollection";
            }
            else if ( type.trim().equals("SAP") || type.trim().equals("SAP-CCMS"))
            {
            	deleteclass = "com.adventnet.appmanager.server.sap.datacollection.ScheduleSAPDataCollection";
            }
            else if ( type.trim().equals("AS400/iSeries"))
            {
            	 deleteclass = "com.adventnet.appmanager.server.as400.datacollection.ScheduleAS400DataCollection";
            }
            else
            {
                // Types with no dedicated class go straight to
                // DataCollectionControllerUtil.deleteMO with a one-element vector, and deleteclass
                // stays null so the reflective step below is skipped.
                System.out.println("###### Deleting unknown TYPE "+type+" ######");
                Vector v=new Vector();
                v.add(id);
                DataCollectionControllerUtil.deleteMO(id,v,true);
            }
            try
            {
                // "JBOSS-server" matches none of the branches above, so it takes the generic
                // deleteMO path and additionally runs the WebLogic deletion class here.
                if (type.equals("JBOSS-server"))
                {
                    AMDCInf dcinf = (AMDCInf)Class.forName("com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection").newInstance();
                    boolean isDeleted = dcinf.deleteDataCollection(Integer.parseInt(resourceid[i]),p);
                    AMLog.debug("Calling out the deletion for JBOSS-server"+resourceid[i]+"-"+isDeleted);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // The class named in deleteclass must implement AMDCInf and have a public
                // no-argument constructor. A load or deletion failure is printed, and the loop
                // continues with the remaining cleanup for this id.
                if(deleteclass != null)
                {
                    AMDCInf dcinf = (AMDCInf)Class.forName(deleteclass).newInstance();
                    System.out.println("Calling out the deletion");
                    AMLog.debug("DataCollectionDBUtil : deleteMonitor Calling out the deletion for "+resourceid[i]+", deleteclass : "+deleteclass);
                    boolean isDeleted = dcinf.deleteDataCollection(Integer.parseInt(resourceid[i]),p);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // The per-user resource table is cleaned only when
            // Constants.doConcurrentUserResourceUpdate is set, and never when SSO is enabled on a
            // managed server.
            if((!((AMAutomaticPortChanger.isSsoEnabled()) && EnterpriseUtil.isManagedServer)) && 
                Constants.doConcurrentUserResourceUpdate)
			{
                try
                {
                    AMLog.debug("[DataCollectionDBUtil::(deleteMonitor)]ruser(s) : "+id);
                    RestrictedUsersViewUtil.removeFromAMUserResourcesTable(id);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            try
            {
            	// The asset notification for this id is sent after its deletion steps; a failure
            	// is printed and does not stop the loop.
            	if(toNotifier != null && !toNotifier.isEmpty()){
        	    	SDPAssetManagementHandler sdpam = new SDPAssetManagementHandler();
        	    	sdpam.handle(toNotifier);
        	    }
            }
            catch(Exception ex){
            	ex.printStackTrace();
            }
        }
            
        // The bulk deletes below put the joined id text straight into IN clauses, and they run
        // only when that text is non-empty.
        if ( resourceids.toString().length() > 0 )
        {
            try
            {
                String removeAMPC = "delete from AM_PARENTCHILDMAPPER where childid in (" + resourceids + ")";
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt(removeAMPC);
            }
            catch (Exception e)
            {
                AMLog.fatal("Unable to remove the monitor from AM_Parentchildmapper",e);
            }
            try
            {
                String delMonErr = "delete from AM_MONITOR_ERRORS where RESOURCEID in ("+ resourceids + ")";
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt(delMonErr);
                // Also remove the records of the deleted monitors from AM_MONITORERROR_STATUS.
                delMonErr = "DELETE FROM AM_MONITORERROR_STATUS" + " WHERE RESOURCEID IN (" + resourceids + ")";
                AMConnectionPool.executeUpdateStmt(delMonErr);
            }
            catch (Exception exc)
            {
                AMLog.fatal("Unable to remove the monitor for ids "+resourceids+" from AM_MONITOR_ERRORS",exc);
            }
            
            // OAuth provider mappings exist only for the RESTAPIMonitor typegroup. On a managed
            // server the same statement is also handed to EnterpriseUtil.addUpdateQueryToFile.
            if("RESTAPIMonitor".equalsIgnoreCase(typegroup.trim())){
                try
                {
                    final String deleteQuery = "delete from AM_OAUTHTORESOURCEMAPPING where RESOURCEID in (" + resourceids + ")";
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt(deleteQuery);
                    if(EnterpriseUtil.isManagedServer()){
                        EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
                    }
                }
                catch (Exception exc)
                {
                    AMLog.fatal("Unable to remove the monitor mapping with OAuth Provider for monitor resource ID= "+resourceids+" from AM_OAUTHTORESOURCEMAPPING",exc);
                }
            }
        }
        
        try
        {
            if(isExtDevIdsSelected && extDevNames.length >0)
            {
                // One placeholder is built per name, so three names give "?,?,?", and both tables
                // are cleared with the same bound names.
                StringBuilder resNamesToBeDeleted = new StringBuilder();
                for(int i=0;i<extDevNames.length;i++){
                	resNamesToBeDeleted.append(i == 0 ? "?" : ",?");
                }
                String delMonErr1 = "delete from ExternalDeviceDetails where NAME in ("+resNamesToBeDeleted+")";
                String delMonErr2 = "delete from ExternalDeviceInterfaceDetails where NAME in ("+resNamesToBeDeleted+")";
                AMConnectionPool.getInstance();
                executeUpdateWithNames(delMonErr1, extDevNames);
                executeUpdateWithNames(delMonErr2, extDevNames);
                AMLog.debug("externaldevicedeletion completed");
            }
        }
        catch (Exception ex)
        {
            AMLog.fatal("Unable to remove the monitors from Externaldevicedetails and Externaldeviceinterfacedetails",ex);
        }
        
        if("WebpageDefacementMonitor".equals(typegroup))
        {
            // Webpage defacement content is kept in the table named by
            // WebpageDefacementUtil.datatable and is removed only for that typegroup.
            String deleteContentOfWDM = "DELETE FROM " + WebpageDefacementUtil.datatable + " WHERE RESOURCEID IN (" + resourceids+")";
            try
            {
                AMConnectionPool.executeUpdateStmt(deleteContentOfWDM);
                AMLog.debug("DataCollectionDBUtil.deleteMonitor() | Deleted WebpageDefacementMonitor monitors | Query="+deleteContentOfWDM+" | resourceid="+resourceids);
            }
            catch (Exception e)
            {
                AMLog.debug("DataCollectionDBUtil.deleteMonitor() | Exception while deleting WebpageDefacementMonitor monitors | Query="+deleteContentOfWDM+" | resourceid="+resourceids+" | Exception="+e.getMessage());
                e.printStackTrace();
            }
        }
        
        if(Constants.sqlManager)
        {
            try
            {
                // The configuration-details mapping is cleared only when Constants.sqlManager is
                // set.
                String delMonErr = "delete from AM_MSSQL_CONFIGDETAILSMAPPING where RESOURCEID in ("+ resourceids + ")";
                AMConnectionPool.executeUpdateStmt(delMonErr);
            }
            catch (Exception e)
            {
                AMLog.fatal("Unable to remove the records from AM_MSSQL_CONFIGDETAILSMAPPING",e);
            }
        }
        
        if(Constants.isIt360)
        {
        	// Map devices and links are removed per id after all other cleanup, using the array
        	// left after the admin-server filtering.
        	for ( int i = 0 ; i < resourceid.length ; i++ )
        	{
        		try
        		{
        			deleteDeviceAndLinks(resourceid[i]);
        		}
        		catch (Exception e)
        		{
        			AMLog.fatal("Unable to remove the devices from Maps Table",e);
        		}
        	}
        }
    }

    /**
     * Looks up the WUE type id to name the AM_ARGS_<id> table, reads each application id together
     * with its decoded token for the given resource ids, and then issues one request per
     * application through URLDataCollector. If the type id cannot be parsed it stays -1 and
     * nothing is done; a failed request is logged and the loop moves on to the next application.
     */
    private static void deleteS247Monitors(String resIds) {
        int resTypeId = -1;
        try {
            resTypeId = Integer.parseInt(Constants.getTypeId("WUE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resTypeId != -1) {
            final String tableName = "AM_ARGS_" + resTypeId;
            // The returned character is placed on both sides of the mixed-case column names appID
            // and s247ID in the query.
            final String getSpecialChar = DBQueryUtil.getSpecialCharToAppend();

            final String query = "SELECT " + getSpecialChar + "appID" + getSpecialChar + ", "
                    + DBQueryUtil.decodeBytes("AUTHTOKEN") + " AS AUTHTOKEN FROM " + tableName 
                    + ", AM_SITE24x7_RUM_USERS WHERE " + tableName + "." + getSpecialChar + "s247ID" + getSpecialChar 
                    + "=AM_SITE24x7_RUM_USERS.USERID AND RESOURCEID in (" + resIds + ")";

            // Keyed by application id, so if two rows share an application id, the later row's
            // token is kept.
            Map<String, String> s247ResourceMapper = new HashMap<>();
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    // The token column is read as bytes and turned into a String with the platform
                    // default charset.
                    s247ResourceMapper.put(rs.getString("appID"), new String(rs.getBytes("AUTHTOKEN")));
                }
            } catch (Exception e) {
                AMLog.debug("DataCollectionDBUtil : deleteS247Monitors - Error occurred while executing query " + query + ". Error message : " + e.getMessage());
                e.printStackTrace();
                // A query failure ends the method before any request is sent; the finally block
                // still closes the result set.
                return;
            } finally {
                AMConnectionPool.closeResultSet(rs);
            } 

            final URLDataCollector urlDC = new URLDataCollector();
            for (final Map.Entry<String, String> s247Resource : s247ResourceMapper.entrySet()) {
                try {
                    final Properties config = new Properties();
                    config.put("mt", "URL");
                    config.put("mn", "WUE");
                    config.put("a", "https://www.site24x7.com/api/monitors/" + s247Resource.getKey());
                    config.put("hn", "Authorization");
                    config.put("hv", "Zoho-authtoken " + s247Resource.getValue());
                    config.put("webContent", "yes"); // no I18N
                    config.put("m", "D");
                    config.put("t", "60");
                    urlDC.startDatacollection(config);
                } catch (Exception e) {
                    AMLog.debug("DataCollectionDBUtil : deleteS247Monitors - Error occurred while accessing URL https://www.site24x7.com/api/monitors/" + s247Resource.getKey() + " . Error message : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes through the pool and only prints a failure, so the callers' finally blocks never
     * throw from here.
     */
    private static void closePrepared(PreparedStatement ps)
    {
        if (ps != null)
        {
            try
            {
                AMConnectionPool.closePreparedStatement(ps);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds names[i] to placeholder i+1, so the query must have exactly names.length placeholders.
     * Execution errors propagate to the caller, and the statement is closed either way.
     */
    private static void executeUpdateWithNames(String query, String[] names) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
        try
        {
            for (int i = 0; i < names.length; i++)
            {
                ps.setString(i + 1, names[i]);
            }
            ps.executeUpdate();
        }
        finally
        {
            closePrepared(ps);
        }
    }

    /**
     * Removes the map device row and every link where the resource is the source or the
     * destination. Parsing the id into an int keeps the SQL numeric; a non-numeric id throws
     * inside the try and is only printed.
     */
    private static void deleteDeviceAndLinks(String resourceId)
    {
    	try
    	{	
    		String deleteDevice = "delete from MAPVIEWDEVICE where DEVICEID="+Integer.parseInt(resourceId);
    		AMConnectionPool.executeUpdateStmt(deleteDevice);
    		
    		String deleteLinks = "delete from MAPVIEWLINK where SOURCE="+Integer.parseInt(resourceId)+" OR DESTINATION="+Integer.parseInt(resourceId);
    		AMConnectionPool.executeUpdateStmt(deleteLinks);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    

    /**
     * Finds the node's name, then deletes every monitor whose InetService entry targets that name,
     * passing each one's own TYPE as the typegroup. If the node is missing, name stays null and
     * the bound null matches no TARGETNAME, so nothing is deleted.
     */
    public static void deleteServices(String nodeid)
    {
        ResultSet set = null;
        AMConnectionPool.getInstance();
        String query = "select AM_ManagedObject.RESOURCENAME from AM_ManagedObject where AM_ManagedObject.RESOURCEID=?";
        String name = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, nodeid);
            set = ps.executeQuery();
            if(set.next()){
                name = set.getString("RESOURCENAME");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(set != null)
                {
                    set.close();
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            closePrepared(ps);
        }
        query = "select AM_ManagedObject.RESOURCENAME , AM_ManagedObject.RESOURCEID , AM_ManagedObject.TYPE from AM_ManagedObject , InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and InetService.TARGETNAME=?";
        ResultSet set1 = null;
        PreparedStatement ps1 = null;
        try
        {
            ps1 = AMConnectionPool.getPreparedStatement(query);
            ps1.setString(1, name);
            set1 = ps1.executeQuery();
            while(set1.next()){

                String[] resourceid = {set1.getString("RESOURCEID")};
                Properties p = new Properties();
                String type = set1.getString("TYPE");
                deleteMonitor(resourceid,p,type);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(set1 != null)
                {
                    set1.close();
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            closePrepared(ps1);
        }

    }

    /**
     * Per-minute increase between two counter readings. timediff in ms is raised to at least 60000
     * and then divided in whole minutes with long division, so 150000 ms counts as 2. For example,
     * old "100" and new "160" over 150000 ms give 60 / 2 = 30.0. A parse failure, or a new value
     * that is not larger (such as after a counter reset), returns 0.0.
     */
    public double calculateRate(long timediff, String oldvalue, String newvalue)
    {
        double rate=0.0;
        double oldval=0.0;
        double newval=0.0;
        if(timediff<(1000*60))
            timediff=(1000*60);
        try
        {
            oldval=Double.parseDouble(oldvalue);
            newval=Double.parseDouble(newvalue);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return rate;
        }
        if(newval<=oldval)
        {
            rate=0.0;
        }
        else
        {
            try
            {
                rate=((newval-oldval)/(timediff/(1000*60)));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return rate;
    }

    /**
     * Same as calculateRate but with a long result. The difference is cast to long and then
     * divided by whole minutes, for example old 100 and new 250 over 120000 ms give 150 / 2 = 75,
     * and over 90000 ms give 150 / 1 = 150. Values that are not whole numbers fail parsing and
     * return 0.
     */
    public long calculateRateInLong(long timediff, String oldvalue, String newvalue)
    {
        long rate=0;
        long oldval=0;
        double newval=0;
        if(timediff<(1000*60))
            timediff=(1000*60);
        try
        {
            oldval=Long.parseLong(oldvalue);
            newval=Long.parseLong(newvalue);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return rate;
        }
        if(newval<=oldval)
        {
            rate=0L;
        }
        else
        {
            try
            {
                
                rate=(long)(newval-oldval)/(timediff/(1000*60));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return rate;
    }

    /**
     * Non-negative difference: returns newvalue - oldvalue when it is positive, otherwise 0, such
     * as 0 for old 500 and new 20.
     */
    public long calculateDiff(long oldvalue, long newvalue)
    {
        long diff =0L;
        if(newvalue<=oldvalue)
        {
            diff=0L;
        }
        else
        {
            diff=newvalue-oldvalue;
        }
        return diff;
    }
    public ArrayList getPropertiesList(String query)
    {
        return DBUtil.getPropertiesList(query);
    }

    /**
     * Runs a raw query and returns each row as a list of column values, read as strings, in select
     * order. On failure the error is printed and the rows read so far are returned.
     */
    public ArrayList getRows(String query)
    {
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try
        {
            AMConnectionPool pool = cp;
            set = pool.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            while(set.next()){
                ArrayList row = new ArrayList(columncount);
                for(int i =1; i <= columncount; i++){
                    String name = set.getString(i);
                    row.add(name);
                }
                v.add(row);
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        finally
        {
            try
            {
                if (set != null)
                    set.close();
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Builds the WMI input tables for a resource from its group, instance and attribute mappings,
     * using the values of the latest collection. instancetype "Singleton Class" or "Instanced
     * Class" limits the instances; any other value includes all of them. The returned table holds
     * four nested Hashtables: classes, healthids, instances and classAttributes. Errors are
     * printed and whatever has been filled so far is returned.
     */
    public Hashtable getWMIInput(String resourceid,String instancetype)
    {
        AMConnectionPool pool=AMConnectionPool.getInstance();
        Hashtable toreturn=new Hashtable();
        Hashtable classes=new Hashtable();
        Hashtable conditions=new Hashtable();
        Hashtable attributes=new Hashtable();
        Hashtable healthids=new Hashtable();
        Hashtable instances=new Hashtable();
        Hashtable classAttributes=new Hashtable();
        ArrayList attributedetails=null;
        String storehost="";
        String storeclassname="";
        String storefiltercondition="";
        String storeattribute="";
        String storeattributeid="";
        String storehealthid="";
        String storeinstancecondition="";
        String storeclassAttribute="";
        boolean classnamestatus=false;
        boolean conditionstatus=false;
        boolean attributestatus=false;
        boolean healthidStatus=false;
        boolean instancestatus=false;
        boolean classattribstatus=false;
        String pollinterval="5";
        String username="guest";
        String password="guest";


        java.util.Vector hostinputs=new java.util.Vector();
        ResultSet rs=null;
        ResultSet rs1=null;

        // The newest collection time for the resource pins the left join on AM_CAM_COLUMNAR_DATA.
        // With no data rows, max() is SQL NULL and getLong returns 0, so the join finds no values
        // and every value is null.
        String coll_query="select max(collectiontime) from AM_ManagedObjectData where RESID="+resourceid;
        long collectiontime = 0;
        try
        {
        	ResultSet rs2 = pool.executeQueryStmt(coll_query);
        	
        	if ( rs2.next() )
        	{
        		collectiontime=rs2.getLong(1);
        	}
        	else
        	{
        		System.out.println("some problem in getting the collectiontime....");
        	}
        	AMConnectionPool.closeStatement(rs2);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
                
                // The default query covers all instances of the resource's groups; the two
                // branches below differ from it only by the filter on INSTANCENAME.
                String query =  "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,"+
                "AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID "+
                "from AM_CAM_DC_GROUPS "+
                "inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
                "inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 "+
                "inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID "+
                "inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID "+
                "left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and "+
                "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+" "+
                "left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID "+
                "where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid;

        if(instancetype.equals("Singleton Class")){
                query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,"+
                "AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID "+
                "from AM_CAM_DC_GROUPS "+
                "inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
                "inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 "+
                "inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID "+
                "inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID "+
                "left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and "+
                "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+" "+
                " left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID "+
                " where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME  IN ('Singleton Class')";

        }else if(instancetype.equals("Instanced Class")){
                query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,"+
                "AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID,AM_CAM_COLUMNAR_DATA.VALUE,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID "+
                "from AM_CAM_DC_GROUPS "+
                "inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
                "inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 "+
                "inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID "+
                "inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID "+
                "left outer join AM_CAM_COLUMNAR_DATA on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and "+
                "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME="+collectiontime+" "+
                " left outer join AM_ARCHIVERCONFIG_EXTN on AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_DC_GROUPS.GROUPID "+
                " where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME NOT IN ('Singleton Class')";

        }
        try
        {
            // getRows returns strings in select order: 0 attribute id, 1 attribute name, 2 class
            // name, 3 instance name, 4 group id, 5 health attribute id, 6 value, and 7 the
            // archiver config attribute id, kept as reports.
            ArrayList list = getRows(query);;
            if(list.size() > 0){
                for(int i = 0 ; i < list.size() ;i++){
                    ArrayList singlerow = (ArrayList)list.get(i);
                    String classinstanceid=(String)singlerow.get(4);
                    String value=(String)singlerow.get(6);
                    String classhealthid=(String)singlerow.get(5);
                    String condition=(String)singlerow.get(3);
                    String classname=(String)singlerow.get(2);
                    String attribute=(String)singlerow.get(1);
                    String attributeid=(String)singlerow.get(0);
                    String reports=(String)singlerow.get(7);
                    // The key scan works as a containsKey check, so only the first health id seen
                    // for each class is kept.
                    Enumeration healthidkeys=healthids.keys();
                    healthidStatus=false;
                    while(healthidkeys.hasMoreElements()){
                        storehealthid=(String)healthidkeys.nextElement();
                        if(storehealthid.equals(classname)){
                            healthidStatus=true;
                            break;
                        }
                    }
                    if(!healthidStatus){
                        healthids.put(classname,classhealthid);
                    }
                    // Maps group id to instance name, keeping the first value seen for each group.
                    Enumeration instancekeys=instances.keys();
                    instancestatus=false;
                    while(instancekeys.hasMoreElements()){
                        storeinstancecondition=(String)instancekeys.nextElement();
                        if(storeinstancecondition.equals(classinstanceid)){
                            instancestatus=true;
                            break;

                        }
                    }
                    if(!instancestatus){
                        instances.put(classinstanceid,condition);
                    }

                    // classAttributes maps class name to attribute id to attribute name; an
                    // attribute id already present under the class is not replaced.
                    classattribstatus=false;
                    Enumeration classAttributeskeys=classAttributes.keys();
                    while(classAttributeskeys.hasMoreElements()){
                        storeclassAttribute=(String)classAttributeskeys.nextElement();
                        if(storeclassAttribute.equals(classname)){
                            classattribstatus=true;
                            Hashtable tempattribs=(Hashtable)classAttributes.get(storeclassAttribute);
                            boolean tempattribstatus=false;
                            Enumeration attriblistkeys=tempattribs.keys();
                            while(attriblistkeys.hasMoreElements()){
                                String storeattribs=(String)attriblistkeys.nextElement();
                                if(storeattribs.equals(attributeid)){
                                    tempattribstatus=true;
                                    break;

                                }

                            }
                            if(!tempattribstatus){
                                tempattribs.put(attributeid,attribute);

                            }

                            break;
                        }
                    }
                    if(!classattribstatus){
                        Hashtable attribslist=new Hashtable();
                        attribslist.put(attributeid,attribute);
                        classAttributes.put(classname,attribslist);
                    }

                    // classes maps class name to group id to attribute id to [name, value,
                    // reports]. An existing class and group are reused, and a new attribute is
                    // added only if no stored attribute under that group has the same name, since
                    // the comparison is by name rather than by id.
                    Enumeration classkeys=classes.keys();
                    classnamestatus=false;
                    while(classkeys.hasMoreElements()){
                        storeclassname=(String)classkeys.nextElement();
                        if(storeclassname.equals(classname)){
                            classnamestatus=true;
                            conditions=(Hashtable)classes.get(storeclassname);
								Enumeration conditionkeys=conditions.keys();
                            conditionstatus=false;
                            while(conditionkeys.hasMoreElements()){
                                storefiltercondition=(String)conditionkeys.nextElement();
                                if(storefiltercondition.equals(classinstanceid)){
                                    conditionstatus=true;
                                    attributes=(Hashtable)conditions.get(storefiltercondition);

                                    Enumeration attributekeys=attributes.keys();
                                    attributestatus=false;

                                    while(attributekeys.hasMoreElements()){
                                        storeattributeid=(String)attributekeys.nextElement();
                                        ArrayList temparray=(ArrayList)attributes.get(storeattributeid);
                                        storeattribute=(String)temparray.get(0);
                                            if(storeattribute.equals(attribute)){
                                                attributestatus=true;
                                            }

                                        }
                                        if(!attributestatus){
                                            attributedetails=new ArrayList();
                                                                                       attributedetails.add(attribute);
                                            attributedetails.add(value);
                                            attributedetails.add(reports);
                                            attributes.put(attributeid,attributedetails);

                                    }
                                }
                            }
                            if(!conditionstatus){
                                attributes=new Hashtable();
                                attributedetails=new ArrayList();
                                attributedetails.add(attribute);
                                attributedetails.add(value);
                                attributedetails.add(reports);
                                attributes.put(attributeid,attributedetails);

                                conditions.put(classinstanceid,attributes);
                            }


                        }

                    }

                    // First row for a class: all three nesting levels are created and filled with
                    // this row.
                    if(!classnamestatus){

                        attributes=new Hashtable();
                        conditions=new Hashtable();
                        attributedetails=new java.util.ArrayList();
                        attributedetails.add(attribute);
                        attributedetails.add(value);
                        attributedetails.add(reports);
                        attributes.put(attributeid,attributedetails);
                        conditions.put(classinstanceid,attributes);
                        classes.put(classname,conditions);
                    }


                }
            }

        }
       catch(Exception ex)
       {
           ex.printStackTrace();
       }

        // Callers read the result by these four keys.
        toreturn.put("classes",classes);
        toreturn.put("healthids",healthids);
        toreturn.put("instances",instances);
        toreturn.put("classAttributes",classAttributes);

        return toreturn;
    }
    
  
    
    
     /**
      * Returns the existing key unchanged, or creates one if the user has none.
      */
     public static String insertAPIKey(String username) throws Exception {
        return insertAPIKey(username,false);
    }
     
    /**
     * Reads the user's stored key. If the user row is missing, it returns null and writes nothing.
     * If a key exists and isRegenerate is false, that key is returned. Otherwise a new key is
     * derived from an MD5 digest of the current millis text and 16 SecureRandom bytes, written as
     * 32 lowercase hex characters, stored encoded with DBQueryUtil.encode, and returned. An update
     * failure is rethrown after the statement is closed.
     */
    public static String insertAPIKey(String username,boolean isRegenerate) throws Exception{
      
       AMConnectionPool connectionPool= AMConnectionPool.getInstance();
       ResultSet rs=null;
       String enckey = username;
       String enckeySt = ""+System.currentTimeMillis();
       String ENCODING = "ISO-8859-1";
       String APIKey = null;
       String Message = null;
       PreparedStatement ps;
       PreparedStatement checkps = null;
       try{
       checkps = AMConnectionPool.getPreparedStatement("select "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from AM_UserPasswordTable where USERNAME = ?");
       checkps.setString(1, username);
       rs=checkps.executeQuery();
       if(rs.next()){
	   APIKey=rs.getString("APIKEY");
	   if(APIKey!=null && !isRegenerate){
	        Message=FormatUtil.getString("The API Key is already created and your key is");
	   }
	   else{
		MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] enckey_11 = enckey.getBytes(ENCODING);
        byte[] enckeySt_1 = enckeySt.getBytes(ENCODING);
        if(!(enckeySt).equals("0"))
        md.update(enckeySt_1);
        // random input so that the key cannot be derived from the time of creation
        byte[] randomBytes = new byte[16];
        new SecureRandom().nextBytes(randomBytes);
        md.update(randomBytes);
        byte[] cipher = md.digest();
        final char[] HEX = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        if (cipher.length != 16 ) {
            System.out.println("Wrong input to convert to string; input length is {0}:" + cipher.length);
        }
        // Each of the 16 digest bytes becomes two hex characters, high nibble first. For example,
        // byte -3 (0xFD) gives high (0xFD & 0xF0) >> 4 = 15, which is 'f', and low 0xD, which is
        // 'd', so the pair is "fd"; masking before the shift keeps Java's sign extension out of
        // the high nibble.
        char[] toReturn = new char[32]; //cipher is having length of 16 bytes; represents 32 Hex chars
        byte b;
        for (int i = 0; i < 16; i++) {
            b = cipher[i];
            int low = b & 0xF; //a byte is signed, in Java; to avoid sign extension bug doing bitwise &
            int high = (b & 0xF0) >> 4; //shift right
        	toReturn[i * 2] =  HEX[high];
            toReturn[i * 2 + 1] = HEX[low];
        }
        
        APIKey= new String(toReturn);
	        Message=FormatUtil.getString("kindly Note down the NEW API Key");
	        ps= AMConnectionPool.getPreparedStatement("update AM_UserPasswordTable set APIKEY="+DBQueryUtil.encode(APIKey)+" where USERNAME = ?");
            ps.setString(1, username);
	        try{
            ps.executeUpdate();
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	            throw ex;
	        }finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
	    }	     
      }
	 }
         catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
            closePrepared(checkps);
        }
       return APIKey;
     }
     
    
    /**
     * Defaults to creating the child when it is missing.
     */
    public static int CheckandinsertAMMO(String moname,String type,String displayname,int dependantid)
    {
        return CheckandinsertAMMO(moname, type, displayname, dependantid, true);
    }
    
    /**
     * Insert the given resource under the ParentID
     */
    public static int CheckandinsertAMMO(String moname,String type,String displayname,int dependantid,boolean check)
    {
        // Looks for a child with this name and type under dependantid. With check false it only
        // looks, returning -1 when absent. With check true it creates the missing resource, then
        // adds its inter-dependent attributes, the parent-child mapping and the dependent
        // attributes, in that order. An existing match returns the first column of the joined row,
        // and any failure returns -1 or the id already obtained.
        AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
        int id=-1;
        String query="select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE=?";
        ResultSet set = null;
        PreparedStatement ps = null;

        try
        {
            AMConnectionPool cp = AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dependantid);
            ps.setString(2, moname);
            ps.setString(3, type);
            set= ps.executeQuery();
            if(!check)
            {
                if(set.next())
                    id=set.getInt(1);
            }
            else if(!set.next())
            {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(moname);
                ammo.setType(type);
                ammo.setDISPLAYNAME(displayname);
                ammo.setDESCRIPTION(type+" for "+moname+" is added");
                dao.create(ammo);
                id=ammo.getRESOURCEID();
                attributesAdder.addInterDependentAttributes(id);
                DBUtil.insertParentChildMapper(dependantid, id);
                attributesAdder.addDependentAttributes(dependantid, id);
            }
            else
            {
                id=set.getInt(1);
            }
        }
        catch(Exception e)
        {
            AMLog.debug("Error occured For "+type+", while inserting new resource ids for "+displayname+" in "+moname+" due to " +  e.getMessage());
            e.printStackTrace();
        } 
        finally 
   	{
	 	   AMConnectionPool.closeStatement(set);
	 	   closePrepared(ps);
   	}
        return id;
    }

    /**
     * check the monitors of the hosts other than the monitored host and gets the parent
     * resourceid of this mongo monitor, creating it when needed.
     */
    public static int getParentIDForMongo(String type, String dname, String process, ArrayList activeHosts, ArrayList hosts, String single, int baseid) throws Exception
    {
        // If every known host is active, the list sizes are equal and a new parent resource is
        // created. Otherwise, for each inactive "host:port" that has a resource, an existing group
        // id is used and the loop stops. Without a group id, and only when single is "No", one
        // parent is created and each such resource is mapped under it, with its AM_ARGS_<baseid>
        // row updated. Each entry must contain ':', or substring throws.
        int parentid = -1;
        AMConnectionPool connectionPool= AMConnectionPool.getInstance();
        if(activeHosts.size() != hosts.size())
        {
            Iterator itt = hosts.iterator();
            while(itt.hasNext())
            {
                String hh = (String)itt.next();
                if(!activeHosts.contains(hh))
                {
                    int index = hh.indexOf(":");
                    String h1 = hh.substring(0,index);
                    String p1 = hh.substring(index+1);
                    String resId = DBUtil.getResourceId(h1, p1,"MongoDB");
                    AMLog.debug("other hosts resID = "+resId);
                    if(resId != null)
                    {
                        String bvResID = DBUtil.getMongoDBFlashViewID(resId);
                        if((bvResID != null) && !bvResID.equals("")){
                            parentid = Integer.parseInt(bvResID);
                            break;
                        }
                        else
                        {
                            // The parent is created at most once per call; later hosts reuse
                            // parentid.
                            if(single.equals("No") && parentid == -1)
                            {
                               parentid = createMO(process, dname, type); 
                            }
                            
                            // A resource is never mapped under itself.
                            if((parentid != -1) && (parentid != Integer.parseInt(resId)))
                            {
                                DBUtil.insertParentChildMapper(parentid,Integer.parseInt(resId));
                                String qry = "update AM_ARGS_"+baseid+" set single='No', bvresourceid="+parentid+" where RESOURCEID="+resId;
                                try{
                                    connectionPool.executeUpdateStmt(qry);
                                }catch(Exception exc){
                                    exc.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        else{
            parentid = createMO(process, dname, type); 
        }
        return parentid;
    }

    /**
     * Creates a group resource named resName followed by dname when dname is non-empty, for
     * example "rs0" with "" gives "rs0". It is then marked unmanaged and given a downtime start at
     * the current time. Failures in those two steps are printed and the new id is still returned.
     */
    private static int createMO(String resName, String dname, String type) throws Exception
    {
        String rname = resName;
        if((dname != null) && !dname.equals("")){ 
           rname = rname+dname; 
        }
        AMManagedObject ammo= new AMManagedObject();
        ammo.setRESOURCENAME(rname);
        ammo.setType(type);
        ammo.setDISPLAYNAME(rname);
        ammo.setDESCRIPTION(rname);

        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
        dao.create(ammo);
        int resID = ammo.getRESOURCEID();
        try{
            String q= "insert into AM_UnManagedNodes values("+resID+")";
            AMConnectionPool.executeUpdateStmt(q);
            long curTime = System.currentTimeMillis();                    
            DataCollectionControllerUtil.insertAM_MO_DowntimeData(resID+"",curTime);
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return resID;
    
    }
    
    /**
     * create / update the resourceids for the replicaset if the mongos child has a replicaset
     */
    public static void updateMongosChildren(String type,int mongosid,ArrayList activeHosts,ArrayList hosts, HashMap<String, ArrayList>shardHash, int baseid) throws Exception
    {
        // The mongos monitor is first recorded as grouped under its own id. Then each inactive
        // host that has a resource but no group is mapped under a replica-set parent, created once
        // per call and cached in tempProp, or directly under mongosid when it belongs to no
        // replica set. pid is reset for every host so that one host's replica-set parent does not
        // leak into the next.
        int index, pid;
        String hh, h1, p1, bvResID, rsname;
        AMConnectionPool connectionPool= AMConnectionPool.getInstance();
        HashMap tempProp = new HashMap();
        pid = mongosid;
        String q = "update AM_ARGS_"+baseid +" set single='No', bvresourceid="+pid+" where RESOURCEID="+pid;
        try{
            connectionPool.executeUpdateStmt(q);
        }catch(Exception exc){
            exc.printStackTrace();
        }
        // Null host lists end the method only after the mongos row has been updated.
        if((hosts == null) || (activeHosts == null))
        {
            return;
        }
        if(activeHosts.size() != hosts.size())
        {
            Iterator itt = hosts.iterator();
            while(itt.hasNext())
            {
                hh = (String)itt.next();
                pid = mongosid;
                if(!activeHosts.contains(hh))
                {
                    index = hh.indexOf(":");
                    h1 = hh.substring(0,index);
                    p1 = hh.substring(index+1);
                    String resId = DBUtil.getResourceId(h1, p1, "MongoDB");
                    AMLog.debug("other hosts resID = "+resId);
                    if(resId != null)
                    {
                        bvResID = DBUtil.getMongoDBFlashViewID(resId);
                        if((bvResID != null) && !bvResID.equals(""))
                        {
                           continue; 
                        }
                        rsname = isPartOfReplicaSet(shardHash, hh);
                        if(rsname != null)
                        {
                            if(tempProp.containsKey(rsname))
                            {
                                pid = (Integer)tempProp.get(rsname);
                            }
                            else{
                                //new node . create new node for replicaset and map. 
                                pid = createMO(rsname, "", type);
                                tempProp.put(rsname, pid);
                            }
                        }
                        
                        if((pid != -1) && (pid != Integer.parseInt(resId)))
                        {
                            DBUtil.insertParentChildMapper(pid,Integer.parseInt(resId));
                            String qry = "update AM_ARGS_"+baseid+" set single='No', bvresourceid="+pid+" where RESOURCEID="+resId;
                            try{
                                connectionPool.executeUpdateStmt(qry);
                            }catch(Exception exc){
                            exc.printStackTrace();
                            }
                        }
                        
                    }//ResID not Null
                }//hosts not contains
            }//for hosts
        }//if
    }
    
    /**
     * Returns the first replica-set name whose member list contains hh, or null. HashMap order
     * decides which set wins when a host appears in more than one.
     */
    private static String isPartOfReplicaSet(HashMap<String, ArrayList>shardHash, String hh)
    {
        if(shardHash != null && !shardHash.isEmpty())
        {
            AMLog.debug("shardHash = "+shardHash);
            Set<String> keys = shardHash.keySet();
            Iterator<String> itt = keys.iterator();
            while(itt.hasNext())
            {
                String key = itt.next();
                ArrayList shardList = shardHash.get(key);
                if(shardList.contains(hh))
                {
                    return key;
                }
            }
        }
        return null; 
    }
    
    /**
     * get the bv resource id. the order of getting the bvresid is 
     * If any current node belongs to a replica set, then get the bv resid of the replicaset
     * if none of the nodes of the replicaset is monitored yet, create a new node and return the id of that
     * one.
     */
    public static int getBVResID(String host, String port, HashMap<String, ArrayList>shardHash, ArrayList hosts, String type)
    {
        // Checks each replica set for host:port. If a member already has a group id, that id is
        // returned. Otherwise, when every member is in hosts (c) and host:port is in the set while
        // none of its members has a resource (c1), a new group is created for the set. For
        // example, 3 members, all in hosts and none monitored, give c = 3 and c1 = 3, so a group
        // is created. The result is -1 when neither applies or on error.
        int bvresid = -1;
        try{
        if(shardHash != null && !shardHash.isEmpty())
        {
            AMLog.debug("shardHash = "+shardHash);
            Set<String> keys = shardHash.keySet();
            Iterator<String> itt = keys.iterator();
            while(itt.hasNext())
            {
                String key = itt.next();
                ArrayList shardList = shardHash.get(key);
                int c=0,c1 =0;
                Iterator itt1 = shardList.iterator();
                while(itt1.hasNext())
                {
                    String hh = (String)itt1.next();
                    if(hosts.contains(hh)){
                        c++;
                    }

                    int index = hh.indexOf(":");
                    String h1 = hh.substring(0,index);
                    String p1 = hh.substring(index+1);
                    String resId = DBUtil.getResourceId(h1, p1,"MongoDB");
                    AMLog.debug("resID = "+resId);

                    String hp = host+":"+port;
                    if(shardList.contains(hp))
                    {
                        //matches. get the bv resID
                        if(resId != null)
                        {
                            String bvResID = DBUtil.getMongoDBFlashViewID(resId);
                            if((bvResID != null) && !bvResID.equals(""))
                            {
                               bvresid = Integer.parseInt(bvResID); 
                               break;
                            }
                        }
                        else{
                            c1++;
                        }
                    }
                    
                }
                 // This ends the scan over sets once the inner loop has found a group id.
                 if(bvresid != -1){
                     break;      //first level of break.
                 }
                if(shardList.size() == c && shardList.size() == c1){
                    //createbv node.
                    bvresid = createMO(key, "", type);
                }
                
                if(bvresid != -1){
                    break;      //second level of break
                }
            }//while(itt != null)
        }//if(shardHash != null)
        }catch(Exception ee){
           ee.printStackTrace();
        }
        return bvresid;
    }
    
    public static void updateMongosReplicaSetChild(HashMap<String, ArrayList>shardHash, int parentid) throws Exception
    {
        // For each replica set, finds members that already have a group id and maps that group
        // under parentid, unless it is parentid itself or is already mapped. The inner loop stops
        // only after a mapping is inserted, so an already-mapped group lets the scan move to the
        // next member.
        if(shardHash != null && !shardHash.isEmpty())
        {
            AMLog.debug("shardHash = "+shardHash);
            Set<String> keys = shardHash.keySet();
            Iterator<String> itt = keys.iterator();
            while(itt.hasNext())
            {
                String key = itt.next();
                ArrayList shardList = shardHash.get(key);
                Iterator itt1 = shardList.iterator();
                while(itt1.hasNext())
                {
                    String hh = (String)itt1.next();
                    int index = hh.indexOf(":");
                    String h1 = hh.substring(0,index);
                    String p1 = hh.substring(index+1);
                    String resId = DBUtil.getResourceId(h1, p1,"MongoDB");
                    AMLog.debug("resID = "+resId);
                    if(resId != null)
                    {
                        String bvResID = DBUtil.getMongoDBFlashViewID(resId);
                        if((bvResID != null) && !bvResID.equals(""))
                        {
                            if(parentid != -1 && (parentid != Integer.parseInt(bvResID)) && !(DBUtil.isParentChildMapped(parentid, Integer.parseInt(bvResID)))){
                            DBUtil.insertParentChildMapper(parentid, Integer.parseInt(bvResID));
                            break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    public static void insertJavaHome(int resid,Properties props){
        // Connects over JMX RMI to hostname:port, adding credentials only when authreq is "Yes"
        // and both username and password are present. It reads the Runtime SystemProperties table
        // and stores the java.home value as a configuration row for resid. An unparsable port
        // becomes 0, and the connector is closed in the finally block.
        AMLog.debug("Method : insertJavaHome :  hostname : "+props.get("hostname")+" port "+props.get("port")+"resid = "+resid);
        int port = 0;
        try{
            port = Integer.parseInt((String) props.get("port"));
        }catch(NumberFormatException ex){
            AMLog.debug("Cassandra : Invalid port :"+props.get("port"));
            ex.printStackTrace();
        }
        String host = (String) props.get("hostname");
        JMXConnector connector = null;
        try{
            JMXServiceURL jmxurl =
                    new JMXServiceURL(String.format("service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi",host, port));
            Map env = new HashMap();
            env.put("java.naming.factory.initial",
                    "com.sun.jndi.rmi.registry.RegistryContextFactory");
			if (props.get("authreq") != null && props.getProperty("authreq").equals("Yes")) {
			
				String user = props.getProperty("username");
				String pass = props.getProperty("password");
				if (user != null && pass != null) {
					String[] credentials = new String[] { user, pass };
					env.put("jmx.remote.credentials", credentials);
				}
			}
				
            connector = JMXConnectorFactory.connect(jmxurl, env);
            if(connector != null){
                MBeanServerConnection mbeanSC = connector.getMBeanServerConnection();
                ObjectName name = new ObjectName("java.lang:type=Runtime");
                String val = null;
                TabularDataSupport tds = (TabularDataSupport) mbeanSC.getAttribute(name, "SystemProperties");
                Set entrySet = tds.entrySet();
                Iterator it1 = entrySet.iterator();
                while(it1.hasNext()){
                    Map.Entry ee = (Map.Entry)it1.next();
                    CompositeDataSupport cdd = (CompositeDataSupport)ee.getValue();
                    // Each property row's composite values are walked in order, expecting the key
                    // to be followed by its value, so the element right after "java.home" is taken
                    // as the path.
                    Collection cc = cdd.values();
                    Iterator tt = cc.iterator();
                    while(tt.hasNext()){
                        String s1 = (String)tt.next();
                        if(s1.equals("java.home")){
                            val = (String)tt.next();
                            break;
                        }
                    }
                    if(val != null){
                        break;
                    }
                }
                AMLog.debug("Method : insertJavaHome :  hostname : "+host+" port "+port+"Res id = "+resid+" java home val "+val);
                AMConnectionPool connectionPool= AMConnectionPool.getInstance();
                if(val != null){
                    // Backslashes are doubled and single quotes doubled because the value is
                    // placed inside a SQL literal; for example, C:\jdk becomes C:\\jdk and O'x
                    // becomes O''x.
                    val = FormatUtil.findReplace(val, "\\", "\\\\");
                    val = FormatUtil.findReplace(val, "'", "''");
                    long currTime =System.currentTimeMillis();
                    String query = "insert into AM_CONFIGURATION_INFO values("+resid +", 5104, '"+val +"', 1, NULL, "+currTime+")";
                    AMLog.debug("java home insert query = "+query);
                    connectionPool.executeUpdateStmt(query);
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
            AMLog.debug("Method : insertJavaHome :  hostname : "+host+" port "+port+"Exception "+ee.getMessage());
        }finally{
            try{
                if(connector != null){
                    connector.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless host is in lnodes. Otherwise it reads the resource type id, scans every
     * row of AM_ARGS_<id>, and returns the cluster name of the first row whose hostname is in
     * lnodes; null when none matches or on error.
     */
    public static String getCassandraClusterName(String host,List lnodes){
        if(!lnodes.contains(host))
            return null;
        String q1 ="select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='Cassandra'";
        int resTypeId=-1;

        AMConnectionPool connectionPool= AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try{
            rs1 = connectionPool.executeQueryStmt(q1);
            if(rs1.next()){
              resTypeId = rs1.getInt(1);
            }
            if(resTypeId == -1){
                return null;
            }
            String q2 = "select RESOURCEID, hostname, clustername from AM_ARGS_"+resTypeId;
            rs2 = connectionPool.executeQueryStmt(q2);
            while(rs2.next()){
                String hname = rs2.getString(2);
                String cname = rs2.getString(3);
                if(lnodes.contains(hname)){
                    return cname;
                }
             }

        }catch(Exception ee){
            ee.printStackTrace();
        }finally{
            try{
                if(rs1 != null)
                    rs1.close();
                if(rs2 != null)
                    rs2.close();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        return null;
    }
    
    /**
     * get the corresponding cluster name of this zookeeper monitor.
     */
    public static String getZookeeperClusterName(String host, List lnodes)
    {
        String q1;
        ResultSet rs2 = null;
        
        // Same lookup as for the cluster name above, except that the type id comes from
        // DBUtil.getBaseId, which signals an unknown type with "-1".
        if(lnodes.contains(host))
        {
            String resTypeId ="";
            try
            {
                resTypeId = DBUtil.getBaseId("Zookeeper");
                if(resTypeId.equalsIgnoreCase("-1"))
                {
                    return null;
                }
                q1 = "select RESOURCEID, hostname, clustername from AM_ARGS_"+resTypeId;
                String hname = "";
                rs2 = AMConnectionPool.executeQueryStmt(q1);
                while (rs2.next())
                {
                    hname = rs2.getString(2);
                    if (lnodes.contains(hname))
                    {
                        return rs2.getString(3);
                    }
                }
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
                AMLog.debug("DataCollectionDBUtil : Method : getZookeeperClusterName :  hostname : " + host + " lnodes " + lnodes + "Exception Message " + ee.getMessage());
            }
            finally
            {
                try 
                {
                    AMConnectionPool.closeStatement(rs2);
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                    AMLog.debug("DataCollectionDBUtil : Method : getZookeeperClusterName : Error in closing statement :  hostname : " + host + " lnodes " + lnodes + "Exception Message " + e.getMessage());
                }
            }
        }
        return null;
    }
    
    public static String getRedisClusterName(String host, String port, String role,ArrayList slaves){
        // For role "slave", the cluster name comes from the row with exactly this host and port.
        // For "master", it comes from the first row whose hostname is in slaves. Any other role,
        // no match or an error returns null.
        String q1 ="select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='Redis'";
        int resTypeId=-1;

        AMConnectionPool connectionPool= AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        PreparedStatement ps = null;
        try{
            rs1 = connectionPool.executeQueryStmt(q1);
            if(rs1.next()){
              resTypeId = rs1.getInt(1);
            }
            if(resTypeId == -1){
                return null;
            }
            if(role.equals("slave")){
                String q2 = "select RESOURCEID, clustername from AM_ARGS_"+resTypeId+" where hostname=? and port=?";
                AMLog.debug("q2 in redisclustername = "+q2);
                ps = AMConnectionPool.getPreparedStatement(q2);
                ps.setString(1, host);
                ps.setString(2, port);
                rs2 = ps.executeQuery();
                if(rs2.next()){
                    return rs2.getString(2);
                }
            }else if( role.equals("master")){
                String q2 = "select RESOURCEID, hostname, clustername from AM_ARGS_"+resTypeId;
                rs2 = connectionPool.executeQueryStmt(q2);
                while(rs2.next()){
                    String hname = rs2.getString(2);
                    String cname = rs2.getString(3);
                    if(slaves.contains(hname)){
                        return cname;
                    }
                 }

            }

        }catch(Exception ee){
            ee.printStackTrace();
        }finally{
            try{
                if(rs1 != null)
                    rs1.close();
                if(rs2 != null)
                    rs2.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            closePrepared(ps);

        }
        return null;
    }
}
