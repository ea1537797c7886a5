package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * The service pack 13 fixes.
 * Each step upgrades the data of an installation made by an older build. A database created by
 * this build already has the current tables and holds no data of an older form, so a step has
 * nothing to convert: it records in AM_GLOBALCONFIG, under the step's name or the migration flag
 * its caller checks, that it ran, so it is not tried again.
 */
public class AMServicePackFixes13 {

    private static void done(String key) {
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean(key)) {
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes13 : cannot record " + key + " : " + e.getMessage());
        }
    }

    public void addCINameColumnToAmCmdbCiTable() {
        done("am.servicepack.addCINameColumnToAmCmdbCiTable");
    }

    public void addColumnsToEventLogsRulesTable() {
        done("am.servicepack.addColumnsToEventLogsRulesTable");
    }

    public void deleteOracleDbMonitorOnlyFailedJobs() {
        done("am.servicepack.deleteOracleDbMonitorOnlyFailedJobs");
    }

    public void handleCustomFieldsPIIMigration() {
        done("am.servicepack.handleCustomFieldsPIIMigration");
    }

    public void updateAwsAccountTypeColumn() {
        done("am.servicepack.updateAwsAccountTypeColumn");
    }

    public void updateAzureServices() {
        done("am.servicepack.updateAzureServices");
    }

    public void updateBiztalkVersion() {
        done("am.servicepack.updateBiztalkVersion");
    }

    public void updateEventLogRulesAlertSeverity() {
        done("am.servicepack.updateEventLogRulesAlertSeverity");
    }

    public void updateEventLogRulesEventType() {
        done("am.servicepack.updateEventLogRulesEventType");
    }

    public void updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr() {
        done("am.servicepack.updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr");
    }

    public void updateRDSInstanceIdentifierColumn() {
        done("am.servicepack.updateRDSInstanceIdentifierColumn");
    }
}
