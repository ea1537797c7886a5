/*
 * Wraps a connection whose request is already prepared; the constructor calls getResponseCode,
 * which sends the request. getBody reads the answer text once from the stream that matches the
 * status and caches it for later calls. close disconnects the connection.
 */
package com.calvodex.eum.windowsazure.internal.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The answer of one Azure management request: status code and body; close releases the connection. */
public class HttpWebResponse {

    private final HttpURLConnection connection;
    private final int statusCode;
    private String body;

    HttpWebResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() throws IOException {
        if (body == null) {
            // Non-2xx statuses, redirects included, read the error stream, which may be null and
            // then leaves an empty body.
            InputStream in = isSuccess() ? connection.getInputStream() : connection.getErrorStream();
            try {
                body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return body;
    }

    public void close() {
        connection.disconnect();
    }
}
