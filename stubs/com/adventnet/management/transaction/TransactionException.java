// Stand-in for the framework exception com.adventnet.management.transaction.TransactionException.
package com.adventnet.management.transaction;

public class TransactionException extends Exception
{
    public TransactionException()
    {
    }

    public TransactionException(String message)
    {
        super(message);
    }

    public TransactionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
