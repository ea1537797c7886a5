package com.calvodex.eum.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

/** Key store conversions for the agent's certificates. */
public class SSLUtil {

    /**
     * Copies every key entry of a PKCS#12 (.pfx) file into a JKS key store. The JKS file is created
     * when missing or empty (as ExportCertificateToAPM leaves it); a null key password reuses the key store password.
     */
    public static void convertPfxFormatToJKSFormat(String pfxFile, String pfxPassword, String jksFile, String jksPassword, String keyPassword) throws Exception {
        KeyStore pfx = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(pfxFile);
        try {
            pfx.load(in, pfxPassword.toCharArray());
        } finally {
            in.close();
        }
        KeyStore jks = KeyStore.getInstance("JKS");
        java.io.File f = new java.io.File(jksFile);
        if (f.length() > 0) {
            FileInputStream jin = new FileInputStream(f);
            try {
                jks.load(jin, jksPassword.toCharArray());
            } finally {
                jin.close();
            }
        } else {
            jks.load(null, jksPassword.toCharArray());
        }
        char[] keyPass = (keyPassword == null ? jksPassword : keyPassword).toCharArray();
        for (Enumeration<String> e = pfx.aliases(); e.hasMoreElements();) {
            String alias = e.nextElement();
            if (pfx.isKeyEntry(alias)) {
                Key k = pfx.getKey(alias, pfxPassword.toCharArray());
                Certificate[] chain = pfx.getCertificateChain(alias);
                jks.setKeyEntry(alias, k, keyPass, chain);
            } else {
                jks.setCertificateEntry(alias, pfx.getCertificate(alias));
            }
        }
        FileOutputStream out = new FileOutputStream(jksFile);
        try {
            jks.store(out, jksPassword.toCharArray());
        } finally {
            out.close();
        }
    }
}
