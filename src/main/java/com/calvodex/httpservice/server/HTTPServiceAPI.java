package com.calvodex.httpservice.server;

public class HTTPServiceAPI {
}
