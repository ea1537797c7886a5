package com.calvodex.apminsight.server.license;

public interface APMInsightLicenseHandler {
}
