package com.calvodex.appmanager.diagnostics.runnable;

public interface DiagnosticsRunnableInterface {
}
