// Stand-in for the framework's command runner: runs an operating-system command on its own
// thread; result is true when it ended with exit status 0.
package com.adventnet.nms.util;

public class RunCmd extends Thread
{
    private final String command;
    private Process process;
    private volatile boolean finished = false;
    public volatile boolean result = false;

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
            drain(process.getErrorStream());
            java.io.InputStream in = process.getInputStream();
            byte[] buf = new byte[4096];
            while (in.read(buf) != -1)
            {
            }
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

    private static void drain(final java.io.InputStream in)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    byte[] buf = new byte[4096];
                    while (in.read(buf) != -1)
                    {
                    }
                }
                catch (java.io.IOException e)
                {
                }
            }
        };
        t.setDaemon(true);
        t.start();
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
