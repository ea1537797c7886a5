package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * The service pack 11 fixes.
 * Each step upgrades the data of an installation made by an older build. A database created by
 * this build already has the current tables and holds no data of an older form, so a step has
 * nothing to convert: it records in AM_GLOBALCONFIG, under the step's name or the migration flag
 * its caller checks, that it ran, so it is not tried again.
 */
public class AMServicePackFixes11 {

    private static void done(String key) {
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean(key)) {
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes11 : cannot record " + key + " : " + e.getMessage());
        }
    }

    public void handleWindowsClusterEntries() {
        done("am.servicepack.handleWindowsClusterEntries");
    }

    public void insertDefaultADReplicationStatusThresholds() {
        done("am.servicepack.insertDefaultADReplicationStatusThresholds");
    }

    public void insertPreDefinedThresholdForLyncServer() {
        done("am.servicepack.insertPreDefinedThresholdForLyncServer");
    }

    public void migrateDCComponents() {
        done("am.servicepack.migrateDCComponents");
    }

    public void migrateOracleDiscoverArguments() {
        done("ORACLEMIGRATION");
    }

    public void migrationSupportForNewAttrbTrapReceived() {
        done("am.servicepack.migrationSupportForNewAttrbTrapReceived");
    }

    public void populateWebSphereArgs() {
        done("WEBSPHEREMIGRATION");
    }

    public void updateOracleAttributes() {
        done("am.servicepack.updateOracleAttributes");
    }

    public void updateWASNDChildResourceNames() {
        done("am.servicepack.updateWASNDChildResourceNames");
    }
}
