package com.calvodex.apminsight.server;

import java.io.File;
import java.text.SimpleDateFormat;

/** Where the slow-transaction traces are stored: <traces home>/<instance id>/<yyyy_MM_dd>/<trace>.json. */
public interface APMInsightConstants {

    String DEFAULT_TRACE_HOME = "apminsight" + File.separator + "traces";
    /** Under the directory named by the apminsight.tracesdir setting. */
    String TRACE_HOME = System.getProperty("apminsight.tracesdir", "apminsight") + File.separator + "traces";
    String INS_TRACE_HOME_PREFIX = TRACE_HOME + File.separator;
    String DEFAULT_INS_TRACE_HOME_PREFIX = DEFAULT_TRACE_HOME + File.separator;
    SimpleDateFormat TRACE_DIR_FMT = new SimpleDateFormat("yyyy_MM_dd");
}
