package com.calvodex.appmanager.diagnostics.tools;

public class DiagnosticThresholdApplier {
}
