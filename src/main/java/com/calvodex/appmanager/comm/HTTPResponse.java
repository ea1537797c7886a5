package com.calvodex.appmanager.comm;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

/** The answer to a request one server sent another (admin to managed server): wraps the executed commons-httpclient method. */
public class HTTPResponse {

    private final HttpMethod method;

    public HTTPResponse(HttpMethod executedMethod) {
        this.method = executedMethod;
    }

    public int getStatusCode() {
        return method.getStatusCode();
    }

    public InputStream getInputStream() throws IOException {
        return method.getResponseBodyAsStream();
    }

    public String getText() throws IOException {
        String text = method.getResponseBodyAsString();
        return text == null ? "" : text;
    }

    public String getResponseHeaderValue(String name) {
        Header h = method.getResponseHeader(name);
        return h == null ? null : h.getValue();
    }

    public void releaseConnection() {
        method.releaseConnection();
    }
}
