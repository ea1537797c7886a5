package com.calvodex.appmanager.diagnostics.tools;

import java.util.Vector;

import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;

/** A self-diagnostic tool: one run of its checks. */
public interface DiagnosticToolInterface {

    Vector<DiagnosticsData> diagonise() throws Exception;
}
