// Stand-in for the adaptor framework's unchecked failure of a call into a server's client
// classes; it carries the exception the target raised.
package com.adventnet.adaptors.clients;

public class ClientRuntimeException extends RuntimeException
{
    public ClientRuntimeException(String message, Throwable target)
    {
        super(message, target);
    }

    public Throwable getTargetException()
    {
        return getCause();
    }
}
