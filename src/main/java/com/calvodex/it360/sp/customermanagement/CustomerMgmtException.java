package com.calvodex.it360.sp.customermanagement;

/** A customer or site operation failed; the code selects the message of the error reply. */
public class CustomerMgmtException extends Exception {

    private final int errorCode;

    public CustomerMgmtException(int errorCode) {
        super("Customer management error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
