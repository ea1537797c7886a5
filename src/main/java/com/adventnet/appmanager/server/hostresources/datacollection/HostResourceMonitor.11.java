package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Host resource data collection helper. Reads host children, process lists and resource ids from
 * the AM tables, and decides whether a value should raise an alert.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    private static ApplnDataCollectionAPI dcApi = null;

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
}
