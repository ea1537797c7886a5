/* Formats a SOAP or WSDL answer for display: the XML indented, one element a line. */
package com.adventnet.appmanager.server.wsm.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class SOAPUtil {
    /** Text that is not well-formed XML comes back as it is. */
    public static String FormatWSDL(String response) {
        if (response == null) {
            return null;
        }
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(response.trim())), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return response;
        }
    }
}
