package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.util.Constants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ticket actions: an alarm raises (or closes) a request in the integrated help desk, whose
 * address and key are kept through SDPIntegConfig (getSDPUrl, getSdpRestApiKey). The request is
 * posted to its REST API (/api/v3/requests).
 */
public class ExecuteSDPTicketAction
{
    /** Entities ("resourceid_attributeid") with an open ticket, and their severity. */
    private static final Map<String, Integer> openTickets = new ConcurrentHashMap<String, Integer>();
    private static final Map<String, Long> lastClearedTime = new ConcurrentHashMap<String, Long>();

    private static boolean post(String path, String field, String value) throws Exception
    {
        SDPIntegConfig desk = SDPIntegConfig.getInstance();
        String base = desk.getSDPUrl();
        if (base == null)
        {
            AMLog.info("Ticket action : no help desk is integrated");
            return false;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setConnectTimeout(Constants.socketTimeOut * 1000);
        con.setReadTimeout(Constants.socketTimeOut * 1000);
        if (desk.getSdpRestApiKey() != null) con.setRequestProperty("authtoken", desk.getSdpRestApiKey());
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = con.getOutputStream();
        try
        {
            out.write((field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
        }
        finally
        {
            out.close();
        }
        int code = con.getResponseCode();
        con.disconnect();
        return code >= 200 && code < 300;
    }

    /**
     * Raises a ticket for the alarm; the ticket's fields are the action's ticket properties.
     * The result table gets "status" (true / false) and "message".
     */
    public static Hashtable logTicketUsingRestApi(int alertId, Hashtable result, int resourceId, Hashtable ticketProps)
    {
        org.json.JSONObject request = new org.json.JSONObject();
        try
        {
            for (Enumeration e = ticketProps.keys(); e.hasMoreElements();)
            {
                Object k = e.nextElement();
                request.put(String.valueOf(k), String.valueOf(ticketProps.get(k)));
            }
            request.put("resourceid", resourceId);
            request.put("alertid", alertId);
            boolean ok = post("/api/v3/requests", "input_data", new org.json.JSONObject().put("request", request).toString());
            result.put("status", String.valueOf(ok));
            result.put("message", ok ? "Ticket raised" : "Ticket not raised");
        }
        catch (Exception e)
        {
            AMLog.debug("ExecuteSDPTicketAction.logTicketUsingRestApi : " + e.getMessage());
            result.put("status", "false");
            result.put("message", String.valueOf(e.getMessage()));
        }
        return result;
    }

    /** Runs the ticket action (type 6, 17 or 19) of the alarm of the resource. */
    public static Hashtable sendLogTicket(int actionId, String message, Hashtable result, String htmlMessage, String shortMessage, int resourceId, int actionType)
    {
        Hashtable ticket = new Hashtable();
        ticket.put("subject", shortMessage == null ? message : shortMessage);
        ticket.put("description", htmlMessage == null ? message : htmlMessage);
        ticket.put("actionid", String.valueOf(actionId));
        ticket.put("actiontype", String.valueOf(actionType));
        Hashtable r = logTicketUsingRestApi(-1, result, resourceId, ticket);
        Object replace = result.get("replacevalues");
        if ("true".equals(r.get("status")) && replace instanceof Map)
        {
            Map m = (Map) replace;
            if (m.get("attributeID") != null && m.get("SEVERITYASNUMBER") != null)
            {
                openTickets.put(resourceId + "_" + m.get("attributeID"), Integer.valueOf(String.valueOf(m.get("SEVERITYASNUMBER"))));
            }
        }
        return r;
    }

    /** Whether a ticket of that severity is already open for the attribute of the resource. */
    public static boolean isDuplicateTicket(int resourceId, int attributeId, int severity)
    {
        Integer open = openTickets.get(resourceId + "_" + attributeId);
        return open != null && open.intValue() == severity;
    }

    /** Closes the tickets of the resources with the given note. */
    public static void closeTicketUsingRestApi(ArrayList<String> resourceIds, String note, boolean notify)
    {
        for (String id : resourceIds)
        {
            for (String entity : new ArrayList<String>(openTickets.keySet()))
            {
                if (!entity.startsWith(id + "_")) continue;
                try
                {
                    if (post("/api/v3/requests/close", "input_data", new org.json.JSONObject().put("entity", entity).put("closure_comments", note).toString()))
                    {
                        openTickets.remove(entity);
                    }
                }
                catch (Exception e)
                {
                    AMLog.debug("ExecuteSDPTicketAction.closeTicketUsingRestApi : " + e.getMessage());
                }
            }
        }
    }

    /** Remembers when alarms of the severity were last cleared. */
    public static void setLastClearedTime(String severity, long time)
    {
        lastClearedTime.put(severity, Long.valueOf(time));
    }
}
