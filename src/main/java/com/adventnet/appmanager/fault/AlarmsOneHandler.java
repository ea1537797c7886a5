/*
 * Posts alert JSON to the AlarmsOne URL and API key taken from AlarmsOneUtil's details map, and
 * starts the background transmitter thread on demand. postToAlarmsOne sends one alert and lets any
 * failure reach the caller as an AlarmsOneException. sendBulkAlerts sends an array and only logs a
 * failure together with the number of alert ids. Each post records its outcome under
 * "errorMessage" in the details map.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sends alerts to the AlarmsOne alert service at its configured URL, one by one or in bulk. */
public class AlarmsOneHandler
{
    private static AlarmsOneAlertTransmitter transmitter;

    /**
     * Synchronized so that concurrent callers start at most one live transmitter; a thread that
     * has died is replaced by a new one.
     */
    public static synchronized void startAlarmsOneAlertTransmitterThread()
    {
        if (transmitter == null || !transmitter.isAlive())
        {
            transmitter = new AlarmsOneAlertTransmitter();
            transmitter.start();
        }
    }

    private static void post(String body) throws AlarmsOneException
    {
        Map<String, String> details = AlarmsOneUtil.getAlarmsOneDetailsMap();
        try
        {
            // A null or malformed url fails here and becomes an AlarmsOneException in the generic
            // catch.
            HttpURLConnection con = (HttpURLConnection) new URL(details.get("url")).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // The value is multiplied by 1000 for milliseconds, so 30 gives 30000 ms for both the
            // connect and the read timeout.
            con.setConnectTimeout(Constants.socketTimeOut * 1000);
            con.setReadTimeout(Constants.socketTimeOut * 1000);
            con.setRequestProperty("Content-Type", "application/json");
            if (details.get("apikey") != null) con.setRequestProperty("Authorization", "apikey " + details.get("apikey"));
            int code;
            try
            {
                OutputStream out = con.getOutputStream();
                try { out.write(body.getBytes("UTF-8")); } finally { out.close(); }
                code = con.getResponseCode();
            }
            finally
            {
                con.disconnect();
            }
            // Any code from 300 up counts as a failure, redirects included: 200 records "Success",
            // while 404 records "HTTP 404" and throws with that code.
            details.put("errorMessage", code < 300 ? "Success" : "HTTP " + code);
            if (code >= 300) throw new AlarmsOneException("AlarmsOne answered HTTP " + code, code);
        }
        catch (AlarmsOneException e)
        {
            // Rethrown unchanged so that the generic catch does not wrap it or overwrite the
            // errorMessage already recorded.
            throw e;
        }
        catch (Exception e)
        {
            details.put("errorMessage", String.valueOf(e.getMessage()));
            throw new AlarmsOneException(e.getMessage(), e);
        }
    }

    public static void postToAlarmsOne(JSONObject alert) throws AlarmsOneException
    {
        post(alert.toString());
    }

    public static void sendBulkAlerts(JSONArray alerts, Vector<Long> alertIds)
    {
        try
        {
            post(alerts.toString());
        }
        catch (AlarmsOneException e)
        {
            // The failed alerts are neither retried nor queued here; only their count is logged.
            AMLog.writeToAlarmsOne("AlarmsOneHandler : sendBulkAlerts() | " + alertIds.size() + " alerts not sent : " + e.getMessage());
        }
    }
}
