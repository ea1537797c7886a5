/* Default handler for uncaught exceptions: logs them, and on an OutOfMemoryError stops the server, since it can no
 * longer be trusted to run. */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.logging.AMLog;

public class OOMExceptionHandler implements Thread.UncaughtExceptionHandler {
    public void uncaughtException(Thread thread, Throwable t) {
        AMLog.fatal("Uncaught exception in thread " + thread.getName(), t);
        if (t instanceof OutOfMemoryError) {
            System.err.println("OutOfMemoryError in thread " + thread.getName() + ": stopping the server");
            Runtime.getRuntime().halt(1);
        }
    }
}
