package com.calvodex.eum.url.httpclient;

/** The answer to one request of HttpConnection: status code and body bytes. */
public class Response {

    private final int statusCode;
    private final byte[] data;

    Response(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getData() {
        return data;
    }
}
