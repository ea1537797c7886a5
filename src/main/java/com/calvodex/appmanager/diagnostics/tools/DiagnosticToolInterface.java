package com.calvodex.appmanager.diagnostics.tools;

public interface DiagnosticToolInterface {
}
