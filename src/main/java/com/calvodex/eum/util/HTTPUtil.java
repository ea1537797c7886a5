package com.calvodex.eum.util;

import com.calvodex.eum.url.httpclient.NVPair;

/** Request headers the EUM HTTP collectors send with each GET. */
public class HTTPUtil {

    public static final NVPair[] HEADERS = {
        new NVPair("Pragma", "no-cache"),
        new NVPair("Cache-Control", "no-cache"),
        new NVPair("Accept", "*/*"),
        new NVPair("Connection", "Keep-Alive")
    };
}
