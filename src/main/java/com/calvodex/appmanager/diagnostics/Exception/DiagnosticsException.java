package com.calvodex.appmanager.diagnostics.Exception;

/** A self-diagnostic could not be configured, scheduled or run. */
public class DiagnosticsException extends Exception {

    public DiagnosticsException(String message) {
        super(message);
    }
}
