// Stand-in for the framework exception com.adventnet.management.transaction.TransactionException (unchecked: the relational objects catch it around statements that declare none).
package com.adventnet.management.transaction;

public class TransactionException extends RuntimeException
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
