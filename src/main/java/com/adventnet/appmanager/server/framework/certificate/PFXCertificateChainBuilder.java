/*
 * Opens the PKCS12 file with the given password and takes the first key entry its alias
 * enumeration yields. That entry's chain supplies the server certificate at index 0. Unless
 * intermediates were uploaded, the remaining certificates of the chain become the intermediates.
 */
package com.adventnet.appmanager.server.framework.certificate;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Reads the server certificate, key and chain from an uploaded PKCS12 (PFX) store; uploaded
 * intermediate certificates replace the chain held in the store.
 */
public class PFXCertificateChainBuilder extends CertificateChainBuilder {

    private final String pfxFile;
    private final String password;

    public PFXCertificateChainBuilder(String pfxFile, String password, Properties userconfig) {
        this(pfxFile, password, null, userconfig);
    }

    public PFXCertificateChainBuilder(String pfxFile, String password, List<String> intermediateFiles, Properties userconfig) {
        super(intermediateFiles, userconfig);
        this.pfxFile = pfxFile;
        // A null password becomes empty. The same string opens both the store and the key entry.
        this.password = password == null ? "" : password;
    }

    public CertificateChainObject processRequest() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(pfxFile);
        try {
            store.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        // Certificate-only entries are skipped. When the store holds several key entries, only the
        // first one returned is used.
        for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            if (store.isKeyEntry(alias)) {
                Certificate[] chain = store.getCertificateChain(alias);
                Certificate[] intermediates = readIntermediates();
                if (intermediates == null && chain.length > 1) {
                    // A chain of one certificate leaves intermediates null. A chain of three gives
                    // the two certificates after the server certificate.
                    intermediates = Arrays.copyOfRange(chain, 1, chain.length);
                }
                return new CertificateChainObject(chain[0], (PrivateKey) store.getKey(alias, password.toCharArray()), intermediates);
            }
        }
        // Reached for a store with no key entry, including an empty store.
        throw new Exception("No private key entry in " + pfxFile);
    }
}
