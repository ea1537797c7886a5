/*
 * Holds the shared codes and names used by real-browser monitoring, plus a little JVM-wide mutable
 * state. Most members are compile-time constants grouped by purpose: error codes, monitor and
 * availability states, browser kinds, report and table kinds, table lifecycle states, chart and
 * period names, task names and control commands. The script folders are relative paths, so they
 * resolve against the process working directory, and the test folder sits inside the main script
 * folder. The script-result map, the test-playback flag and monitortypes are static, so every
 * caller in the JVM reads and writes the same values.
 */
package com.me.apm.server.selenium.util;

import java.io.File;
import java.util.Properties;

public class RBMConstants {

  /**
   * Real-browser error codes run consecutively from 9000 to 9012, so each failure kind has its own
   * number in that range.
   */
  public static final int REALBROWSER_GENERIC_EXCEPTION = 9000;
  public static final int REALBROWSER_TITLE_ASSERTION_FAILED = 9001;
  public static final int REALBROWSER_UNABLE_TO_LOCATE_ELEMENT = 9002;
  public static final int REALBROWSER_ELEMENT_NOT_VISIBLE = 9003;
  public static final int REALBROWSER_TIMED_OUT_PAGE_LOAD = 9004;
  public static final int REALBROWSER_MODAL_DIALOG_PRESENT = 9005;
  public static final int REALBROWSER_ELEMENT_TIMEOUT = 9006;
  public static final int REALBROWSER_ALERT_NOT_PRESENT = 9007;
  public static final int REALBROWSER_STALE_ELEMENT_REFERENCE = 9008;
  public static final int REALBROWSER_NO_SUCH_WINDOW = 9009;
  public static final int REALBROWSER_ELEMENT_NOT_SCROLLABLE = 9010;
  public static final int REALBROWSER_SCRIPT_SYNTAX_ERROR = 9011;
  public static final int REALBROWSER_SCRIPT_TIMEOUT = 9012;

  public static final String REALBROWSER = "REALBROWSER";

  /**
   * SUSPENDED_MONITORS and DELETED_MONITORS carry the same numbers as the string commands
   * SUSPEND_MONITOR and REMOVE_MONITOR further down.
   */
  public static final int ACTIVE_MONITORS = 0;
  public static final int SUSPENDED_MONITORS = 5;
  public static final int DELETED_MONITORS = 3;
  public static final int UNMANAGED_MONITORS = 6;

  /**
   * Values repeat across groups: UNAVAILABLE is 0 like ACTIVE_MONITORS, and SUSPENDED is 5 like
   * SUSPENDED_MONITORS. A bare number therefore only has meaning together with the group it came
   * from.
   */
  public static final int AVAILABLE = 1;
  public static final int UNAVAILABLE = 0;
  public static final int NO_STATUS = -1;
  public static final int SUSPENDED = 5;

  public static final int MAINTENANCE = 7;
  public static final int RCA = 8;

  /**
   * Held without a leading dot and handed out by getFileExtension.
   */
  private static final String FILE_EXTENSION = "py";
  private static final String SCRIPT_LOCATION =
      "." + File.separator + "projects" + File.separator + "webscripts";
  /**
   * This is the main script folder plus a test subfolder, for example ./projects/webscripts/test
   * on a system whose separator is a slash.
   */
  private static final String TEST_SCRIPT_LOCATION =
      "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test";

  public static final int REALBROWSER_FIREFOX = 1;
  public static final int REALBROWSER_CHROME = 2;
  public static final int REALBROWSER_IE = 3;

  /**
   * There is a single flag for the whole JVM, read and written only through the static accessors
   * below.
   */
  private static boolean isTestPlayBackAvailable = false;

  /**
   * Results are keyed by script id and live for the life of the JVM; this class only adds or
   * replaces entries and never removes them.
   */
  private static Properties scriptResult = new Properties();

  public static String getScriptResult(String scriptId) {
    // Returns null when no result was ever stored for scriptId.
    return scriptResult.getProperty(scriptId);
  }

  public static void setScriptResult(String scriptId, String result) {
    // Properties throws NullPointerException for a null id or result, and a second call with the
    // same id overwrites the first value.
    scriptResult.setProperty(scriptId, result);
  }

  public static String getTestScriptLocation() {
    return TEST_SCRIPT_LOCATION;
  }

  public static String getScriptLocation() {
    return SCRIPT_LOCATION;
  }

  // Indicates existence of recorded test script as a file
  public static boolean isTestPlayBackAvailable() {
    return isTestPlayBackAvailable;
  }

  public static void setTestPlayBackAvailable(boolean isTestPlayBackAvailable) {
    RBMConstants.isTestPlayBackAvailable = isTestPlayBackAvailable;
  }

  public static String getFileExtension() {
    return FILE_EXTENSION;
  }

  /**
   * Public, mutable and shared by all callers, starting as an empty string rather than null.
   */
  public static String monitortypes = "";

  // BIG DATA CONSTANTS

  public static final int LOG_REPORT = 1;
  public static final int BUSY_HOUR_REPORT = 2;
  public static final int RESPONSETIME_REPORT = 3;

  /**
   * Table kinds start at 2 and share numbers with the report kinds above, so the two groups must
   * not be mixed.
   */
  public static final int RAW_RESPONSE_TABLE = 2;
  public static final int HOURLY_RESPONSE_TABLE = 3;
  public static final int DAILY_RESPONSE_TABLE = 4;
  public static final int TEMPLATE_TABLE = 5;

