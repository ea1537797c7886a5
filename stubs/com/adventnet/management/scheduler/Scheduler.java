// Stand-in for the framework's named task scheduler: each named Scheduler runs the Runnables
// given to scheduleTask at their time on its own pool of threads (java.util.concurrent).
package com.adventnet.management.scheduler;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Scheduler
{
    private static final Hashtable schedulers = new Hashtable();
    private static boolean suspended = false;

    private final String name;
    private final int threads;
    private ScheduledThreadPoolExecutor executor;
    private final Hashtable pending = new Hashtable();
    private final AtomicInteger active = new AtomicInteger();
    private boolean paused = false;
    private boolean stopped = false;

    private Scheduler(String name, int threads)
    {
        this.name = name;
        this.threads = threads < 1 ? 1 : threads;
    }

    public static Scheduler createScheduler(String name)
    {
        return createScheduler(name, 4);
    }

    /** Creates and registers the scheduler of that name; an existing one of the name is returned. */
    public static synchronized Scheduler createScheduler(String name, int threads)
    {
        Scheduler s = (Scheduler) schedulers.get(name);
        if (s == null)
        {
            s = new Scheduler(name, threads);
            schedulers.put(name, s);
        }
        return s;
    }

    public static Scheduler getScheduler(String name)
    {
        return (Scheduler) schedulers.get(name);
    }

    public synchronized void start()
    {
        stopped = false;
        if (executor != null && !executor.isShutdown())
        {
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        executor = new ScheduledThreadPoolExecutor(threads, new ThreadFactory() {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        executor.setRemoveOnCancelPolicy(true);
        paused = suspended;
    }

    public boolean isAlive()
    {
        return executor != null && !executor.isShutdown();
    }

    public void scheduleTask(Runnable task, Date time)
    {
        scheduleTask(task, time.getTime());
    }

    /**
     * Runs the task once at the given time in milliseconds since the epoch (at once if it is
     * past). A scheduler not started yet starts; a stopped one drops the task.
     */
    public synchronized void scheduleTask(final Runnable task, long time)
    {
        if (stopped)
        {
            return;
        }
        if (executor == null)
        {
            start();
        }
        long delay = Math.max(0L, time - System.currentTimeMillis());
        final Object[] holder = new Object[1];
        Runnable wrapper = new Runnable() {
            public void run()
            {
                synchronized (Scheduler.this)
                {
                    if (pending.get(task) == holder[0])
                    {
                        pending.remove(task);
                    }
                }
                waitWhilePaused();
                active.incrementAndGet();
                try
                {
                    task.run();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
                finally
                {
                    active.decrementAndGet();
                }
            }
        };
        ScheduledFuture f = executor.schedule(wrapper, delay, TimeUnit.MILLISECONDS);
        holder[0] = f;
        pending.put(task, f);
    }

    /** Drops the task's pending run, if any. */
    public synchronized void removeTask(Runnable task)
    {
        ScheduledFuture f = (ScheduledFuture) pending.remove(task);
        if (f != null)
        {
            f.cancel(false);
        }
    }

    public int getActiveThreads()
    {
        return active.get();
    }

    /** Stops the scheduler: pending tasks are dropped, running ones finish. */
    public synchronized void stopThis()
    {
        stopped = true;
        if (executor != null)
        {
            executor.shutdownNow();
        }
        pending.clear();
    }

    /** Forgets the stopped scheduler, so its name can be created again. */
    public void cleanUp()
    {
        stopThis();
        synchronized (Scheduler.class)
        {
            if (schedulers.get(name) == this)
            {
                schedulers.remove(name);
            }
        }
    }

    private void waitWhilePaused()
    {
        synchronized (Scheduler.class)
        {
            while (paused)
            {
                try
                {
                    Scheduler.class.wait();
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }

    /** Holds every scheduler's tasks until resumeAll; true when all were suspended. */
    public static synchronized boolean suspendAll()
    {
        suspended = true;
        for (Enumeration e = schedulers.elements(); e.hasMoreElements();)
        {
            ((Scheduler) e.nextElement()).paused = true;
        }
        return true;
    }

    public static synchronized boolean isSuspended()
    {
        return suspended;
    }

    public static synchronized void resumeAll()
    {
        suspended = false;
        for (Enumeration e = schedulers.elements(); e.hasMoreElements();)
        {
            ((Scheduler) e.nextElement()).paused = false;
        }
        Scheduler.class.notifyAll();
    }

    public String toString()
    {
        return "Scheduler[" + name + "]";
    }
}
