package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Hashtable;

/**
 * Stores what an agent reported for a real browser monitor run: availability (error_code 0 or
 * none means up), health, the response time in ms when given, and the error message.
 */
public class RBMDataCollector {

    public void updateReports(Hashtable<String, String> params) {
        String resid = params.get("resourceid");
        if (resid == null) {
            return;
        }
        int resourceID = Integer.parseInt(resid.trim());
        String error = params.get("error_code");
        boolean up = error == null || "0".equals(error.trim());
        long responseTime = -1;
        try {
            responseTime = Long.parseLong(String.valueOf(params.get("responsetime")).trim());
        } catch (NumberFormatException e) {
        }
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        handler.insertAvailandHealth(resourceID, up ? 1 : 0, up ? 5 : 1, responseTime, System.currentTimeMillis());
        handler.updateError(resourceID, up ? "Data Collection Successful" : "Error code " + error);
    }
}
