/*
 * Adapts the JVM's default HTTPS socket factory to commons-httpclient's socket factory interface.
 * Each method looks up the default factory anew, so a default installed later applies to the next
 * socket.
 */
package com.calvodex.httpservice.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS sockets for commons-httpclient built from the JVM's HTTPS socket factory, so the SSL
 * settings the server installs at start (HttpsURLConnection default) apply to its server-to-server calls too.
 */
public class CustomSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    private static SocketFactory factory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public Socket createSocket(String host, int port) throws IOException {
        return factory().createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory().createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
        // Without params the timeout is 0, which Socket.connect treats as no limit.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        // An unconnected socket is created so the local address can be bound and the timeout
        // applied before connecting; the TLS handshake then runs on first use.
        Socket socket = factory().createSocket();
        if (localAddress != null) {
            socket.bind(new InetSocketAddress(localAddress, localPort));
        }
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; with autoClose, closing the TLS socket also
        // closes the underlying one.
        return HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
