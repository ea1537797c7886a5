package com.me.tools.zcutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Plain stand-in for the usage statistics tracker, which would send usage data to the maker.
 * It records and sends nothing: no data leaves this server, no queries are handed out to run,
 * and every update or shutdown does nothing.
 */
public class METrack implements Runnable {

	public METrack(String confDir, String productHome, String userId, String productCode, String buildNumber, boolean isTrial,
			Properties proxyProps, String installDir, int dbType) {
	}

	/** Nothing is tracked. */
	public void run() {
	}

	public static void updateUserDetails(Properties proxyProps) {
	}

	/** No queries are handed out: an empty set for each key asked for. */
	public static HashMap<String, Properties> getQueries(ArrayList<String> keys, Properties proxyProps) {
		HashMap<String, Properties> toReturn = new HashMap<String, Properties>();
		for (String key : keys) {
			toReturn.put(key, new Properties());
		}
		return toReturn;
	}

	public static void updateRecord(Properties record, String formName, Properties proxyProps) {
	}

	public static void shutdown() {
	}

	public static void shutdown(Properties proxyProps) {
	}
}
