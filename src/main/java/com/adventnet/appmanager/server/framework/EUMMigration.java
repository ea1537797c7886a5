package com.adventnet.appmanager.server.framework;

/**
 * State of the migration of end user monitoring (EUM) data at start: StartData_Collection holds
 * data collection back until it is done. This build carries no EUM data of an older form to
 * migrate, so it starts done.
 */
public class EUMMigration {
    public static volatile boolean eumMigrationDone = true;
}
