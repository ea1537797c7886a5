/* Answers the HTTP authentication challenges of the monitors' requests from the credentials they registered in
 * authinfo: by "host#port" of the challenging server, or by the hash of the requesting thread. */
package com.adventnet.appmanager.server.urlmonitor;

import java.util.Hashtable;
import java.util.Properties;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;

public class AMAuthorizationPrompter implements AuthorizationPrompter {
    /** Properties holding "username" and "password", keyed by "host#port" or by Long(thread hash code). */
    public static Hashtable authinfo = new Hashtable();

    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy) {
        Properties auth = (Properties) authinfo.get(challenge.getHost() + "#" + challenge.getPort());
        if (auth == null) {
            auth = (Properties) authinfo.get(Long.valueOf(Thread.currentThread().hashCode()));
        }
        if (auth == null) {
            return null;
        }
        return new NVPair(auth.getProperty("username", ""), auth.getProperty("password", ""));
    }
}
