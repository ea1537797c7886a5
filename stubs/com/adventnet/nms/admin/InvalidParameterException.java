// Stand-in for the framework exception com.adventnet.nms.admin.InvalidParameterException.
package com.adventnet.nms.admin;

public class InvalidParameterException extends Exception
{
    public InvalidParameterException()
    {
    }

    public InvalidParameterException(String message)
    {
        super(message);
    }

    public InvalidParameterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
