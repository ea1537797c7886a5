/*
 * Writes and reads audit records for two categories, monitor-group events and general changes, in
 * numbered tables per category. Each category's current table suffix comes from global config, and
 * its earlier tables are listed in AM_AUDIT_CREATEDTABLES_INFO. Loading the class seeds one
 * in-memory ID counter per category from the newest table that holds rows. Each insert takes the
 * next ID under the class lock, increases an in-memory row count and, on a managed server, also
 * writes an equivalent literal INSERT through EnterpriseUtil; syncAuditInAdmin runs such a
 * statement against its own current table. After each insert the row count is compared with a
 * configured limit, and once the limit is reached an AuditTableHandler is started for that
 * category. Readers combine tables with UNION ALL: monitor-group logs come back 25 at a time,
 * grouped by day and minute, and change logs for a window of days come back as a JSON array with
 * localized, parameter-filled messages.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuditUtil
{

    /**
     * Produces the top-level day keys of getAuditLogForMonitorGroup's result, with day, month and
     * year joined by underscores.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd_MMM_yyyy");

    /**
     * Minute-precision 12-hour key under each day, so rows in the same minute share one message
     * array; it is used under the DATE_FORMAT lock, not its own.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a");

    /**
     * Display format for MODIFIEDTIME in change logs; SimpleDateFormat keeps mutable state, so it
     * is only formatted while holding its own monitor.
     */
    public static final SimpleDateFormat AUDITTIME = new SimpleDateFormat("MMM dd,yyyy hh:mm a");

    public static final String CATEGORY_MONITORGROUP = "MONITORGROUP";

    public static final String CATEGORY_AUDITCHANGES = "CHANGES";

    /**
     * Global config keys whose values are the numeric suffix of each category's current table;
     * getCurrentAuditTablename appends the value to the matching prefix.
     */
    public static final String MONITORGROUP_GLOBAL_COUNT_KEY = "audit.mg.tablecount";

    public static final String AUDITCHANGES_GLOBAL_COUNT_KEY = "audit.changes.tablecount";

    public static final String MONITORGROUP_TABLE_PREFIX = "AM_AUDIT_MG_";

    public static final String AUDITCHANGES_TABLE_PREFIX = "AM_AUDIT_CHANGES_";

    /**
     * Server config key holding the row limit that checkCurrentTableSize compares against both
     * in-memory row counters.
     */
    public static final String TABLE_ROW_COUNT_KEY = "am.audit.tables.rowscount";

    /**
     * Rows inserted per category since the class loaded, not read from the database, so rows
     * already in the current table before that are not counted; in this class they change only
     * under the AuditUtil class lock.
     */
    public static long row_Count_MonitorGroup = 0;
    public static long row_Count_Changes = 0;

    static
    {
        // Java allows assigning these fields before their declarations, and since those
        // declarations have no initializer the values set here survive; giving them an initializer
        // would reset the counters after this block. If the database can't answer during class
        // loading, getAuditID prints the exceptions and falls back.
        categoryList = loadCategoryList();
        audit_changes_id = getAuditID(CATEGORY_AUDITCHANGES);
        audit_monitorgroup_id = getAuditID(CATEGORY_MONITORGROUP);
    }

    // Set by the static initializer above
    public static long audit_changes_id;
    public static long audit_monitorgroup_id;

    /**
     * Seeds a category's ID counter with the highest AUDITID found, walking tables newest first
     * and stopping at the first table whose maximum is positive. An empty table yields SQL NULL,
     * which getLong reads as 0, so the walk moves on to the next older table.
     */
    private static long getAuditID(String category)
    {
        long id = 0;
        ResultSet rs = null;
        try
        {
            List<String> tables = getAuditTablenames(category, 0);
            for (String table : tables)
            {
                // Tables come back newest first and without AUDITSTARTID -1 entries, so the newest
                // table holding a row gives the maximum that seeds the counter.
                StringBuilder query = new StringBuilder("select max(AUDITID) as MAXID from ").append(table);
                // On the admin server, IDs at or above 50000000 are left out of the maximum, so
                // only the lower range seeds its counter.
                if (EnterpriseUtil.isAdminServer())
                {
                    query.append(" where AUDITID < 50000000");
                }
                rs = AMConnectionPool.executeQueryStmt(query.toString());
                if (rs.next())
                {
                    id = rs.getLong("MAXID");
                }
                // Closed and nulled per table so the finally block only closes a ResultSet left
                // open by an exception.
                AMConnectionPool.closeResultSet(rs);
                rs = null;
                if (id > 0)
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        try
        {
            // Only a non-admin server whose tables gave no ID is seeded from the distributed start
            // resource ID times five: a start ID of "1000" seeds 5000, so the first insert uses
            // 5001. If that value doesn't parse, the counter stays 0 and the first ID is 1.
            if (id == 0 && !EnterpriseUtil.isAdminServer())
            {
                id = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId().trim()) * 5;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Takes string fields by key: resourceid and operation must parse as ints, or the
     * NumberFormatException is printed and nothing is written; a missing modifiedtime stores 0.
     */
    public void addMonitorGroupAuditLog(Map<String, String> toInsert)
    {
        try
        {
            long modifiedtime = toInsert.containsKey("modifiedtime") ? Long.parseLong(toInsert.get("modifiedtime")) : 0;
            addMonitorGroupAuditToDB(toInsert.get("username"), toInsert.get("hostname"), toInsert.get("operationDoneFrom"),
                    Integer.parseInt(toInsert.get("resourceid")), Integer.parseInt(toInsert.get("operation")),
                    toInsert.get("description"), modifiedtime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The method lock serializes inserts through one instance, while the ID counter and row count
     * are also guarded by the class lock, because other instances and the static syncAuditInAdmin
     * touch the same statics.
     */
    private synchronized void addMonitorGroupAuditToDB(String username, String hostname, String operationDoneFrom, int resourceid,
            int operation, String description, long modifiedtime)
    {
        PreparedStatement ps = null;
        try
        {
            // The table is read from global config on every insert, so a changed table count takes
            // effect from the next row.
            String tablename = getCurrentAuditTablename(CATEGORY_MONITORGROUP);
            hostname = changeLoopBackAddress(hostname);
            String queryToAdd = "INSERT INTO " + tablename + " (AUDITID,USERNAME,HOSTNAME,operationdonefrom,OPERATION,RESOURCEID,DESCRIPTION,COLLECTIONTIME) values (?,?,?,?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(queryToAdd);
            long auditId;
            // The ID is taken before the insert runs; if execute throws, that ID is skipped and
            // the row count is not increased.
            synchronized (AuditUtil.class)
            {
                auditId = ++audit_monitorgroup_id;
            }
            ps.setLong(1, auditId);
            ps.setString(2, username);
            ps.setString(3, hostname);
            ps.setString(4, operationDoneFrom);
            ps.setInt(5, operation);
            ps.setLong(6, resourceid);
            ps.setString(7, description);
            ps.setLong(8, modifiedtime);
            ps.execute();
            synchronized (AuditUtil.class)
            {
                row_Count_MonitorGroup += 1;
            }

            // The same row, with the same AUDITID, is also written out as a literal INSERT;
            // escapeQuotes doubles quotes in the string values, and a null string ends up as the
            // quoted text 'null'.
            if (EnterpriseUtil.isManagedServer())
            {
                StringBuilder syncQuery = new StringBuilder("insert into ");
                syncQuery.append(tablename).append(" (AUDITID,USERNAME,HOSTNAME,operationdonefrom,OPERATION,RESOURCEID,DESCRIPTION,COLLECTIONTIME) values (").append(auditId).append(",'").append(escapeQuotes(username)).append("','").append(escapeQuotes(hostname)).append("','").append(escapeQuotes(operationDoneFrom)).append("',").append(operation).append(",").append(resourceid).append(",'").append(escapeQuotes(description)).append("',").append(modifiedtime).append(")");
                EnterpriseUtil.addUpdateQueryToFile(syncQuery.toString()); //No I18N
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
            // Runs even after a failed insert, so the size check follows every attempt.
            checkCurrentTableSize(CATEGORY_MONITORGROUP);
        }
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeQuotes(String value)
    {
        // Example: O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up a resource's display name by numeric ID after trimming it; an unknown ID, a null or
     * non-numeric input, or a query failure all return an empty string.
     */
    public String getResourceNameforId(String resourceid)
    {
        String resourceName = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID = ?";
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resourceid.trim()));
            rs = ps.executeQuery();
            if (rs.next())
            {
                resourceName = rs.getString("RESOURCENAME");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceName;
    }

    /**
     * Returns one page of monitor-group entries for a comma-separated list of resource IDs, shaped
     * as {day: {time: [message, ...]}}. When getQueryForMonitorGroup gives an empty query, because
     * there are no tables or the ID list doesn't parse, {} is returned without querying.
     */
    public Object getAuditLogForMonitorGroup(String id, int startIndex)
    {
        JsonObject auditResultJson = new JsonObject();
        ResultSet rs = null;
        try
        {
            String query = getQueryForMonitorGroup(id);
            if (query.equals(""))
            {
                return auditResultJson;
            }
            // A page holds 25 rows: a positive startIndex goes to DBQueryUtil.addLimit with
            // COLLECTIONTIME as the ordering column, while 0 or a negative index takes the first
            // 25 through getTopNValues.
            if (startIndex > 0)
            {
                query = DBQueryUtil.addLimit(query, startIndex, 25, "COLLECTIONTIME", false);
            }
            else
            {
                query = DBQueryUtil.getTopNValues(query, 25);
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next())
            {
                // A row that fails is printed and skipped, so the rest of the page still loads.
                try
                {
                    String user = rs.getString("USERNAME"); //No I18N
                    String host = rs.getString("HOSTNAME"); //No I18N
                    String operationDoneFrom = rs.getString("OPERATIONDONEFROM"); //No I18N
                    int operation = rs.getInt("OPERATION");
                    int resourceid = rs.getInt("RESOURCEID"); //No I18N
                    String msgToLog = rs.getString("DESCRIPTION"); //No I18N
                    long collectionTime = rs.getLong("COLLECTIONTIME");
                    Date dt = new Date(collectionTime);
                    String day;
                    String time;
                    synchronized (DATE_FORMAT)
                    {
                        day = DATE_FORMAT.format(dt);
                        time = TIME_FORMAT.format(dt);
                    }
                    // The stored description gets the localized am.audit.common.msg suffix, filled
                    // with user, source and host in that order.
                    msgToLog += (" " + FormatUtil.getString("am.audit.common.msg", new String[]{user,operationDoneFrom,host} ));
                    // Rows arrive newest first, so messages within each day and minute keep that
                    // order; a day or minute key seen for the first time gets a new array.
                    if (!auditResultJson.has(day))
                    {
                        JsonObject timeJson = new JsonObject();
                        JsonArray msgArray = new JsonArray();
                        msgArray.add(new JsonPrimitive(msgToLog));
                        timeJson.add(time, msgArray);
                        auditResultJson.add(day, timeJson);
                    }
                    else
                    {
                        JsonObject timeJson = (JsonObject) auditResultJson.get(day);
                        if (timeJson.has(time))
                        {
                            JsonArray msgArray = (JsonArray) timeJson.get(time);
                            msgArray.add(new JsonPrimitive(msgToLog));
                        }
                        else
                        {
                            JsonArray msgArray = new JsonArray();
                            msgArray.add(new JsonPrimitive(msgToLog));
                            timeJson.add(time, msgArray);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return auditResultJson;
    }

    /**
     * Builds a UNION ALL over every monitor-group table, including those with AUDITSTARTID -1,
     * with one trailing ORDER BY for the whole union. For id "12, 34" and tables A and B: select *
     * from A where resourceid in (12,34) union all select * from B where resourceid in (12,34)
     * order by COLLECTIONTIME desc. No tables, or any exception, gives an empty string.
     */
    public String getQueryForMonitorGroup(String id)
    {
        List<String> tablesList = getAllAuditTables(CATEGORY_MONITORGROUP);
        StringBuilder query = new StringBuilder();
        try
        {
            // Parsed before anything is appended, so a bad ID leaves the query empty rather than
            // half built.
            String idList = toIdList(id);
            for (Iterator it = tablesList.iterator(); it.hasNext();)
            {
                String name = (String) it.next();
                query.append("select * from ").append(name).append(" where resourceid in (").append(idList).append(")");
                if (it.hasNext())
                {
                    query.append(" union all ");
                }
            }
            if (!query.toString().equals(""))
            {
                query.append(" order by COLLECTIONTIME desc ");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return query.toString();
    }

    /**
     * Rewrites a comma-separated ID list as parsed longs, so only numbers and commas reach the SQL
     * text: " 7, 08" becomes "7,8". An empty or non-numeric part throws NumberFormatException,
     * which getQueryForMonitorGroup catches.
     */
    private static String toIdList(String id)
    {
        StringBuilder ids = new StringBuilder();
        for (String part : id.split(","))
        {
            if (ids.length() > 0)
            {
                ids.append(",");
            }
            ids.append(Long.parseLong(part.trim()));
        }
        return ids.toString();
    }

    /**
     * Unlike the two-argument getAuditTablenames, this keeps table records whose AUDITSTARTID is
     * -1, newest first.
     */
    public List<String> getAllAuditTables(String category)
    {
        return getAuditTablenames(category, 0, true);
    }

    /**
     * Records a monitor-group entry stamped with the current time under a fixed user, source and
     * host; the host "-" still goes through changeLoopBackAddress.
     */
    public void insertIntoAuditFromADDM(int operation, int resourceid, String auditLogMsg)
    {
        try
        {
            long modifiedtime = System.currentTimeMillis();
            addMonitorGroupAuditToDB("System User", "-", "ADDM", resourceid, operation, auditLogMsg, modifiedtime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


/** Auditchanges Util steps starts here**/

    public static final String REGENERATE_KEY = "REGENERATE_KEY"; 
    /**
     * These four deletion IDs make up DONOT_SYNC_OPERATIONS, so change rows logged with them are
     * not written out for replay on a managed server.
     */
    public static final int ADDON_DELETION = 131;
    public static final int SDPTICKET_DELETION = 132;
    public static final int SNOWTICKET_DELETION = 133;
    public static final int MSPDESK_TICKET_DELETION = 134;
    public static final int DELETE_OPM_IN_MAS_INITIATE_KEY = 138;//AuditID for deleting OPM resource in the alarms server
    public static final int SMS_GATEWAY_DELETION = 152;
    public static final int SMS_GATEWAY_UPDATION = 153;
    public static final int SMS_GATEWAY_CREATION = 154;
    
    public static final int THRESHOLD_KEY = 144;
    public static final int ANOMALY_KEY = 180; //AuditLogID for deleting an anomaly threshold are in the action profile
    
    public static final int ALARMSONE_DELETION = 135; // AuditID for deleting Alarmsone module.
    public static final int ALARMSONE_SYNC_ENABLE_KEY = 136; //AuditID for Enabling Alarm Sync
    public static final int ALARMSONE_SYNC_DISABLE_KEY = 137; //AuditID for Disabling Alarm Sync
    public static final int ALARMSONE_UPDATE = 150; //AuditID for AlarmsOne configuration failure auto correction

    public static final int ALARMSONE_INTEGRATE = 151;


    //*AuditIDs for AM Connect Languages Module*//	
    public static final int LANGUAGE_CHANGE = 155; // To change the locale of The APPManager
    public static final int ATTRIBUTE_TYPE_CHANGE = 156; // To change the attribute type of the server
    public static final int ATTRIBUTE_TYPE_CHANGE_ACTION_DISSOCIATED = 157; // To change the attribute type of the server
    public static final int ATTRIBUTE_TYPE_CHANGE_THRESHOLD_DISSOCIATED = 158; // To change the attribute type of the server



    public static final int SSL_CERTIFICATE_IMPORTED = 169; //AuditID for importing the SSL Certificate to APPManager.
    public static final int CERTIFICATE_TRUSTED_FROM_URL = 170; // AuditID for trusting the certificate added from URL to APPManager.
    public static final int CERTIFICATE_ADDED_TO_TRUSTORE = 171; // AuditID for when adding certificate to APPManager.
    public static final int CERTIFICATE_REMOVED_FROM_APMKEYSTORE = 172; // AuditID for when deleting certificate from APPManager.
    public static final int REGENERATED_KEYSTORE_PASSWORD = 173; // AuditID for when regenerating key store password.

	//AuditIDs for MSSQL NEW AUDITS
    public static final String MSSQL_DATABASE_MAKEOFFLINE_KEY = "MSSQL_DATABASE_MAKEOFFLINE_KEY"; //AuditID for MakeOffline Database.
    public static final String MSSQL_DATABASE_MAKEONLINE_KEY = "MSSQL_DATABASE_MAKEONLINE_KEY"; //AuditID for MakeOnline Database.
    public static final String MSSQL_DATABASE_MAKEOFFLINEWITHNOWAIT_KEY = "MSSQL_DATABASE_MAKEOFFLINEWITHNOWAIT_KEY"; //AuditID for MakeOffline With no wait Database.
    public static final String MSSQL_DATABASE_MAKEOFFLINEWITHROLLBACKIMMEDIATE_KEY = "MSSQL_DATABASE_MAKEOFFLINEWITHROLLBACKIMMEDIATE_KEY"; //AuditID for MakeOffline With rollback immediate.
    public static final String MSSQL_DATABASE_MAKEOFFLINEWITHROLLBACKAFTERNSECONDS_KEY = "MSSQL_DATABASE_MAKEOFFLINEWITHROLLBACKAFTERNSECONDS_KEY"; //AuditID for MakeOffline With rollback after n seconds.
    public static final String MSSQL_DATABASE_DELETE_KEY = "MSSQL_DATABASE_DELETE_KEY"; //AuditID for delete the database.
    public static final String MSSQL_JOB_START_KEY = "MSSQL_JOB_START_KEY"; //AuditID for start the job
    public static final String MSSQL_JOB_STOP_KEY = "MSSQL_JOB_STOP_KEY"; //AuditID for stop the job
    public static final String MSSQL_JOB_ENABLE_KEY = "MSSQL_JOB_ENABLE_KEY"; //AuditID to enable the job.
    public static final String MSSQL_JOB_DISABLE_KEY = "MSSQL_JOB_DISABLE_KEY"; //AuditID to disable the job.
    public static final String MSSQL_JOB_CREATE_KEY = "MSSQL_JOB_CREATE_KEY"; //AuditID to create the job.
    public static final String MSSQL_JOB_EDIT_KEY = "MSSQL_JOB_EDIT_KEY"; //AuditID to edit the job.
    public static final String MSSQL_JOB_DELETE_KEY = "MSSQL_JOB_DELETE_KEY"; //AuditID to delete the job.
    public static final String MSSQL_JOBSTEP_ADD_KEY = "MSSQL_JOBSTEP_ADD_KEY"; //AuditID to add the job steps.
    public static final String MSSQL_JOBSTEP_UPDATE_KEY = "MSSQL_JOBSTEP_UPDATE_KEY"; //AuditID to update the job steps.
    public static final String MSSQL_JOBSTEP_DELETE_KEY = "MSSQL_JOBSTEP_DELETE_KEY"; //AuditID to delete the job steps.
    public static final String MSSQL_JOBSCHEDULE_ADD_KEY = "MSSQL_JOBSCHEDULE_ADD_KEY"; //AuditID to add the job schedule.
    public static final String MSSQL_JOBSCHEDULE_UPDATE_KEY = "MSSQL_JOBSCHEDULE_UPDATE_KEY"; //AuditID to edit the job schedule.
    public static final String MSSQL_JOBSCHEDULE_DELETE_KEY = "MSSQL_JOBSCHEDULE_DELETE_KEY"; //AuditID to delete the job schedule.
    public static final String MSSQL_USER_ENABLE_KEY = "MSSQL_USER_ENABLE_KEY"; //AuditID to enable the sql user.
    public static final String MSSQL_USER_DISABLE_KEY = "MSSQL_USER_DISABLE_KEY"; //AuditID to disable the sql user.
    public static final String MSSQL_USER_CREATE_KEY = "MSSQL_USER_CREATE_KEY"; //AuditID to create the sql user.
    public static final String MSSQL_USER_DELETE_KEY = "MSSQL_USER_DELETE_KEY"; //AuditID to delete the sql user.
    public static final String MSSQL_USER_EDIT_KEY = "MSSQL_USER_EDIT_KEY"; //AuditID to edit the sql user.
    public static final String MSSQL_CONFIG_UPDATE_KEY = "MSSQL_CONFIG_UPDATE_KEY"; //AuditID to update the sql configuration.

    public static final int SDPOD_TICKET_DELETION = 143; //AudtiID for deleting the SDPOD ticket.
    public static final int OAUTH_PROVIDER_ADDITION = 174; //AuditID for Addition new OAuth provider
    public static final int OAUTH_PROVIDER_UPDATION = 175; //AuditID for Updation of OAuth provider
    public static final int OAUTH_PROVIDER_DELETION = 176; //AuditID for Deletion of OAuth provider
    public static final int SQL_EXECUTEJOBACTION_KEY = 159;


    // Set by the static initializer above
    public static ArrayList<String> categoryList;
    /**
     * Lists the two categories, monitor group first; it is called from the first static block.
     */
    private static ArrayList<String> loadCategoryList()
    {
        ArrayList<String> categoryList = new ArrayList<>();
        categoryList.add(CATEGORY_MONITORGROUP);
        categoryList.add(CATEGORY_AUDITCHANGES);
        return categoryList;
    }

    /**
     * Names the table new rows go to: the prefix plus the count stored in global config, so a
     * count of 3 gives AM_AUDIT_MG_3. Any category other than MONITORGROUP, null included, maps to
     * the changes table; an exception returns an empty string.
     */
    public static String getCurrentAuditTablename(String category)
    {
        try
        {
            if (CATEGORY_MONITORGROUP.equals(category))
            {
                return MONITORGROUP_TABLE_PREFIX + DBUtil.getGlobalConfigValue(MONITORGROUP_GLOBAL_COUNT_KEY);
            }
            else
            {
                return AUDITCHANGES_TABLE_PREFIX + DBUtil.getGlobalConfigValue(AUDITCHANGES_GLOBAL_COUNT_KEY);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Default overload, which skips table records whose AUDITSTARTID is -1.
     */
    public static List<String> getAuditTablenames(String category, long lastTime)
    {
        return getAuditTablenames(category, lastTime, false);
    }

    /**
     * Returns a category's table names created strictly after lastTime (epoch milliseconds, 0 for
     * all), newest CREATIONTIME first. A null category means CHANGES, and on a query failure the
     * names read so far are returned.
     */
    public static List<String> getAuditTablenames(String category, long lastTime, boolean includeOldMGTables)
    {
        List<String> tableNames = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String queryToGetAuditTables = "";
        try
        {
            if (category == null)
            {
                category = CATEGORY_AUDITCHANGES; //default
            }
            // lastTime is a long, so concatenating it puts only a number into the SQL text.
            queryToGetAuditTables = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO where CATEGORY=? and CREATIONTIME > " + lastTime + " and AUDITSTARTID != -1 order by CREATIONTIME desc ";
            // The flag drops the AUDITSTARTID filter, and it does so for any category.
            if(includeOldMGTables){
            	queryToGetAuditTables = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO where CATEGORY=? and CREATIONTIME > " + lastTime + " order by CREATIONTIME desc ";
            }
            ps = AMConnectionPool.getPreparedStatement(queryToGetAuditTables);
            ps.setString(1, category);
            rs = ps.executeQuery();
            while (rs.next())
            {
            	tableNames.add(rs.getString("TABLENAME"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return tableNames;
    }

    /**
     * Returns the operation id from AM_AUDIT_OPERATIONS for the specified
     * audit module.
     *
     * @param module the audit module
     * @return the operation id, or -1 if none is found
     */
    public int getOperationidForModule(String module)
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try 
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT OPERATION FROM AM_AUDIT_OPERATIONS WHERE DETAILS=?");
            ps.setString(1, module);
            rs = ps.executeQuery();
            // Returns at the first row, so if several rows share DETAILS, the one the database
            // yields first wins. Only a query that finds no row logs the invalid module; a query
            // failure returns -1 without that log line.
            while (rs.next()) 
            {
                int operationid = rs.getInt(1);
                return operationid;
            }
            AMLog.audit("Invalid Audit Module:"+module);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return -1;
    }

    /**
     * An unknown module gives -1, not 0, so the call below doesn't return early and the query
     * filters on OPERATIONID = -1.
     */
    public Object getAuditLogForTimeline(String category, String module, long id, int timeline)
    {
        return getAuditLogForTimeline(category, getOperationidForModule(module), id, timeline);
    }

    /**
     * Returns change entries for one operation and optionally one ID (0 for any) from the last
     * timeline days, as a JSON array of objects with HOSTNAME, USERNAME, OPERATION, ID, DETAILS
     * and MODIFIEDTIME, newest first. Operation 0 returns an empty array without querying.
     */
    public Object getAuditLogForTimeline(String category, int operationid, long id, int timeline)
    {
        JsonArray auditResultJson = new JsonArray();
        if (category == null)
        {
            category = CATEGORY_AUDITCHANGES; //default
        }
        if (operationid == 0)
        {
            return auditResultJson;
        }
        String query = getQueryTogetLogs(category, operationid, id, timeline);
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next())
            {
                JsonObject eachLog = new JsonObject();
                try
                {
                    // HOSTNAME comes from the ACCESSSEDHOST column, spelled as in the table.
                    eachLog.addProperty("HOSTNAME", rs.getString("ACCESSSEDHOST"));
                    eachLog.addProperty("USERNAME", rs.getString("USERNAME"));
                    eachLog.addProperty("OPERATION", rs.getString("OPERATIONID"));
                    eachLog.addProperty("ID", rs.getString("ID"));
                    String message = "";
                    String paramsValue = rs.getString("PARAMS");
                    // Without PARAMS the MESSAGE value is localized as a key with no arguments.
                    // Otherwise PARAMS holds the JSON array written by addChangestoAudit, so
                    // ["web1","80"] becomes the arguments {"web1","80"} for that key.
                    if (paramsValue == null || "".equals(paramsValue.trim()))
                    {
                        message = FormatUtil.getString(rs.getString("MESSAGE"));//No I18N
                    }
                    else
                    {
                        // Malformed JSON, or a value that isn't an array, throws here, and the
                        // inner catch drops only that row.
                        JsonParser parser = new JsonParser();
                        JsonElement elem = parser.parse(rs.getString("PARAMS"));//No I18N
                        JsonArray paramjson = elem.getAsJsonArray();
                        int size = paramjson.size();
                        String[] params = new String[size];
                        for (int i = 0; i < size; i++)
                        {
                            params[i] = paramjson.get(i).getAsString();
                        }
                        message = FormatUtil.getString(rs.getString("MESSAGE"), params);
                    }
                    eachLog.addProperty("DETAILS", message);//No I18N
                    long currentmilliseconds = rs.getLong("MODIFIEDTIME");//No I18N
                    Date resultdate = new Date(currentmilliseconds);
                    synchronized (AUDITTIME)
                    {
                        eachLog.addProperty("MODIFIEDTIME", AUDITTIME.format(resultdate));//No I18N
                    }
                    auditResultJson.add(eachLog);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return auditResultJson;
    }

    /**
     * Builds a newest-first UNION ALL over the category's tables that can hold rows from the last
     * timeline days, filtered on operation, optional ID and MODIFIEDTIME.
     */
    private String getQueryTogetLogs(String category, int operationid, long id, int timeline)
    {
        List<String> tablesList = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // timeline is in days. With 7, tables created in the last seven days and the table
            // current when the window began are read, and only rows whose MODIFIEDTIME falls in
            // that window are kept.
            cal.add(Calendar.DATE, -timeline);
            long lastTime = cal.getTimeInMillis();
            // Both lists are newest first and share the AUDITSTARTID filter, so the entry at index
            // tablesList.size() of allTables is the newest table created before the window. With
            // tables T3, T2 and T1 created 2, 10 and 20 days ago and a timeline of 7, tablesList
            // is [T3], allTables is [T3,T2,T1], and T2 is added because it took rows until T3
            // existed.
            tablesList = getAuditTablenames(category, lastTime);
            List<String> allTables = getAuditTablenames(category, 0);
            if (allTables.size() > tablesList.size())
            {
                tablesList.add(allTables.get(tablesList.size()));
            }
            // With no table records at all, the current table named in global config is read.
            if (tablesList.size() == 0)
            {
                tablesList.add(AuditUtil.getCurrentAuditTablename(category));
            }
            for (Iterator it = tablesList.iterator(); it.hasNext();)
            {
                String name = (String) it.next();
                query.append("SELECT * FROM ").append(name);
                if (operationid != 0)
                {
                    query.append(" WHERE ").append(" OPERATIONID = ").append(operationid);
                    // An id of 0 matches every ID of the operation.
                    if (id != 0)
                    {
                        query.append(" AND ID = ").append(id);
                    }
                }
                else
                {
                    if (id != 0)
                    {
                        query.append(" ID = ").append(id);
                    }
                }
                // Applies to every table, so rows older than lastTime in the older table added
                // above are left out.
                query.append(" AND MODIFIEDTIME >= ").append(lastTime);
                if (it.hasNext())
                {
                    query.append(" UNION ALL ");
                }
            }
            if (!query.toString().equals(""))
            {
                query.append(" order by MODIFIEDTIME desc "); //No i18N
            }
            // The full query text goes to the audit log on each view.
            AMLog.audit("View Audit Log: Query:"+query);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return query.toString();
    }

    /**
     * An unknown module makes getOperationidForModule return -1, and the row is stored with
     * operation -1.
     */
    public void addChangestoAudit(String module, long id, String message, String[] params, long modifiedTime)
    {
        addChangestoAudit(getOperationidForModule(module), id, message, params, modifiedTime);
    }

    /**
     * Takes host and user from MyThreadLocal for the current thread; a null from either becomes an
     * empty string, and an exception leaves any value not yet read empty.
     */
    public void addChangestoAudit(int operationid, long id, String message, String[] params, long modifiedtime)
    {
        String username = "";
        String hostname = "";
        try
        {
            hostname = MyThreadLocal.getHostName();
            username = MyThreadLocal.getUserName();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        addChangestoAudit(operationid, id, message, params, modifiedtime, hostname != null ? hostname : "", username != null ? username : "");
    }

    /**
     * Inserts one change row with the next audit_changes_id and, on a managed server, writes the
     * same row out for replay unless its operation is in DONOT_SYNC_OPERATIONS. Locking follows
     * addMonitorGroupAuditToDB, and the size check runs even after a failed insert.
     */
    public synchronized void addChangestoAudit(int operationid, long id, String message, String[] params, long modifiedtime, String hostname, String username)
    {
        PreparedStatement ps = null;
        try
        {
            String tablename = getCurrentAuditTablename(CATEGORY_AUDITCHANGES);
            String paramStr = "";
            // params are stored as a JSON array string, so {"a","b"} becomes ["a","b"]; null or
            // empty params store an empty string, which getAuditLogForTimeline reads as no
            // parameters.
            if (params != null && params.length != 0)
            {
                JsonArray paramJson = new JsonArray();
                for (int i = 0; i < params.length; i++)
                {
                    paramJson.add(new JsonPrimitive(params[i]));
                }
                paramStr = paramJson.toString();
            }
            hostname = changeLoopBackAddress(hostname);
            ps = AMConnectionPool.getPreparedStatement("insert into " + tablename + "(AUDITID,USERNAME,ACCESSSEDHOST,OPERATIONID,ID,MESSAGE,PARAMS,MODIFIEDTIME)  values (?,?,?,?,?,?,?,?)");//No i18N
            long auditId;
            // As with monitor groups, the ID is used up even if the insert then fails.
            synchronized (AuditUtil.class)
            {
                auditId = ++audit_changes_id;
            }
            ps.setLong(1, auditId);
            ps.setString(2, username);
            ps.setString(3, hostname);
            ps.setInt(4, operationid);
            ps.setLong(5, id);
            ps.setString(6, message);
            ps.setString(7, paramStr);
            ps.setLong(8, modifiedtime);
            ps.execute();
            synchronized (AuditUtil.class)
            {
                row_Count_Changes += 1;
            }

            if (EnterpriseUtil.isManagedServer() && !DONOT_SYNC_OPERATIONS.contains(operationid))
            {
                StringBuilder syncQuery = new StringBuilder("insert into ");
                syncQuery.append(tablename).append("(AUDITID,USERNAME,ACCESSSEDHOST,OPERATIONID,ID,MESSAGE,PARAMS,MODIFIEDTIME)  values (").append(auditId).append(",'").append(escapeQuotes(username)).append("','").append(escapeQuotes(hostname)).append("',").append(operationid).append(",").append(id).append(",'").append(escapeQuotes(message)).append("','").append(escapeQuotes(paramStr)).append("',").append(modifiedtime).append(")"); //No I18N
                EnterpriseUtil.addUpdateQueryToFile(syncQuery.toString());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
            checkCurrentTableSize(CATEGORY_AUDITCHANGES);
        }
    }

    /**
     * Replaces any hostname that resolves to a loopback address with Localhost.
     * InetAddress.getByName treats null or empty as loopback, so those become Localhost too, and a
     * name that can't be resolved is printed and returned unchanged. Resolution can need a DNS
     * lookup, and it runs inside the synchronized insert methods.
     */
    private String changeLoopBackAddress(String hostname)
    {
        try
        {
            InetAddress inetAddr = InetAddress.getByName(hostname);
            if (inetAddr.isLoopbackAddress())
            {
                hostname = "Localhost";
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        return hostname;
    }

    /**
     * Starts an AuditTableHandler for the category once its in-memory counter reaches the
     * configured limit; with a limit of 100000 it starts on the insert that makes the counter
     * 100000. A limit that doesn't parse is printed and starts nothing, and any other category
     * does nothing.
     */
    private static void checkCurrentTableSize(String category)
    {
        try{
            if(category.equals(CATEGORY_AUDITCHANGES)){
                if(Long.parseLong(DBUtil.getServerConfigValue(TABLE_ROW_COUNT_KEY)) <= row_Count_Changes){
                    AuditTableHandler auditTable = new AuditTableHandler(CATEGORY_AUDITCHANGES);
                    auditTable.start();
                }
            }else if (category.equals(CATEGORY_MONITORGROUP)){
                if(Long.parseLong(DBUtil.getServerConfigValue(TABLE_ROW_COUNT_KEY)) <= row_Count_MonitorGroup){
                    AuditTableHandler auditTable = new AuditTableHandler(CATEGORY_MONITORGROUP);
                    auditTable.start();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs a replicated INSERT on the admin server: the category comes from the prefix in
     * tableName, and each occurrence of tableName in the query is replaced with this server's
     * current table before it runs. Being static synchronized, it holds the same class lock as the
     * counter updates in the insert methods.
     */
    public static synchronized void syncAuditInAdmin(String tableName, String query){
        String category = "";
        try {
            String currentTable = "";
            // A name matching neither prefix leaves category empty, which getCurrentAuditTablename
            // maps to the changes table; then neither counter grows and the size check does
            // nothing.
            if(tableName.contains(AUDITCHANGES_TABLE_PREFIX)){
                category = CATEGORY_AUDITCHANGES;
            } else if (tableName.contains(MONITORGROUP_TABLE_PREFIX)){
                category = CATEGORY_MONITORGROUP;
            }
            
            currentTable = getCurrentAuditTablename(category);
            query = query.replace(tableName, currentTable);
            AMConnectionPool.executeUpdateStmt(query);
            if(category != null){
                if(category.equals(CATEGORY_AUDITCHANGES)){
                    row_Count_Changes += 1;
                } else if (category.equals(CATEGORY_MONITORGROUP)){
                    row_Count_MonitorGroup += 1;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        } finally {
            checkCurrentTableSize(category);
        }
    }
/** Auditchanges Util steps ends here**/

    public static final String TABLESINFO_PS = "insert into AM_AUDIT_CREATEDTABLES_INFO(CATEGORY,TABLENAME,CREATIONTIME,AUDITSTARTID) values(?,?,?,?)";
    /**
     * TABLESINFO_PS binds category, table name, creation time and AUDITSTARTID in that order, and
     * this update binds LASTUSEDTIME, then the table name. A table recorded with AUDITSTARTID -1
     * is hidden from the default getAuditTablenames.
     */
    public static final String UPDATE_INFO_TABLE_QRY = "update AM_AUDIT_CREATEDTABLES_INFO set LASTUSEDTIME= ? where TABLENAME = ?";

    
    /**
     * Operations whose change rows are not written out for replay on a managed server;
     * addChangestoAudit checks it with contains on a boxed int.
     */
    public static final ArrayList<Integer> DONOT_SYNC_OPERATIONS;
    
    static{
        // Static blocks run in textual order, so this list is still null while the first static
        // block runs, and nothing called there reads it.
        DONOT_SYNC_OPERATIONS = new ArrayList<>(Arrays.asList(ADDON_DELETION, SDPTICKET_DELETION, SNOWTICKET_DELETION, MSPDESK_TICKET_DELETION));
    }
    
    //AuditIDs for ExecuteProgramAction Module
    public static final int EXECUTEPROGRAM_CREATION=147;
    public static final int EXECUTEPROGRAM_DELETION=148;
    public static final int EXECUTEPROGRAM_UPDATE=149;
    public static final int EXECUTEPROGRAM_TEST_ACTION= 177;
    public static final int EXECUTEPROGRAM_ENABLE_ALLOWBLACKLISTCOMMANDS= 178;
    public static final int EXECUTEPROGRAM_DISABLE_ALLOWBLACKLISTCOMMANDS= 179;

}
