/*
 * Applies one-time schema and data migrations at startup, in the fixed order M6, M10, M15. Each
 * step reads its own global config flag and runs only when that flag is not true. Afterwards it
 * writes the flag as "true" even if some of its statements failed, so the step is not repeated on
 * later starts. Failures are logged and swallowed, except when M6 cannot list partitions, which
 * throws and prevents the later steps. The database type is captured when the class loads and
 * decides the SQL dialect of the ALTER statements.
 */
package com.calvodex.apminsight.apm.initializer;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.DataTableType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class APMInsightServicePackFixes {

    /**
     * Global config keys that record that each migration has run.
     */
    private static final String APMINSIGHT_M6 = "APMINSIGHT_M6";
    private static final String APMINSIGHT_M10 = "APMINSIGHT_M10";
    private static final String APMINSIGHT_M15 = "APMINSIGHT_M15";
    /**
     * This is evaluated at class load, so SQLQueryAPI must already hold a query environment before
     * this class is first used.
     */
    private static QueryEnvironment.DBType dbType = SQLQueryAPI.getQueryEnvironment().getDBType();

    public static void update() {
        migrationM6();
        migrationM10();
        migrationM15();
    }

    private static void migrationM6() {
        boolean migrationM6Done = false;
        try {
            // If the flag cannot be read, it stays false and the migration runs.
            migrationM6Done = DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_M6);
        } catch (Exception ex) {
            APMInsightLogger.logStackTrace(Level.SEVERE, ex.getStackTrace());
        }

        if (!migrationM6Done) {
            List<String> allPartitionTables = null;
            List<String> apdexRT_Tables = new ArrayList<>();
            List<String> st_Tables = new ArrayList<>();
            try {
                // Lists every partition table through the default adapter; column 1 of the
                // get.all.partitions result is the table name.
                allPartitionTables = SQLQueryAPI.getAsList(SQLQueryAPI.getSQLString("get.all.partitions"), 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            } catch (Exception e) {
                APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
                throw new RuntimeException("APMINSIGHT_M6 migration failed");
            }
            String stTablePrefix = DataTableType.TRACE_INFO.getTableName(DataType.META);
            // Tables with this prefix receive neither new column.
            String compTablePrefix = "apm_comp_raw";
            // The base slow-transaction table is always altered in addition to its partitions.
            st_Tables.add("apm_slowtransactions");

            if (allPartitionTables != null && allPartitionTables.size() > 0) {
                for (String eachPT : allPartitionTables) {
                    // Names starting with the TRACE_INFO meta table name get ISERRORTRACE, names
                    // starting with apm_comp_raw are skipped, and every other partition gets
                    // ERRORCOUNT.
                    if (eachPT.startsWith(stTablePrefix)) {
                        st_Tables.add(eachPT);
                    } else if (!eachPT.startsWith(compTablePrefix)) {
                        apdexRT_Tables.add(eachPT);
                    }
                }
            }
            for (String eachTable : apdexRT_Tables) {
                try {
                    // SQL Server takes "ADD ERRORCOUNT ..." without the COLUMN keyword, while the
                    // others get "ADD COLUMN ERRORCOUNT ...". A table that fails is logged and the
                    // loop continues.
                    SQLQueryAPI.executeUpdate("ALTER TABLE " + eachTable + " ADD " + (dbType.equals(QueryEnvironment.DBType.MSSQL) ? "" : "COLUMN") + " ERRORCOUNT BIGINT NOT NULL DEFAULT 0", SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                } catch (Exception e) {
                    APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
                }
            }
            for (String eachTable : st_Tables) {
                try {
                    // PostgreSQL has no TINYINT, so SMALLINT is used there. On MySQL this builds,
                    // for example, ALTER TABLE apm_slowtransactions ADD COLUMN ISERRORTRACE
                    // TINYINT NOT NULL DEFAULT 0.
                    SQLQueryAPI.executeUpdate("ALTER TABLE " + eachTable + " ADD " + (dbType.equals(QueryEnvironment.DBType.MSSQL) ? "" : "COLUMN") + " ISERRORTRACE " + (dbType.equals(QueryEnvironment.DBType.PGSQL) ? "SMALLINT" : "TINYINT") + " NOT NULL DEFAULT 0", SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                } catch (Exception e) {
                    APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
                }
            }

            try {
                // The flag is written after all the ALTERs, whatever their individual outcome.
                DBUtil.insertIntoGlobalConfig(APMINSIGHT_M6, "true");
            } catch (Exception e) {
                APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
            }
        }
    }

    private static void migrationM10() {
        boolean migrationM10Done = false;
        try {
            migrationM10Done = DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_M10);
        } catch (Exception ex) {
            APMInsightLogger.logStackTrace(Level.SEVERE, ex.getStackTrace());
        }

        if (!migrationM10Done) {
            try {
                // The column is BIT on SQL Server and SMALLINT elsewhere. Both columns share one
                // try block, so if the first add fails the second is not attempted.
                DBUtil.addColumn("apm_agentconfiginfo", "AUTOUPGRADE_ENABLED", dbType.equals(QueryEnvironment.DBType.MSSQL) ? "BIT" : "SMALLINT", null, "DEFAULT 0 NOT NULL");
                DBUtil.addColumn("apm_agentconfiginfo", "AGENT_SPECIFIC_INFO", "TEXT", null, null);
            } catch (Exception e) {
                APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
            }
            try {
                DBUtil.insertIntoGlobalConfig(APMINSIGHT_M10, "true");
            } catch (Exception e) {
                APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
            }
        }
    }

    private static void migrationM15() {
        boolean migrationM15Done = false;
        try {
            migrationM15Done = DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_M15);
        } catch (Exception ex) {
            APMInsightLogger.logStackTrace(Level.SEVERE, ex.getStackTrace());
        }

        if (!migrationM15Done) {
            try {
                // Seventeen internal components are inserted with EXTCOMPONENT 0 and twenty-one
                // external ones with EXTCOMPONENT 1, all under APPLICATIONID 0. Each name is
                // placed in quotes inside the VALUES clause.
                String[] defaultInternalCompList = {"POJO","JSP","FILTER","SERVLET","STRUTS","SPRING","HIBERNATE","IBATIS","EJB","PLAY_SCALA_TEMPLATE","PLAY_CONTROLLER","PLAY_RESULT","ASPX","MVC","MVC2","MVC3","MVC5"};
                String[] defaultExternalCompList = {"IBMDB2","PGSQL","JDBC","SYBASE","ORACLE","MSSQL","MYSQL","MEMCACHED","REDIS","HTTP CLIENT","WCF","ASMX","DATAUPLOAD","WEBREQUEST","CASSANDRA","GOOGLE_AUTHENTICATION","FACEBOOK_AUTHENTICATION","LIVE_AUTHENTICATION","TWITTER_AUTHENTICATION","INFORMIX","OTHERS"};
                for(String defaultInternalComponent :  defaultInternalCompList) {
                    // All the inserts share one try block. The first failure stops the rest, rows
                    // already inserted stay, and the flag below is still written.
                    SQLQueryAPI.executeUpdate("INSERT INTO apm_componentsinfo(COMPONENTNAME, APPLICATIONID, EXTCOMPONENT) VALUES('" + defaultInternalComponent + "',0,0)", SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());//No I18N
                }
                for(String defaultExternalComponent :  defaultExternalCompList) {
                    SQLQueryAPI.executeUpdate("INSERT INTO apm_componentsinfo(COMPONENTNAME, APPLICATIONID, EXTCOMPONENT) VALUES('" + defaultExternalComponent + "',0,1)", SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());//No I18N
                }
            } catch (Exception e) {
                APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
            }
            try {
                DBUtil.insertIntoGlobalConfig(APMINSIGHT_M15, "true");
            } catch (Exception e) {
                APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
            }
        }
    }
}
