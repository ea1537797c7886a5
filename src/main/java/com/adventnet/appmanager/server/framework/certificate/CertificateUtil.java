/*
 * Each server.xml lookup parses the file again, so it reflects edits made since startup. The
 * certificate helpers only read fields of the certificate passed in and keep no state.
 */
package com.adventnet.appmanager.server.framework.certificate;

import java.io.File;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the web server's SSL settings from its server.xml and describes certificates (common
 * name, issuer, validity, serial number) for the certificate pages.
 */
public class CertificateUtil {

    private static CertificateUtil instance = new CertificateUtil();

    public static CertificateUtil getInstance() {
        return instance;
    }

    /** The attribute of the first element with that tag that has it in server.xml, else null. */
    public String getAttributeValueFromServerxml(String tag, String attribute) {
        // The file is conf/server.xml under the webcontainer.home system property, or under the
        // working directory when that property is unset.
        File serverXml = new File(System.getProperty("webcontainer.home", "."), "conf" + File.separator + "server.xml");
        try {
            // getElementsByTagName walks the whole document in order, so the first element
            // carrying the attribute wins wherever it is nested. Elements with the tag but without
            // the attribute are skipped.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (element.hasAttribute(attribute)) {
                    return element.getAttribute(attribute);
                }
            }
        } catch (Exception e) {
            // A parse or I/O failure is only printed, and the method then returns null, the same
            // result as when no element has the attribute.
            System.out.println("CertificateUtil : cannot read " + serverXml + " : " + e.getMessage());
        }
        return null;
    }

    /** The CN of the certificate's subject, or the whole subject when it has none. */
    public String getCertificateName(X509Certificate cert) {
        String subject = cert.getSubjectX500Principal().getName();
        try {
            // LdapName indexes RDNs starting from the rightmost one, so for a subject of
            // CN=a,OU=b,CN=c this returns c.
            for (Rdn rdn : new LdapName(subject).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (Exception e) {
        }
        return subject;
    }

    public String getExpiryDate(X509Certificate cert) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe. Times are shown in the JVM's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cert.getNotAfter());
    }

    public Map<String, String> getCertificateDetails(X509Certificate cert) {
        // Insertion order is kept, so the entries come out in the order they are put here.
        Map<String, String> details = new LinkedHashMap<String, String>();
        details.put("commonName", getCertificateName(cert));
        details.put("subject", cert.getSubjectX500Principal().getName());
        details.put("issuer", cert.getIssuerX500Principal().getName());
        // Lower-case hex without leading zeros: serial 255 gives ff.
        details.put("serialNumber", cert.getSerialNumber().toString(16));
        details.put("validFrom", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cert.getNotBefore()));
        details.put("expiryDate", getExpiryDate(cert));
        details.put("signatureAlgorithm", cert.getSigAlgName());
        return details;
    }
}
