package com.adventnet.appmanager.server.framework.confparser;

/**
 * A monitor configuration file that could not be read or parsed.
 */
public class ConfMonitorParseException extends Exception {
    public ConfMonitorParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
