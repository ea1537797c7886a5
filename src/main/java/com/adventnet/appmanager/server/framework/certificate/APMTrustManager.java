/*
 * Merges the X509 trust managers built from the JVM cacerts file and the server keystore into one
 * manager that accepts a chain as soon as any of them does. The instance starts with no managers,
 * so every check fails until reload runs. reload builds a new list, swaps it in with one volatile
 * write, and installs an SSL context wrapping this instance as the HttpsURLConnection default.
 * Checks running during a reload see the old list or the new one, never a half-built one.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The server's trust decision for outgoing HTTPS: a certificate is trusted when the JVM's cacerts
 * or the server's own keystore trusts it. reload() rereads both after certificates were added and
 * makes this the default for HTTPS connections.
 */
public class APMTrustManager implements X509TrustManager {

    /**
     * Created eagerly; the constructor loads no store.
     */
    private static APMTrustManager instance = new APMTrustManager();

    /**
     * Replaced whole and never changed in place, so the check loops iterate a list that no other
     * thread modifies.
     */
    private volatile List<X509TrustManager> managers = new ArrayList<X509TrustManager>();

    public static APMTrustManager getInstance() {
        return instance;
    }

    public synchronized void reload() throws Exception {
        List<X509TrustManager> loaded = new ArrayList<X509TrustManager>();
        // cacerts is tried first in every check. A store whose file is missing is skipped, so the
        // list can end up with one manager or none.
        add(loaded, CertificateConstants.CACERTS_FILE_PATH, "changeit");
        add(loaded, Constants.APM_KEYSTORE_PATH, AMSecurityUtil.getApmKeyStorePassword());
        managers = loaded;
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave those to the provider defaults; only
        // trust is customised.
        context.init(null, new TrustManager[] {this}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static void add(List<X509TrustManager> list, String path, String password) throws Exception {
        if (!new File(path).exists()) {
            return;
        }
        KeyStore store = new APMKeystore(path, password).getKeyStore();
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        // A factory may return managers of other kinds, and only the X509 ones can take part in
        // the checks.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                list.add((X509TrustManager) tm);
            }
        }
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Holds the exception thrown at the end: the last manager's rejection when all of them
        // reject, or this message when the list is empty.
        CertificateException last = new CertificateException("No trust store loaded");
        for (X509TrustManager tm : managers) {
            try {
                tm.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException last = new CertificateException("No trust store loaded");
        for (X509TrustManager tm : managers) {
            try {
                tm.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    public X509Certificate[] getAcceptedIssuers() {
        // Issuers from both stores are concatenated, so a certificate held in both appears twice.
        List<X509Certificate> all = new ArrayList<X509Certificate>();
        for (X509TrustManager tm : managers) {
            for (X509Certificate c : tm.getAcceptedIssuers()) {
                all.add(c);
            }
        }
        return all.toArray(new X509Certificate[all.size()]);
    }
}
