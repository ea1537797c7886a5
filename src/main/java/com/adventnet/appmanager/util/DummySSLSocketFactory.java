/*
 * Wraps the JDK's TLS socket factory so that every socket it creates uses one custom trust
 * manager. The private constructor builds a TLS SSLContext whose trust manager either hands
 * server-certificate checks to the platform's default trust manager or skips them. All
 * createSocket and cipher-suite methods then delegate to the resulting factory. getDefault picks
 * the checking variant, and the public no-argument constructor picks the other one.
 */
package com.adventnet.appmanager.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory. Made by getDefault, as the mail sender does for SMTP over SSL, it checks
 * server certificates against the default trust store; made with new, as the WebLogic T3 probe
 * does, it accepts every server certificate.
 */
public class DummySSLSocketFactory extends SSLSocketFactory
{
    /**
     * Built once in the constructor and never replaced; every socket and cipher-suite call goes
     * through it.
     */
    private final SSLSocketFactory factory;

    public DummySSLSocketFactory()
    {
        this(false);
    }

    /**
     * Any setup failure is rethrown as IllegalStateException, so construction either produces a
     * usable factory or throws.
     */
    private DummySSLSocketFactory(boolean checkServer)
    {
        try
        {
            SSLContext ctx = SSLContext.getInstance("TLS");
            X509TrustManager tm = null;
            if (checkServer)
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the JVM's default trust store; the first
                // trust manager it returns is taken as the X509 one.
                tmf.init((KeyStore) null);
                tm = (X509TrustManager) tmf.getTrustManagers()[0];
            }
            // Copied into a final local so the anonymous trust manager can read it; null means
            // server chains are not checked.
            final X509TrustManager defaultTm = tm;
            // Passing null key managers gives the context no client certificate, and passing null
            // randomness lets it use its default source.
            ctx.init(null, new TrustManager[] {new X509TrustManager()
            {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { if (defaultTm != null) defaultTm.checkServerTrusted(chain, authType); }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
            factory = ctx.getSocketFactory();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Called by the mail library to make the factory. */
    public static SocketFactory getDefault()
    {
        // Each call builds a new SSLContext rather than sharing one instance.
        return new DummySSLSocketFactory(true);
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException { return factory.createSocket(s, host, port, autoClose); }
    public Socket createSocket(String host, int port) throws IOException { return factory.createSocket(host, port); }
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException { return factory.createSocket(host, port, localHost, localPort); }
    public Socket createSocket(InetAddress host, int port) throws IOException { return factory.createSocket(host, port); }
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException { return factory.createSocket(address, port, localAddress, localPort); }
    public Socket createSocket() throws IOException { return factory.createSocket(); }
    /**
     * Cipher suites come from the wrapped context and are the same whichever trust choice was
     * made.
     */
    public String[] getDefaultCipherSuites() { return factory.getDefaultCipherSuites(); }
    public String[] getSupportedCipherSuites() { return factory.getSupportedCipherSuites(); }
}
