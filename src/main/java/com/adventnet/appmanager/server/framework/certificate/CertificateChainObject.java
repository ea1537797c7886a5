package com.adventnet.appmanager.server.framework.certificate;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * A server certificate ready for import: the certificate, its private key and the intermediate
 * certificates of its chain (null when there are none).
 */
public class CertificateChainObject {
    private Certificate serverCertificate;
    private PrivateKey serverKey;
    private Certificate[] intermediateCertificate;

    public CertificateChainObject(Certificate serverCertificate, PrivateKey serverKey, Certificate[] intermediateCertificate) {
        this.serverCertificate = serverCertificate;
        this.serverKey = serverKey;
        this.intermediateCertificate = intermediateCertificate;
    }

    public Certificate getServerCertificate() {
        return serverCertificate;
    }

    public PrivateKey getServerKey() {
        return serverKey;
    }

    public Certificate[] getIntermediateCertificate() {
        return intermediateCertificate;
    }
}
