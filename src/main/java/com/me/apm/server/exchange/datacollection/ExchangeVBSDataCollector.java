package com.me.apm.server.exchange.datacollection;

import java.util.Properties;

/**
 * Plain stand-in for the Exchange data collection through VBScript: the scripts run with cscript
 * on a Windows host, which this server is not, so every part gives no output.
 */
public class ExchangeVBSDataCollector {

	public static String getExchangeServicesVBS(Properties props, String services) {
		return "";
	}

	public static String getExchangedata(Properties props) {
		return "";
	}

	public static String getTabularData(Properties props) {
		return "";
	}
}
