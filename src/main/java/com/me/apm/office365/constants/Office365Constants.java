/*
 * Holds the names the Office 365 collectors share: service keys, the PowerShell script file each
 * one runs, the list of child services, and a map from each service key to a localized display
 * name. The display names are looked up once, when the class is first loaded.
 */
package com.me.apm.office365.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Office365Constants
{
	public static final String OFFICE365 = "Office365";
	public static final String EXCHANGEONLINE = "ExchangeOnline";
	public static final String SHAREPOINTONLINE = "SharepointOnline";
	public static final String SKYPEFORBUSINESSONLINE = "SkypeForBusinessOnline";

	public static final String CHECKAUTH_OFFICE365 = "Office365CheckConnectivity.ps1";
	public static final String GETDATA_OFFICE365 = "Office365Metrics.ps1";

	public static final String GETDATA_EXCHANGEONLINE = "ExchangeOnlineMetrics.ps1";

	public static final String GETDATA_SFBONLINE = "SkypeForBusinessOnlineMetrics.ps1";

	public static final String GETDATA_SHAREPOINTONLINE = "SharepointOnlineMetrics.ps1";

	/**
	 * The child services, in the order in which Office365MainDataCollector.callMain checks them
	 * and writes their child-resource blocks.
	 */
	public static final ArrayList<String> SERVICES = new ArrayList<>(Arrays.asList(new String[]{EXCHANGEONLINE, SHAREPOINTONLINE, SKYPEFORBUSINESSONLINE}));

	/**
	 * Filled by the static block below. Both collectors join these display names with "-" and the
	 * tenant name to form resource names.
	 */
	public static HashMap<String, String> servicesCommonNameMapping = new HashMap<>();

	static {
		servicesCommonNameMapping.put(EXCHANGEONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.exchangeonline"));
		servicesCommonNameMapping.put(SHAREPOINTONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.sharepointonline"));
		servicesCommonNameMapping.put(SKYPEFORBUSINESSONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.skypeforbusiness"));
	}
}
