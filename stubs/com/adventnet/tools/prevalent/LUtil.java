// Stand-in for the licence framework's last-error holder. With no licence there is no
// validation and no error code.
package com.adventnet.tools.prevalent;

public class LUtil
{
    public static String getErrorCode()
    {
        return "";
    }
}
