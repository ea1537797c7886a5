// Stand-in for the framework exception com.adventnet.nms.store.NmsStorageException.
package com.adventnet.nms.store;

public class NmsStorageException extends Exception
{
    public NmsStorageException()
    {
    }

    public NmsStorageException(String message)
    {
        super(message);
    }

    public NmsStorageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
