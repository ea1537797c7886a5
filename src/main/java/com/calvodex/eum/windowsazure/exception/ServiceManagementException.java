package com.calvodex.eum.windowsazure.exception;

public class ServiceManagementException extends Exception {

    public ServiceManagementException(String message) {
        super(message);
    }
}
