/*
 * Holds the logger names and the current level; setting the level also applies it to both loggers
 * APMInsightLogger hands out, and APMInsightLogger.initialize reads it from here.
 */
package com.calvodex.apminsight.common.logging;

import java.util.logging.Level;

/** Names and level of the APM insight logs. */
public class LoggingConfig {

    public static final String COLLECTOR_LOGGER = "apminsight.collector";
    public static final String CLIENT_LOGGER = "apminsight.client";
    private static Level level = LoggingConstants.LOG_LEVEL_DV;

    public static void setLevel(Level newLevel) {
        level = newLevel;
        APMInsightLogger.getLogger().setLevel(newLevel);
        APMInsightLogger.getClientLogger().setLevel(newLevel);
    }

    public static Level getLevel() {
        return level;
    }
}
