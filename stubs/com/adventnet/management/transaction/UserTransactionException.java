// Stand-in for the framework exception com.adventnet.management.transaction.UserTransactionException.
package com.adventnet.management.transaction;

public class UserTransactionException extends Exception
{
    public UserTransactionException()
    {
    }

    public UserTransactionException(String message)
    {
        super(message);
    }

    public UserTransactionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
