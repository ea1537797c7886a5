package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a process's output stream to its end in a thread of its own, so the process never blocks; the text is kept. */
public class ReaderThread extends Thread
{
    private final InputStream in;
    private final StringBuffer output = new StringBuffer();

    public ReaderThread(InputStream in)
    {
        this.in = in;
        setDaemon(true);
    }

    public void run()
    {
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = r.readLine()) != null)
            {
                output.append(line).append('\n');
            }
        }
        catch (Exception e)
        {
            output.append(e.getMessage());
        }
    }

    public String getOutput()
    {
        return output.toString();
    }
}
