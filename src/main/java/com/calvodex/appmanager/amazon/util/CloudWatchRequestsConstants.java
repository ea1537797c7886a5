package com.calvodex.appmanager.amazon.util;

public class CloudWatchRequestsConstants {
}
