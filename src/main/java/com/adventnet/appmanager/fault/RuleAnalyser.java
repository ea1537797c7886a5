package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

/**
 * The health rules of monitor groups (AM_RCARULESMAPPER: RESOURCEID, ATTRIBUTE,
 * ANYCONDITIONVALUE): by default a group's health and availability follow the worst of its
 * members (ANYCONDITIONVALUE 1).
 */
public class RuleAnalyser
{
    /** Whether a monitor group's status also follows the groups it depends on (am.monitorGroupDependency.enabled). */
    public static boolean dependentGrpValue = false;

    /** Adds the default rules of a new monitor group (or sub-group); false if they could not be stored. */
    public static boolean insertDefaultRules(int groupId, boolean isSubGroup)
    {
        String[] ids = {AMAttributesCache.getHealthId("HAI"), AMAttributesCache.getAvailabilityId("HAI")};
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values (?,?,1)");
            try
            {
                for (int i = 0; i < ids.length; i++)
                {
                    if (ids[i] == null) continue;
                    ps.setInt(1, groupId);
                    ps.setInt(2, Integer.parseInt(ids[i]));
                    ps.executeUpdate();
                }
            }
            finally
            {
                ps.close();
            }
            return true;
        }
        catch (Exception e)
        {
            AMLog.debug("RuleAnalyser.insertDefaultRules : " + groupId + " : " + e.getMessage());
            return false;
        }
    }
}
