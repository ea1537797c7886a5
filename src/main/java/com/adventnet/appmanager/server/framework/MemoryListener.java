/*
 * Reacts to low-memory notifications by logging the used and maximum memory with their ratio. It
 * prints a thread dump only for the first ten notifications across all instances, then requests
 * garbage collection.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ThreadDumpBean;

import java.util.Date;

class MemoryListener implements MemListener {

    private static int count = 0;
    public void memoryUsageLow(long usedMemory, long maxMemory) {
        try {
            Constants.logDiagnosticInfo((new Date()) +  "Memory usage low!!!");
            // For example, 900 used of 1000 maximum gives 0.9. This is floating-point division, so
            // a zero maximum yields Infinity or NaN rather than an exception.
            double percentageUsed = (double) (usedMemory)/(maxMemory) ; 
            Constants.logDiagnosticInfo((new Date()) + "usedMemory = " + usedMemory + "maxMemory " + maxMemory + " percentageUsed = " + percentageUsed);
            if(count++ < 10){
            //Print thread dump.
            ThreadDumpBean tdb = new ThreadDumpBean();
            tdb.printStackTrace(); 
            }
            //Free Memory
            System.gc();

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
