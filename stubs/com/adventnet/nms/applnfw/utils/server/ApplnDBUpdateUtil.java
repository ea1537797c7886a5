// Stand-in for the application-monitoring framework's store helper: whether a resource is
// managed, read from the MANAGED column of the ManagedObject table.
package com.adventnet.nms.applnfw.utils.server;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ApplnDBUpdateUtil
{
    private static final ApplnDBUpdateUtil instance = new ApplnDBUpdateUtil();

    public static ApplnDBUpdateUtil getInstance()
    {
        return instance;
    }

    /** False only when the resource's ManagedObject row says it is unmanaged. */
    public boolean getManagedStatus(String resourceName)
    {
        try
        {
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("select MANAGED from ManagedObject where NAME=?");
            try
            {
                ps.setString(1, resourceName);
                ResultSet rs = ps.executeQuery();
                return !rs.next() || !"false".equalsIgnoreCase(rs.getString(1));
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
    }
}
