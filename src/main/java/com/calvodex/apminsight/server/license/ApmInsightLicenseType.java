package com.calvodex.apminsight.server.license;

public enum ApmInsightLicenseType {
    ;
}
