package com.calvodex.httpservice.server;

import org.apache.commons.httpclient.protocol.Protocol;

import com.calvodex.httpservice.common.CustomSSLProtocolSocketFactory;

/** Entry to the HTTP service that carries server-to-server calls; getting it makes sure https uses the server's SSL settings. */
public class HTTPServiceAPI {

    private static HTTPServiceAPI api = null;

    private HTTPServiceAPI() {
        Protocol.registerProtocol("https", new Protocol("https", new CustomSSLProtocolSocketFactory(), 443));
    }

    public static synchronized HTTPServiceAPI getServiceAPI() {
        if (api == null) {
            api = new HTTPServiceAPI();
        }
        return api;
    }
}
