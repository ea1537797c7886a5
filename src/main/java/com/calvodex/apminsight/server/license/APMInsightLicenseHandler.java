package com.calvodex.apminsight.server.license;

import java.util.ArrayList;

import com.calvodex.apminsight.common.response.ResponseCode;

/** Licence checks of the APM insight agents; the product's licence decides, this only names the checks. */
public interface APMInsightLicenseHandler {

    Boolean isLicenseOK();

    ResponseCode isLicenseOK(String agentType);

    ResponseCode isLicenseOKToAddNewInstance(String agentType);

    ArrayList<Object[]> getUnsupportedMonitors(String managedObjectType);

    long getEvaluationDays();

    String getDateOfLicenseExpiry();
}
