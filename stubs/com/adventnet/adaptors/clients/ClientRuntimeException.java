// Stand-in for the framework class com.adventnet.adaptors.clients.ClientRuntimeException.
package com.adventnet.adaptors.clients;

public class ClientRuntimeException extends RuntimeException {
    public ClientRuntimeException() { }
    public ClientRuntimeException(String msg) { super(msg); }
}
