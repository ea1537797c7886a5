/*
 * Runs self-diagnostics against the application's own SQL Server database: whether it can be
 * reached, and how full its data file or transaction log is. The configured diagnostic name picks
 * one check in diagonise, which calls checkDBConnectivity or getDBFileDetails. Each check passes a
 * measured value through the shared DiagnosticThresholdApplier and returns a vector of
 * DiagnosticsData records. Connection properties are read from database_params.conf into static
 * fields that every instance shares, and diagonise reloads them while they are still empty. File
 * sizes come from dbo.sysfiles, joined with volume statistics when the server reports major
 * version 11 or later.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

public class DiagnosticAPMDB extends AbstractDiagnosticTool {

    /**
     * Built once at class load from the webnms.rootdir system property, so that property must be
     * set before the class is first used.
     */
    private static String dbParamsFilepath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "database_params.conf";
    /**
     * Static, so one property set serves every instance. loadDBParameters fills it with
     * driverName, url, userName, passWord and sometimes useNTLMv2, and both checks hand it to
     * DBSocketConnection.connect.
     */
    private static Properties dbConProp = new Properties();
    /**
     * Replaced by SelfDiagnosticUtil.getApmDBName() when parameters load. It is pasted into the
     * volume-stats query inside DB_ID.
     */
    private static String dbName = "amdb";
    private static String dbType = "mssql";
    private static String dbDriver;
    private static String dbUrl;
    /**
     * These match the groupid column of dbo.sysfiles: 0 selects log files and 1 the primary data
     * filegroup. getDBFileDetails concatenates dbFileType straight into its where clause.
     */
    public static final int DB_TRANSLOG = 0;
    public static final int DB_DATAFILE = 1;

    /**
     * Replaced by a fresh vector on every diagonise call and then overwritten by the chosen
     * check's result.
     */
    private Vector<DiagnosticsData> diagnosticDataVector = null;

    /**
     * Locale.US keeps the decimal separator a dot, so Double.parseDouble can read the formatted
     * text back. "#.##" keeps at most two decimals, e.g. 66.6666 becomes 66.67.
     */
    private DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

    /**
     * Shared singleton that turns a measured value into a status code; both checks treat a
     * returned 1 as a breach.
     */
    private DiagnosticThresholdApplier threshApplier = DiagnosticThresholdApplier.getInstance();

    public DiagnosticAPMDB(DiagnosticsConf diagConf) throws Exception {
        super(diagConf);
        // Parameter loading logs and swallows its own failures, so construction succeeds even when
        // the conf file cannot be read.
        loadDBParameters(this);

    }

    @Override
    public Vector<DiagnosticsData> diagonise() throws Exception {
        String diagnosticName = getDiagonisticConf().getDiagonisticName();
        String thresholdType = getDiagonisticConf().getThresholdType();
        String threshold = getDiagonisticConf().getCriticalValue();
        int consecPollsCount = getDiagonisticConf().getConsecutivePollCount();
        getDiagonisticConf().getDbTypes();

        diagnosticDataVector = new Vector<DiagnosticsData>();

        // Retries the load when an earlier attempt left the shared properties empty, for example
        // because the file was unreadable.
        if (dbConProp.isEmpty()) {
            loadDBParameters(this);
        }

        // Names are compared ignoring case. Any other name leaves the freshly created empty vector
        // as the result.
        if (diagnosticName.equalsIgnoreCase("DBSTATUS")) {
            diagnosticDataVector = checkDBConnectivity(this, diagnosticName, thresholdType, threshold, consecPollsCount);

        } else if (diagnosticName.equalsIgnoreCase("DBFILESIZE")) {
            diagnosticDataVector = getDBFileDetails(this, diagnosticName, thresholdType, threshold, consecPollsCount, DB_DATAFILE);

        } else if (diagnosticName.equalsIgnoreCase("DBLOGSIZE")) {
            diagnosticDataVector = getDBFileDetails(this, diagnosticName, thresholdType, threshold, consecPollsCount, DB_TRANSLOG);

        }

        return diagnosticDataVector;
    }

    /**
     * This Method will check the connection of APM DB
     */
    public Vector<DiagnosticsData> checkDBConnectivity(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String threshold, int consecPollsCount) throws Exception {

        // Tries to connect up to three times (i = 0, 1, 2) and stops at the first success. Each
        // SQLException keeps its message and waits 30 seconds, so a database that is down delays
        // the result by about 90 seconds. If dbConProp is empty, no attempt is made: dbStatus
        // stays 0 and no error report is sent.
        Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
        int dbStatus = 0;
        Connection con = null;
        DBSocketConnection dbCon = new DBSocketConnection();
        String errorDesc = null;
        String solution = null;
        int i=0;
        while (i <= 2) {
            try {
                if (!dbConProp.isEmpty()) {
                    diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Connectivity test :DB Connection Attempt => " + i);
                    con = dbCon.connect(dbConProp);
                    diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Connectivity test :DB Connection Established Successfully");
                    dbStatus = 1;
                    break;
                }
            } catch (SQLException ex) {
                dbStatus = 0;
                ex.printStackTrace();
                errorDesc = ex.getMessage();
                try {
                    Thread.sleep(30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // The connection is only a probe, so it is closed as soon as the attempt ends.
                try {
                    if (con != null) {
                        con.close();
                        diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Connectivity test :DB Connection Closed");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            i++;
        }
        // A non-null con means some attempt connected, so messages from earlier failed attempts
        // are not reported. The driver message is matched by substring to choose a localized
        // description and solution. Unmatched text gets a generic description and leaves solution
        // null.
        if (errorDesc != null && con == null) {
            if (errorDesc.indexOf("Network error IOException") != -1 || errorDesc.indexOf("Login timed out") != -1) {
                errorDesc = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.down");
                solution = FormatUtil.getString("am.webclient.diagnostic.db.soution.mssql.checkavailability");
            } else if (errorDesc.indexOf("Login failed") != -1) {
                errorDesc = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed");
                solution = FormatUtil.getString("am.webclient.diagnostic.db.solution.mssql.reconfigure");
            } else if (errorDesc.indexOf("I/O Error") != -1) {
                errorDesc = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.service.notrunning");
                solution = FormatUtil.getString("am.webclient.diagnostic.db.solution.mssql.service.check");
            } else {
                errorDesc = FormatUtil.getString("am.webclient.diagnostic.db.connection.problem");
            }
            diagnostic.log(Level.SEVERE,"APM_SELF_DIAGNOSTIC : DB Connectivity test :" + errorDesc);
            String subject = (FormatUtil.getString("product.name") + " " + FormatUtil.getString("- Self Monitoring Alarm -" + diagnosticName));
            SelfDiagnosticUtil.reportSelfMonitoringError(subject, FormatUtil.getString("am.webclient.diagnostic.db.msg.dbdown"), errorDesc);
        }

        // dbStatus (1 connected, 0 not) is compared with the configured critical value using the
        // "EQ" operator and the consecutive poll count.
        int status = threshApplier.applyThreshold(diagnosticName, dbStatus, thresholdType, Double.parseDouble(threshold), "EQ", consecPollsCount);
        // Status 1 yields the down record with severity value 1 and any solution text. Any other
        // status yields the up record with value 5 and no solution.
        if (status == 1) {
            diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_CONNECTION", FormatUtil.getString("am.webclient.diagnostic.db.msg.dbdown"), errorDesc, 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), solution));
        } else {
            diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_CONNECTION", FormatUtil.getString("am.webclient.diagnostic.db.msg.dbup"), FormatUtil.getString("am.webclient.diagnostic.db.msg.dbup"), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
        }
        return diagData;
    }

    /**
     * This Method will check the usage of the data file or transaction log of the APM DB (MSSQL)
     */
    public Vector<DiagnosticsData> getDBFileDetails(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String threshold, int consecPollsCount, int dbFileType) throws Exception {

        // Every failure inside the try is printed and swallowed. The caller gets whatever records
        // were added before the failure, possibly none.
        Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        double used_size = 0;
        double max_size = 0;
        double total_bytes_disk = 0;
        double available_bytes_disk = 0;
        double used_bytes_disk_percent = 0;
        // thres appears only in the message text and stays at 90 when threshold is null. The
        // threshold checks below parse threshold themselves.
        double thres = 90;
        int status = 5;
        try {
            if (threshold != null) {
                thres = Double.parseDouble(threshold);
            }
            DBSocketConnection dbCon = new DBSocketConnection();
            conn = dbCon.connect(dbConProp);
            if(dbFileType == 0){
               diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Log File size :DB Connection Established Successfully");
            }else{
                diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Data File size :DB Connection Established Successfully");
            }
            stmt = conn.createStatement();
            String logQuery;
            // Stays 8 if the metadata call fails, which sends the method down the older
            // sysfiles-only query.
            int DBVersion = 8;
            try {
                DBVersion = conn.getMetaData().getDatabaseMajorVersion();
                diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Version :" + DBVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (DBVersion >= 11) {
                // fileproperty 'SpaceUsed' counts 8 KB pages, so dividing by 128 gives megabytes
                // rounded to two places. maxsize is also in pages, where -1 means unlimited
                // growth. CROSS APPLY adds total and available bytes for the volume that holds
                // each file.
                logQuery = "select convert(decimal(12,2),round(fileproperty(f.name,'SpaceUsed')/128.000,2)) as used_size, f.maxsize as max_size, f.name as file_name, "
                        + "volume_mount_point, total_bytes, available_bytes from dbo.sysfiles AS f CROSS APPLY sys.dm_os_volume_stats(DB_ID('" + dbName + "'),f.fileid) where f.groupid = " + dbFileType;
                rs = stmt.executeQuery(logQuery);
                // Adds one record per matching file row, so a database with several log files
                // yields several records.
                while (rs.next()) {
                    used_size = Double.parseDouble(rs.getString("used_size"));
                    max_size = Double.parseDouble(rs.getString("max_size"));
                    total_bytes_disk = Double.parseDouble(rs.getString("total_bytes"));
                    available_bytes_disk = Double.parseDouble(rs.getString("available_bytes"));

                    // When the file may grow without limit, or its limit (pages × 8192 bytes)
                    // reaches the volume size, the disk is the real bound and volume usage is
                    // measured instead. Example: total 100 GB with 25 GB available gives (75 /
                    // 100) × 100 = 75%.
                    if (max_size == -1 || max_size * 8192 >= total_bytes_disk) {
                        used_bytes_disk_percent = (((total_bytes_disk - available_bytes_disk) / total_bytes_disk) * 100);
                        used_bytes_disk_percent = Double.parseDouble(twoDForm.format(used_bytes_disk_percent));
                        status = threshApplier.applyThreshold(diagnosticName, used_bytes_disk_percent, thresholdType, Double.parseDouble(threshold), consecPollsCount);
                        if (status == 1) {
                            diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_SIZE", FormatUtil.getString("am.webclient.diagnostic.db.disksize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.disksize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), FormatUtil.getString("")));
                            diagnostic.log(Level.SEVERE,"APM_SELF_DIAGNOSTIC : DB Installation Disk's Used percentage==> " + used_bytes_disk_percent + "  |disk total size==>" + total_bytes_disk + " |disk available size==>" + available_bytes_disk + " |Threshold==>" + threshold);
                        } else {
                            // Both outcomes of the disk measurement use the DB_SIZE key, so a
                            // later run can replace a breach record with a normal one.
                            diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_SIZE", FormatUtil.getString("am.webclient.diagnostic.db.disksize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.disksize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                            diagnostic.log(Level.SEVERE,"APM_SELF_DIAGNOSTIC : DB Installation Disk's Used percentage==> " + used_bytes_disk_percent + "  |disk total size==>" + total_bytes_disk + " |disk available size==>" + available_bytes_disk + " |Threshold==>" + threshold);
                        }
                    } else {
                        // max_size / 128 converts pages to megabytes to match used_size. Example:
                        // 512 MB used of 131072 pages (1024 MB) gives 50.0%.
                        used_bytes_disk_percent = (used_size / (max_size / 128)) * 100;
                        used_bytes_disk_percent = Double.parseDouble(twoDForm.format(used_bytes_disk_percent));
                        status = threshApplier.applyThreshold(diagnosticName, used_bytes_disk_percent, thresholdType, Double.parseDouble(threshold), consecPollsCount);
                        if (status == 1) {
                            // dbFileType picks the log or data-file keys and messages; the record
                            // name ends in DB_LOGSIZE or DB_FILESIZE accordingly.
                            if(dbFileType ==0){
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(Level.SEVERE,"APM_SELF_DIAGNOSTIC : DB Log File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                            }else{
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(Level.SEVERE,"APM_SELF_DIAGNOSTIC : DB Data File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                            }
                        } else {
                             if(dbFileType ==0){
                                 diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                 diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Log File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                             }else{
                                 diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                 diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Data File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                             }
                        }
                    }
                }
            } else {
                // Older-server path: size and maxsize are both in pages, so their ratio needs no
                // conversion. Only the first matching row is read.
                logQuery = "select size, maxsize from dbo.sysfiles where groupid =" + dbFileType;
                rs = stmt.executeQuery(logQuery);
                if (rs.next()) {
                    used_size = Double.parseDouble(rs.getString("size"));
                    max_size = Double.parseDouble(rs.getString("maxsize"));
                    // An unlimited maximum produces no record at all, so the returned vector is
                    // empty.
                    if (max_size != -1) {
                        // Example: size 6400 pages with maxsize 12800 pages gives 50%, formatted
                        // to 50.
                        used_bytes_disk_percent = (used_size / max_size) * 100;
                        used_bytes_disk_percent = Double.parseDouble(twoDForm.format(used_bytes_disk_percent));
                        status = threshApplier.applyThreshold(diagnosticName, used_bytes_disk_percent, thresholdType, Double.parseDouble(threshold), consecPollsCount);
                        if (status == 1) {
                            if(dbFileType ==0){
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(Level.SEVERE,"APM_SELF_DIAGNOSTIC : DB Log File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                            }else{
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(Level.SEVERE,"APM_SELF_DIAGNOSTIC : DB Data File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                            }
                        } else {
                            if(dbFileType ==0){
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Log File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                            }else{
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+"DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Data File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                            }                                            
                        }
                    } else {
                         diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Data File Maximum size is infinite. so no alert generation");
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Closes the result set, statement and connection in that order. The
                // closed-connection log line is written only when a result set was opened.
                if (rs != null) {
                    rs.close();
                    if(dbFileType == 0){
                       diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Log File size :DB Connection Closed");
                    }else{
                        diagnostic.log(Level.INFO,"APM_SELF_DIAGNOSTIC : DB Data File size :DB Connection Closed");
                    }
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return diagData;
    }

    /**
     * This method will load the DB parameter from database_params.conf that is
     * exists on <installdir>conf.
     */
    private static void loadDBParameters(AbstractDiagnosticTool diagnostic) throws Exception {
        String url;
        try {
            // DBParamsParser.getInstance reads the conf file; its URL, driver, user and password
            // fill the shared properties.
            File DBParamsFile = new File(dbParamsFilepath);
            DBParamsParser dbparams = DBParamsParser.getInstance(DBParamsFile);

            url = dbparams.getURL();
            // dbType and dbDriver are stored but not used by the checks in this class.
            dbType = dbparams.getDatabaseName();
            dbDriver = dbparams.getDriverName();
            dbName = SelfDiagnosticUtil.getApmDBName();
            dbConProp.setProperty("driverName", dbparams.getDriverName());
            dbConProp.setProperty("url", url);
            dbConProp.setProperty("userName", dbparams.getUserName());
            // A password of "NULL", in any letter case, is stored as an empty string rather than
            // passed literally.
            if (dbparams.getPassword().equalsIgnoreCase("NULL")) {
                dbConProp.put("passWord", "");
            } else {
                dbConProp.put("passWord", dbparams.getPassword());
            }
            // A "domain=" part anywhere in the URL adds useNTLMv2=true to the connection
            // properties.
            if (url.indexOf("domain=") != -1) {
                dbConProp.setProperty("useNTLMv2", "true");
            }
        } catch (Exception ex) {
            // Errors are only logged, so the properties may stay partly filled. diagonise reloads
            // them only when they are completely empty.
            diagnostic.log(Level.SEVERE, "Exception while loading Database parameter from  {0} file ", dbParamsFilepath);
            ex.printStackTrace();
        }
    }

     /**
      * Has an empty body, so running the class directly does nothing.
      */
     public static void main(String[] args) {

    }

}
