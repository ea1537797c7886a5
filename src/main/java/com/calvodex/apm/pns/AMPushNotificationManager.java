package com.calvodex.apm.pns;

public class AMPushNotificationManager {
}
