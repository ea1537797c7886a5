/*
 * Maps each consent module name to the admin page URL that shows its configuration, and lists the
 * names of the PII-searchable modules. Both maps are public static and created at class load, and
 * the static block fills the URL map before any caller can use it.
 */
package com.me.apm.privacy.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.privacy.pii.PIIConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class PIIUtil implements PIIConstants {

	public static String sdpTicketConfigURL = "/adminAction.do?method=showSdeskConfiguration&module=SDPTICKET";
	public static String sdpCMDBConfigURL = "/adminAction.do?method=showSdeskConfiguration&module=SDPCMDB";
	public static String sNowConfigURL = "/adminAction.do?method=showServiceNowConfiguration&module=SNOWTICKET";
	public static String meTrackUrl = "/adminAction.do?method=showGlobalSettingsConfiguration&typetoshow=general&module=METRACK";
	public static String alarmsoneUrl = "/alarmsoneintegration.do?method=modifyAlarmsOneConsent&prodName=alarmsone";

	/**
	 * Keyed by each enum constant's toString() value, so lookups must use that same string form;
	 * the static block below puts five entries into it.
	 */
	public static HashMap<String, String> moduleVsForwardUrl = new HashMap<String, String>();
	public static HashMap<String, Integer> moduleVsAuditOperId = new HashMap<String, Integer>();


	static {
		moduleVsForwardUrl.put(ConsentModule.SDPCMDB.toString(), sdpCMDBConfigURL);
		moduleVsForwardUrl.put(ConsentModule.SDPTICKET.toString(), sdpTicketConfigURL);
		moduleVsForwardUrl.put(ConsentModule.SNOWTICKET.toString(), sNowConfigURL);
		moduleVsForwardUrl.put(ConsentModule.METRACK.toString(), meTrackUrl);
		moduleVsForwardUrl.put(ConsentModule.ALARMSONE.toString(), alarmsoneUrl);
	}

	/**
	 * Builds a new list on each call, in the enum's values() order, so a caller may change it
	 * without affecting later calls; the list is logged at debug level before it is returned.
	 */
	public static ArrayList<String> getSearchableModules() {

		ArrayList<String> searchableModules = new ArrayList<String>();

		for (PiiSearchableModules piiModule : PIIConstants.PiiSearchableModules.values()) {
			searchableModules.add(piiModule.toString());
		}

		AMLog.debug("searchableModules: " + searchableModules);

		return searchableModules;
	}
}
