// Stand-in for the framework's SQL Server discovery check: sends a TDS pre-login message to the
// address and port and accepts a TDS reply (packet type 4).
package com.adventnet.nms.appln.mssql.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MssqlDiscovery implements ResourceTypeIfc
{
    /** The pre-login message: TDS header, a VERSION option (offset 6, length 6), terminator, version. */
    private static final byte[] PRELOGIN = {
        0x12, 0x01, 0x00, 0x14, 0x00, 0x00, 0x01, 0x00,
        0x00, 0x00, 0x06, 0x00, 0x06, (byte) 0xFF,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
        Socket s = new Socket();
        try
        {
            s.connect(new InetSocketAddress(discInfo.getTargetAddress(), discInfo.getPortNo()), timeout * 1000);
            s.setSoTimeout(timeout * 1000);
            OutputStream out = s.getOutputStream();
            out.write(PRELOGIN);
            out.flush();
            InputStream in = s.getInputStream();
            return in.read() == 0x04;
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
