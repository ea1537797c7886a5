package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends a Communication to another server of the distributed setup through the request processor
 * its command maps to: preRequest, request, handleRequest, then postRequest, which fills the
 * response map.
 */
public class HClient {

    public static void sendRequest(Communication comm) throws CommException, IOException {
        String processorClass = comm.getRequestProcessor();
        if (processorClass == null) {
            throw new CommException("No request processor for command " + comm.getCommand(), null);
        }
        RequestProcessor processor;
        try {
            processor = (RequestProcessor) Class.forName(processorClass).newInstance();
        } catch (Exception e) {
            throw new CommException("Cannot load request processor " + processorClass, e);
        }
        processor.preRequest(comm);
        HttpURLConnection con = processor.request(comm);
        boolean handled = false;
        try {
            processor.handleRequest(comm, con);
            handled = true;
        } finally {
            if (!handled && con != null) {
                con.disconnect();
            }
        }
        processor.postRequest(comm, con);
    }

    /**
     * The map as a URL query string, "?key=value&..." with URL-encoded values; "" for an empty map.
     */
    public static String getQueryString(Map params) {
        StringBuffer sb = new StringBuffer();
        if (params == null) {
            return "";
        }
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(sb.length() == 0 ? '?' : '&');
            try {
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                  .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
