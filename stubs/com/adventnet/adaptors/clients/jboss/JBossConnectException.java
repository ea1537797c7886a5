// Stand-in for the framework exception com.adventnet.adaptors.clients.jboss.JBossConnectException.
package com.adventnet.adaptors.clients.jboss;

public class JBossConnectException extends Exception
{
    public JBossConnectException()
    {
    }

    public JBossConnectException(String message)
    {
        super(message);
    }

    public JBossConnectException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
