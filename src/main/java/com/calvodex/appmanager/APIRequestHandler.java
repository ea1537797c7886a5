/*
 * Forwards an API request to the local web server over HTTP and returns the response body, either
 * as raw text or parsed into a JSONObject. The host is resolved once when the class loads. The
 * port comes from system properties for the request's scheme, with demo-mode overrides.
 * getJsonObject first checks that the request URI mentions "json", then calls getRequestData. That
 * method replaces the "api_key" placeholder in the request's "uri" attribute with the user's key,
 * fetched through getapiKey and cached in a static table, and issues a GET.
 */
package com.calvodex.appmanager;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserUtil;

import java.net.InetAddress;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class APIRequestHandler {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static APIRequestHandler apiReqHandlerInstance = null;

    /**
     * Shared by all callers; getapiKey adds entries and nothing here removes them.
     */
    public static Hashtable<String, String> apiKeys = new Hashtable<String, String>();

    private static String apiHost = null;

    public String apiKey = null;

    static {
        try {
            // A canonical name with a trailing dot loses it, so "server.local." becomes
            // "server.local" before it goes into URLs.
            String hostName = InetAddress.getLocalHost().getCanonicalHostName();
            apiHost = (hostName.endsWith(".")) ? hostName.substring(0, hostName.length() - 1) : hostName;
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup fails, requests go to "localhost" instead.
            apiHost = "localhost";
        }
    }

    protected APIRequestHandler() {
    }

    public static String getAPIHost() {
        return apiHost;
    }

    public static String getAPIPort() {
        return System.getProperty("webserver.port");
    }

    public static APIRequestHandler getInstance() {
        if (apiReqHandlerInstance == null) {
            apiReqHandlerInstance = new APIRequestHandler();
        }
        return apiReqHandlerInstance;
    }

    public String getapiKey(String userName) {
        // Serves a cached key first; otherwise asks UserUtil and caches only results that are
        // non-null and not the text "null", so those results are looked up again on every call and
        // returned unchanged.
        if (apiKeys.containsKey(userName)) {
            return apiKeys.get(userName);
        }
        String apiKey = UserUtil.getAPIKeyForUser(userName);
        if (apiKey != null && !(apiKey.equalsIgnoreCase("null"))) {
            apiKeys.put(userName, apiKey);
        }
        return apiKey;
    }

    public String getRequestData(HttpServletRequest request) throws JSONException {
        return getRequestData(request, request.getRemoteUser());
    }

    /**
     * Performs the API request stored in the request's "uri" attribute against
     * the local web server and returns the raw response body.
     *
     * @param request request
     * @param username user name
     * @return String
     * @throws JSONException exception
     */
    public String getRequestData(HttpServletRequest request, String username) throws JSONException {
        String toReturn = null;
        String protocol = request.getScheme();
        String host = getAPIHost();
        // "ssl.port" or "webserver.port" must hold an integer; otherwise parseInt throws
        // NumberFormatException out of this method, because this line is outside any try.
        int port = (request.isSecure()) ? Integer.parseInt(System.getProperty("ssl.port")) : Integer.parseInt(System.getProperty("webserver.port"));

        if ("true".equalsIgnoreCase(System.getProperty("DEMOUSER"))) {
            try {
                // DEMOPORT is parsed even for secure requests, so if it is unparsable the catch
                // also skips DEMOSSLPORT and the port chosen above is kept.
                int demoport = Integer.parseInt(System.getProperty("DEMOPORT"));
                if (request.isSecure()) {
                    demoport = Integer.parseInt(System.getProperty("DEMOSSLPORT"));
                }
                port = demoport;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String requestUri = (String) request.getAttribute("uri");
        // Every occurrence of the text "api_key" in the stored uri is replaced by the user's key.
        String conuri = requestUri.replaceAll("api_key", this.getapiKey(username));
        String hostPortURL = protocol + "://" + host + ":" + port;
        // the uri is logged without the substituted API key
        AMLog.debug("URL to COnnect-->" + hostPortURL + requestUri);
        try {
            URI uri = new URI(hostPortURL);
            // HTTPClient connect
            HTTPConnection con = new HTTPConnection(uri);
            con.setTimeout(Constants.getApiTimeOut());
            NVPair nvpair = new NVPair("Pragma", "no-cache");
            NVPair nvpair1 = new NVPair("Accept-Encoding", "gzip");
            NVPair headers[] = {nvpair, nvpair1};
            HTTPResponse rsp = null;
            // Sends a GET with an empty query string, asking for no caching and allowing gzip.
            rsp = con.Get(conuri, "", headers);
            byte[] apiResponse = rsp.getData();
            // Decodes the bytes with the platform default charset.
            toReturn = new String(apiResponse);
        } catch (Exception e) {
            AMLog.debug("Error in getting the response for the API request:" + hostPortURL + requestUri);
            e.printStackTrace();
        }
        return toReturn;
    }

    public JSONObject getJsonObject(HttpServletRequest request) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The check is case-insensitive, because the URI is lowercased, so "/JSON/" passes.
            if (!request.getRequestURI().toLowerCase().contains("json")) {
                jsonObj.put("Error", FormatUtil.getString("am.json.response.notvalid.txt"));
                return jsonObj;
            }
            String response = getRequestData(request);
            jsonObj = new JSONObject(response);
        } catch (Exception e) {
            AMLog.debug("APIRequestHandler :: Exception in getting Json Object :" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs in finally, so the error object and the empty object are logged too.
            AMLog.info("APIRequestHandler :: Response for API Request:" + jsonObj);
        }
        return jsonObj;
    }
}
