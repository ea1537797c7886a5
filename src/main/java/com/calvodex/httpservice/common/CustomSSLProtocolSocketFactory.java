package com.calvodex.httpservice.common;

public class CustomSSLProtocolSocketFactory {
}
