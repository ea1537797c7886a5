package com.adventnet.appmanager.server.framework.certificate;

import java.io.FileInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Builds a CertificateChainObject from uploaded files; the subclasses read the server certificate
 * and key, this class reads the intermediate certificates uploaded beside them.
 */
public abstract class CertificateChainBuilder {

    protected final List<String> intermediateFiles;
    protected final Properties userconfig;

    protected CertificateChainBuilder(List<String> intermediateFiles, Properties userconfig) {
        this.intermediateFiles = intermediateFiles;
        this.userconfig = userconfig;
    }

    public abstract CertificateChainObject processRequest() throws Exception;

    /** Every certificate in the file, DER or PEM. */
    protected static Collection<? extends Certificate> readCertificates(String file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            return CertificateFactory.getInstance("X.509").generateCertificates(in);
        } finally {
            in.close();
        }
    }

    /** The uploaded intermediate certificates, or null when none were uploaded. */
    protected Certificate[] readIntermediates() throws Exception {
        if (intermediateFiles == null || intermediateFiles.isEmpty()) {
            return null;
        }
        List<Certificate> certs = new ArrayList<Certificate>();
        for (String file : intermediateFiles) {
            certs.addAll(readCertificates(file));
        }
        return certs.toArray(new Certificate[certs.size()]);
    }
}
