package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.TicketSettings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The service desk settings kept in AM_HD_SETTINGS (TYPE, NAME, VALUE): TYPE 1 holds the CMDB
 * sync settings and TYPE 2 the ticketing settings, as name/value pairs. While the desk is down,
 * TYPE 3 holds per server range (MASID) the latest alert time and TYPE 4 the latest CI creation
 * time seen before the outage, so that tickets and CIs can be caught up when it returns.
 */
public class APMHDSettingsUtil {

	private static Logger logger = Logger.getLogger("CMDB");
	private static final int CI_SETTINGS = 1;
	private static final int TICKET_SETTINGS = 2;
	private static final int ALERTS_DURING_HD_DOWN = 3;
	private static final int CIS_DURING_HD_DOWN = 4;

	private static CISettings ciSettings = null;
	private static TicketSettings ticketSettings = null;

	public static synchronized CISettings getCiSettingsCache() {
		if (ciSettings == null) {
			ciSettings = new CISettings(getSettings(CI_SETTINGS));
		}
		return ciSettings;
	}

	public static synchronized TicketSettings getTicketSettingsCache() {
		if (ticketSettings == null) {
			ticketSettings = new TicketSettings(getSettings(TICKET_SETTINGS));
		}
		return ticketSettings;
	}

	/** True when the configured desk is a managed service provider desk (accounts and sites). */
	public static boolean isMSPDesk() {
		return "true".equalsIgnoreCase(getSettings(TICKET_SETTINGS).getProperty("MSP_DESK"));
	}

	public static Map<Integer, List<String>> getAlertDetailsDuringHDDown() {
		return getDetails(ALERTS_DURING_HD_DOWN);
	}

	public static Map<Integer, List<String>> getCIDetailsDuringHDDown() {
		return getDetails(CIS_DURING_HD_DOWN);
	}

	/** Stores the latest alert time per MASID, unless an earlier outage's times are still stored. */
	public static Map<Integer, List<String>> persistAlertDetails() {
		return persistDetails(ALERTS_DURING_HD_DOWN, APMHelpDeskUtil.getMasVsAlertMaxModTimeQuery());
	}

	/** Stores the latest CI creation time per MASID, unless an earlier outage's times are still stored. */
	public static Map<Integer, List<String>> persistCIDetails() {
		return persistDetails(CIS_DURING_HD_DOWN, APMHelpDeskUtil.getMasVsMOMaxCreationTimeQuery());
	}

	public static void deleteSettings(int type) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("delete from AM_HD_SETTINGS where TYPE=?");
			ps.setInt(1, type);
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private static Map<Integer, List<String>> persistDetails(int type, String maxTimeQuery) {
		Map<Integer, List<String>> toReturn = getDetails(type);
		if (!toReturn.isEmpty()) {
			return toReturn;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(maxTimeQuery);
			ps = AMConnectionPool.getPreparedStatement("insert into AM_HD_SETTINGS (TYPE, NAME, VALUE) values (?,?,?)");
			while (rs.next()) {
				String masId = String.valueOf((int) Double.parseDouble(rs.getString("MASID")));
				String maxTime = rs.getString("MAX_MODTIME");
				if (maxTime == null) {
					continue;
				}
				ps.setInt(1, type);
				ps.setString(2, masId);
				ps.setString(3, maxTime);
				ps.executeUpdate();
				List<String> values = new ArrayList<String>(1);
				values.add(maxTime);
				toReturn.put(Integer.valueOf(masId), values);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}

	private static Map<Integer, List<String>> getDetails(int type) {
		Map<Integer, List<String>> toReturn = new HashMap<Integer, List<String>>();
		Properties props = getSettings(type);
		for (String name : props.stringPropertyNames()) {
			List<String> values = new ArrayList<String>(1);
			values.add(props.getProperty(name));
			toReturn.put(Integer.valueOf(name.trim()), values);
		}
		return toReturn;
	}

	private static Properties getSettings(int type) {
		Properties toReturn = new Properties();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select NAME, VALUE from AM_HD_SETTINGS where TYPE=?");
			ps.setInt(1, type);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (rs.getString("NAME") != null && rs.getString("VALUE") != null) {
					toReturn.setProperty(rs.getString("NAME"), rs.getString("VALUE"));
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
}
