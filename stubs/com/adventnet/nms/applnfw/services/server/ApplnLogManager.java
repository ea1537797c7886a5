// Stand-in for the framework's application-monitoring log users.
package com.adventnet.nms.applnfw.services.server;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

public class ApplnLogManager
{
    public static LogUser APPLNOUT = LogMgr.getLogUser("APPLNOUT");
    public static LogUser APPLNERR = LogMgr.getLogUser("APPLNERR");
}
