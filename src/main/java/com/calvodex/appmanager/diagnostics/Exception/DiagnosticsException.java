package com.calvodex.appmanager.diagnostics.Exception;

public class DiagnosticsException extends Exception {

    public DiagnosticsException(String message) {
        super(message);
    }
}
