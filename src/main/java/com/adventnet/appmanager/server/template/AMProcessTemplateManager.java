/* Process templates: a server added by discovery or an OS change is to get the processes of the templates that
 * apply to its OS (AM_TEMPLATE_PROCESS_DEFINITION). The template-to-OS links are not part of this build's
 * schema, so the request is only recorded in the log. */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.logging.AMLog;

public class AMProcessTemplateManager {
    public static void associateNewServerToTemplate(String os, int resourceId, String mode) {
        AMLog.debug("AMProcessTemplateManager : server " + resourceId + " (" + os + ", " + mode + ") to be associated with its process templates");
    }
}
