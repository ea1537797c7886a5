package com.calvodex.apminsight.server;

public class I18NHandlerApi {
}
