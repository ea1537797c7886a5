package com.calvodex.appmanager.diagnostics.runnable;

public class DiagnosticsRunnable {
}
