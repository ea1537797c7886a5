/*
 * Shared base for diagnostic tools. It keeps the conf passed at construction and writes through
 * one named logger. Each message is prefixed with the diagnostic's name in brackets, as "[name]
 * message". Subclasses get the DiagnosticsConstants levels by inheriting the interface.
 */
package com.calvodex.appmanager.diagnostics.tools;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;

/** Base of the self-diagnostic tools: their conf and their log. */
public abstract class AbstractDiagnosticTool implements DiagnosticToolInterface, DiagnosticsConstants {

    /**
     * Same logger name as DiagnosticsRunnable, so runner and tool entries share one log.
     */
    private static final Logger logger = Logger.getLogger("SelfDiagnosticUtil");
    private final DiagnosticsConf diagConf;

    protected AbstractDiagnosticTool(DiagnosticsConf diagConf) {
        this.diagConf = diagConf;
    }

    public DiagnosticsConf getDiagonisticConf() {
        return diagConf;
    }

    public String getDiagonisticName() {
        return diagConf.getDiagonisticName();
    }

    public void log(Level level, String message) {
        logger.log(level, "[" + diagConf.getDiagonisticName() + "] " + message);
    }

    /**
     * param fills {0} in the message, following java.util.logging formatting; the prefix is added
     * before the placeholder text.
     */
    public void log(Level level, String message, Object param) {
        logger.log(level, "[" + diagConf.getDiagonisticName() + "] " + message, param);
    }

    public void log(Level level, String message, Object[] params) {
        logger.log(level, "[" + diagConf.getDiagonisticName() + "] " + message, params);
    }
}
