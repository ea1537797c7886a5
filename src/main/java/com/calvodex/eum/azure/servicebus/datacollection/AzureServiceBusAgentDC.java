/*
 * Fetches one Service Bus namespace description from the management API and flattens the children
 * of its NamespaceDescription element into name-to-text entries. The namespace counts as up only
 * when its Status field reads Active, ignoring case. A non-success reply, a parse error or any
 * other exception marks it down and records the message. The response is closed in the finally
 * block whatever the outcome.
 */
package com.calvodex.eum.azure.servicebus.datacollection;

import java.util.HashMap;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;

import com.calvodex.eum.windowsazure.internal.http.HttpRequestor;
import com.calvodex.eum.windowsazure.internal.http.HttpWebResponse;
import com.calvodex.eum.windowsazure.utils.XmlUtil;

/** Reads an Azure Service Bus namespace (SubscriptionId, Namespace) through the classic management API. */
public class AzureServiceBusAgentDC {

    public HttpWebResponse checkNamespaceAvailability(Properties props) throws Exception {
        // The path is built from the subscription id and the namespace name; the same props are
        // handed to HttpRequestor for the request.
        return HttpRequestor.get(props.getProperty("SubscriptionId") + "/services/servicebus/namespaces/" + props.getProperty("Namespace"), props);
    }

    /** The namespace description fields (Status, Region, CreatedAt, ...) with script_availability. */
    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        HttpWebResponse response = null;
        try {
            response = checkNamespaceAvailability(props);
            if (!response.isSuccess()) {
                // Throwing sends a non-success status into the catch, so it gets "1" and a message
                // such as "HTTP 404".
                throw new Exception("HTTP " + response.getStatusCode());
            }
            Document doc = XmlUtil.parseXml(response.getBody());
            // local-name() matches the element whatever its XML namespace prefix is. Only direct
            // children are taken, and a repeated child name keeps its last text.
            for (Object o : doc.getRootElement().selectNodes("//*[local-name()='NamespaceDescription']/*")) {
                Element e = (Element) o;
                result.put(e.getName(), e.getText());
            }
            // Example: a Status of "active" gives "0"; "Suspended" or no Status at all gives "1".
            result.put("script_availability", "Active".equalsIgnoreCase(result.get("Status")) ? "0" : "1");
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