  // TABLE_CREATION_STATUS
  public static final int TABLE_CREATE_INITIATED = 1;
  /**
   * Create states use 1 to 3 and delete states use 4 to 6, so any state above 3 refers to a
   * deletion.
   */
  public static final int TABLE_CREATE_SUCCESS = 2;
  public static final int TABLE_CREATE_FAILED = 3;
  public static final int TABLE_DELETE_INITIATED = 4;
  public static final int TABLE_DELETE_SUCCESS = 5;
  public static final int TABLE_DELETE_FAILED = 6;
  public static final int FIRST_QUARTER = 1;
  public static final int SECOND_QUARTER = 2;
  public static final int THIRD_QUARTER = 3;
  public static final int FOURTH_QUARTER = 4;

  // Table DataTypes //no i18n
  public static final String DATATYPE_CHAR = "CHAR"; //no i18n
  public static final String DATATYPE_INTEGER = "INTEGER"; //no i18n
  public static final String DATATYPE_BIGINT = "BIGINT"; //no i18n
  public static final String DATATYPE_BOOLEAN = "BOOLEAN"; //no i18n
  public static final String DATATYPE_DOUBLE = "DOUBLE"; //no i18n
  public static final String DATATYPE_TINYINT = "TINYINT"; //no i18n

  // CHARTTYPES
  public static final String CHARTTYPE_AREACHART = "AreaChart";
  public static final String CHARTTYPE_TIMECHART = "TimeChart";

  public static final String CHARTTYPE_PIECHART = "PieChart";
  public static final String CHARTTYPE_BARCHART = "BarChart";
  public static final String CHARTTYPE_STACKBARCHART = "StackBarChart";

  // TABLE PERIOD
  public static final String TABLE_PERIOD_DAILY = "day";
  public static final String TABLE_PERIOD_WEEKLY = "week";
  public static final String TABLE_PERIOD_MONTHLY = "month";
  public static final String TABLE_PERIOD_QUARTERLY = "quarter";
  public static final String TABLE_PERIOD_YEARLY = "year";

  public static final String COLLECTIONTIME_COLUMN_NAME = "COLLECTIONTIME"; //no i18n
  public static final String TABLE_INSTANCE_WEEKLY = "_Week_"; //no i18n
  public static final String TABLE_INSTANCE_MONTHLY = "_Month_";
  public static final String TABLE_INSTANCE_QUARTERLY = "_Quarter_";
  public static final String TABLE_INSTANCE_YEARLY = "_Year_";

  // CONF TASKS
  public static final String CONF_TABLE_CREATION_TASK = "ConfTableCreationTask";
  /**
   * Each task appears as a pair: a short name and the fully qualified name of its class. The short
   * name matches the last segment of the class name.
   */
  public static final String CONF_TABLE_CREATION_TASK_CLASS = "com.adventnet.webmon.conf.task.ConfTableCreationTask"; // NO OUTPUT
  public static final String CONF_TABLE_VERIFICATION_TASK = "ConfTableVerficationTask"; // no i18n
  public static final String CONF_TABLE_VERIFICATION_CLASS = "com.adventnet.webmon.conf.task.ConfTableVerficationTask"; // NO OUTPUT
  public static final String CONF_TABLE_CLEANUP_TASK = "ConfCleanUpTask"; // no i18n
  public static final String CONF_TABLE_CLEANUP_TASK_CLASS = "com.adventnet.webmon.conf.task.ConfCleanUpTask"; // NO OUTPUT
  public static final String CONF_ARCHIVING_TASK = "ConfArchivingTask";
  public static final String CONF_ARCHIVING_CLASS = "com.adventnet.webmon.conf.task.ConfArchivingTask"; // NO OUTPUT

  // Monitor Concerned
  public static final String TROUBLESHOOT_CONTENT = "[-TS-] ";
  // API CONSTANTS

  public static final long AVAILABILITY_CHECK = 1;
  // STEP_DISCOVERY CONSTANTS

  public static final int DISCOVER_SUCCESS = 0;
  /**
   * Discovery uses 0 for success and 1 for failure.
   */
  public static final int DISCOVER_FAILED = 1;
  public static final String DISCOVER = "DISCOVER";

  // Browser Control Commands
  public static final String SUSPEND_MONITOR = "5";
  /**
   * These commands are numeric strings rather than ints, so they must be compared with equals.
   */
  public static final String ACTIVATE_MONITOR = "4";
  public static final String REMOVE_MONITOR = "3";

  public static final String ADD_MONITOR = "ADDMONITOR";

  public static final String PROBE_AGENT_STR = "PROBE_AGENT";

  /**
   * A JSON object whose keys are the strings "1" to "10", each mapping to a chart name, in
   * ascending key order.
   */
  public static final String CUSTOMVIEWJSON = "{ \"1\": \"OverallCPUChart\"," +
      "\"2\": \"IndividualCPUCoreUsage\"," + "\"3\": \"InterruptAndContextSwitches\"," +
      "\"4\": \"OverallMemoryChart\"," + "\"5\": \"UsedMemoryChart\"," +
      "\"6\": \"FreeMemoryChart\"," + "\"7\": \"MemoryPagesInOutandFault\"," +
      "\"8\": \"OverallDiskUtilization\"," + "\"9\": \"IndividualDiskUtilization\"," +
      "\"10\": \"DiskIO\"}";
}
