package com.adventnet.appmanager.server.framework;

import HTTPClient.Cookie;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;

/**
 * Cookie policy of the URL monitors: every cookie a monitored site sets is kept and sent back,
 * so logins and sessions carry over between requests.
 */
public class AMCookiePolicyHandler implements CookiePolicyHandler {

    public boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp) {
        return true;
    }

    public boolean sendCookie(Cookie cookie, RoRequest req) {
        return true;
    }
}
