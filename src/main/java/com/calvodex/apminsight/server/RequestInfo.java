package com.calvodex.apminsight.server;

public class RequestInfo {
}
