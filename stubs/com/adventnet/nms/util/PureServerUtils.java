// Stand-in for the framework's server state: the database-backup flags that hold writes, and
// the ShutDownObservers told when the server stops.
package com.adventnet.nms.util;

import java.util.Vector;

public class PureServerUtils
{
    public static boolean backUpInProcess = false;
    public static boolean backUpInProcess_Session = false;
    private static final Vector observers = new Vector();

    /** Waits while a backup or connection recreation holds the database. */
    public static void backUpInProcess()
    {
        while (backUpInProcess)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    public static void registerForShutDown(ShutDownObserver observer)
    {
        observers.addElement(observer);
    }

    public static ShutDownObserver[] getShutDownObservers()
    {
        return (ShutDownObserver[]) observers.toArray(new ShutDownObserver[0]);
    }
}
