// Stand-in for the framework exception com.adventnet.nms.util.TimeoutException.
package com.adventnet.nms.util;

public class TimeoutException extends Exception
{
    public TimeoutException()
    {
    }

    public TimeoutException(String message)
    {
        super(message);
    }

    public TimeoutException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
