package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.eventdb.Event;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public final class DBUtil {

    private static Map serverConfigMap = new HashMap();
    private static int lastEventId;
    public static JSONObject businessViewDetails;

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
}
