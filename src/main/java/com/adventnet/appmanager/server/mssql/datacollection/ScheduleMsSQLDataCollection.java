package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The raw Vector in deleteDataCollection, filled with resource IDs and passed to the
 * collection-controller helpers, is what produces the unchecked warnings suppressed here.
 */
@SuppressWarnings("unchecked")
public class ScheduleMsSQLDataCollection implements AMDCInf {

    /**
     * Expects p to carry "pollinterval" and "name", plus the credential keys read by
     * updateCredentials ("username", "password", "instance" and an optional "encryption"); "id" is
     * written into p here. Returns true only after the record is handed to the scheduler. Returns
     * false when credential storage fails or any step inside the try throws. Steps done before a
     * failure are not undone, and the existence checks make table creation skip on the next
     * attempt.
     */
    @Override
    public boolean ScheduleDataCollection(Properties p) {
        // Parsed before the try block, so a missing or non-numeric "pollinterval" throws
        // NumberFormatException out of this method instead of returning false.
        int poll = Integer.parseInt(p.getProperty("pollinterval"));
        String name = p.getProperty("name");
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        CollectData col = null;
        try {
            // Boolean.parseBoolean gives true only for the text "true" in any case, and false when
            // the key is absent. The credential-only path skips polling, table creation and
            // scheduling. It never sets "id", so the caller must already have put the numeric
            // resource ID in p for updateCredentials to parse.
            boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
            if (updateOnlyCredentials == true) {
                return updateCredentials(p);
            }
            // Polls the framework every 200 ms until it returns a record for this name under type
            // "MSSQL". Lookup exceptions are swallowed and retried with no retry limit, so the
            // call blocks until the record exists. The sleep also runs after the successful
            // lookup, so this step takes at least 200 ms.
            while (col == null) {
                try {
                    col = api.getCollectData(name, "MSSQL");
                } catch (Exception e) {
                }
                Thread.sleep(200);
            }

            // Stores the requested poll interval on the handler's record for this name and type
            // before the record is read back and scheduled below.
            AMDataCollectionHandler.getInstance().updateCollectData(name, "MSSQL", poll, true);
            AMConnectionPool cp = AMConnectionPool.getInstance();

            // The second lookup is cast to ResourceConfig to reach the resource ID. If the ID
            // still reads -1 there is one 200 ms pause, and every later use reads the ID again
            // from the same object.
            ResourceConfig res = (ResourceConfig) api.getCollectData(name, "MSSQL");
            if (res.getresourceID() == -1) {
                Thread.sleep(200);
            }
            // updateCredentials parses "id" from p, so it has to be set first. Credentials are
            // written before DCSTARTED and the table DDL, so a credential failure returns false
            // with neither of them done.
            p.setProperty("id", String.valueOf(res.getresourceID()));
            if (!updateCredentials(p)) {
                return false;
            }

            // DCSTARTED is set to 2 only after the credentials were stored; the ID is quoted as a
            // string literal in the comparison.
            cp.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID='" + res.getresourceID() + "'");

            // Table names carry the resource ID, so ID 10001 gives
            // AM_MSSQL_REPLAGENTHISTORY_10001. The table and the cleanup registration below are
            // created only when the table is missing, so rescheduling an existing monitor adds
            // neither. The SQL Server backend gets DATETIME and NVARCHAR columns, and every other
            // backend gets TIMESTAMP and VARCHAR. The primary key includes the text column named
            // TIMESTAMP.
            if (!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + res.getresourceID())) {
                if (DBQueryUtil.isMssql()) {
                    cp.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + res.getresourceID() +
                            "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                } else {
                    cp.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + res.getresourceID() +
                            "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                }
                // Registers the new table for periodic cleanup on LASTSTARTTIMEINMILLIS. The
                // interval comes from the replAgentHistoryMaintenancePeriod global setting and the
                // row ID from DBQueryUtil.getIncrementedID. Because this sits inside the
                // not-exists branch, each history table gets one cleanup row, which
                // deleteDataCollection deletes when it drops the table.
                cp.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_MSSQL_REPLAGENTHISTORY_" + res.getresourceID() + "','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','" + DBUtil.getGlobalConfigValue("replAgentHistoryMaintenancePeriod") + "',null)");
            }

            // SQL Server uses NCHAR, NVARCHAR and NVARCHAR(max), while PostgreSQL uses VARCHAR and
            // TEXT. Both make QUERYTEXT NOT NULL with default '-', while the remaining branch
            // leaves QUERYTEXT a nullable TEXT. No cleanup row is registered for this table, and
            // deleteDataCollection drops it without touching AM_DataCleanupInfo.
            if (!DBUtil.isTableExists("AM_SESSIONDETAILS_" + res.getresourceID())) {
                if (DBQueryUtil.isMssql()) {
                    cp.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + res.getresourceID() +
                            " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256))");
                } else if (DBQueryUtil.isPgsql()) {
                    cp.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + res.getresourceID() +
                            " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                } else {
                    cp.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + res.getresourceID() +
                            " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                }
                // The index name is the table name plus _ndx. It is created only together with the
                // table, so a second run never tries to create it again.
                cp.executeUpdateStmt("CREATE INDEX AM_SESSIONDETAILS_" + res.getresourceID() + "_ndx ON AM_SESSIONDETAILS_" + res.getresourceID() + "(RESOURCEID,PID,COLLECTIONTIME)");
            }

            // On SQL Server STEP_NAME is SYSNAME and MESSAGE is NVARCHAR; the other two branches
            // use identical VARCHAR and INTEGER definitions. Rows are keyed by JOBID and
            // INSTANCE_ID.
            if (!DBUtil.isTableExists("AM_MSSQLJOBHISTORY_" + res.getresourceID())) {
                if (DBQueryUtil.isMssql()) {
                    cp.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + res.getresourceID() + "(JOBID BIGINT NOT NULL, INSTANCE_ID INT, STEP_ID INT, STEP_NAME SYSNAME, MESSAGE NVARCHAR(4000), RUN_STATUS INT, RUN_TIME BIGINT, RUN_DURATION INT, RETRIES_ATTEMPTED INT, PRIMARY KEY (JOBID,INSTANCE_ID))");
                } else if (DBQueryUtil.isPgsql()) {
                    cp.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + res.getresourceID() + "(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID))");
                } else {
                    cp.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + res.getresourceID() + "(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID))");
                }
                // Job history is cleaned up on RUN_TIME, with the sqlJobsHistoryMaintenancePeriod
                // global setting as the interval.
                cp.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_MSSQLJOBHISTORY_" + res.getresourceID() + "','RUN_TIME','0','NotExecuted','1','1','" + DBUtil.getGlobalConfigValue("sqlJobsHistoryMaintenancePeriod") + "',null)");
            }

        } catch (Exception e) {
            // Reached by any failure in the polling, credential, DCSTARTED or DDL steps. It logs
            // at fatal level and returns false, so the record is not scheduled.
            e.printStackTrace();
            AMLog.fatal("MSSQL : Datacollection scheduling failed for " + name, e);
            return false;
        }
        // The getInstance result is discarded, and scheduleDataCollection is called statically
        // with col, the record found by the polling loop rather than the ResourceConfig read
        // later. It runs only when the try block finished without returning.
        AMDataCollectionHandler.getInstance();
        AMDataCollectionHandler.scheduleDataCollection(col, true);
        AMLog.debug("MSSQL : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Reads "HOST", "PORT", "username", "password", "instance" and "encryption" from p. Always
     * returns a new Properties with "authentication" set to "passed" or "failed", and "error"
     * holding either a fixed success text or a message, often two localized parts joined with
     * <br>. "username" and "password" must be present, because indexOf and equals are called on
     * them directly outside any try block.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
        Properties toreturn = new Properties();
        String host = p.getProperty("HOST");
        String port = p.getProperty("PORT");
        String user = p.getProperty("username");
        String userWithDomainName = p.getProperty("username");
        String encryption = p.getProperty("encryption");
        String url = "";
        if (p.getProperty("instance") != null && !(p.getProperty("instance").equals("")) && !(p.getProperty("instance").equalsIgnoreCase("null")) && !(p.getProperty("instance").equalsIgnoreCase("master"))) {
            if ((userWithDomainName.indexOf("\\")) != -1) {
                int beginIndex = userWithDomainName.indexOf("\\");

                user = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                String domainName = userWithDomainName.substring(0, beginIndex);
                url = "jdbc:jtds:sqlserver://" + host + "/master;instance=" + p.getProperty("instance") + ";domain=" + domainName;
            } else {
                user = userWithDomainName;
                url = "jdbc:jtds:sqlserver://" + host + "/master;instance=" + p.getProperty("instance");
            }
        } else {
            if ((userWithDomainName.indexOf("\\")) != -1) {
                int beginIndex = userWithDomainName.indexOf("\\");

                user = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                String domainName = userWithDomainName.substring(0, beginIndex);
                url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master;domain=" + domainName;
            } else {
                user = userWithDomainName;
                url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master";
            }
        }
        String pass = p.getProperty("password");
        String instance = p.getProperty("instance");

        Connection con = null;
        Driver d = null;
        Statement stmt = null;
        ResultSet rs = null;
        String error = null;

/**********************************loading the Driver Class**********************************/

        try {
            // The jTDS driver is loaded reflectively. If the class is missing, the result is
            // "failed" with the no-driver message and help link, returned before any connection
            // attempt.
            d = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
        } catch (Exception e) {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text", new String[]{DBUtil.getHelpLink()}));
            AMLog.debug("MS SQL : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port);
            return toreturn;
        }

/**********************************connecting to the database***************************/

        Properties p1 = new Properties();
        p1.put("user", user);
        // The literal text "NULL" stands for an empty password; any other value, including an
        // empty string, is sent as given.
        if (pass.equals("NULL")) {
            p1.put("password", "");
        } else {
            p1.put("password", pass);
        }
        // NTLMv2 is switched on exactly when the URL carries domain=, which happens only when the
        // user name contained a backslash.
        if (url.indexOf("domain=") != -1) {
            p1.put("useNTLMv2", "true");
        }

        // Only "true" in any case requests SSL; null or any other value leaves the ssl property
        // unset.
        if (("true").equalsIgnoreCase(encryption)) {
            p1.put("ssl", "request");
        }
        p1.put("appName", "ApplicationsManager");

        try {
            // DriverManager.setLoginTimeout is a JVM-wide setting, so this value (ten times
            // Constants.socketTimeOut) also applies to later DriverManager logins elsewhere in the
            // process. The driver's connect is called directly with the built URL and properties.
            DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
            con = d.connect(url, p1);

/******************** executing Query ****************************** **********************/
            if (con != null) {
                stmt = con.createStatement();
                // A login alone is not taken as success: the probe reads one performance-counter
                // row, so a user without permission to read it fails with the "SELECT permission
                // denied" text handled below. Servers reporting major version 10 or above are
                // queried through sys.dm_os_performance_counters, older ones through sysperfinfo.
                // The rows are never read; finishing the query is the test.
                if (con.getMetaData().getDatabaseMajorVersion() >= 10) {
                    rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");    //NO I18N
                } else {
                    rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");    //NO I18N
                }
                // Closing here and again in finally is harmless, since closing an already closed
                // JDBC object has no effect.
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
        } catch (SQLException e) {
            // The driver's message text picks the explanation, and the first matching substring
            // wins. Each matched case puts a localized hint before the original message, joined
            // with <br>. For example, "Network error IOException: Connection refused" becomes the
            // server-configuration hint with host and port, followed by the wrapped original. A
            // message matching none of the cases is returned as the raw driver text.
            e.printStackTrace();
            error = e.getMessage();
            if (error.indexOf("Cannot open database") != -1) {
                error = FormatUtil.getString("am.mysql.databasename.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
            } else if (error.indexOf("SELECT permission denied") != -1) {
                error = FormatUtil.getString("am.mssql.databaseuser.permissions", new String[]{user, DBUtil.getHelpLink()}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
            } else if (error.indexOf("Network error IOException") != -1) {
                // Within network errors, a refused connection points at server configuration, a
                // timeout at host and port reachability, and anything else at network settings.
                if (error.indexOf("Connection refused") != -1) {
                    error = FormatUtil.getString("am.mssql.databaseserver.config", new String[]{host, port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                } else if (error.indexOf("Connection timed out") != -1) {
                    error = FormatUtil.getString("am.mssql.database.timeout", new String[]{host, port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                } else {
                    error = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }
            } else if (error.indexOf("Login failed") != -1) {
                error = FormatUtil.getString("am.db2.authentication.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
            } else if(error.indexOf("I/O Error") != -1){
                if(error.indexOf("I/O Error: DB server closed connection") != -1){
                    error = FormatUtil.getString("am.mssql.connection.encryption.error") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }
                else{
                    error = FormatUtil.getString("am.mssql.databaseserver.notrunning" , new String[]{port})+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});    
                } 
            }
        } catch (Exception e) {
            // Errors that are not SQLExceptions keep their message. A null message, or one
            // containing NullPointerException, is replaced by the encryption error text.
            error = e.getMessage();
            e.printStackTrace();
            if (error == null || error.indexOf("NullPointerException") != -1) {
                error = FormatUtil.getString("am.mssql.connection.encryption.error");
            }
        } finally {
            // Statement and connection are closed in separate try blocks, so a failure while
            // closing the first still lets the connection close.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

/************************deciding the flow based on error**********************************/

        if (error == null) {
            // A null error means the connection attempt, and the probe query when a connection
            // came back, finished without throwing.
            toreturn.setProperty("authentication", "passed");
            toreturn.setProperty("error", "Authentication Details are correct");
        } else {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", error);
        }
        AMLog.debug("MSSQL : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port);
        return toreturn;
    }

    /**
     * Removes the monitor with ID resourceid and everything collected under it. Returns false
     * before any delete when TopoAPI cannot be obtained, when AM_ManagedObject has no row for the
     * ID, or when the ID lookups fail. Later it returns false if a delete statement throws or
     * topology removal fails, with the earlier deletes already done; otherwise it returns true. p1
     * supplies only an initial "RESOURCENAME" for log messages.
     */
    @Override
    public boolean deleteDataCollection(int resourceid, Properties p1) {
        TopoAPI tapi = null;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        String resourcename = p1.getProperty("RESOURCENAME");
        ResultSet rs = null;
        StringBuffer stb_DBID = new StringBuffer("");
        String clusterResID = null;
        List<String> disableDBIds = new ArrayList<String>();
        List<String> disableJobIds = new ArrayList<String>();
        try {
            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.info("[ScheduleMSSQLDataCollection deleteDataCollection] Problem while deleting the monitor :: resourcename : " + resourcename + ", resourceid : " + resourceid + ", error : " + e.getMessage());
            return false;
        }
        // The stored RESOURCENAME replaces the one from p1 and is later used for the handler, the
        // collector's conftable and the topology lookup. With no row, the method stops here.
        String resourcedetails = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + resourceid;
        try {
            rs = cp.executeQueryStmt(resourcedetails);
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME");
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            cp.closeStatement(rs);
        }
        // v gathers every ID whose managed-object data is removed at the end. The monitor itself
        // comes first, then its databases, the databases' children, typed child monitors and
        // cluster resources.
        Vector v = new Vector();
        v.add(String.valueOf(resourceid));
        // Builds stb_DBID as a comma list of database IDs, with the comma skipped for the first
        // row, so IDs 501, 502 and 503 give "501,502,503". disableDBIds keeps the same IDs as
        // strings for removal from DBUtil.disableDBIds later.
        String dbquery = "select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID=" + resourceid;
        try {
            rs = cp.executeQueryStmt(dbquery);
          while (rs.next()) {
            v.add(String.valueOf(rs.getInt(1)));
            if (!rs.isFirst()) {
              stb_DBID = stb_DBID.append("," + rs.getInt(1)); // NO I18N
            } else {
              stb_DBID = stb_DBID.append(rs.getInt(1)); // NO I18N
            }
            disableDBIds.add(rs.getString(1));
          }
          cp.closeStatement(rs);
          // The children of the databases are looked up only when at least one database exists,
          // which keeps the IN list from being empty.
          if (!(stb_DBID.toString().equals(""))) {
            rs = cp.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (" + stb_DBID.toString() + ")");
            while (rs.next()) {
                 v.add(rs.getString("CHILDID"));
            }
          }
          cp.closeStatement(rs);
          // Job child IDs are also kept in disableJobIds so they can be taken out of
          // DBUtil.disableJobIds. Backup, connection, memory-component and replication children go
          // only into v.
          disableJobIds.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Jobs"));
          v.addAll(disableJobIds);
          v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Backup"));
          v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "DBConnection"));
          v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "memcomponent"));
          v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Publication"));
          v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Subscription"));
          v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Replication-Agent"));

          // Only the first cluster row is used. clusterResID stays null when the monitor has no
          // MSSQL_Cluster child, and that null later skips every cluster delete.
          rs = cp.executeQueryStmt("select distinct AM_MSSQLCLUSTER_CONFIG.RESOURCEID from AM_MSSQLCLUSTER_CONFIG JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_MSSQLCLUSTER_CONFIG.RESOURCEID JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL_Cluster'");
          if (rs.next()) {
            v.add(rs.getString("RESOURCEID"));
            clusterResID = rs.getString("RESOURCEID");   
          }
          cp.closeStatement(rs);

          // Cluster network, node, disk and resource-group rows mapped as children of the monitor
          // add their IDs to v, so the final managed-object removal covers them too.
          rs = cp.executeQueryStmt("select CN.RESOURCEID from AM_MSSQLCLUSTER_NETWORKS CN, AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
          while (rs.next()) {
            v.add(rs.getString("RESOURCEID"));
          }
          cp.closeStatement(rs);

          rs = cp.executeQueryStmt("select CN.RESOURCEID from AM_MSSQLCLUSTER_NODES CN, AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
          while (rs.next()) {
            v.add(rs.getString("RESOURCEID"));
          }
          cp.closeStatement(rs);

          rs = cp.executeQueryStmt("select  CD.RESOURCEID from AM_MSSQLCLUSTER_DISK CD, AM_PARENTCHILDMAPPER PC where CD.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
          while (rs.next()) {
            v.add(rs.getString("RESOURCEID"));
          }
          cp.closeStatement(rs);

          rs = cp.executeQueryStmt("select CRG.RESOURCEID from AM_MSSQLCLUSTER_RESOURCEGROUP CRG, AM_PARENTCHILDMAPPER PC where CRG.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
          while (rs.next()) {
            v.add(rs.getString("RESOURCEID"));
          }
          cp.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.info("[ScheduleMSSQLDataCollection deleteDataCollection] Problem while deleting the monitor :: resourcename : " + resourcename + ", resourceid : " + resourceid + ", error : " + e.getMessage());
            return false;
        } finally {
            if (rs != null) {
                cp.closeStatement(rs);
            }
        }
        try {

            // The database-level deletes run only when the monitor had databases. Three use a
            // condition built from every ID in v, and the others use the database ID list or the
            // databases' children via AM_PARENTCHILDMAPPER. These subqueries, and the joins
            // further down, read AM_PARENTCHILDMAPPER and AM_ManagedObject, so they must stay
            // ahead of the topology and deleteMO calls at the end.
            if (!(stb_DBID.toString().equals(""))) {
                cp.executeUpdateStmt("delete from AM_MSSQL_VLFDETAILS where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
                cp.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
                cp.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS_EXT where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILESIZEDETAILS WHERE RESOURCEID IN (" + stb_DBID.toString() + ")");
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (" + stb_DBID.toString() + "))");
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (" + stb_DBID.toString() + "))");
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS WHERE RESOURCEID IN (" + stb_DBID.toString() + ")");
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS WHERE RESOURCEID IN (" + stb_DBID.toString() + ")");
            }
            // Instance-level tables are keyed directly on the monitor's ID. AM_DATABASES rows are
            // deleted by PARENTID, after their IDs were already read into v and stb_DBID.
            cp.executeUpdateStmt("delete from AM_MSSQLDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLBUFFERDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLGENERALDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLLOCKDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLLATCHES where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLCACHEDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLMEMORYDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLSQLDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_DATABASES where PARENTID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLACCESSMETHODDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_USERSLIST where RESOURCEID=" + resourceid);
            cp.executeUpdateStmt("delete from AM_MSSQL_LOCKS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_WAITSTATS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_RESTOREBACKUP where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYIO where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCPU where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCLR where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOE where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOB where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYLPR where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCMI where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYSRQ where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_CONFIGDETAILSMAPPING where RESOURCEID=" + resourceid + "");

            // PostgreSQL needs DELETE ... USING for a join delete, while the other backends accept
            // DELETE target FROM list. Both forms remove the same backup, connection,
            // memory-component and database-detail rows of this monitor's children.
            if (DBQueryUtil.isPgsql()) {
                cp.executeUpdateStmt("delete from AM_MSSQL_BACKUP using AM_ManagedObject A,AM_PARENTCHILDMAPPER B where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
                cp.executeUpdateStmt("delete from AM_MSSQL_DBCONNECTION using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='DBConnection' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBCONNECTION.RESOURCEID");
                cp.executeUpdateStmt("delete from AM_MSSQL_MEMORYUSEDBYCOMP using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
                cp.executeUpdateStmt("delete from AM_MSSQL_DBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");
            } else {
                cp.executeUpdateStmt("delete AM_MSSQL_DBCONNECTION from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_DBCONNECTION where AM_ManagedObject.TYPE='DBConnection' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBCONNECTION.RESOURCEID");
                cp.executeUpdateStmt("delete AM_MSSQL_MEMORYUSEDBYCOMP from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_MEMORYUSEDBYCOMP where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
                cp.executeUpdateStmt("delete AM_MSSQL_BACKUP from AM_ManagedObject A,AM_PARENTCHILDMAPPER B,AM_MSSQL_BACKUP where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
                cp.executeUpdateStmt("delete AM_MSSQL_DBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_DBDETAILS where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");
            }

            // Job detail rows match on JOBID against the monitor's children of type MSSQL-Jobs, in
            // the same two dialect forms.
            if (DBQueryUtil.isPgsql()) {
                cp.executeUpdateStmt("delete from AM_MSSQLJOBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
            } else {
                cp.executeUpdateStmt("delete AM_MSSQLJOBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQLJOBDETAILS where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
            }

            // The per-resource tables created at scheduling are dropped only if they exist. The
            // job and replication-agent history tables also lose their cleanup rows, while the
            // session table never had one.
            if (DBUtil.isTableExists("AM_MSSQLJOBHISTORY_" + resourceid)) {
                cp.executeUpdateStmt("drop table AM_MSSQLJOBHISTORY_" + resourceid);
                cp.executeUpdateStmt("delete from AM_DataCleanUpInfo where TABLENAME='" + "AM_MSSQLJOBHISTORY_" + resourceid + "'");
            }
            if (DBUtil.isTableExists("AM_SESSIONDETAILS_" + resourceid)) {
                cp.executeUpdateStmt("drop table AM_SESSIONDETAILS_" + resourceid);
            }

            // Publication, subscription and replication-agent rows are matched through their own
            // ID columns (PUBLICATIONID, SUBSCRIPTIONID and RESOURCEID) to this monitor's children
            // of the matching type.
            if (DBQueryUtil.isPgsql()) {
                cp.executeUpdateStmt("delete from AM_MSSQL_REPLPUBLICATIONS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Publication'");
                cp.executeUpdateStmt("delete from AM_MSSQL_REPLSUBSCRIPTIONDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Subscription'");
                cp.executeUpdateStmt("delete from AM_MSSQL_REPLAGENTDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            } else {
                cp.executeUpdateStmt("delete AM_MSSQL_REPLPUBLICATIONS from AM_MSSQL_REPLPUBLICATIONS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Publication'");
                cp.executeUpdateStmt("delete AM_MSSQL_REPLSUBSCRIPTIONDETAILS from AM_MSSQL_REPLSUBSCRIPTIONDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Subscription'");
                cp.executeUpdateStmt("delete AM_MSSQL_REPLAGENTDETAILS from AM_MSSQL_REPLAGENTDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            }
            if (DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resourceid)) {
                cp.executeUpdateStmt("drop table AM_MSSQL_REPLAGENTHISTORY_" + resourceid);
                cp.executeUpdateStmt("delete from AM_DataCleanUpInfo where TABLENAME='" + "AM_MSSQL_REPLAGENTHISTORY_" + resourceid + "'");
            }
            // Cluster data is deleted only when a cluster configuration was found above. The
            // network, node, disk and resource-group rows mapped under the monitor go first, then
            // the configuration rows for the cluster ID itself.
            if(clusterResID != null){
                if (DBQueryUtil.isPgsql()) {
                    cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NETWORKS CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                    cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NODES CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                    cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_DISK CD using AM_PARENTCHILDMAPPER PC where CD.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                    cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_RESOURCEGROUP CRG using AM_PARENTCHILDMAPPER PC where CRG.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                } else {
                    cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_NETWORKS from AM_MSSQLCLUSTER_NETWORKS CN, AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                    cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_NODES from AM_MSSQLCLUSTER_NODES CN, AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                    cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_DISK from AM_MSSQLCLUSTER_DISK CD, AM_PARENTCHILDMAPPER PC where CD.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                    cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_RESOURCEGROUP from AM_MSSQLCLUSTER_RESOURCEGROUP CRG, AM_PARENTCHILDMAPPER PC where CRG.RESOURCEID=PC.CHILDID and PC.PARENTID=" + resourceid);
                }
                cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_CONFIG where RESOURCEID=" + clusterResID);
                cp.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where RESOURCEID="+clusterResID);
            }
            // DBUtil.disableDBIds and DBUtil.disableJobIds are shared in-memory collections;
            // entries for this monitor's databases and jobs are removed so they do not outlive it.
            for (String temp : disableDBIds) {
                DBUtil.disableDBIds.remove(temp);
            }
            for (String temp : disableJobIds) {
                DBUtil.disableJobIds.remove(temp);
            }
            // The int ID boxes to Integer, the key type updateCredentials uses. Dropping the
            // cached SSL value means a later updateCredentials for the same ID finds nothing
            // cached and writes SSLENCRYPTION whenever an encryption value is given.
            MSSQLUtil.sslEncryptionVsSQLResID.remove(resourceid);

            // Unschedules collection for the stored name and drops its entry from the collector's
            // static conftable. Failures here are only printed, so deletion goes on.
            try {
                if (resourcename != null) {
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "MSSQL");
                    MsSQLDataCollector coll = new MsSQLDataCollector();
                    MsSQLDataCollector.conftable.remove(resourcename);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failure to remove action associations is printed and ignored.
            try {
                cp.executeUpdateStmt("delete from AM_ACTION_ASSOCIATED_RESOURCES where RESOURCEID=" + resourceid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The topology object is looked up by the resource name, and deleteMO then receives
            // the monitor ID and the full list in v. An exception here returns false although all
            // table deletes have already run.
            try {
                InetService mo = (InetService) tapi.getByName(resourcename);
                if (mo != null) {
                    tapi.deleteObject(mo, false, false);
                }

                DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } catch (Exception e1) {
            AMLog.info("[ScheduleMSSQLDataCollection deleteDataCollection] Problem while deleting the monitor :: resourcename : " + resourcename + ", resourceid : " + resourceid + ", error : " + e1.getMessage());
            e1.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Replaces every non-overlapping occurrence of find, scanning left to right, and returns null
     * if any argument is null. For "it's" with find "'" and replace "''", the prefix "it" plus the
     * replacement gives "it''", and the rest "s" is appended to give "it''s". Text produced by a
     * replacement is never rescanned, because the search continues only in the remaining part of
     * str.
     */
    private String findReplace(String str, String find, String replace) {
        String des = null;
        if (str == null || find == null || replace == null) {
            return null;
        }

        des = new String();
        while (str.indexOf(find) != -1) {
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }

        des = des + str;
        return des;
    }

    /**
     * Command-line check of one server. The arguments are host, port, SQL or Windows
     * authentication, user, password, SSL flag and an optional instance name. It resolves the
     * canonical host name and its IP, runs the discovery check against both, tries a login with a
     * URL built from each and, if either login succeeds, runs the same performance-counter probe
     * as CheckAuthentication. Results and timings are printed; usage errors, an unknown
     * authentication type, a missing driver and a Windows user without a domain end the process
     * with exit code 0.
     */
    public static void main(String arr[]) {

        try {

            // Six arguments are required. The instance name counts only when exactly seven are
            // given, so an eighth argument makes the instance be ignored.
            if (arr.length < 6) {
                System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Authentication_Type  Username  Password  SSLEncryption<true|false> Instance_Name(optional)\n");
                System.out.println(" Authentication_Type - SQL (or) Windows \n If you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
                System.exit(0);
            }

            String hostname = arr[0];
            String ip = arr[0];
            String portno = arr[1];
            String authentication = arr[2];
            String username = arr[3];
            String userWithDomainName = arr[3];
            String password = arr[4];
            String instancename = "";
            if (arr.length == 7) {
                instancename = arr[6];
            }

            Connection con = null;
            Driver d = null;
            ResultSet rs = null;
            Statement stmt = null;
            boolean method_hostname = false;
            boolean method_hostip = false;

            if ((!authentication.equalsIgnoreCase("SQL")) && (!authentication.equalsIgnoreCase("Windows"))) {
                System.out.println(" Invalid authentication type selected. Choose either SQL or Windows \n");
                System.exit(0);
            }

            // If canonical resolution fails, hostname keeps the raw argument. The IP is then
            // resolved from whichever name hostname holds, and on failure ip also keeps the raw
            // argument.
            try {
                hostname = InetAddress.getByName(arr[0]).getCanonicalHostName();
            } catch (Exception e) {
                System.out.println(" Problem in getting the fully qualified hostname name for host " + hostname + " \n");
                e.printStackTrace();
            }

            try {
                ip = InetAddress.getByName(hostname).getHostAddress();
            } catch (Exception e) {
                System.out.println(" Problem in getting ip address for the host " + ip + " \n");
                e.printStackTrace();
            }

            try {
                d = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();        //NO I18N
            } catch (Exception e) {
                System.out.println(" The class path for MsSQL jars are not properly set \n");
                System.exit(0);
            }

            String url_hostname = "";
            String url_ip = "";

            if (authentication.equalsIgnoreCase("Windows")) {
                String domainName = "";
                if (username.indexOf("\\") != -1) {
                    int beginIndex = userWithDomainName.indexOf("\\");

                    username = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                    domainName = userWithDomainName.substring(0, beginIndex);
                } else {
                    System.out.println(" For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName \n");
                    System.exit(0);
                }

                // With an instance name the port is left out of both URLs, though the discovery
                // checks below still use it.
                if (arr.length == 7) {
                    url_hostname = "jdbc:jtds:sqlserver://" + hostname + "/master;instance=" + instancename + ";domain=" + domainName;
                    url_ip = "jdbc:jtds:sqlserver://" + ip + "/master;instance=" + instancename + ";domain=" + domainName;
                } else {
                    url_hostname = "jdbc:jtds:sqlserver://" + hostname + ":" + portno + "/master;domain=" + domainName;
                    url_ip = "jdbc:jtds:sqlserver://" + ip + ":" + portno + "/master;domain=" + domainName;
                }
            } else if (arr.length == 7) {
                url_hostname = "jdbc:jtds:sqlserver://" + hostname + "/master;instance=" + instancename;
                url_ip = "jdbc:jtds:sqlserver://" + ip + "/master;instance=" + instancename;
            } else {
                url_hostname = "jdbc:jtds:sqlserver://" + hostname + ":" + portno + "/master";
                url_ip = "jdbc:jtds:sqlserver://" + ip + ":" + portno + "/master";
            }

            Properties p = new Properties();
            p.put("user", username);
            p.put("password", password);

            // Both URLs are built in the same branch, so either both carry domain= or neither
            // does.
            if ((url_hostname.indexOf("domain=")) != -1 || (url_ip.indexOf("domain=") != -1)) {
                p.put("useNTLMv2", "true");
            }

            // arr[5] equal to "true" in any case requests SSL; anything else connects without the
            // ssl property.
            if (("true").equalsIgnoreCase(arr[5])) {
                p.setProperty("ssl", "request");
            }

            // Checking DB discovery
            DiscoveryInfo discInfo = new DiscoveryInfo();
            // The discovery check runs twice with the same port, first against the canonical host
            // name and then against the IP. Its outcome is only printed and does not stop the
            // login attempts. A non-numeric port throws here, and the outer catch ends the run
            // before any login.
            discInfo.setTargetAddress(hostname);
            discInfo.setPortNo(Integer.parseInt(portno));

            MssqlDiscovery mssql = new MssqlDiscovery();
            long start = System.currentTimeMillis();
            boolean status = mssql.checkResourceType(discInfo, Constants.socketTimeOut);

            if (status) {
                System.out.println(" Discovery for database using hostname " + hostname + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
            } else {
                System.out.println(" Discovery for database using hostname " + hostname + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
            }

            discInfo.setTargetAddress(ip);

            start = System.currentTimeMillis();
            status = mssql.checkResourceType(discInfo, Constants.socketTimeOut);
            if (status) {
                System.out.println(" Discovery for database using ip address " + ip + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
            } else {
                System.out.println(" Discovery for database using ip address " + ip + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
            }

            //Checking Authentication

            try {
                // Each login attempt sets the same login timeout as CheckAuthentication. con holds
                // the connection from the last attempt that succeeded, and the probe below runs on
                // that one.
                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                long t1 = System.currentTimeMillis();
                con = d.connect(url_hostname, p);
                long t2 = System.currentTimeMillis();
                method_hostname = true;
                System.out.println(" Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n");
            } catch (Exception e) {
                System.out.println(" Unable to connect to MsSQL server while using the url-> " + url_hostname + " and user " + username + " \n");
                e.printStackTrace();
            }

            try {
                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                long t1 = System.currentTimeMillis();
                con = d.connect(url_ip, p);
                long t2 = System.currentTimeMillis();
                method_hostip = true;
                System.out.println(" Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n");
            } catch (Exception e) {
                System.out.println(" Unable to connect to MsSQL server while using the url-> " + url_ip + " and user " + username + " \n");
                e.printStackTrace();
            }

            // The probe runs when either login succeeded; it reports how long the query took and
            // whether a row came back.
            if (method_hostname || method_hostip) {
                try {
                    stmt = con.createStatement();
                    long t1 = System.currentTimeMillis();
                    if (con.getMetaData().getDatabaseMajorVersion() >= 10) {
                        rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");    //NO I18N
                    } else {
                        rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");    //NO I18N
                    }
                    long t2 = System.currentTimeMillis();
                    if (rs.next()) {
                        System.out.println(" Query successfully executed after " + (t2 - t1) + " ms \n");
                    } else {
                        System.out.println(" Query successfully executed after " + (t2 - t1) + " ms but no results obtained from query \n");
                    }
                } catch (Exception e) {
                    // rs and stmt are cleared so that finally skips closing them after a failed
                    // query; the connection is closed here and again in finally.
                    rs = null;
                    stmt = null;
                    con.close();
                    System.out.println(" Unable to execute query \n");
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                    con.close();
                }
            }
        } catch (Exception exp) {
            System.out.println(" Error occured while connecting to the database \n");
            exp.printStackTrace();
        }
    }

    /**
     * Writes the user name, the instance (into DATABASENAME) and the password for the resource ID
     * in p's "id" to AM_RESOURCECONFIG. It also writes the SSL setting to AM_MSSQLDETAILS when
     * that setting changed. Called by ScheduleDataCollection on both of its paths. Returns false
     * when building or running the batch throws.
     */
    public boolean updateCredentials(Properties p) {
        String username = null;
        String password = null;
        username = p.getProperty("username");
        password = p.getProperty("password");
        String instance = p.getProperty("instance");
        // Parsed outside the try block, so a missing or non-numeric "id" throws
        // NumberFormatException to the caller rather than returning false.
        Integer resourceId = Integer.parseInt(p.getProperty("id"));
        Statement stmt = null;
        try {
            stmt = AMConnectionPool.getConnection().createStatement();
            // Backslashes are doubled only when the backend type is neither mssql nor pgsql, so
            // DOM\svc becomes DOM\\svc in the SQL text. Quote doubling applies on every backend.
            // The password gets only quote doubling and is placed through DBQueryUtil.encode
            // instead of inline quotes.
            if (!DBQueryUtil.getDBType().equals("mssql") && !DBQueryUtil.getDBType().equals("pgsql")) { // NO I18N
                username = findReplace(username, "\\", "\\\\"); // NO I18N
            }
            // quotes are doubled so the values stay inside their SQL literals
            username = findReplace(username, "'", "''"); // NO I18N
            instance = findReplace(instance, "'", "''"); // NO I18N
            password = StrUtil.findReplace(password, "'", "''"); // NO I18N
            String updateQuery = "update AM_RESOURCECONFIG" +
                    "  set USERNAME='" + username + "' , DATABASENAME='" + instance + "' , PASSWORD=" + DBQueryUtil.encode(password) +
                    " where RESOURCEID=" + resourceId;
            stmt.addBatch(updateQuery);
            String encryption = p.getProperty("encryption");
            // SSLENCRYPTION is rewritten only when "encryption" is given and differs, ignoring
            // case, from the cached value for this ID. With no cached entry, get returns null and
            // equalsIgnoreCase(null) is false, so the update runs. A cached "false" with a new
            // "TRUE" updates; a cached "true" with a new "True" skips.
            if (encryption != null && !(encryption.equalsIgnoreCase(MSSQLUtil.sslEncryptionVsSQLResID.get(resourceId)))) {
                String encryptionValue = encryption;
                if (!DBQueryUtil.getDBType().equals("mssql") && !DBQueryUtil.getDBType().equals("pgsql")) { // NO I18N
                    encryptionValue = findReplace(encryptionValue, "\\", "\\\\"); // NO I18N
                }
                encryptionValue = findReplace(encryptionValue, "'", "''"); // NO I18N
                updateQuery = "update AM_MSSQLDETAILS"
                        + " set SSLENCRYPTION='" + encryptionValue + "' where RESOURCEID=" + resourceId;
                stmt.addBatch(updateQuery);
                // The cache stores the caller's value as given, not the quote-escaped copy written
                // to SQL.
                MSSQLUtil.sslEncryptionVsSQLResID.put(resourceId, encryption);
            }            
            // Both updates go to the backend in one batch, and an exception from either makes the
            // method return false; the statement is closed in finally.
            stmt.executeBatch();
            stmt.clearBatch();
        } catch (Exception ex) {
            AMLog.debug("MSSQL : ScheduleMsSSQLDataCollection.java - Error occurred while updating credentials for the resource : " + resourceId);
            ex.printStackTrace();
            return false;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
