// Stand-in for the framework exception com.adventnet.nms.fault.FaultException.
package com.adventnet.nms.fault;

public class FaultException extends Exception
{
    public FaultException()
    {
    }

    public FaultException(String message)
    {
        super(message);
    }

    public FaultException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
