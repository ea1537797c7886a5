/*
 * Records process health on a single background daemon thread, which appends one line per tick to
 * a file. The thread stays alive while the shared thread field points at it, so stop and start
 * steer the loop by replacing that field. The file is opened in append mode and closed on every
 * write, and write errors go to standard error without ending the loop.
 */
package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends the running state of the server process (time, heap used and maximum, live threads)
 * to a file every interval seconds, as comma separated values when the format is "csv", else as
 * plain text lines.
 */
public class RunningStateRecorder implements Runnable {

    /**
     * Shared instance; only the file given to the first getInstance call is used, and later
     * arguments are ignored.
     */
    private static RunningStateRecorder instance;

    private File file;
    private String format = "txt";
    private int interval = 300;
    /**
     * Volatile so the loop thread sees stop clearing this field and exits at its next check.
     */
    private volatile Thread thread;

    public RunningStateRecorder(File file) {
        this.file = file;
    }

    public static synchronized RunningStateRecorder getInstance(File file) {
        if (instance == null) {
            instance = new RunningStateRecorder(file);
        }
        return instance;
    }

    public void setfileFormat(String format) {
        if (format != null) {
            // Trimmed, and compared case-insensitively in record, so " CSV " selects comma output
            // while any other value gives text lines.
            this.format = format.trim();
        }
    }

    public void setRecordInterval(int seconds) {
        this.interval = seconds;
    }

    public synchronized void start() {
        // Guards against a second loop thread when start is called again before stop.
        if (thread == null) {
            thread = new Thread(this, "RunningStateRecorder");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public void run() {
        // Ends once stop clears the field or a later start installs a new thread, so an old loop
        // cannot keep writing.
        while (thread == Thread.currentThread()) {
            record();
            try {
                // The interval is read on each pass, so a change applies from the next sleep; 300
                // seconds gives 300000 ms, computed as long.
                Thread.sleep(interval * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void record() {
        Runtime rt = Runtime.getRuntime();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Integer division truncates to whole megabytes: 536870912 bytes used gives 512.
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long max = rt.maxMemory() / (1024 * 1024);
        int threads = ManagementFactory.getThreadMXBean().getThreadCount();
        String line = "csv".equalsIgnoreCase(format) ? time + "," + used + "," + max + "," + threads
                : time + " Used memory: " + used + " MB, Max memory: " + max + " MB, Threads: " + threads;
        FileWriter out = null;
        try {
            out = new FileWriter(file, true);
            out.write(line + System.getProperty("line.separator"));
        } catch (Exception e) {
            System.err.println("RunningStateRecorder : cannot write " + file + " : " + e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
