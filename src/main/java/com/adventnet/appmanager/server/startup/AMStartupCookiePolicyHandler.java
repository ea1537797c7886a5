/* Cookie policy used by the start-up requests to the admin server: takes and sends every cookie, so the session of
 * those requests holds. */
package com.adventnet.appmanager.server.startup;

import HTTPClient.Cookie;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;

public class AMStartupCookiePolicyHandler implements CookiePolicyHandler {
    public boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp) {
        return true;
    }

    public boolean sendCookie(Cookie cookie, RoRequest req) {
        return true;
    }
}
