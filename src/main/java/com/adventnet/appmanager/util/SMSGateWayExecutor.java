/*
 * Sends an SMS through an HTTP gateway that a settings map describes, and records whether the
 * gateway answered with a 2xx status. The static sendGateWaySMS reads the URL, headers,
 * parameters, method, SSL flag and payload type from the map. It then decides whether the request
 * must go through the configured proxy, picks GET or a POST body encoding on a
 * URLDatacollectorUtil, and writes the outcome into the caller's table. The singleton constructor
 * does one-time TLS and JCE setup on JREs below 1.8. sendGateWaySMS never calls getInstance, so
 * that setup runs only once some caller obtains the instance.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class SMSGateWayExecutor {
    /**
     * Created lazily by getInstance; creating it also runs the JRE-dependent setup in the
     * constructor.
     */
    private static SMSGateWayExecutor gateWayExecuter = null;

    /**
     * Synchronized so that concurrent first calls create one instance and run the constructor's
     * setup once.
     */
    public static synchronized SMSGateWayExecutor getInstance() {
        if (gateWayExecuter == null) {
            gateWayExecuter = new SMSGateWayExecutor();
        }

        return gateWayExecuter;
    }

    @SuppressWarnings("deprecation")
    private SMSGateWayExecutor() {
        try {
        	
		String jreVersion = System.getProperty("java.version");
		// Drops the last dotted component before parsing, e.g. "1.7.0" gives "1.7" and "11.0.2"
		// gives 11.0, which skips the setup; a version with no dot makes substring throw, which
		// the catch below absorbs.
		String jreMajorVersionStr = jreVersion.substring(0, jreVersion.lastIndexOf("."));
		float jreMajorVersion = Float.valueOf(jreMajorVersionStr);
		
		// Only JREs older than 1.8 get the explicit SSL context setup and the JCE policy override.
		if(jreMajorVersion < 1.8f) {
		            setTrustManager();
		            updateJCEPolicy();
		        }
		} catch (Exception e) {
            // Any failure here, such as an unparseable version or a reflection error, is only
            // printed; the instance is still created.
            e.printStackTrace();
        }
       
    }

    /**
     * Expects "url", "requestHeader" and "params" in the map, the last two as maps; sets "success"
     * to "true" or "failed", adds "message" when the collector reported an error, and returns the
     * same table it was given.
     */
    public static Hashtable sendGateWaySMS(HashMap smsSettingmap, String msg, Hashtable result) {
        HashMap urlMap = new HashMap();
        URLDatacollectorUtil urlDataCollector = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
        String host = (String) smsSettingmap.get("url");
        String urlPath = "";
        // Forces a trailing '?', e.g. "smsgw/send" becomes "smsgw/send?".
        if (!host.endsWith("?")) {
            host = host.concat("?");
        }
        HashMap<String, String> requestHeaders = (HashMap) smsSettingmap.get("requestHeader");
        HashMap requestParameters = (HashMap) smsSettingmap.get("params");
        String params = null;
        // The raw "data" entry is the body for the JSON, "X" and text payload types; without it
        // params stays null.
        if (requestParameters.containsKey("data")) {
            params = (String) requestParameters.get("data");

        }
        String method = (String) smsSettingmap.get("method");
        String sslEnabledString = (String) smsSettingmap.get("sslEnabled");
        String payLoadType = (String) smsSettingmap.get("payLoadType");
        // A header map containing the key "NA" means no custom headers are applied.
        if (!requestHeaders.containsKey("NA")) {
            urlDataCollector.setHeaders(requestHeaders);
        }
        if(smsSettingmap.containsKey("urlPath")){
        	urlPath = (String) smsSettingmap.get("urlPath");
        }
        // Keeps the text before the first '/', e.g. "smsgw:8080/send?" gives "smsgw:8080", for the
        // non-proxy checks below.
        String tempHost = host.split("/")[0];
        boolean isProxyRequired = false;
        // A proxy is used only when the global "useproxy" flag is on and neither the raw host nor
        // its canonical name matches the non-proxy list.
        if (DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
        	String fqdnHostName = tempHost;
        	try {
				// If the lookup fails, the raw host is used for both non-proxy checks.
				fqdnHostName = InetAddress.getByName(tempHost).getCanonicalHostName();
			} catch (Exception e) {
				AMLog.debug("Error while getting fully qualified domain name:  " + tempHost + " | Exception=" + e.getMessage());
				e.printStackTrace();
			}
        	if (!(HTTPConnection.matchNonProxy(tempHost.trim().toLowerCase()) || HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase()))) {
        		isProxyRequired = true;
        	}
        }
        // Only the GET branch passes urlPath; POST requests pass null or omit it.
        if ("GET".equalsIgnoreCase(method)) {
            urlDataCollector.setFormSubmissionData("G");
            if (isProxyRequired) {
                urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString), null, null, urlPath, true, ProxyUtil.getProxyProps(true));
            } else {
                urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString), null, null, urlPath);
            }
        } else {
            // Payload codes: "F" sends the params map as form fields, "J" parses "data" as JSON,
            // "X" hands the raw "data" string to setFormSubmissionData, and any other value sends
            // it as a text payload.
            if ("F".equals(payLoadType)) {
                urlDataCollector.setFormSubmissionData("P", requestParameters);
            } else {
                if ("J".equals(payLoadType)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // If "data" is missing or is not valid JSON, the empty object created
                        // above is sent instead.
                        jsonObject = new JSONObject(params);
                    } catch (Exception e) {
                        AMLog.debug("####Exception while parsing json::" + params);
                        e.printStackTrace();
                    }
                    urlDataCollector.setFormSubmissionData("P", jsonObject);
                } else {
                    if ("X".equals(payLoadType)) {
                        urlDataCollector.setFormSubmissionData("P", params);
                    } else {
                        urlDataCollector.setTextPayload("P", params);
                    }
                }
            }

            if (isProxyRequired) {
                urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString), null, null, null, true, ProxyUtil.getProxyProps(true));
            } else {
                urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString));
            }

        }
		// The collector must put the status as a string under "responsecode"; a missing or
		// non-numeric value makes parseInt throw out of this method.
		int responsecode = Integer.parseInt((String) urlMap.get("responsecode"));
		// Inclusive 200 to 299 range, so 204 counts as success and 302 counts as failed.
		if (responsecode <= 299 && responsecode >= 200) {
			result.put("success", "true");
		} else {
			result.put("success", "failed");
			if(urlMap.containsKey("error")) {
				result.put("message", FormatUtil.getString((String) urlMap.get("error")));
				AMLog.debug("SMSGATEWAY ACTION : failed:"+FormatUtil.getString((String) urlMap.get("error")));
			}
		}
        return result;
    }

    private void setTrustManager() throws Exception {
        // Null key and trust managers make init use the platform defaults; the resulting factory
        // becomes the default for every HttpsURLConnection in the JVM.
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    private void updateJCEPolicy() throws Exception {
        // Sets the private static isRestricted field of javax.crypto.JceSecurity to false by
        // reflection; the null target works because the field is static, and a missing field
        // throws to the constructor's catch.
        Field field = Class.forName("javax.crypto.JceSecurity").getDeclaredField("isRestricted");
        field.setAccessible(true);
        field.set(null, java.lang.Boolean.FALSE);
    }
}
