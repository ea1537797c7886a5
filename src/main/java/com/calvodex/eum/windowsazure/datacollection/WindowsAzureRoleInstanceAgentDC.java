/*
 * Polls one role instance. It fetches the deployment in the given slot, finds the entry of
 * RoleInstanceList whose InstanceName equals the configured one, and copies that entry's leaf
 * elements into the result by element name. The instance counts as available only when it was
 * found and its InstanceStatus is ReadyRole.
 */
package com.calvodex.eum.windowsazure.datacollection;

import java.util.HashMap;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;

import com.calvodex.eum.windowsazure.internal.http.HttpRequestor;
import com.calvodex.eum.windowsazure.internal.http.HttpWebResponse;
import com.calvodex.eum.windowsazure.utils.XmlUtil;

/**
 * Reads one role instance of an Azure cloud service (SubscriptionId, ServiceName, DeploymentSlot
 * (default Production), InstanceName) from the deployment's role instance list.
 */
public class WindowsAzureRoleInstanceAgentDC {

    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        HttpWebResponse response = null;
        try {
            response = HttpRequestor.get(props.getProperty("SubscriptionId") + "/services/hostedservices/" + props.getProperty("ServiceName")
                    + "/deploymentslots/" + props.getProperty("DeploymentSlot", "Production"), props);
            if (!response.isSuccess()) {
                throw new Exception("HTTP " + response.getStatusCode());
            }
            Document doc = XmlUtil.parseXml(response.getBody());
            Element list = doc.getRootElement().element("RoleInstanceList");
            boolean found = false;
            if (list != null) {
                for (Object o : list.elements()) {
                    Element ri = (Element) o;
                    // An unset InstanceName property never matches; if several entries match,
                    // later ones overwrite the earlier values.
                    if (ri.elementText("InstanceName").equals(props.getProperty("InstanceName"))) {
                        found = true;
                        for (Object c : ri.elements()) {
                            Element e = (Element) c;
                            // Only elements without children are copied, so nested groups are left
                            // out and every copied value is plain text.
                            if (e.elements().isEmpty()) {
                                result.put(e.getName(), e.getText());
                            }
                        }
                    }
                }
            }
            // Example: an instance found with InstanceStatus StoppedVM gives 1, and a missing
            // RoleInstanceList gives 1 with no message.
            result.put("script_availability", found && "ReadyRole".equals(result.get("InstanceStatus")) ? "0" : "1");
        } catch (Exception e) {
            result.put("script_availability", "1");
            // String.valueOf keeps the key present even when the exception has no message.
            result.put("script_message", String.valueOf(e.getMessage()));
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }
}
