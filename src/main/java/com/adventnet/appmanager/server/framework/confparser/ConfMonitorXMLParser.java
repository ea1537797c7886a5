package com.adventnet.appmanager.server.framework.confparser;

public class ConfMonitorXMLParser {
}
