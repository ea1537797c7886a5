package com.calvodex.apm.pns;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Stand-in for the mobile push notification service (a vendor cloud service that can't be had
 * here): push is off, no user is registered for notifications, and a send is only logged.
 */
public class AMPushNotificationManager {

    public static boolean isPNSEnabled() {
        return false;
    }

    public static List<String> getNotificationEnabledUsers() {
        return new ArrayList<String>();
    }

    public static void sendPushNotifications(String resourceId, String severity, String message, boolean isHealth, List<String> users) {
        AMLog.debug("Push notification not sent (no push service): resource " + resourceId + ", severity " + severity + ", users " + users);
    }
}
