package com.calvodex.appmanager.diagnostics.constants;

import java.util.logging.Level;

/** Log levels of the diagnostic logs and the meaning of the diagnostic states (1 critical, 4 warning, 5 clear, 3 discarded). */
public interface DiagnosticsConstants {

    Level TEST = Level.FINE;
    Level RESULT = Level.INFO;
    Level WARN = Level.WARNING;
    Level ERROR = Level.SEVERE;

    /** Server types (DiagnosticsAPIUtil.getAPMBuildType: 1 professional, 2 admin, 3 managed) and databases a diagnostic may apply to. */
    String[] ALL_BUILD_TYPES = {"1", "2", "3"};
    String[] ALL_DB_TYPES = {"mysql", "pgsql", "mssql"};

    int[] CLEARED_STATES = {5};
    int[] DISCARDED_STATES = {3};
}
