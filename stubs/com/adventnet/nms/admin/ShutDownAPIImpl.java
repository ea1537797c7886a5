// Stand-in for the framework's shutdown service: tells every registered ShutDownObserver,
// then ends the server.
package com.adventnet.nms.admin;

import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.ShutDownObserver;

public class ShutDownAPIImpl
{
    private static final ShutDownAPIImpl instance = new ShutDownAPIImpl();

    public static ShutDownAPIImpl getInstance()
    {
        return instance;
    }

    /** Shuts the server down; with exit true the Java process ends too. */
    public void shutDownNMSServer(boolean exit)
    {
        ShutDownObserver[] all = PureServerUtils.getShutDownObservers();
        for (int i = 0; i < all.length; i++)
        {
            try
            {
                all[i].shutDown();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        if (exit)
        {
            System.exit(0);
        }
    }
}
