package com.calvodex.eum.util;

import com.adventnet.appmanager.logging.AMLog;

/** Log of the EUM side; writes into the server's own log. */
public class EUMLog {

    public static void log(String message) {
        AMLog.debug("[EUM] " + message);
    }
}
