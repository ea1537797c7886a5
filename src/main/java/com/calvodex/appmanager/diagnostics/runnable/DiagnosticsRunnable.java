/*
 * Runs one pass of a configured self-diagnostic. DiagnosticsAPIUtil supplies the tool. Its
 * diagonise results go to the fault handler class named in the conf, which is loaded by name and
 * called by reflection. Every error, including a missing class or method, is logged as SEVERE, so
 * nothing escapes run.
 */
package com.calvodex.appmanager.diagnostics.runnable;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticToolInterface;
import com.calvodex.appmanager.diagnostics.util.DiagnosticsAPIUtil;

/** One poll of a self-diagnostic: builds its tool from the conf, runs it and hands the results to the conf's fault handler. */
public class DiagnosticsRunnable implements DiagnosticsRunnableInterface {

    /**
     * Same logger name as AbstractDiagnosticTool, so runner and tool messages land in one log.
     */
    private static final Logger logger = Logger.getLogger("SelfDiagnosticUtil");
    private final DiagnosticsConf diagConf;

    public DiagnosticsRunnable(DiagnosticsConf diagConf) {
        this.diagConf = diagConf;
    }

    public DiagnosticsConf getDiagnosticsConf() {
        return diagConf;
    }

    public void run() {
        try {
            DiagnosticToolInterface tool = DiagnosticsAPIUtil.getDiagnosticTool(diagConf);
            // A conf that yields no tool ends the poll quietly.
            if (tool == null) {
                return;
            }
            Vector<DiagnosticsData> results = tool.diagonise();
            // The handler runs only when faults are enabled, the tool returned results and a
            // handler class name is set.
            if (diagConf.isFaultEnabled() && results != null && diagConf.getDiagnosticFaultHandler() != null) {
                // A fresh handler instance is made on each poll, so the class needs a public
                // no-argument constructor.
                Object handler = Class.forName(diagConf.getDiagnosticFaultHandler()).newInstance();
                // The handler needs a public handle method whose parameters are exactly
                // DiagnosticsConf and Vector, as GeneralDiagFaultHandler declares.
                handler.getClass().getMethod("handle", DiagnosticsConf.class, Vector.class).invoke(handler, diagConf, results);
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Diagnostic " + diagConf.getDiagonisticName() + " failed", t);
        }
    }
}
