// Stand-in for the framework's command runner: runs an operating-system command on its own
// thread, keeping its output and error output; result is true when it ended with exit status 0.
package com.adventnet.nms.util;

public class RunCmd extends Thread
{
    private final String command;
    private Process process;
    private volatile boolean finished = false;
    public volatile boolean result = false;
    public final StringBuffer stdout = new StringBuffer();
    public final StringBuffer stderr = new StringBuffer();

    public RunCmd(String command)
    {
        this.command = command;
    }

    public void run()
    {
        try
        {
            process = Runtime.getRuntime().exec(command);
            process.getOutputStream().close();
            Thread err = collect(process.getErrorStream(), stderr);
            collect(process.getInputStream(), stdout).join();
            err.join();
            result = process.waitFor() == 0;
        }
        catch (Exception e)
        {
            System.err.println("RunCmd: " + command + ": " + e);
        }
        finally
        {
            finished = true;
        }
    }

    private static Thread collect(final java.io.InputStream in, final StringBuffer into)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    java.io.Reader r = new java.io.InputStreamReader(in);
                    char[] buf = new char[4096];
                    int n;
                    while ((n = r.read(buf)) != -1)
                    {
                        synchronized (into)
                        {
                            into.append(buf, 0, n);
                        }
                    }
                }
                catch (java.io.IOException e)
                {
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void stopCommand()
    {
        if (process != null)
        {
            process.destroy();
        }
    }
}
