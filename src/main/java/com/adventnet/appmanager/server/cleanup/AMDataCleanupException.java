/* Raised when a step of the periodic data cleanup fails. */
package com.adventnet.appmanager.server.cleanup;

public class AMDataCleanupException extends Exception {
    public AMDataCleanupException(String message, Throwable cause) {
        super(message, cause);
    }
}
