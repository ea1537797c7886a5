package com.calvodex.it360.sp.customermanagement;

public class CustomerMgmtException extends Exception {

    public CustomerMgmtException(String message) {
        super(message);
    }
}
