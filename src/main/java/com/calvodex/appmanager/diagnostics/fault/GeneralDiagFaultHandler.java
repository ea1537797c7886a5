package com.calvodex.appmanager.diagnostics.fault;

import java.util.Vector;

import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

/** Default fault handling of a self-diagnostic: a critical result is reported as a self-monitoring error. */
public class GeneralDiagFaultHandler {

    public void handle(DiagnosticsConf conf, Vector<DiagnosticsData> results) {
        for (DiagnosticsData data : results) {
            if (data.getState() == 1) {
                SelfDiagnosticUtil.reportSelfMonitoringError(conf.getDiagonisticName(), data.getMessage(), data.getDescription());
            }
        }
    }
}
