package com.calvodex.appmanager.comm;

public class HTTPResponse {
}
