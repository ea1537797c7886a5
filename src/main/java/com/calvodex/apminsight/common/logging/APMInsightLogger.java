package com.calvodex.apminsight.common.logging;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** The APM insight logs: the collector log (server side) and the client log (agent requests), written under logs/. */
public class APMInsightLogger {

    private static Logger logger = Logger.getLogger(LoggingConfig.COLLECTOR_LOGGER);
    private static final Logger clientLogger = Logger.getLogger(LoggingConfig.CLIENT_LOGGER);

    /** Uses the named logger as the collector log and sends it to logs/<name>%g.log. */
    public static void initialize(String loggerName) {
        logger = Logger.getLogger(loggerName);
        try {
            new File("logs").mkdirs();
            FileHandler fh = new FileHandler("logs" + File.separator + loggerName + "%g.log", 5000000, 5, true);
            fh.setFormatter(new SimpleFormatter());
            logger.addHandler(fh);
            clientLogger.addHandler(fh);
        } catch (Exception e) {
            logger.log(Level.WARNING, "APM insight log file could not be opened", e);
        }
        logger.setLevel(LoggingConfig.getLevel());
        clientLogger.setLevel(LoggingConfig.getLevel());
    }

    public static Logger getLogger() {
        return logger;
    }

    public static Logger getClientLogger() {
        return clientLogger;
    }

    public static void logStackTrace(Level level, StackTraceElement[] trace) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : trace) {
            sb.append("\tat ").append(e).append('\n');
        }
        logger.log(level, sb.toString());
    }
}
