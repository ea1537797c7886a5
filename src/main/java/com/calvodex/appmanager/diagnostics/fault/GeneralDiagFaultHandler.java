package com.calvodex.appmanager.diagnostics.fault;

public class GeneralDiagFaultHandler {
}
