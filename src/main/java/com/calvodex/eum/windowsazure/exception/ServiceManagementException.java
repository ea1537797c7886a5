package com.calvodex.eum.windowsazure.exception;

/** The Azure management API refused or failed a request. */
public class ServiceManagementException extends Exception {

    public ServiceManagementException(String message) {
        super(message);
    }
}
