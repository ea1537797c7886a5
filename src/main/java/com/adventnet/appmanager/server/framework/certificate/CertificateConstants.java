package com.adventnet.appmanager.server.framework.certificate;

import java.io.File;

/**
 * Paths of the truststores the certificate import writes to: the JVM's cacerts and the
 * truststore the plug-in connections use.
 */
public class CertificateConstants {
    public static final String CACERTS_FILE_PATH = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
    public static final String PLUGIN_TRUSTSTORE_PATH = ".." + File.separator + "conf" + File.separator + "plugin.truststore";
}
