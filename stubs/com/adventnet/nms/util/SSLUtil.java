// Stand-in for the framework's SSL set-up: initialises the JDK's default SSL context, which
// reads the key and trust stores named by the javax.net.ssl.* system properties.
package com.adventnet.nms.util;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SSLUtil
{
    public static void loadSSLUtil() throws Exception
    {
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }
}
