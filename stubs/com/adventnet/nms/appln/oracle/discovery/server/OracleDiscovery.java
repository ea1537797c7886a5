// Stand-in for the framework's Oracle listener discovery check: accepts the address and port when a TCP
// connection to it opens.
package com.adventnet.nms.appln.oracle.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

public class OracleDiscovery implements ResourceTypeIfc
{
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
        Socket s = new Socket();
        try
        {
            s.connect(new InetSocketAddress(discInfo.getTargetAddress(), discInfo.getPortNo()), timeout * 1000);
            s.setSoTimeout(timeout * 1000);
            return s.isConnected();
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                s.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
