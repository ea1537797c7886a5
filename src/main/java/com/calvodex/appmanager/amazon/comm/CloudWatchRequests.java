package com.calvodex.appmanager.amazon.comm;

public class CloudWatchRequests {
}
