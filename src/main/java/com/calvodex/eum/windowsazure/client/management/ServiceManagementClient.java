/*
 * Lists an Azure subscription's hosted services through the classic management API. The
 * constructor only checks that the key store file opens. Each listing then sends a GET through
 * HttpRequestor, turns a non-2xx answer into a ServiceManagementException, and reads ServiceName
 * from every child of the returned root element.
 */
package com.calvodex.eum.windowsazure.client.management;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;

import com.calvodex.eum.windowsazure.exception.ServiceManagementException;
import com.calvodex.eum.windowsazure.internal.http.HttpRequestor;
import com.calvodex.eum.windowsazure.internal.http.HttpWebResponse;
import com.calvodex.eum.windowsazure.utils.XmlUtil;

/** Client of the Azure classic management API for one subscription (SubscriptionId) and management certificate. */
public class ServiceManagementClient {

    private final Properties props;

    /** Fails at once when the key store named in KeyStoreFile can't be opened. */
    public ServiceManagementClient(Properties props) throws Exception {
        this.props = props;
        // Opening and at once closing the file makes a missing or unreadable key store fail here
        // rather than on the first request.
        java.io.FileInputStream in = new java.io.FileInputStream(props.getProperty("KeyStoreFile"));
        in.close();
    }

    /** Names of the subscription's hosted (cloud) services. */
    public List<String> getHostedServicsList() throws ServiceManagementException {
        List<String> names = new ArrayList<String>();
        try {
            Document doc = XmlUtil.parseXml(request(props.getProperty("SubscriptionId") + "/services/hostedservices"));
            for (Object o : doc.getRootElement().elements()) {
                Element svc = (Element) o;
                names.add(svc.elementText("ServiceName"));
            }
        } catch (ServiceManagementException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceManagementException(e.getMessage());
        }
        return names;
    }

    String request(String path) throws Exception {
        HttpWebResponse response = HttpRequestor.get(path, props);
        try {
            if (!response.isSuccess()) {
                throw new ServiceManagementException("HTTP " + response.getStatusCode() + ": " + response.getBody());
            }
            return response.getBody();
        } finally {
            response.close();
        }
    }
}
