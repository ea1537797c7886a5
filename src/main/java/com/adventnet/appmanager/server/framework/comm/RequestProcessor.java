package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import java.io.IOException;

/**
 * The four stages HClient runs for one Communication: preRequest, request (opens the connection),
 * handleRequest (writes the body), postRequest (reads the reply and closes).
 */
public interface RequestProcessor {
    public void preRequest(Communication comm) throws CommException, IOException;
    public HttpURLConnection request(Communication comm) throws CommException, IOException;
    public void handleRequest(Communication comm, HttpURLConnection con) throws CommException, IOException;
    public void postRequest(Communication comm, HttpURLConnection con) throws CommException, IOException;
}
