// Stand-in for the framework's named log user: writes timestamped lines to its own file in the
// log folder (logs/<name>.txt beside the working folder) when enabled and the level allows it.
package com.adventnet.management.log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class LogUser
{
    private final String name;
    private int level = 4;
    private boolean status = true;

    LogUser(String name)
    {
        this.name = name;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }

    public void setStatus(boolean status)
    {
        this.status = status;
    }

    /** Writes the message when logging is on and its level is not above the set level. */
    public void log(String message, int msgLevel)
    {
        if (status && msgLevel <= level)
        {
            write(message);
        }
    }

    public void logException(Throwable t, int msgLevel)
    {
        if (t == null)
        {
            return;
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        log(sw.toString(), msgLevel);
    }

    /** An error: always written, with the stack trace when one is given. */
    public void fail(String message, Throwable t)
    {
        if (t != null)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            message = message + "\n" + sw;
        }
        write(message);
    }

    private synchronized void write(String message)
    {
        try
        {
            File dir = new File(LogMgr.getLogDirectory());
            dir.mkdirs();
            FileWriter fw = new FileWriter(new File(dir, name + ".txt"), true);
            try
            {
                fw.write("[" + new Date() + "] [" + Thread.currentThread().getName() + "] " + message + "\n");
            }
            finally
            {
                fw.close();
            }
        }
        catch (Exception e)
        {
            System.err.println(name + ": " + message);
        }
    }
}
