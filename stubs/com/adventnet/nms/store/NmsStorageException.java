// Stand-in for the framework exception com.adventnet.nms.store.NmsStorageException: a failure of
// the store, an SQLException.
package com.adventnet.nms.store;

public class NmsStorageException extends java.sql.SQLException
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
