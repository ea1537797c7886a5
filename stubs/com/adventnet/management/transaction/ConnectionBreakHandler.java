// Stand-in for the framework's callback told when the pool's database connection is lost.
package com.adventnet.management.transaction;

public interface ConnectionBreakHandler
{
    public void handleConnectionFail();
}
