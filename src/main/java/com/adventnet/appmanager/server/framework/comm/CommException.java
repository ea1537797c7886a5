package com.adventnet.appmanager.server.framework.comm;

/**
 * A failed request to another server of the distributed setup.
 */
public class CommException extends Exception {
    public CommException(String message, Throwable cause) {
        super(message, cause);
    }
}
