package com.calvodex.appmanager.server.discovery;

public class AAMRestRequestHandler {
}
