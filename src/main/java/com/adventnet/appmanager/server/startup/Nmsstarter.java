/* Starts the server's processes: reads the process list conf/NMSProcessBE.conf under the home folder, creates each
 * RunProcessInterface by class name, runs its callMain on its own thread, waits for it to initialize, and shuts all of
 * them down when the server stops; the self-monitoring diagnostics start first. */
package com.adventnet.appmanager.server.startup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager;

public class Nmsstarter {
    /** The process list, relative to the home folder: one process a line, its class name then its arguments. */
    public static final String PROCESS_FILE = "conf" + File.separator + "NMSProcessBE.conf";
    /** The database settings the framework's relational store (NmsUtil.relapi) connects with. */
    public static final String DB_PARAMS_FILE = "conf" + File.separator + "database_params.conf";

    private static final List processes = new ArrayList();
    private static final Object stopLock = new Object();
    private static boolean stopped = false;

    /**
     * args[0] is the home folder; the pairs after it (for instance NATIVE_PING true) become system properties.
     * Returns once every process has initialized or ended; the server then runs until it is stopped.
     */
    public static void main(String[] args) throws Exception {
        String home = (args != null && args.length > 0 && args[0] != null) ? args[0] : System.getProperty("user.dir");
        for (int i = 1; args != null && i + 1 < args.length; i += 2) {
            System.setProperty(args[i], args[i + 1]);
        }
        // The framework's relational store, which AMConnectionPool draws its connections from.
        DBParamsParser params = DBParamsParser.getInstance(new File(home, DB_PARAMS_FILE));
        NmsUtil.relapi = new RelationalAPI(params.getDriverName(), params.getURL(), params.getUserName(), params.getPassword());
        // Every process schedules its periodic work on the "main" scheduler.
        NmsUtil.scheduler = Scheduler.createScheduler("main");
        NmsUtil.scheduler.start();
        // The named scheduler the code only looks up: AMServerFramework schedules RepairFatalErrors on it.
        Scheduler.createScheduler("FatalErrorHandler").start();
        Runtime.getRuntime().addShutdownHook(new Thread("NmsstarterShutdown") {
            public void run() {
                stopProcesses();
            }
        });
        // The self-monitoring diagnostics configured in AM_DIAGNOSTIC_CONF: they need only the database, so they do
        // not wait for processes that wait on others.
        DiagnosticsActivityManager.startAllDiagonistics();
        startProcesses(new File(home, PROCESS_FILE));
        NmsWrapperUtil.modulesStarted = true;
        Thread keeper = new Thread("NmsstarterKeeper") {
            public void run() {
                synchronized (stopLock) {
                    while (!stopped) {
                        try {
                            stopLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        };
        keeper.start();
    }

    /** Reads the process list: blank lines and lines starting with # are skipped. */
    public static List readProcessList(File file) throws IOException {
        List entries = new ArrayList();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(line);
                String[] entry = new String[st.countTokens()];
                for (int i = 0; i < entry.length; i++) {
                    entry[i] = st.nextToken();
                }
                entries.add(entry);
            }
        } finally {
            reader.close();
        }
        return entries;
    }

    /**
     * Starts every listed process, each callMain on its own thread since some wait for others (AMServerFramework
     * for MonitorsAdder, MonitorsAdder for AMServerFramework's queries), then waits until each has initialized or
     * its callMain has ended a minute ago. Returns the processes started.
     */
    public static List startProcesses(File processFile) throws Exception {
        List entries = readProcessList(processFile);
        List started = new ArrayList();
        List threads = new ArrayList();
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.get(i);
            final String[] procArgs = Arrays.copyOfRange(entry, 1, entry.length);
            final RunProcessInterface process;
            try {
                process = newProcess(Class.forName(entry[0]));
            } catch (Throwable t) {
                AMLog.fatal("Nmsstarter : Could not create the process " + entry[0], t);
                continue;
            }
            Thread thread = new Thread(entry[0]) {
                public void run() {
                    try {
                        process.callMain(procArgs);
                    } catch (Throwable t) {
                        AMLog.fatal("Nmsstarter : " + getName() + " failed in callMain", t);
                    }
                }
            };
            synchronized (processes) {
                processes.add(process);
            }
            started.add(process);
            threads.add(thread);
            thread.start();
        }
        for (int i = 0; i < started.size(); i++) {
            RunProcessInterface process = (RunProcessInterface) started.get(i);
            Thread thread = (Thread) threads.get(i);
            // Some processes initialize on a thread of their own after callMain returns: give them a minute more.
            long endedAt = 0;
            while (!process.isInitialized()) {
                if (!thread.isAlive()) {
                    if (endedAt == 0) {
                        endedAt = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - endedAt > 60000) {
                        break;
                    }
                }
                Thread.sleep(200);
            }
            if (process.isInitialized()) {
                System.out.println("Nmsstarter : " + thread.getName() + " initialized");
            } else {
                AMLog.fatal("Nmsstarter : " + thread.getName() + " ended without initializing");
            }
        }
        return started;
    }

    /** Creates a process by its public constructor, or through its public static getInstance() where it is a singleton. */
    static RunProcessInterface newProcess(Class processClass) throws Exception {
        try {
            return (RunProcessInterface) processClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            return (RunProcessInterface) processClass.getMethod("getInstance").invoke(null);
        }
    }

    /** Shuts every started process down, the last started first, and lets the server end. */
    public static void stopProcesses() {
        synchronized (stopLock) {
            if (stopped) {
                return;
            }
            stopped = true;
            stopLock.notifyAll();
        }
        synchronized (processes) {
            for (int i = processes.size() - 1; i >= 0; i--) {
                try {
                    ((RunProcessInterface) processes.get(i)).shutDown();
                } catch (Throwable t) {
                    AMLog.fatal("Nmsstarter : Error while shutting down " + processes.get(i).getClass().getName(), t);
                }
            }
            processes.clear();
        }
    }
}
