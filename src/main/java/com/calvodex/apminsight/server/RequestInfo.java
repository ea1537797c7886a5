package com.calvodex.apminsight.server;

import javax.servlet.http.HttpServletRequest;

/** A client request handed to the APM insight managers. */
public class RequestInfo {

    private final HttpServletRequest request;

    public RequestInfo(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
