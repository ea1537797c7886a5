package com.calvodex.eum.windowsazure.exception;

/** An Azure storage or configuration XML document could not be parsed. */
public class AMAzureStorageXMLParserException extends Exception {

    public AMAzureStorageXMLParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
