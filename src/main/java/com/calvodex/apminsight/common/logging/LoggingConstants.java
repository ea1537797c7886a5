package com.calvodex.apminsight.common.logging;

import java.util.logging.Level;

/** Defaults of the APM insight logs. */
public class LoggingConstants {

    /** Default log level. */
    public static final Level LOG_LEVEL_DV = Level.INFO;
}
