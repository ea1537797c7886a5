package com.calvodex.appmanager.comm;

import java.io.IOException;
import java.io.InputStream;

/**
 * The answer to a request one server sent another (admin to managed server): wraps the
 * HTTPClient response. A status that can't be read is reported as -1.
 */
public class HTTPResponse {

    private final HTTPClient.HTTPResponse response;

    public HTTPResponse(HTTPClient.HTTPResponse response) {
        this.response = response;
    }

    public int getStatusCode() {
        try {
            return response.getStatusCode();
        } catch (Exception e) {
            return -1;
        }
    }

    public InputStream getInputStream() throws IOException {
        try {
            return response.getInputStream();
        } catch (HTTPClient.ModuleException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public String getText() throws IOException {
        try {
            String text = response.getText();
            return text == null ? "" : text;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public String getResponseHeaderValue(String name) {
        try {
            return response.getHeader(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads what is left of the body so the connection can be reused. */
    public void releaseConnection() {
        try {
            InputStream in = response.getInputStream();
            in.readAllBytes();
            in.close();
        } catch (Exception e) {
            // already consumed or closed
        }
    }
}
