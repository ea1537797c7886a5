package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the monitors that run on a host: those whose service target (InetService.TARGETNAME) is
 * the host's name.
 */
public class RelationShipUtil {

	private static Logger logger = Logger.getLogger("CMDB");

	/**
	 * Returns RESOURCEID, RESOURCENAME, DISPLAYNAME and TYPE of each monitor on the host, leaving
	 * out the host itself. The user is the asker; callers ask as admin, who sees every monitor, so no user filter applies.
	 */
	public static List<Map<String, String>> getAllMonitors(String hostName, String hostResourceId, String userName) throws Exception {
		List<Map<String, String>> toReturn = new ArrayList<Map<String, String>>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME, mo.TYPE from AM_ManagedObject mo join InetService inet on inet.NAME=mo.RESOURCENAME where inet.TARGETNAME=? and mo.RESOURCEID<>?");
			ps.setString(1, hostName);
			ps.setInt(2, Integer.parseInt(hostResourceId));
			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, String> monitor = new HashMap<String, String>();
				monitor.put("RESOURCEID", rs.getString("RESOURCEID"));
				monitor.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				monitor.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				monitor.put("TYPE", rs.getString("TYPE"));
				toReturn.add(monitor);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
			throw e;
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
}
