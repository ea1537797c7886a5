// Stand-in for the framework's server-process contract: the process list starts each class
// with callMain(args) and waits for isInitialized(); shutDown() stops it.
package com.adventnet.nms.util;

public interface RunProcessInterface
{
    public void callMain(String[] args);

    public boolean isInitialized();

    public void shutDown();
}
