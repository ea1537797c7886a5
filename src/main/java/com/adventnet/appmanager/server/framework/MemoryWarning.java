/*
 * Watches heap use through the platform memory bean. A single lazily created instance picks the
 * first heap pool that supports usage thresholds and sets its threshold to 75% of the pool's
 * maximum. On each threshold-exceeded notification it raises the threshold, then calls
 * memoryUsageLow on every registered MemListener with the pool's used and maximum bytes. Listeners
 * are added and removed through addListener and removeListener.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public class MemoryWarning {

    private final Collection<MemListener> listeners = new ArrayList<MemListener>();
    private static MemoryWarning memWarning = null;
    public static MemoryWarning getMemoryWarning() {
        if (memWarning == null) memWarning = new MemoryWarning();
        return memWarning;
    }
    /**
     * Fraction of the pool maximum used as the threshold; the handler raises it in 0.05 steps
     * while it is at most 0.9, so later warnings come at higher usage.
     */
    double thresholdmemory = 0.75 ;

    private MemoryWarning() {
        // The static pool must be set before setPercentageUsageThreshold, which reads it.
        tenuredGenPool = findTenuredGenPool();
        MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
        setPercentageUsageThreshold(thresholdmemory);
        NotificationEmitter emitter = (NotificationEmitter) mbean;
        emitter.addNotificationListener(new NotificationListener() {
            public void handleNotification(Notification n, Object hb) {
                if (n.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
                    long maxMemory = tenuredGenPool.getUsage().getMax();
                    long usedMemory = tenuredGenPool.getUsage().getUsed();
                    if(thresholdmemory<=0.9)
                        setPercentageUsageThreshold(thresholdmemory += 0.05); // raise warn threshold memory considering the limit of 0.9
                    for (MemListener listener : listeners) {
                        listener.memoryUsageLow(usedMemory, maxMemory);
                    }
                }
            }
        },null,null);
    }

    public boolean addListener(MemListener listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(MemListener listener) {
        return listeners.remove(listener);
    }

    private static MemoryPoolMXBean tenuredGenPool;

    public static void setPercentageUsageThreshold(double percentage) {
        // Fractions outside (0, 1] are rejected before the pool is touched.
        if (percentage <= 0.0 || percentage > 1.0) {
            throw new IllegalArgumentException("Percentage not in range");
        }
        long maxMemory = tenuredGenPool.getUsage().getMax();
        Constants.logDiagnosticInfo((new Date()) +  " Maximum memory " + maxMemory + " ThresholdPercentage " + percentage);
        // Example: a maximum of 1,000,000,000 bytes at 0.75 gives 750,000,000; the cast drops any
        // fraction.
        long warningThreshold = (long) (maxMemory * percentage);
        tenuredGenPool.setUsageThreshold(warningThreshold);
    }

    private static MemoryPoolMXBean findTenuredGenPool() {
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            // first heap pool that supports usage thresholds
            if (pool.getType() == MemoryType.HEAP &&
                    pool.isUsageThresholdSupported()) {
                return pool;
            }
        }
        // This error escapes the constructor, so getMemoryWarning fails too.
        throw new AssertionError("Could not find tenured space");
    }
}
