/*
 * Keeps report archiving settings for custom attributes in step with caller-supplied attribute
 * ids, by building SQL from those ids and running it through AMConnectionPool. The list overloads
 * mostly loop the single-id version; removeFromArchiverConfig(List) instead issues one IN delete.
 * Both AM_ATTRIBUTES_EXT updates also pass their query text to
 * EnterpriseUtil.addUpdateQueryToFile. Database errors are printed and not rethrown.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.util.List;

public class ReportCustomAttributeUtil {

	public static void addToArchiverConfig (String attributeid) {
		try {
			// The id is spliced in unquoted, so it must be numeric text; with no column list the
			// single value only fits a one-column table.
			AMConnectionPool.executeUpdateStmt("insert into AM_ArchiverCAMConfig values (" + attributeid + ")");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void addToArchiverConfig (List<String> attributeidsList) {
		try {
			for (String attributeid : attributeidsList) {
				// A failing id is caught inside the single-id call, so the loop goes on with the
				// rest.
				addToArchiverConfig(attributeid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void removeFromArchiverConfig (String attributeid) {
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_ArchiverCAMConfig where ATTRIBUTEID = " + attributeid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void removeFromArchiverConfig (List<String> attributeidsList) {
		try {
			String attributeids = ReportDataUtilities.getCommaSeparatedIds(attributeidsList);
			// No parentheses are added after "in", so getCommaSeparatedIds must return an already
			// parenthesised list for the SQL to parse.
			AMConnectionPool.executeUpdateStmt("delete from AM_ArchiverCAMConfig where ATTRIBUTEID in " + attributeids);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void enableReportsInAttributesExt (String attributeids) {
		try {
			// Because the text is wrapped in parentheses, one call can take a single id or a
			// comma-separated list such as "5,7".
			String query = "update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID in (" + attributeids + ")";
			AMConnectionPool.executeUpdateStmt(query);
			// Runs only after the local update succeeds; if it throws, the query is not passed on.
			EnterpriseUtil.addUpdateQueryToFile(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void enableReportsInAttributesExt (List<String> attributeidsList) {
		for (String attributeid : attributeidsList) {
			enableReportsInAttributesExt(attributeid);
		}
	}

	public static void disableReportsInAttributesExt (String attributeid) {
		try {
			// Unlike the enable version this uses "=", so exactly one id is accepted per call.
			String query = "update AM_ATTRIBUTES_EXT set ISARCHIVEING=0, REPORTS_ENABLED=0 where ATTRIBUTEID = " + attributeid;
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void disableReportsInAttributesExt (List<String> attributeidsList) {
		for (String attributeid : attributeidsList) {
			disableReportsInAttributesExt(attributeid);
		}
	}
}
