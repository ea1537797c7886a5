/* The reference URL check of the URL monitors: when a monitored URL fails with a gateway or server error, a
 * reference URL that this server can reach shows the failure is the site's; an unreachable one shows this
 * server's own link is down, and the administrator gets one mail. Settings: AM_GLOBALCONFIG am.urlcheck.enabled
 * and am.urlcheck.url. */
package com.adventnet.appmanager.server.urlmonitor;

import java.net.HttpURLConnection;
import java.net.URL;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

public class UrlCheck {
    public static boolean urlenabled = false;
    public static String urlname = null;
    /** Cleared once the mail is sent, set again when the reference URL is reachable. */
    public static boolean tosend = true;

    /** Reads whether the check is on and which reference URL it uses. */
    public static void urlEnabledAndNameCheck() {
        urlenabled = DBUtil.getGlobalConfigValueasBoolean("am.urlcheck.enabled");
        urlname = DBUtil.getGlobalConfigValue("am.urlcheck.url");
        if (urlname != null && urlname.trim().length() == 0) {
            urlname = null;
        }
    }

    /** True when the URL answers with any HTTP status within 30 seconds. */
    public static boolean isURLReachable(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod("HEAD");
            return con.getResponseCode() > 0;
        } catch (Exception e) {
            AMLog.debug("UrlCheck : reference URL " + url + " not reachable : " + e.getMessage());
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public static void sendMailIfCheckFails() {
        SWMgmtUtil.sendMailToAdmin("The reference URL " + urlname
                + " is not reachable from this server: URL monitors that fail are reported up until it is reachable again.");
    }
}
