/*
 * Treats the first certificate in the uploaded certificate file as the server certificate and the
 * rest as candidates for its chain. Only the first PEM object of the key file is read, and
 * processRequest returns the certificate, key and chain together.
 */
package com.adventnet.appmanager.server.framework.certificate;

import java.io.FileReader;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Reads the server certificate (DER, CRT or PEM; further certificates in the same file form its
 * chain) and its PEM private key (PKCS8 or PKCS1) from uploaded files.
 */
public class DEROrCRTCertificateChainBuilder extends CertificateChainBuilder {

    private final String certFile;
    private final String keyFile;

    public DEROrCRTCertificateChainBuilder(String certFile, String keyFile, Properties userconfig) {
        // Passes null intermediates, so readIntermediates yields null and the chain comes from the
        // certificate file itself.
        this(certFile, keyFile, null, userconfig);
    }

    public DEROrCRTCertificateChainBuilder(String certFile, String keyFile, List<String> intermediateFiles, Properties userconfig) {
        super(intermediateFiles, userconfig);
        this.certFile = certFile;
        this.keyFile = keyFile;
    }

    public CertificateChainObject processRequest() throws Exception {
        List<Certificate> certs = new ArrayList<Certificate>(readCertificates(certFile));
        if (certs.isEmpty()) {
            throw new Exception("No certificate in " + certFile);
        }
        Certificate[] intermediates = readIntermediates();
        // Certificates after the first serve as the chain only when none were uploaded separately.
        // A file with three certificates and no uploads gives two intermediates.
        if (intermediates == null && certs.size() > 1) {
            intermediates = certs.subList(1, certs.size()).toArray(new Certificate[certs.size() - 1]);
        }
        return new CertificateChainObject(certs.get(0), readKey(), intermediates);
    }

    private PrivateKey readKey() throws Exception {
        PEMParser parser = new PEMParser(new FileReader(keyFile));
        try {
            // Only the first PEM object is read. A key file that begins with a certificate, or
            // that holds an encrypted key, reaches the exception below.
            Object obj = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // A PEMKeyPair comes from a traditional key block, a PrivateKeyInfo from an
            // unencrypted PKCS8 block.
            if (obj instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) obj).getPrivate();
            }
            if (obj instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) obj);
            }
            throw new Exception("No private key in " + keyFile);
        } finally {
            // Closing the parser also closes the FileReader it wraps.
            parser.close();
        }
    }
}
