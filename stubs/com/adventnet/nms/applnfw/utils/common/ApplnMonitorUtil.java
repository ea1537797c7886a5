// Stand-in for the application-monitoring framework's localized-string lookup.
package com.adventnet.nms.applnfw.utils.common;

import com.adventnet.nms.util.NmsUtil;

public class ApplnMonitorUtil
{
    public static String getString(String key)
    {
        return NmsUtil.GetString(key);
    }
}
