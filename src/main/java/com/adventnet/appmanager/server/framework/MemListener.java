package com.adventnet.appmanager.server.framework;

/**
 * Told by MemoryWarning when the heap in use passes its warning level.
 */
public interface MemListener {
    public void memoryUsageLow(long usedMemory, long maxMemory);
}
