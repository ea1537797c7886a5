/*
 * Polls an Azure subscription once. checkAvailability sends the hosted-service GET, and
 * startDatacollection parses the list and reports each service's status, the service count and the
 * time taken. On any failure the result holds only an unavailable flag and its message. The
 * response opened by checkAvailability is closed by startDatacollection.
 */
package com.calvodex.eum.windowsazure.datacollection;

import java.util.HashMap;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;

import com.calvodex.eum.windowsazure.internal.http.HttpRequestor;
import com.calvodex.eum.windowsazure.internal.http.HttpWebResponse;
import com.calvodex.eum.windowsazure.utils.XmlUtil;

/** Reads an Azure subscription through the classic management API: its hosted services and their deployments. */
public class WindowsAzureMainAgentDC {

    /** GET of the subscription's hosted service list; success means the certificate is accepted. */
    public HttpWebResponse checkAvailability(Properties props) throws Exception {
        // Returns the open response; the caller must close it.
        return HttpRequestor.get(props.getProperty("SubscriptionId") + "/services/hostedservices", props);
    }

    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        long start = System.currentTimeMillis();
        HttpWebResponse response = null;
        try {
            response = checkAvailability(props);
            if (!response.isSuccess()) {
                throw new Exception("HTTP " + response.getStatusCode());
            }
            Document doc = XmlUtil.parseXml(response.getBody());
            int count = 0;
            for (Object o : doc.getRootElement().elements()) {
                Element svc = (Element) o;
                Element hsp = svc.element("HostedServiceProperties");
                // The key is the service name plus _Status, e.g. web1_Status; a missing properties
                // element gives an empty value, and a missing Status element gives the text null.
                result.put(svc.elementText("ServiceName") + "_Status", hsp == null ? "" : String.valueOf(hsp.elementText("Status")));
                count++;
            }
            result.put("HostedServiceCount", String.valueOf(count));
            result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
            // 0 marks the subscription available; response_time and HostedServiceCount are set
            // only on this path, e.g. two services give HostedServiceCount 2.
            result.put("script_availability", "0");
        } catch (Exception e) {
            result.put("script_availability", "1");
            result.put("script_message", String.valueOf(e.getMessage()));
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }
}
