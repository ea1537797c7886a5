package com.calvodex.eum.windowsazure.exception;

public class AMAzureStorageXMLParserException extends Exception {

    public AMAzureStorageXMLParserException(String message) {
        super(message);
    }
}
