package com.calvodex.apminsight.server.mo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.dao.ResourceType;

/** Manage, unmanage and delete of APM insight applications and instances; an application's operation covers its instances. */
public abstract class BasicAPMInsightMOManager {

    public abstract boolean manageAgents(RequestInfo requestInfo) throws Exception;

    public abstract boolean unManageAgents(RequestInfo requestInfo) throws Exception;

    public abstract boolean deleteAgents(RequestInfo requestInfo) throws Exception;

    /** The ids of the request's resourceid parameter (comma separated). */
    protected Long[] getIdsToProcess(HttpServletRequest request, ResponseCode requestOpn) throws Exception {
        String ids = request.getParameter("resourceid");
        if (ids == null || ids.trim().length() == 0) {
            return new Long[0];
        }
        List<Long> list = new ArrayList<Long>();
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                list.add(Long.valueOf(id.trim()));
            }
        }
        return list.toArray(new Long[list.size()]);
    }

    /**
     * The ids the operation applies to (a String[]): the given ids plus the instances
     * (AM_PARENTCHILDMAPPER children) of every APM insight application among them.
     */
    public static Object updateApmInsightMOState(String[] resourceIds, ResponseCode operation) throws Exception {
        Set<String> ids = new LinkedHashSet<String>();
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(
                "SELECT pc.CHILDID FROM AM_PARENTCHILDMAPPER pc, AM_ManagedObject mo WHERE pc.PARENTID=mo.RESOURCEID AND mo.TYPE=? AND pc.PARENTID=?");
        try {
            for (String id : resourceIds) {
                ids.add(id);
                ps.setString(1, ResourceType.APPLICATION.getName());
                ps.setInt(2, Integer.parseInt(id.trim()));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    ids.add(String.valueOf(rs.getInt(1)));
                }
                rs.close();
            }
        } finally {
            ps.close();
        }
        return ids.toArray(new String[ids.size()]);
    }
}
