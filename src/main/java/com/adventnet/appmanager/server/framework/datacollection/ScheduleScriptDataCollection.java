/*
 * Tears down monitored resources and their collected data in the monitoring database, and
 * implements AMDCInf with scheduling and authentication methods that do no work.
 * deleteDataCollection reads the resource's AM_ManagedObject row and its AM_MONITOR_TYPES entry,
 * gathers its child ids, and then takes one of three paths: "Generic WMI", file or directory
 * monitors, or everything else. Most SQL in the last path is queued in a list, mirrored through
 * EnterpriseUtil.addUpdateQueryToFile, and run together by AMBatchStmtExecutor. deleteTable clears
 * per-table row resources through deleteScriptRow and, optionally, table attributes through
 * deleteTableAttributes. Many statements come in two dialects: PostgreSQL uses DELETE ... USING
 * where the others use multi-table DELETE ... FROM.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.file.FileUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds no fields, so every method works only from its arguments and the database. The helpers are
 * static and can be called without an instance.
 */
public class ScheduleScriptDataCollection implements AMDCInf {

    /**
     * Returns true for any input and reads nothing from pro, so a schedule request through this
     * collector sets up no work.
     */
    public boolean ScheduleDataCollection(Properties pro) {
        return true;
    }

    /**
     * Ignores the given properties and returns a new Properties whose only entry is
     * authentication=passed.
     */
    public Properties CheckAuthentication(Properties prop) {
        Properties pro = new Properties();
        pro.setProperty("authentication", "passed");
        return pro;
    }

