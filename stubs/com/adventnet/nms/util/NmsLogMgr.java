// Stand-in for the framework's server log users (event, alert audit, misc, topology).
package com.adventnet.nms.util;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

public class NmsLogMgr
{
    public static LogUser EVENTUSER = LogMgr.getLogUser("EVENTUSER");
    public static LogUser EVENTERR = LogMgr.getLogUser("EVENTERR");
    public static LogUser ALERT_AUDITUSER = LogMgr.getLogUser("ALERT_AUDITUSER");
    public static LogUser MISCUSER = LogMgr.getLogUser("MISCUSER");
    public static LogUser MISCERR = LogMgr.getLogUser("MISCERR");
    public static LogUser TOPOERR = LogMgr.getLogUser("TOPOERR");
}
