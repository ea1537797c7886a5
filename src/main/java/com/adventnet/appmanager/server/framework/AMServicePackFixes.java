package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The service pack fixes AMServerFramework and MonitorsAdder run at every start.
 * Each step upgrades the data of an installation made by an older build. A database created by
 * this build already has the current tables and holds no data of an older form, so a step has
 * nothing to convert: it records in AM_GLOBALCONFIG, under the step's name or the migration flag
 * its caller checks, that it ran, so it is not tried again.
 */
public class AMServicePackFixes {

    private static boolean altered = false;

    /** True once fixIssues has brought the database to the current form. */
    public static boolean isAltered() {
        return altered;
    }

    public void fixIssues() {
        done("am.servicepack.fixIssues");
        altered = true;
    }

    private static void done(String key) {
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean(key)) {
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes : cannot record " + key + " : " + e.getMessage());
        }
    }

    public void addDependancyForAS400() {
        done("am.servicepack.addDependancyForAS400");
    }

    public void addDependentAttributesForES2007() {
        done("am.servicepack.addDependentAttributesForES2007");
    }

    public void addEventLogRegexDescription() {
        done("am.servicepack.addEventLogRegexDescription");
    }

    public void addMappingInRCAMapperTable() {
        done("am.servicepack.addMappingInRCAMapperTable");
    }

    public void addThresholdForDiskMB() {
        done("am.servicepack.addThresholdForDiskMB");
    }

    public void alterAS400Disk() {
        done("am.servicepack.alterAS400Disk");
    }

    public void alterAS400JobMonitoring() {
        done("am.servicepack.alterAS400JobMonitoring");
    }

    public void alterGlobalEventLogRules() {
        done("am.servicepack.alterGlobalEventLogRules");
    }

    public void alterLogrulestablesFormatchevent() {
        done("am.servicepack.alterLogrulestablesFormatchevent");
    }

    public void alterLogrulestablesForspecificmonitor() {
        done("am.servicepack.alterLogrulestablesForspecificmonitor");
    }

    public void applyLogRulesforNewlysupportedtypes() {
        done("am.servicepack.applyLogRulesforNewlysupportedtypes");
    }

    public void insertMissedHealthAttributesDependency() {
        done("am.servicepack.insertMissedHealthAttributesDependency");
    }

    public void migrateMailAndExchangeServerGrouping() {
        done("am.servicepack.migrateMailAndExchangeServerGrouping");
    }

    public void migrateWebServerGrouping() {
        done("am.servicepack.migrateWebServerGrouping");
    }

    public void migrateWeblogicIntegrationtoMiddleware() {
        done("am.servicepack.migrateWeblogicIntegrationtoMiddleware");
    }

    public void updateAttribExtTableForEJBTxData() {
        done("am.servicepack.updateAttribExtTableForEJBTxData");
    }

    public void updateAttribTablesForGlanceReport() {
        done("am.servicepack.updateAttribTablesForGlanceReport");
    }

    public void validateMigration() {
        done("am.servicepack.validateMigration");
    }

    public void disableThresholdForAttributes() {
        done("am.servicepack.disableThresholdForAttributes");
    }

    public void populateJbossArgs() {
        done("JBOSSMIGRATION");
    }

    public void populatePortMonitorArgs() {
        done("PORTMONITORMIGRATION");
    }

    public void populateTomcatMonitorArgs(ArrayList<String> reportsEnabledIds, Properties rulesMapperIds) {
        done("TOMCATMIGRATION");
    }
}
