// Stand-in for the framework's shutdown listener, told by ShutDownAPIImpl before the server stops.
package com.adventnet.nms.util;

public interface ShutDownObserver
{
    public void shutDown();
}
