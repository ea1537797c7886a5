// Stand-in for the framework exception com.adventnet.nms.util.AccessDeniedException.
package com.adventnet.nms.util;

public class AccessDeniedException extends Exception
{
    public AccessDeniedException()
    {
    }

    public AccessDeniedException(String message)
    {
        super(message);
    }

    public AccessDeniedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
