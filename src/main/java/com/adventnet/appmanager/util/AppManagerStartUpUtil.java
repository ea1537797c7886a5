package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/** Start-up helpers: the restart of a server whose database connections hang, and the HTML mail template of start-up notices. */
public class AppManagerStartUpUtil
{
    /** Exit status that asks the service wrapper to start the server again. */
    public static final int RESTART_EXIT_CODE = 2;
    private static AppManagerStartUpUtil instance;

    public static synchronized AppManagerStartUpUtil getInstance()
    {
        if (instance == null)
        {
            instance = new AppManagerStartUpUtil();
        }
        return instance;
    }

    /** Stops the server with the restart status; the service that runs it starts it again. */
    public void restartAM()
    {
        AMLog.fatal("Server restart requested : stopping with status " + RESTART_EXIT_CODE);
        System.exit(RESTART_EXIT_CODE);
    }

    /** HTML frame of the start-up notice mails; ~message~ is replaced by the notice. */
    public String getHTMLMailTemplate()
    {
        return "<html><body><table><tr><td><b>" + OEMUtil.getOEMString("product.name") + "</b></td></tr><tr><td>~message~</td></tr></table></body></html>";
    }
}
