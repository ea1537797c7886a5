package com.calvodex.appmanager.diagnostics.constants;

public interface DiagnosticsConstants {
}
