// Stand-in for the framework exception com.adventnet.management.transaction.UserTransactionException:
// a failed database transaction, an SQLException.
package com.adventnet.management.transaction;

public class UserTransactionException extends java.sql.SQLException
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