    /**
     * Returns false when the AM_ManagedObject row is missing, when that lookup throws, or when
     * TopoAPI can't be obtained; in those cases nothing is deleted. Otherwise it removes
     * type-specific rows, files and scheduler tasks, and returns the result of
     * DataCollectionControllerUtil.deleteMO over the resource and its children. Most failures
     * inside the type-specific steps are only logged or printed and do not change the result.
     */
    public boolean deleteDataCollection(int resourceid, Properties props) {
        StartUtil.printErrStr("ScheduleScriptDataCollection : deleteDataCollection called for resourceid : " + resourceid + ", Property : " + props);
        TopoAPI tapi;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        // These values from props are replaced by the AM_ManagedObject columns once the row is
        // found. When the row is absent the method returns false before they are used.
        String resourcename = props.getProperty("RESOURCENAME");
        String type = props.getProperty("RESOURCETYPE");
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
        ResultSet rs = null;
        // toappend becomes the table-name suffix for per-type script data tables. baseid keeps
        // "-1" when the type has no AM_MONITOR_TYPES row, and later branches test that "-1" to
        // choose between type-level and resource-level cleanup.
        String toappend = "";
        boolean isArgs = false;
        String baseid = "-1";
        String displayName = "";
        String monName = null;
        // Seeded with the resource's own id. Child ids from AM_PARENTCHILDMAPPER are added later,
        // and the whole list goes to deleteMO at the end.
        Vector resourceList = new Vector();
        resourceList.add(String.valueOf(resourceid));
        try {
            rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME");
                displayName = rs.getString("DISPLAYNAME");
                type = rs.getString("TYPE");
                try {
                    if (type != null) {
                        // Gives the type's TYPEID and AMCREATED flag. For TYPEID 12, toappend
                        // becomes "_12". A QueryMonitor uses its own resource id instead, so
                        // resource 10000123 gets "_10000123", which names tables that belong to
                        // that monitor alone.
                        String qry = "select * from AM_MONITOR_TYPES WHERE TYPENAME='" + type + "'";
                        ResultSet rs1 = AMConnectionPool.executeQueryStmt(qry);
                        if (rs1.next()) {
                            baseid = rs1.getString("TYPEID");
                            toappend = "_" + baseid;
                            if (type.equals("QueryMonitor")) {
                                toappend = "_" + resourceid;
                            }
                            monName = rs1.getString("TYPENAME");
                            // isArgs marks types whose AMCREATED column is "YES". It later decides
                            // whether the AM_ARGS_<baseid> row, the VM guest OS mapping and the
                            // custom archival table are queued for deletion.
                            if (rs1.getString("AMCREATED").equals("YES")) {
                                isArgs = true;
                            }
                        }
                        rs1.close();
                    }
                } catch (Exception exc) {
                    AMLog.debug("Exception Occured in deleteDataCollection: 1: " + exc.getMessage());
                }
            } else {
                // No managed object row means there is nothing to remove. The finally block still
                // closes the result set before false is returned.
                return false;
            }
        } catch (Exception e) {
            AMLog.debug("Exception Occured in deleteDataCollection: 2: " + e.getMessage());
            return false;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                AMLog.debug("Exception Occured in deleteDataCollection : 3: " + e.getMessage());
            }
        }
        try {
            // Getting the TopoAPI happens before any deletion, so when that lookup fails the
            // method returns false with nothing removed except what earlier lookups already did
            // (none).
            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        } catch (Exception e) {
            AMLog.debug("Exception Occured in deleteDataCollection: 4: " + e.getMessage());
            return false;
        }
        // Drops the resource from the file collector's in-memory cache before its database rows
        // go, so that cache no longer holds an entry for it.
        AMFileDataCollector.deleteResourcefromCache(resourceid);
        try {
            String monType = DBUtil.getTypeName(resourceid);
		    // Only types whose configuration sets IS-CONNECTION-POOL-ENABLED to "YES" hold pooled
		    // connections keyed by resource id. Those are closed here, and any exception is
		    // printed without stopping the deletion.
		    if (ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")) {
			    NewMonitorUtil.closePooledConnection(String.valueOf(resourceid), monType);
		    }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Child ids must be read now. Later statements (wmiquery8 and query8) delete these
            // mapper rows, after which the children could no longer be found and passed to
            // deleteMO.
            String s = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID='" + resourceid + "'";
            amcp = AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(s);
            while (rs.next()) {
                String childid = rs.getString("CHILDID");
                resourceList.add(childid);
            }
        } catch (SQLException e) {
            AMLog.debug("Exception Occured in deleteDataCollection: 5: " + e.getMessage());
        } finally {
            closeResultSet(rs);
        }
        try {
            if (resourcename != null) {
                // Removes the framework-side collection entry keyed by resource name and type. It
                // is skipped when the name is null, and failures are only logged.
                ApplnDataCollectionHandler applhandler = ApplnDataCollectionHandler.getInstance();
                applhandler.deleteDataCollection(resourcename, type);
            }
        } catch (Exception e) {
            AMLog.debug("Exception Occured in deleteDataCollection: 6: " + e.getMessage());
        }
        try {
            if (type.equals("Generic WMI")) {
                try {
                    // Several of these statements reach their rows through AM_CAM_DC_GROUPS for
                    // this resource. They run before wmiquery7 deletes those group rows; once the
                    // groups are gone, the joins would match nothing and the dependent rows would
                    // stay behind.
                    String wmiquery1 = "delete AM_CAM_COLUMNAR_DATA from AM_CAM_COLUMNAR_DATA,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                + " and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";
                    String wmiquery2 = "delete AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                + " and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
                    String wmiquery3 = "delete from AM_RCAMAPPER where PARENTRESOURCEID=" + resourceid;
                    String wmiquery4 = "delete AM_RCARULESMAPPER from AM_RCARULESMAPPER,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                + " and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";
                    String wmiquery5 = "delete AM_MinMaxAvgData from AM_MinMaxAvgData,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                + " and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";
                    String wmiquery6 = "delete AM_ARCHIVERCONFIG_EXTN from AM_ARCHIVERCONFIG_EXTN,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                + " and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";
                    String wmiquery7 = "delete from AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid;
                    String wmiquery8 = "delete from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + resourceid;
                    String wmiquery9 = "delete from AM_CAM_WMI_EXT_INFO where RESOURCEID=" + resourceid;
                    // PostgreSQL has no multi-table DELETE ... FROM form, so the join deletes are
                    // rewritten as DELETE ... USING. wmiquery3 and wmiquery7 to wmiquery9 touch a
                    // single table and are shared by both dialects.
                    if (DBQueryUtil.isPgsql()) {
                        wmiquery1 = "delete from AM_CAM_COLUMNAR_DATA using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                    + " and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";
                        wmiquery2 = "delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                    + " and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
                        wmiquery4 = "delete from AM_RCARULESMAPPER using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                    + " and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";
                        wmiquery5 = "delete from AM_MinMaxAvgData using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                    + " and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";
                        wmiquery6 = "delete from AM_ARCHIVERCONFIG_EXTN using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid
                                    + " and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";
                    }
                    // Each statement runs in its own try, so one missing table or failed delete is
                    // logged and the remaining statements still run, in the order listed.
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery1);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 7: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery2);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 8: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery3);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 9: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery4);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 10: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery5);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 11: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery6);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 12: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery7);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 13: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery8);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 14: " + ex.getMessage());
                    }
                    try {
                        AMConnectionPool.executeUpdateStmt(wmiquery9);
                    } catch (Exception ex) {
                        AMLog.debug("Exception Occured in deleteDataCollection: 15: " + ex.getMessage());
                    }
                } catch (Exception ex) {
                    System.out.println("Problem in deleting resource" + resourceid);
                    AMLog.debug("Exception Occured in deleteDataCollection: 16: " + ex.getMessage());
                }
            } else if (type.equals("File System Monitor") || type.equals("file") || type.equals("directory")) {//this is deleting one file type resource
                try {
                    Statement stmt = null;
                    Connection con = AMConnectionPool.getConnection();
                    stmt = con.createStatement();
                    stmt.addBatch("delete from AM_FILEDIR where resourceid=" + resourceid);
                    stmt.addBatch("delete from AM_FILE where resourceid=" + resourceid);
                    stmt.addBatch("delete from AM_DIR where resourceid=" + resourceid);
                    stmt.addBatch("delete from AM_SCRIPTHOST_MAPPER where SCRIPTID=" + resourceid);
                    stmt.addBatch("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + resourceid);
                    stmt.executeBatch();
                    stmt.close();
                    //deleting the directories
                    String amp = System.getProperty("webnms.rootdir");
                    // The debug folder is looked up by display name with all spaces removed. For
                    // example, "App Logs" resolves to Debug-Info/FileMonitor/AppLogs under the
                    // webnms.rootdir system property.
                    if (displayName.indexOf(" ") != -1) {
                        displayName = displayName.replaceAll(" ", "");
                    }
                    File dir = new File(File.separator + amp + File.separator + "Debug-Info" + File.separator + "FileMonitor" + File.separator + displayName);
                    boolean dirDone = FileUtils.deleteDir(dir);
                    System.out.println("the directory deleted=======>:" + dirDone);
                } catch (Exception se) {
                    AMLog.debug("Exception Occured in deleteDataCollection: 8: " + se.getMessage());
                }
            } else {
                // Default path for script-style and configured monitors. Statements collect in
                // todelete and run together at the end. query1 and query2 target the numeric and
                // string data tables named with toappend, so TYPEID 12 gives
                // AM_Script_Numeric_Data_12, and an empty toappend gives the base tables.
                ArrayList todelete = new ArrayList();
                String query = "delete from AM_Script_Resource_Attributes_Mapper where resourceid=" + resourceid;
                String query1 = "delete AM_Script_Numeric_Data" + toappend + " from AM_Script_Numeric_Data" + toappend + ", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + resourceid + " and AM_Script_Numeric_Data" + toappend + ".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
                String query2 = "delete AM_Script_String_Data" + toappend + " from AM_Script_String_Data" + toappend + ", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + resourceid + " and AM_Script_String_Data" + toappend + ".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
                String query5 = "delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + resourceid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
                String query6 = "delete AM_ATTRIBUTES_EXT from AM_ATTRIBUTES_EXT, AM_Script_Resource_Attributes_Mapper where resourceid=" + resourceid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
                String query7 = "delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid=" + resourceid + " and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
                // Same deletes in PostgreSQL DELETE ... USING form, with the same
                // toappend-suffixed table names and the same join through
                // AM_Script_Resource_Attributes_Mapper.
                if (DBQueryUtil.isPgsql()) {
                    query1 = "delete from AM_Script_Numeric_Data" + toappend + " using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + resourceid + " and AM_Script_Numeric_Data" + toappend + ".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
                    query2 = "delete  from AM_Script_String_Data" + toappend + " using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + resourceid + " and AM_Script_String_Data" + toappend + ".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
                    query5 = "delete from AM_ATTRIBUTES using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + resourceid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
                    query6 = "delete from AM_ATTRIBUTES_EXT using AM_Script_Resource_Attributes_Mapper where resourceid=" + resourceid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
                    query7 = "delete from AM_ATTRIBUTESDEPENDENCY using AM_Script_Resource_Attributes_Mapper where resourceid=" + resourceid + " and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
                }
                // For typed monitors other than QueryMonitor, scalar data lives in the table named
                // by ConfMonitorUtil, so query1 becomes a plain delete by RESOURCEID. Each
                // configured tabular table gets one delete covering all child monitors. For
                // children 201 and 202 the loop builds "in (201,202,", and deleteCharAt swaps the
                // last comma for the closing parenthesis.
                if (!baseid.equals("-1") && !type.equals("QueryMonitor")) {
                    ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monName);
                    query1 = "delete from " + ConfMonitorUtil.getInstance().getCurrentScalarTableName(monName) + " where RESOURCEID=" + resourceid;
                    if (tablesList != null && !tablesList.isEmpty()) {
                        for (Object tableMap : tablesList) {
                            HashMap table = (HashMap) tableMap;
                            Vector parentid = new Vector();
                            parentid.add(Integer.valueOf(resourceid));
                            Vector resids = DBUtil.getChildMonitors(parentid);
                            // When the resource has no child monitors, no tabular delete is queued
                            // for that table, which avoids an empty IN list.
                            if (!resids.isEmpty()) {
                                StringBuffer tabdelQuery = new StringBuffer("delete from ");
                                tabdelQuery.append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monName, (table.get("NAME") + "")));
                                tabdelQuery.append(" where RESOURCEID in (");
                                for (Object resid : resids) {
                                    tabdelQuery.append(resid);
                                    tabdelQuery.append(",");
                                }
                                tabdelQuery.deleteCharAt(tabdelQuery.length() - 1);
                                tabdelQuery.append(")");
                                AMLog.debug("tabdelQuery:" + tabdelQuery.toString());
                                todelete.add(tabdelQuery.toString());
                            }
                        }
                    }
                    if (DBQueryUtil.isPgsql()) {
                        query5 = "delete from AM_ATTRIBUTES using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + baseid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
                        query6 = "delete from AM_ATTRIBUTES_EXT using AM_Script_Resource_Attributes_Mapper where resourceid=" + baseid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
                        query7 = "delete from AM_ATTRIBUTESDEPENDENCY  using AM_Script_Resource_Attributes_Mapper where resourceid=" + baseid + " and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
                    } else {
                        query5 = "delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid=" + baseid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
                        query6 = "delete AM_ATTRIBUTES_EXT from AM_ATTRIBUTES_EXT, AM_Script_Resource_Attributes_Mapper where resourceid=" + baseid + " and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
                        query7 = "delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid=" + baseid + " and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
                    }
                }
                String query4 = "delete from AM_ScriptArgs where resourceid=" + resourceid;
                String query8 = "delete from AM_PARENTCHILDMAPPER WHERE PARENTID=" + resourceid;
                // query9 targets the per-type argument table, for example AM_ARGS_12 for TYPEID
                // 12. It is queued only further down, when the type is AM-created and defines
                // arguments.
                String query9 = "delete from AM_ARGS_" + baseid + " where resourceid=" + resourceid;
                String query12 = "delete from AM_SCRIPTHOST_MAPPER where SCRIPTID=" + resourceid;
                String query11 = "delete from AM_MinMaxAvgData where RESID=" + resourceid;
                // Credential mappings are queued for every resource that takes this default path,
                // whatever its type.
                todelete.add("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + resourceid);
                //Code for deleting Query monitors and their mgs
                if (type.equals("QueryMonitor")) {
                    String exeQry = "select ROWID from AM_QUERY_EXETIME_MAPPER where RESOURCEID=" + resourceid;
                    ResultSet rsExe = AMConnectionPool.executeQueryStmt(exeQry);
                    while (rsExe.next()) {
                        todelete.add("delete from AM_ManagedObject where RESOURCEID=" + rsExe.getString("ROWID"));
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where RESOURCEID=" + rsExe.getString("ROWID"));
                        todelete.add("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + (rsExe.getString("ROWID")));
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + (rsExe.getString("ROWID")));
                    }
                    rsExe.close();
                    String query21 = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID=" + resourceid;
                    todelete.add(query21);
                    EnterpriseUtil.addUpdateQueryToFile(query21);
                } // xen pool master removed so deleting the pool resource for the same
                else if (type.equals("XenServerHost")) {
                    String masterUuid = null;
                    String poolResID = null;
                    HashMap<String, String> confDetails = DBUtil.configdetailsCache.get(resourceid); // No I18N
                    if (confDetails != null) {
                        masterUuid = confDetails.get("15019"); //No i18n
                    }
                    if (masterUuid != null && !masterUuid.equals("")) { // No I18N
                        String poolQuery = "SELECT AM_RESOURCEPOOL_ARGS.RESOURCEID AS POOL_RESOURCEID FROM AM_RESOURCEPOOL_ARGS WHERE MASTER_UUID='" + masterUuid + "'";   // No I18N
                        ResultSet res = null;
                        try {
                            res = AMConnectionPool.executeQueryStmt(poolQuery);
                            if (res.next()) {
                                poolResID = res.getString(1);
                            }
                            if (poolResID != null) {
                                NewMonitorUtil.deleteApplications(new String[]{poolResID});
                            }
                        } catch (Exception sqe) {
                            sqe.printStackTrace();
                        } finally {
                            AMConnectionPool.closeStatement(res);
                        }
                    }
                } else if (type.equals("RBM")) {
                    RealBrowserUtil.deleteSeleniumScript(resourceid);
                    todelete.add("delete from AM_SeleniumScriptData where RESOURCEID=" + resourceid);
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_SeleniumScriptData where RESOURCEID=" + resourceid);
                    String image_query = "select IMAGELOCATION from AM_SELENIUMIMAGEDATA where RESOURCEID=" + resourceid;
                    ResultSet image_rs = null;
                    try {
                        image_rs = AMConnectionPool.executeQueryStmt(image_query);
                        if (image_rs != null) {
                            while (image_rs.next()) {
                                File folder = new File(RealBrowserUtil.getScreenshotsLocation() + File.separator + image_rs.getString(1));
                                if (folder.exists()) {
                                    FileUtils.deleteDir(folder);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (image_rs != null) {
                            AMConnectionPool.closeResultSet(image_rs);
                        }
                    }
                    todelete.add("delete from AM_SELENIUMIMAGEDATA where RESOURCEID=" + resourceid);
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_SELENIUMIMAGEDATA where RESOURCEID=" + resourceid);
                    todelete.add("delete from AM_RBMDATA where RESOURCEID=" + resourceid);
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMDATA where RESOURCEID=" + resourceid);
                    // Replaces this resource's agent schedule rows with one "DELETED" row per
                    // agent. This runs immediately, while AM_RESOURCE_AGENT_MAPPING still holds
                    // the agents, because that mapping's own delete is only queued further down.
                    PreparedStatement ps = null;
                    try {
						AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resourceid);
						// Parameters 1, 3, 4 and 5 are bound once and stay set across addBatch
						// calls, and only AGENTID changes per row. Agents 7 and 9 therefore
						// produce two rows that differ only in AGENTID. The display name is read
						// here because deleteMO later removes the managed object.
						ps = AMConnectionPool.getPreparedStatement("insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,SCRIPT,TIME,STATUS) values(?,?,?,?,?)");
                        ps.setInt(1, resourceid);
                        ps.setString(3, DBUtil.getDisplaynameforResourceID(resourceid + ""));
                        ps.setLong(4, System.currentTimeMillis());
                        ps.setString(5, "DELETED");
                        image_rs = AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resourceid);
                        while (image_rs.next()) {
                            ps.setInt(2, image_rs.getInt(1));
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(image_rs);
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                } else if (type.equals("VirtualMachine")) {
                    String[] vmDelQueries = {"delete from CollectData where RESOURCENAME=?", "delete from ManagedObject where NAME=?", "delete from HostDetails where RESOURCENAME=?"};
                    for (String vmDelQuery : vmDelQueries) {
                        PreparedStatement vmPs = null;
                        try {
                            vmPs = AMConnectionPool.getPreparedStatement(vmDelQuery);
                            vmPs.setString(1, resourcename);
                            vmPs.executeUpdate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closePreparedStatement(vmPs);
                        }
                    }
                } else if (type.equals("RESTAPIMonitor")) {
                    todelete.add("delete from AM_RESTAPI_DETAILS where RESOURCEID=" + resourceid);
                    ResultSet delAttr = null;
                    try {
                        // Picks the attributes whose only mapping is this resource. If attribute 5
                        // maps to resources 100 and 200, it survives deleting 100, while attribute
                        // 6 mapped only to 100 is removed. This must run before the mapping rows
                        // are deleted, because the subquery relies on them.
                        delAttr = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID not in (select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID!=" + resourceid + ")");
                        while (delAttr.next()) {
                            NewMonitorUtil.deleteAttribute(String.valueOf(delAttr.getInt("ATTRIBUTEID")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(delAttr);
                    }
                    todelete.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + resourceid);
                    todelete.add("delete from AM_CAM_DC_GROUPS where GROUPID=" + resourceid);
                }
                // The common deletes are queued after the type-specific ones, and most are also
                // recorded through EnterpriseUtil.addUpdateQueryToFile.
                todelete.add(query1);
                todelete.add(query2);
                todelete.add(query12);
                todelete.add(query4);
                todelete.add(query8);
                EnterpriseUtil.addUpdateQueryToFile(query1);
                EnterpriseUtil.addUpdateQueryToFile(query2);
                EnterpriseUtil.addUpdateQueryToFile(query4);
                EnterpriseUtil.addUpdateQueryToFile(query8);
			ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
                // Types whose configuration sets IS-AGENT-ENABLED to "YES" also lose their agent
                // mapping and parent mapping rows.
                if(conf.getTypeDescription(type) !=null){
                        String isAgentEnabled = conf.getTypeDescription(type).getProperty("IS-AGENT-ENABLED");
                        if(isAgentEnabled !=null && isAgentEnabled.equalsIgnoreCase("YES")){
                                    String delFrmResMapping = "delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID ="+resourceid;
                                    String delFrmEumParentMapping = "delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+resourceid;
						// The STATUS filter spares the "DELETED" marker rows that the RBM branch
						// inserted just above, so those markers outlive the resource's removal.
						String delFrmEumSchedule = "delete from AM_RBMAGENTSCHEDULE where STATUS!='DELETED' and RESOURCEID="+resourceid;
                                        todelete.add(delFrmResMapping);
                                    todelete.add(delFrmEumParentMapping);
						todelete.add(delFrmEumSchedule);
                                        EnterpriseUtil.addUpdateQueryToFile(delFrmResMapping);
                                    EnterpriseUtil.addUpdateQueryToFile(delFrmEumParentMapping);
                        }
                }

                // AM-created types keep per-resource rows in type-level tables. The
                // AM_ARGS_<baseid> row is queued only when the type declares arguments, and the
                // archival table comes from AM_Custom_Archival_Mapping under the monitor type
                // name.
                if (!baseid.equals("-1") && isArgs) {
                    ArrayList argsList = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);
                    if (argsList != null && argsList.size() > 0) {
                        todelete.add(query9);
                        EnterpriseUtil.addUpdateQueryToFile(query9);
                    }
                    if ("VirtualMachine".equals(type)) {
                        String delvmGuestOSMapper = "delete from AM_VM_GUESTOSMAPPING where RESID=" + resourceid;
                        todelete.add(delvmGuestOSMapper);
                        EnterpriseUtil.addUpdateQueryToFile(delvmGuestOSMapper);
                    }
                    String archivalTable = getArchivalTableForCM(monName);
                    todelete.add("delete from " + archivalTable + " where RESID=" + resourceid);
                } else if (!baseid.equals("-1")) {
                    if (type.equals("QueryMonitor")) {
                        baseid = String.valueOf(resourceid);
                    }
                } else {
                    todelete.add(query5);
                    todelete.add(query6);
                    todelete.add(query7);
                    todelete.add(query);
                    EnterpriseUtil.addUpdateQueryToFile(query);
                    EnterpriseUtil.addUpdateQueryToFile(query5);
                    EnterpriseUtil.addUpdateQueryToFile(query6);
                    EnterpriseUtil.addUpdateQueryToFile(query7);
                }
                // A QueryMonitor's script tables are registered under its own resource id, so
                // baseid is switched to that id before the table lookup below.
                if (type.equals("QueryMonitor")) {
                    baseid = String.valueOf(resourceid);
                }
                // Tables are found in AM_SCRIPT_TABLES under the type id when one is known, and
                // under the resource id otherwise.
                String tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=" + resourceid;
                if (!baseid.equals("-1")) {
                    tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=" + baseid;
                }
                ResultSet rs2 = null;
                try {
                    rs2 = AMConnectionPool.executeQueryStmt(tables_qry);
                    // Table definitions that belong to a monitor type are shared, so typed
                    // monitors only clear their rows (dropTable false). QueryMonitors and untyped
                    // scripts list tables under their own id, so their definitions and attributes
                    // are dropped too (dropTable true).
                    while (rs2.next()) {
                        if (!baseid.equals("-1") && !type.equals("QueryMonitor")) {
                            deleteTable(resourceid, rs2.getString("TABLEID"), type, baseid);
                        } else {
                            if (type.equals("QueryMonitor")) {
                                deleteTable(resourceid, rs2.getString("TABLEID"), type, baseid, true);
                            } else {
                                deleteTable(resourceid, rs2.getString("TABLEID"), type, "-1", true);
                            }
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("Exception Occured in deleteDataCollection: 18: " + e.getMessage());
                } finally {
                    AMConnectionPool.closeStatement(rs2);
                }
                // A QueryMonitor's per-monitor tables are dropped outright. With toappend
                // "_10000123" this drops AM_10000123_MinMaxAvgData,
                // AM_Script_Numeric_Data_10000123 and three more. The check skips the drops when
                // the type lookup failed and left toappend empty.
                if (!toappend.trim().equals("") && type.equals("QueryMonitor")) {
                    todelete.add("drop table " + ("AM" + toappend + "_MinMaxAvgData"));
                    todelete.add("drop table " + "AM_Script_Numeric_Data" + toappend);
                    todelete.add("drop table " + "AM_Script_String_Data" + toappend);
                    todelete.add("drop table " + "AM_SCRIPT_TABULAR_NUMERIC_DATA" + toappend);
                    todelete.add("drop table " + "AM_CAM_COLUMNAR_DATA" + toappend);
                }
                AMLog.debug("type = " + type);
                // Reads the bvresourceid linked to this resource. The linked managed object is
                // queued for deletion only when exactly one AM_ARGS_<baseid> row refers to it: a
                // count of 1 means this resource was its last user, while 2 means another resource
                // still uses it.
                if (type.equals("MongoDB")) {
                    String bvresID = null;
                    int count = -1;
                    String sql = "select bvresourceid from AM_ARGS_" + baseid + " where resourceid=" + resourceid;
                    ResultSet rss = null;
                    ResultSet rss1 = null;
                    try {
                        rss = AMConnectionPool.executeQueryStmt(sql);
                        if (rss.next()) {
                            bvresID = rss.getString("bvresourceid");
                        }
                        if (bvresID != null && !bvresID.equals("")) {
                            String sql1 = "select count(*) from AM_ARGS_" + baseid + " where bvresourceid='" + bvresID + "'";
                            rss1 = AMConnectionPool.executeQueryStmt(sql1);
                            if (rss1.next()) {
                                count = rss1.getInt(1);
                            }
                        }
                        if (count == 1) {
                            String qqq = "delete from AM_ManagedObject where RESOURCEID = " + bvresID;
                            todelete.add(qqq);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    } finally {
                        try {
                            if (rss != null) {
                                rss.close();
                            }
                            if (rss1 != null) {
                                rss1.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                AMLog.debug("todelete queries = " + todelete);
                try {
                    // All queued statements go in one call. A failure is printed but does not
                    // change the method's return value.
                    AMBatchStmtExecutor.executeBatch(todelete);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            try {
                // Ping monitors are skipped here. For other types, a running collector registered
                // under this resource id is removed from its scheduler ("MQSeries" for
                // WebsphereMQ, "KeyValue_Monitor" otherwise) and then disabled.
                if (!type.equals("Ping Monitor")) {
                    AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                    if (amkv != null) {
                        if (type.equals("WebsphereMQ")) {
                            Scheduler schedular = Scheduler.getScheduler("MQSeries");
                            schedular.removeTask(amkv);
                        } else {
                            Scheduler schedular = Scheduler.getScheduler("KeyValue_Monitor");
                            schedular.removeTask(amkv);
                        }
                        amkv.setEnabled(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SQLException sqlexc) {
            System.out.println("Some problem in deletion");
            sqlexc.printStackTrace();
        }
        try {
            // Deletes the resource and the children gathered earlier in one call, and its result
            // becomes the method's return value.
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceList, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds an IN list of the monitor name plus "name#TABLENAME" for each of the type's tables.
     * For monName "Foo" with tables "Disk" and "CPU", the list is ('Foo','Foo#Disk','Foo#CPU').
     * The string starts with "('Foo'," and so always passes the length check, and the substring
     * replaces the trailing comma with ")". Column 2 of each AM_Custom_Archival_Mapping match is
     * returned.
     */
    private static List getArchivalTables(String baseid, String monName) {
        List archivalTables = new ArrayList();
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        String tablenames = "('" + monName + "',";
        try {
            String q1 = "select * from AM_SCRIPT_TABLES WHERE SCRIPTID=" + baseid;
            ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
            while (rs.next()) {
                tablenames += "'" + monName + "#" + (rs.getString("TABLENAME")).trim() + "',";
            }
            if (tablenames.length() > 2) {
                tablenames = tablenames.substring(0, tablenames.length() - 1) + ")";
            }
            String q2 = "select * from AM_Custom_Archival_Mapping where NAME IN " + tablenames;
            ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
            while (rs1.next()) {
                archivalTables.add(rs1.getString(2));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return archivalTables;
    }

    /**
     * Returns column 2 of the first AM_Custom_Archival_Mapping row named exactly monName. It
     * returns null when no row matches or when the query throws.
     */
    private static String getArchivalTableForCM(String monName) {
        String archivalTable = null;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        try {
            String q2 = "select * from AM_Custom_Archival_Mapping where NAME ='" + monName + "'";
            ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
            if (rs1.next()) {
                archivalTable = rs1.getString(2);
            }
            closeResultSet(rs1);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return archivalTable;
    }

    /**
     * Closes through AMConnectionPool.closeStatement and only prints failures, so callers can use
     * it in cleanup without their own try.
     */
    private static void closeResultSet(ResultSet rs) {
        try {
            AMConnectionPool.closeStatement(rs);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Short form with no type and baseid "-1". It clears matching row resources but keeps the
     * table definition, because dropTable defaults to false.
     */
    public static boolean deleteTable(int resourceid, String tableid) {
        return deleteTable(resourceid, tableid, null, "-1");
    }

    /**
     * Takes a type for the row-type pattern, but baseid stays "-1" and the table definition is
     * kept.
     */
    public static boolean deleteTable(int resourceid, String tableid, String type1) {
        return deleteTable(resourceid, tableid, type1, "-1");
    }

    /**
     * Forwards with dropTable false, so only row resources and their data are removed and
     * AM_SCRIPT_TABLES keeps the table.
     */
    public static boolean deleteTable(int resourceid, String tableid, String type1, String baseid) {
        return deleteTable(resourceid, tableid, type1, baseid, false);
    }

    /**
     * Returns the trimmed table name, or "" when the id is unknown or the query fails. deleteTable
     * treats "" as a reason to return false.
     */
    public static String getTableName(String tableid) {
        String toreturn = "";
        String q1 = "select tablename from AM_SCRIPT_TABLES where tableid=" + tableid;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        try {
            ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
            if (rs.next()) {
                toreturn = rs.getString(1).trim();
            }
            rs.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Row resources are children of resourceid whose AM_ManagedObject TYPE matches a pattern built
     * from type1 and the table name. Type "Custom" with table "Disk" gives "Custom_Disk_ROW".
     * QueryMonitor gives "QueryMonitor_Disk_ROW", and "Script Monitor" gives "SCRIPT_Disk_ROW".
     * Each row is cleared through deleteScriptRow in non-bulk mode, which leaves its managed
     * object, so that delete is batched here.
     */
    public static boolean deleteTable(int resourceid, String tableid, String type1, String baseid, boolean dropTable) {
        boolean toreturn = true;
        Statement todelete = null;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        String tablename = ScheduleScriptDataCollection.getTableName(tableid);
        if ((tablename == null) || (tablename.equals(""))) {
            return false;
        }
        try {
            todelete = AMConnectionPool.getConnection().createStatement();
            String type = "SCRIPT_ROW";
            if ((type1 != null) && (type1.equals("QueryMonitor"))) {
                type = "QueryMonitor_" + tablename + "_ROW";
            } else if ((type1 != null) && (type1.equals("Script Monitor"))) {
                type = "SCRIPT_" + tablename + "_ROW";
            } else {
                type = type1 + "_" + tablename + "_ROW";
            }
            String q1 = "select resourceid from AM_ManagedObject,AM_PARENTCHILDMAPPER where type like '" + type + "' and PARENTID=" + resourceid + " and CHILDID=RESOURCEID";
            ArrayList resIds = DBUtil.getRows(q1);
            for (int i = 0; i < resIds.size(); i++) {
                ArrayList resID = (ArrayList) resIds.get(i);
                String resid = (String) resID.get(0);
                deleteScriptRow(resid, false, baseid, type1, tableid, resourceid);
                todelete.addBatch("delete from AM_ManagedObject where resourceid=" + resid);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid=" + resid);
            }
            // healthid keeps -1 unless an attribute of this table has TYPE "2". Its dependency
            // rows are then removed in both directions.
            int healthid = -1;
            if (dropTable) {
                ResultSet dropRs = null;
                try {
                    // Each attribute of the table is removed with deleteTableAttributes before the
                    // attribute list itself is batched for deletion.
                    dropRs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);
                    while (dropRs.next()) {
                        deleteTableAttributes(dropRs.getString("ATTRIBUTEID"), resourceid);
                        if (dropRs.getString(2).equals("2")) {
                            healthid = dropRs.getInt("ATTRIBUTEID");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(dropRs);
                }
                todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID=" + tableid);
                todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);
                todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID=" + healthid);
                todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID=" + healthid);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID=" + tableid);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID=" + healthid);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID=" + healthid);
                // A typed monitor's table also has an archival table, for example
                // AM_12_3_MinMaxAvgData for baseid 12 and tableid 3. The drop is guarded by
                // dialect: IF EXISTS on PostgreSQL and MySQL, an OBJECT_ID check on SQL Server,
                // and a plain drop elsewhere.
                if ((!baseid.equals("-1")) && (!type1.equals("QueryMonitor"))) {
                    String archivalData = "AM_" + baseid + "_" + tableid + "_MinMaxAvgData";
                    String dropArchDataQry = "drop table " + archivalData;
                    if (DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()) {
                        dropArchDataQry = "drop table IF EXISTS " + archivalData;
                    } else if (DBQueryUtil.isMssql()) {
                        dropArchDataQry = "IF OBJECT_ID('" + archivalData + "') IS NOT NULL DROP TABLE " + archivalData;
                    }
                    todelete.addBatch(dropArchDataQry);
                }
            }
            // A batch failure makes the method return false. The statement is still closed in the
            // finally block.
            try {
                todelete.executeBatch();
                todelete.clearBatch();
            } catch (Exception exc) {
                toreturn = false;
                exc.printStackTrace();
            }
        } catch (Exception exc1) {
            toreturn = false;
            exc1.printStackTrace();
        } finally {
            try {
                if (todelete != null) {
                    todelete.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toreturn;
    }

    /**
     * A variant of deleteTable that always drops the table's attributes and definition. With a
     * type, it finds every resource whose resource type owns this table and clears their children
     * matching the row-type pattern. Without a type, it clears children of resourceid whose names
     * start with the table name. Its archival drop has no existence guard.
     */
    public static boolean deleteTable12(int resourceid, String tableid, String type1, String baseid) {
        boolean toreturn = true;
        Statement todelete = null;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        String tablename = ScheduleScriptDataCollection.getTableName(tableid);
        if ((tablename == null) || (tablename.equals(""))) {
            return false;
        }
        try {
            todelete = AMConnectionPool.getConnection().createStatement();
            String type = "SCRIPT_ROW";
            if ((type1 != null) && (type1.equals("QueryMonitor"))) {
                type = "QueryMonitor_" + tablename + "_ROW";
            } else if ((type1 != null) && (type1.equals("Script Monitor"))) {
                type = "SCRIPT_" + tablename + "_ROW";
            } else {
                type = type1 + "_" + tablename + "_ROW";
            }
            // Joins managed objects to the script that owns the table through resourcetypeid =
            // scriptid. The result is every resource created from that script type, whose rows are
            // then cleared one script at a time.
            String id_qry = "select resourceid,resourcename,tablename from AM_ManagedObject,AM_ManagedResourceType,AM_SCRIPT_TABLES where tableid=" + tableid + " and resourcetypeid=scriptid and RESOURCETYPE=type";
            ResultSet scr_rs = AMConnectionPool.executeQueryStmt(id_qry);
            int scriptid = -1;
            if (type1 != null) {
                while (scr_rs.next()) {
                    scriptid = scr_rs.getInt(1);
                    String res_qry = "select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid=" + scriptid + " and  AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and type like '" + type + "'";
                    ResultSet rs1 = AMConnectionPool.executeQueryStmt(res_qry);
                    while (rs1.next()) {
                        todelete.addBatch("delete from AM_ManagedObject where resourceid=" + rs1.getString(1));
                        deleteScriptRow(rs1.getString(1), false, baseid, type1, tableid);
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid=" + rs1.getString(1));
                    }
                    closeResultSet(rs1);
                }
                closeResultSet(scr_rs);
            } else {
                String tname = tablename;
                if (tname != null) {
                    String res_qry = "select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid=" + resourceid + " and  AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and resourcename like '" + tname + "%'";
                    ResultSet rs1 = AMConnectionPool.executeQueryStmt(res_qry);
                    while (rs1.next()) {
                        todelete.addBatch("delete from AM_ManagedObject where resourceid=" + rs1.getString(1));
                        deleteScriptRow(rs1.getString(1), false, baseid, type1, tableid);
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid=" + rs1.getString(1));
                    }
                    closeResultSet(rs1);
                }
                closeResultSet(scr_rs);
            }
            int healthid = -1;
            // Each attribute is removed with the one-argument deleteTableAttributes, so its
            // resourceid is -1 and only AM_TABLE_ATTRIBUTES rows under RESID -1, if any, are
            // affected.
            ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);
            while (rs.next()) {
                deleteTableAttributes(rs.getString("ATTRIBUTEID"));
                if (rs.getString(2).equals("2")) {
                    healthid = rs.getInt("ATTRIBUTEID");
                }
            }
            todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID=" + tableid);
            todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);
            todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID=" + healthid);
            todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID=" + healthid);

            EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID=" + tableid);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID=" + healthid);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID=" + healthid);
            if ((!baseid.equals("-1")) && (!type1.equals("QueryMonitor"))) {
                String archivalData = "AM_" + baseid + "_" + tableid + "_MinMaxAvgData";
                todelete.addBatch("drop table " + archivalData);
            }
            try {
                todelete.executeBatch();
                todelete.clearBatch();
            } catch (Exception exc) {
                toreturn = false;
                exc.printStackTrace();
            }
            closeResultSet(rs);
        } catch (Exception exc1) {
            toreturn = false;
            exc1.printStackTrace();
        } finally {
            try {
                if (todelete != null) {
                    todelete.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toreturn;
    }

    /**
     * Single, non-bulk row delete with no type information.
     */
    public static boolean deleteScriptRow(String rowid) {
        return deleteScriptRow(rowid, false);
    }

    /**
     * Uses baseid "-1" and empty type and table id, so data is removed from the unsuffixed base
     * tables.
     */
    public static boolean deleteScriptRow(String rowid, boolean bulkDelete) {
        return deleteScriptRow(rowid, bulkDelete, "-1", "", "");
    }

    /**
     * Adds resourceid -1, which only matters for QueryMonitor table suffixes and their "Queries"
     * argument.
     */
    public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type1, String tableid) {
        return deleteScriptRow(rowid, bulkDelete, baseid, type1, tableid, -1);
    }

    /**
     * Passes a null table name, so the main method looks it up from tableid when baseid is known.
     */
    public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type1, String tableid, int resourceid) {
        return deleteScriptRow(rowid, bulkDelete, baseid, type1, tableid, resourceid, null);
    }

    /**
     * Removes one row resource, or in bulk mode a comma list such as "'101','102'", from data,
     * mapping and configuration tables. The statements collect in todelete and run in one batch.
     * On a managed server the ids are then reported through EnterpriseUtil.handleDeletionInAAM. It
     * returns false when the batch or any setup step throws.
     */
    public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type1, String tableid, int resourceid, String tableName) {
        boolean success = true;
        ArrayList todelete = new ArrayList();
        boolean isConfMonitor = ConfMonitorConfiguration.getInstance().isConfMonitor(type1);
        ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        // Periodicity 2 is passed for types in the daily monitor list and 1 otherwise. It selects
        // which current tabular table ConfMonitorUtil names for configured monitors.
        int periodicity = 1;
        if ((monTypesDaily != null) && (monTypesDaily.contains(type1))) {
            periodicity = 2;
        }
        try {
            AMConnectionPool amcp = AMConnectionPool.getInstance();
            String to_append = "";
            String table_append = "";
            String to_append1 = "";
            List<String> archivalTableName = new ArrayList<String>();
            ArrayList toSynchdelete = new ArrayList();
            // Table suffixes are used only when baseid and tableid are both known. QueryMonitor
            // rows are first cleared from the tables suffixed with baseid, and later statements
            // use "_<resourceid>". Other types use "_<baseid>", so baseid 12 targets
            // AM_SCRIPT_TABULAR_NUMERIC_DATA_12.
            if ((!baseid.equals("-1")) && (type1 != null) && (!tableid.equals(""))) {
                if (type1.equals("QueryMonitor")) {
                    to_append1 = "_" + baseid;
                    todelete.add("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA" + to_append1 + " where resid in (" + "'" + rowid + "'" + ")");
                    todelete.add("delete from AM_CAM_COLUMNAR_DATA" + to_append1 + " where rowid in (" + "'" + rowid + "'" + ")");
                    to_append = "_" + resourceid;
                } else {
                    table_append = baseid + "_" + tableid + "_";
                    to_append = "_" + baseid;
                }
            }
            String typeName = null;
            if (!baseid.equals("-1")) {
                try {
                    String q1 = "select * from AM_MONITOR_TYPES WHERE TYPEID=" + baseid + " AND AMCREATED='YES'";
                    ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
                    if (rs.next()) {
                        typeName = rs.getString("TYPENAME").trim();
                    }
                    closeResultSet(rs);
                    // A configured monitor's tabular table is named from the table name, so that
                    // name is looked up from tableid when the caller did not pass it.
                    if ((tableName == null) && (!tableid.trim().equals(""))) {
                        String q2 = "select tablename from AM_SCRIPT_TABLES WHERE TABLEID=" + tableid;
                        ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
                        if (rs1.next()) {
                            tableName = rs1.getString(1);
                        }
                        closeResultSet(rs1);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            //Code for deleting Query monitors and their mgs
            if (type1.equals("QueryMonitor")) {//No i18n
                ResultSet rs = null;
                try {
                    StringBuilder query = new StringBuilder();
                    String removedEntry = new String();
                    String queryType = new String();
                    // Reads the row's name and TYPE to tell execution-time rows, which also need
                    // the monitor's "Queries" argument updated, from ordinary table rows.
                    query.append("select RESOURCENAME, TYPE from AM_ManagedObject where RESOURCEID in (").append("'").append(rowid).append("'").append(")"); //No i18n
                    rs = AMConnectionPool.executeQueryStmt(query.toString());
                    if (rs.next()) {
                        removedEntry = rs.getString("RESOURCENAME");
                        queryType = rs.getString("TYPE");
                    }
                    AMConnectionPool.closeStatement(rs);
                    if (queryType.equals("QueryMonitor_Execution Time_ROW")) {//No i18n
                        query = new StringBuilder();
                        query.append("select \"Queries\" from AM_ARGS_").append(baseid).append(" where RESOURCEID = ").append(resourceid);//No i18n
                        rs = AMConnectionPool.executeQueryStmt(query.toString());
                        if (rs.next()) {
                            query = new StringBuilder(rs.getString(1));
                        }
                        AMConnectionPool.closeStatement(rs);
                        // Each line of the "Queries" argument would yield the name "Execution
                        // Time_<line>_<resourceid>". The line whose name equals the removed row's
                        // name, ignoring case, is the one to drop. With resource 500 and row name
                        // "Execution Time_select 2_500", the line "select 2" matches.
                        String temp[] = query.toString().split("\n"); //No i18n
                        String queryResName = null;
                        String queryToRemove = null;
                        for (int i = 0; i < temp.length; i++) {
                            queryResName = "Execution Time" + "_" + temp[i].replace("\n", "").replace("\r", "") + "_" + resourceid;//No i18n
                            if (queryResName.equalsIgnoreCase(removedEntry)) {
                                queryToRemove = temp[i];
                            }
                        }
                        // Remove the deleted query from the monitor's "Queries" argument
                        if (queryToRemove != null) {
                            if (query.indexOf(queryToRemove) != -1) {
                                // Removes the matched line plus one following character. "select
                                // 1\nselect 2" without "select 1" becomes "select 2". Without
                                // "select 2", StringBuilder.delete clamps the end to the length
                                // and leaves "select 1\n". The shortened text is written back to
                                // AM_ARGS_<baseid>.
                                query.delete(query.indexOf(queryToRemove), (query.indexOf(queryToRemove) + queryToRemove.length()) + 1);
                                try {
                                    StringBuilder insertQuery = new StringBuilder();
                                    insertQuery.append("update AM_ARGS_").append(baseid).append(" set \"Queries\" =").append(" ? where RESOURCEID = ?");//No i18n
                                    PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(insertQuery.toString());
                                    ps.setString(1, query.toString());
                                    ps.setInt(2, resourceid);
                                    ps.executeUpdate();
                                    ps.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Clearing an execution-time row with a table id also clears every row of
                        // that table. Rows 31 and 32 give the list "'31','32'", whose trailing
                        // comma is removed before their data and then the table's rows and
                        // definition are deleted.
                        if ((tableid != null) && !(tableid.trim().equals(""))) {
                            query = new StringBuilder();
                            StringBuilder childids = new StringBuilder();
                            query.append("select ROWID from AM_TABLE_ROWS where TABLEID = ").append(tableid);//No i18n
                            try {
                                rs = AMConnectionPool.executeQueryStmt(query.toString());
                                while (rs.next()) {
                                    childids.append("'").append(rs.getInt("ROWID")).append("',");//No i18n
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                AMConnectionPool.closeStatement(rs);
                            }
                            if (childids.indexOf(",") != -1) {
                                childids.deleteCharAt(childids.length() - 1);
                                query = new StringBuilder();
                                query.append("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA").append(to_append1).append(" where resid in (").append(childids.toString()).append(")");//No i18n
                                todelete.add(query.toString());
                                query = new StringBuilder();
                                query.append("delete from AM_CAM_COLUMNAR_DATA").append(to_append1).append(" where rowid in (").append(childids.toString()).append(")");//No i18n
                                todelete.add(query.toString());
                            }
                            todelete.add("delete from AM_SCRIPT_TABLES where TABLEID = (" + "'" + tableid + "'" + ")");
                            todelete.add("delete from AM_TABLE_ROWS where TABLEID = (" + "'" + tableid + "'" + ")");
                        }
                    } else {
                        // Other QueryMonitor rows lose only their own AM_TABLE_ROWS entry.
                        todelete.add("delete from AM_TABLE_ROWS where ROWID in (" + "'" + rowid + "')");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            // Bulk mode also deletes the managed object and RCA mappings itself. Non-bulk mode
            // leaves the managed object to the caller: deleteTable batches that delete itself.
            if (bulkDelete) {
                // Configured monitors other than QueryMonitor keep row data in their current
                // tabular table, keyed by RESOURCEID. Other monitors use the suffixed script
                // tabular and columnar tables plus the execution-time mapper.
                if ((isConfMonitor) && (!type1.equals("QueryMonitor")) && (tableName != null) && (!tableName.trim().equals(""))) {
                    todelete.add("delete from " + ConfMonitorUtil.getInstance().getCurrentTabularTableName(type1, tableName, periodicity) + " where RESOURCEID in (" + "'" + rowid + "'" + ")");
                } else {
                    todelete.add("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA" + to_append + " where resid in (" + "'" + rowid + "'" + ")");
                    todelete.add("delete from AM_CAM_COLUMNAR_DATA" + to_append + " where rowid in (" + "'" + rowid + "'" + ")");
                    todelete.add("delete from AM_QUERY_EXETIME_MAPPER where ROWID in (" + "'" + rowid + "'" + ")");
                }
                if (archivalTableName != null) {
                    for (String table : archivalTableName) {
                        if (DBUtil.isTableExists(table)) {
                            todelete.add("delete from " + table + " where resid in (" + "'" + rowid + "'" + ")");
                        }
                    }
                }

                todelete.add("delete from AM_ManagedObject where resourceid in (" + "'" + rowid + "')");
                todelete.add("delete from AM_PARENTCHILDMAPPER where childid in (" + "'" + rowid + "')");
                todelete.add("delete from AM_RCAMAPPER where childresourceid in (" + "'" + rowid + "') OR parentresourceid in (" + "'" + rowid + "')");
                try {
                    if ((rowid != null) && (!rowid.equals("null"))) {
                        System.out.println("The rowid here ====>" + rowid);
                        if (type1.equals("Script Monitor"))//No i18n
                        {
                            todelete.add("delete from AM_TABLE_ROWS where ROWID in (" + "'" + rowid + "'" + ")");
                        }

                        // Splits the list and trims one quote from each end, so "'101','102'"
                        // yields 101 and 102. These ids go to deleteMO with "000" as the first
                        // argument, and they also fill toSynchdelete for the managed-server report
                        // below.
                        StringTokenizer st = new StringTokenizer(rowid, ",");
                        Vector v = new Vector();
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken();
                            System.out.println("The token====>" + token);
                            if ((token != null) && token.startsWith("'")) {
                                token = token.substring(1, token.length());
                            }
                            System.out.println("The tokenafter ====>" + token);
                            if ((token != null) && (token.endsWith("'"))) {
                                token = token.substring(0, token.length() - 1);
                            }
                            v.add(token);
                            toSynchdelete.add(token);
                        }
                        StartUtil.printStr("DataCollectionController's deleteMo resourceid===>" + resourceid + " v===" + v);
                        DataCollectionControllerUtil.deleteMO("000", v, true);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            } else {
                // The single-row form puts rowid unquoted into the IN list for configured monitors
                // and quoted for the script tables.
                if ((isConfMonitor) && (!type1.equals("QueryMonitor")) && (tableName != null) && (!tableName.trim().equals(""))) {
                    todelete.add("delete from " + ConfMonitorUtil.getInstance().getCurrentTabularTableName(type1, tableName, periodicity) + " where RESOURCEID in (" + rowid + ")");
                } else {
                    todelete.add("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA" + to_append + " where resid in (" + "'" + rowid + "'" + ")");
                    todelete.add("delete from AM_CAM_COLUMNAR_DATA" + to_append + " where rowid in (" + "'" + rowid + "'" + ")");
                }
                if (archivalTableName != null) {
                    for (String table : archivalTableName) {
                        if (DBUtil.isTableExists(table)) {
                            todelete.add("delete from " + table + " where resid in (" + "'" + rowid + "'" + ")");
                        }
                    }
                }

                todelete.add("delete from AM_PARENTCHILDMAPPER where childid in (" + "'" + rowid + "')");
                todelete.add("delete from AM_QUERY_EXETIME_MAPPER where ROWID in (" + "'" + rowid + "'" + ")");
                if (type1.equals("Script Monitor"))//No i18n
                {
                    todelete.add("delete from AM_TABLE_ROWS where ROWID in (" + "'" + rowid + "'" + ")");
                }

                // Only the single-row form also removes configuration info. deleteMO is then
                // called with the row id as both the resource id and the only list entry.
                todelete.add("delete from AM_CONFIGURATION_INFO where RESOURCEID in (" + "'" + rowid + "'" + ")");
                try {
                    Vector v = new Vector();
                    v.add(rowid);
                    DataCollectionControllerUtil.deleteMO(String.valueOf(rowid), v, true);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            // A batch failure marks the result false, but the managed-server sync below still
            // runs.
            try {
                AMBatchStmtExecutor.executeBatch(todelete);
            } catch (Exception exc) {
                success = false;
                exc.printStackTrace();
            }
            // Bulk mode already filled toSynchdelete while tokenizing, so this fills it only for
            // the single-row form, where "205" becomes ["205"]. A null rowid or the text "null"
            // leaves it empty, and nothing is reported.
            if ((toSynchdelete.isEmpty()) && ((rowid != null) && (!rowid.equals("null")))) {
                StringTokenizer st = new StringTokenizer(rowid, ",");
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if ((token != null) && token.startsWith("'")) {
                        token = token.substring(1, token.length());
                    }
                    if ((token != null) && (token.endsWith("'"))) {
                        token = token.substring(0, token.length() - 1);
                    }
                    toSynchdelete.add(token);
                }
            }
            if (EnterpriseUtil.isManagedServer()) {
                AMLog.debug(" In ManagedServer rows deleted::" + todelete);
                if (!toSynchdelete.isEmpty()) {
                    String delIdArray[] = new String[toSynchdelete.size()];
                    toSynchdelete.toArray(delIdArray);
                    try {
                        EnterpriseUtil.handleDeletionInAAM(delIdArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exc) {
            success = false;
            exc.printStackTrace();
        }
        return success;
    }

    /**
     * Uses resourceid -1, which affects only the QueryMonitor suffix and the AM_TABLE_ATTRIBUTES
     * cleanup.
     */
    public static void deleteTableAttributes(String attributeid) {
        deleteTableAttributes(attributeid, -1);
    }

    /**
     * Finds the attribute's monitor type and table, chooses suffixed table names from them, and
     * removes the attribute from every attribute and data table in one JDBC batch. Errors are
     * printed and never thrown to the caller.
     */
    public static void deleteTableAttributes(String attributeid, int resourceid) {
        try {
            String q = "select typename,typeid,tableid,AMCREATED from AM_CAM_DC_ATTRIBUTES,AM_MONITOR_TYPES,AM_SCRIPT_TABLES WHERE ATTRIBUTEID=" + attributeid + " AND GROUPID=TABLEID";
            System.out.println("Delete Table Attributes ===>" + q);
            AMConnectionPool amcp = AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(q);
            String resType = null;
            String baseid = null;
            String tableid = null;
            String amcreated = null;
            String toAppend = "";
            String tableAppend = "";
            if (rs.next()) {
                resType = rs.getString(1);
                baseid = rs.getString(2);
                tableid = rs.getString(3);
                amcreated = rs.getString(4);
            }
            closeResultSet(rs);
            // QueryMonitor data tables are suffixed with the resource id. Other types use
            // "_<typeid>" and the archival prefix "<typeid>_<tableid>_", so typeid 12 and tableid
            // 3 give AM_SCRIPT_TABULAR_NUMERIC_DATA_12 and AM_12_3_MinMaxAvgData. When no row is
            // found, both suffixes stay empty and the base tables are used.
            if ((resType != null) && (resType != null) && (tableid != null)) {
                if (resType.equals("QueryMonitor")) {
                    toAppend = "_" + resourceid;
                } else {
                    tableAppend = baseid + "_" + tableid + "_";
                    toAppend = "_" + baseid;
                }
            }
            amcp = AMConnectionPool.getInstance();
            Statement todelete = AMConnectionPool.getConnection().createStatement();
            String q1 = "delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID=" + attributeid;
            String q2 = "delete from AM_ATTRIBUTES WHERE ATTRIBUTEID=" + attributeid;
            String q3 = "delete from AM_SCRIPT_TABULAR_NUMERIC_DATA" + toAppend + " WHERE ATTRIBUTEID=" + attributeid;
            String q4 = "delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID=" + attributeid;
            String q5 = "delete from AM_ArchiverCAMConfig where ATTRIBUTEID=" + attributeid;
            String q6 = "delete from AM_CAM_COLUMNAR_DATA" + toAppend + " WHERE ATTRIBUTEID=" + attributeid;
            String q7 = "delete from AM_" + tableAppend + "MinMaxAvgData where ATTRIBUTEID=" + attributeid;
            String q8 = "delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=" + attributeid;
            String q9 = "delete from AM_ArchiverConfig WHERE ATTRIBUTEID=" + attributeid;
            String q10 = "delete from AM_TABLE_ATTRIBUTES WHERE RESID=" + resourceid;
            todelete.addBatch(q1);
            todelete.addBatch(q2);
            todelete.addBatch(q3);
            todelete.addBatch(q4);
            todelete.addBatch(q5);
            todelete.addBatch(q6);
            todelete.addBatch(q8);
            todelete.addBatch(q9);
            EnterpriseUtil.addUpdateQueryToFile(q1);
            EnterpriseUtil.addUpdateQueryToFile(q2);
            EnterpriseUtil.addUpdateQueryToFile(q3);
            EnterpriseUtil.addUpdateQueryToFile(q4);
            EnterpriseUtil.addUpdateQueryToFile(q5);
            EnterpriseUtil.addUpdateQueryToFile(q6);
            EnterpriseUtil.addUpdateQueryToFile(q7);
            EnterpriseUtil.addUpdateQueryToFile(q8);
            EnterpriseUtil.addUpdateQueryToFile(q9);
            ResultSet rs1 = null;
            try {
                // The AM_TABLE_ATTRIBUTES delete is added to the batch only when the count query
                // finds rows for this resourceid.
                rs1 = AMConnectionPool.executeQueryStmt("select count(RESID) as RCOUNT from AM_TABLE_ATTRIBUTES WHERE RESID=" + resourceid);
                if (rs1.next()) {
                    int count = rs1.getInt("RCOUNT");
                    if (count > 0) {
                        todelete.addBatch(q10);
                        EnterpriseUtil.addUpdateQueryToFile(q10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeResultSet(rs1);
            }
            // A batch failure is printed, and the statement is still closed afterwards.
            try {
                todelete.executeBatch();
                todelete.clearBatch();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            todelete.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Paths are relative to the working directory: ../scripts/<prefix>_dir/<scriptname>, where the
     * prefix is the first element returned by AMScriptDataCollector.getfile. The return value
     * reflects only the directory deletion, and File.delete removes a directory only when it is
     * empty.
     */
    public static boolean deleteFile(String scriptname) {//this method deletes file and its directory
        boolean file_status = false;
        try {
            String[] file_checkname = AMScriptDataCollector.getfile(scriptname);
            File filename = new File(".." + File.separator + "scripts" + File.separator + file_checkname[0] + "_dir" + File.separator + scriptname);
            file_status = filename.delete();
            if (file_status == true) {
                System.out.println("The file " + scriptname + " is deleted");
            } else {
                System.out.println("The file " + scriptname + " could not be deleted");
            }
            File dirname = new File(".." + File.separator + "scripts" + File.separator + file_checkname[0] + "_dir");
            file_status = dirname.delete();
            if (file_status == true) {
                System.out.println("The directory " + dirname + " is deleted");
            } else {
                System.out.println("The directory " + dirname + " could not be deleted");
                System.out.println("check whether the folder " + dirname + " is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file_status;
    }
}
