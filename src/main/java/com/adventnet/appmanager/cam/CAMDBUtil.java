/*
 * Deletes the custom monitor data groups of a resource and the attribute mappings of those groups,
 * using two statements that are each prepared and bound to the resource id.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

/** Database helpers of the custom application monitors (AM_CAM_DC_GROUPS, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER). */
public class CAMDBUtil
{
    /** Removes the attribute mappings of the resource's custom monitor groups, then the groups. */
    public static void deleteAttributesOfResource(int resourceId)
    {
        // The mappings are deleted first because their subquery finds the groups by RESOURCEID; if
        // the groups went first, the subquery would match nothing and the mappings would stay.
        String[] sql = {
            "delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where GROUPID in (select GROUPID from AM_CAM_DC_GROUPS where RESOURCEID=?)",
            "delete from AM_CAM_DC_GROUPS where RESOURCEID=?"};
        for (int i = 0; i < sql.length; i++)
        {
            // Each statement has its own try, so a failure of the mapping delete is logged at
            // debug level and the group delete still runs.
            try
            {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql[i]);
                try
                {
                    ps.setInt(1, resourceId);
                    ps.executeUpdate();
                }
                finally
                {
                    ps.close();
                }
            }
            catch (Exception e)
            {
                AMLog.debug("CAMDBUtil.deleteAttributesOfResource : " + e.getMessage());
            }
        }
    }
}
