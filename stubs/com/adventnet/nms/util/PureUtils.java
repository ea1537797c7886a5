// Stand-in for the framework's folder names: the server's home and the folder of user files.
package com.adventnet.nms.util;

public class PureUtils
{
    public static String rootDir = NmsUtil.AIM_ROOT;
    public static String usersDir = System.getProperty("user.dir");
}
