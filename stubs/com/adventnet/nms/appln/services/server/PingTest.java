// Stand-in for the framework's host reachability test (ICMP echo or TCP echo through the JDK's
// InetAddress.isReachable).
package com.adventnet.nms.appln.services.server;

import java.net.InetAddress;

public class PingTest
{
    private int timeout = 3000;

    /** 1 when the host answers, 0 when it does not, -1 when the name cannot be resolved. */
    public int ping(String host)
    {
        try
        {
            return InetAddress.getByName(host).isReachable(timeout) ? 1 : 0;
        }
        catch (java.net.UnknownHostException e)
        {
            return -1;
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
