// Stand-in for the framework's POP3 server discovery check: connects to the address and port and
// accepts a "+OK" greeting.
package com.adventnet.nms.appln.pop3.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Pop3Discovery implements ResourceTypeIfc
{
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
        Socket s = new Socket();
        try
        {
            s.connect(new InetSocketAddress(discInfo.getTargetAddress(), discInfo.getPortNo()), timeout * 1000);
            s.setSoTimeout(timeout * 1000);
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
            return line != null && line.startsWith("+OK");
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
