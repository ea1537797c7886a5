// Stand-in for the framework's SMTP server discovery check: connects to the address and port and
// accepts a "220" greeting.
package com.adventnet.nms.appln.smtp.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SmtpDiscovery implements ResourceTypeIfc
{
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
        Socket s = new Socket();
        try
        {
            s.connect(new InetSocketAddress(discInfo.getTargetAddress(), discInfo.getPortNo()), timeout * 1000);
            s.setSoTimeout(timeout * 1000);
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
            return line != null && line.startsWith("220");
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
