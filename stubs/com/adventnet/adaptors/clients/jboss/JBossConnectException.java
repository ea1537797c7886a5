// Stand-in for the adaptor framework's failure to connect to a JBoss server; it carries the
// exception the connection raised.
package com.adventnet.adaptors.clients.jboss;

public class JBossConnectException extends Exception
{
    public JBossConnectException(String message, Throwable target)
    {
        super(message, target);
    }

    public Throwable getTargetException()
    {
        return getCause();
    }
}
