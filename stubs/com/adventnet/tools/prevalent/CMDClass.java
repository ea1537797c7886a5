// Stand-in for the licence framework's licence-file reader. It reads no licence file and so
// names no licensed user.
package com.adventnet.tools.prevalent;

import java.util.Vector;

public class CMDClass
{
    public Vector getUserList(String licenceFile)
    {
        return new Vector();
    }
}
