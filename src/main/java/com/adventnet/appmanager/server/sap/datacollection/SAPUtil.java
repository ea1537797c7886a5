/* Locations of the SAP monitoring: the server's home folder (its lib holds the SAP JCo jar when installed) and
 * the folder of the SAP background job trace files (SAP_JobTrace_<job id>...). */
package com.adventnet.appmanager.server.sap.datacollection;

import java.io.File;

public class SAPUtil {
    public static final String APM_ROOTDIR = System.getProperty("webnms.rootdir", System.getProperty("user.dir"));
    public static final String SAP_TRACE_FILES = APM_ROOTDIR + File.separator + "logs" + File.separator + "SAPTraces";
}
