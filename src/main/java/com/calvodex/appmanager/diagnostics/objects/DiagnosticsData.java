package com.calvodex.appmanager.diagnostics.objects;

public class DiagnosticsData {
}
